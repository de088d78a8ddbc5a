/*
 * Exercises sessions against an ImServer started before and closed after each test, turning every
 * callback a session gets into a text line on its Gateway. Tests log accounts in with login and
 * wait for expected lines with Gateway.next.
 */
package com.bravirel.jbuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imserver.ImServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The sessions of the external IM accounts log in to the IM server and relay
 * messages, authorization requests and buddies' presence between accounts.
 */
public class SessionRelayTest
{
    private ImServer server;

    /** What a session tells its gateway, one line an event. */
    public static class Gateway implements IGateway
    {
        /**
         * A thread-safe blocking queue, so next can wait for lines the session's callbacks add.
         */
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void incomingMessage(g_2 session, k message)
        {
            events.add("message " + message.if__2() + " " + message.for_() + ": " + message.new_());
        }

        public void incomingBuddy(g_2 session, y buddy)
        {
            events.add("buddy " + buddy.case_() + " " + buddy.int__2() + " " + buddy.b());
        }

        public void adminMessage(g_2 session, k message)
        {
            events.add("admin " + message.if__2());
        }

        public void connectionLost(g_2 session, String reason)
        {
            events.add("lost");
        }

        /** The next event that starts with the prefix, the others before it passed over. */
        public String next(String prefix) throws InterruptedException
        {
            String e;
            // The five-second timeout restarts with every line taken, so unrelated lines can
            // lengthen the wait; a null result fails the caller's assertEquals instead of hanging.
            while ((e = events.poll(5, TimeUnit.SECONDS)) != null)
            {
                if (e.startsWith(prefix))
                {
                    return e;
                }
            }
            return null;
        }
    }

    @Before
    public void startServer() throws Exception
    {
        server = new ImServer(0);
        // Holds the port the server reports; stopServer clears it so no later test sees it.
        System.setProperty("com.bravirel.server", "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer()
    {
        server.close();
        System.clearProperty("com.bravirel.server");
    }

    public static g_2 login(Gateway gateway, int protocol, String user, String password) throws Exception
    {
        g_2 session = c_2.if__3(gateway, protocol, user, password);
        session.setPermitMode(2);
        session.connect();
        // Up to 100 polls of 50 ms, five seconds in all; the session comes back even if still
        // offline, so callers check isOnline themselves.
        for (int i = 0; i < 100 && !session.isOnline(); i++)
        {
            Thread.sleep(50);
        }
        return session;
    }

    @Test
    public void relaysMessagesAndAuthorizationBetweenAccounts() throws Exception
    {
        Gateway aliceEvents = new Gateway();
        Gateway bobEvents = new Gateway();
        g_2 alice = login(aliceEvents, 20, "alice", "secret");
        g_2 bob = login(bobEvents, 10, "bob", "hidden");
        assertTrue(alice.isOnline() && bob.isOnline());

        // bob's presence reaches alice once he has authorized her
        assertTrue(alice.addBuddy("bob", "", "General"));
        // next skips other line kinds, so this checks the first message line the second account
        // gets after the add.
        assertEquals("message 7 alice: ", bobEvents.next("message"));
        assertTrue(bob.sendMessage(p.a(5, bob, "alice", "")));
        assertEquals("buddy bob General 1", aliceEvents.next("buddy"));
        assertEquals("message 5 bob: ", aliceEvents.next("message"));

        alice.sendIM("bob", "hello bob");
        assertEquals("message 0 alice: hello bob", bobEvents.next("message"));

        bob.disconnect();
        // Disconnecting the second account turns the last field of the first account's buddy line
        // from 1 to 0.
        assertEquals("buddy bob General 0", aliceEvents.next("buddy"));
        alice.disconnect();
    }

    @Test
    public void keepsMessagesForAnAccountOfflineUntilItLogsIn() throws Exception
    {
        Gateway aliceEvents = new Gateway();
        g_2 alice = login(aliceEvents, 30, "alice", "secret");
        // The recipient has not logged in yet, so the line it gets after login shows the message
        // was held until then.
        alice.sendIM("carol", "are you there?");

        Gateway carolEvents = new Gateway();
        g_2 carol = login(carolEvents, 40, "carol", "pw");
        assertEquals("message 0 alice: are you there?", carolEvents.next("message"));
        alice.disconnect();
        carol.disconnect();
    }

    @Test
    public void refusesALoginWithAnotherPassword() throws Exception
    {
        g_2 first = login(new Gateway(), 20, "dave", "right");
        first.disconnect();
        // Same user and protocol as the first login but another password; login waits its full
        // five seconds before the check.
        g_2 second = login(new Gateway(), 20, "dave", "wrong");
        assertFalse(second.isOnline());
    }
}
