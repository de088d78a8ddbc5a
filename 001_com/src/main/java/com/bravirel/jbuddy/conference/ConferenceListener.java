/*
 * Receives the events raised by AbstractConference's fire methods and by the manager's
 * fireInvitation, one call per listener in the order the listeners were added, on the thread that
 * raised the event. No conference or manager lock is held during a call, and closed comes after
 * the conference has left the manager's list.
 */
package com.bravirel.jbuddy.conference;

import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.Message;

/**
 * Follows the conferences of a client: invitations, and the events of each
 * conference.
 */
public interface ConferenceListener
{
    public void invitationReceived(Conference conference, Contact sender, String message);

    public void joined(Conference conference);

    public void memberJoined(Conference conference, Contact member);

    public void membersChanged(Conference conference);

    public void refreshed(Conference conference);

    public void messageReceived(Conference conference, Message message);

    public void userMessage(Conference conference, Contact user, String text);

    public void declined(Conference conference, String user);

    public void notice(Conference conference, String text);

    public void closed(Conference conference, String reason);
}
