/*
 * Runs the peer link's key exchange between two ForeignKeyCrypto objects in memory and sends
 * PeerWrapper messages across it. takeKey reads a public-key message without a crypto object,
 * since those travel in plain form, and passes its two parameters to setKeyData. After the session
 * key has gone both ways, one side wraps payloads and the other unwraps them. connect builds a
 * shorter link for the negative test, where only the second side takes the first side's session
 * key.
 */
package qnext.client.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Test;

import qnext.client.server.parser.PeerData;

/**
 * The peer link's key exchange and message wrapping, in the order PeerData runs them: each side
 * sends its public key (message 21), the initiator sends the session key (22), the responder
 * takes it and answers with it, and from then on payloads travel encrypted.
 */
public class PeerWrapperTest {


	private static void takeKey(ForeignKeyCrypto side, PeerWrapper message) throws Exception {
		// Passing null as the crypto reads the payload unencrypted. The public key must split into
		// exactly two parameters.
		String[] params = PeerData.splitParams(message.getStringData(null));
		assertEquals(2, params.length);
		side.setKeyData(params[0], params[1]);
	}

	@Test
	public void handshakeAgreesOnAKeyAndPayloadsTravelEncrypted() throws Exception {
		ForeignKeyCrypto initiator = new ForeignKeyCrypto();
		ForeignKeyCrypto responder = new ForeignKeyCrypto();

		PeerWrapper initiatorKey = new PeerWrapper(21, initiator.getPublicKey(), null);
		PeerWrapper responderKey = new PeerWrapper(21, responder.getPublicKey(), null);
		takeKey(responder, initiatorKey);
		takeKey(initiator, responderKey);

		PeerWrapper offer = new PeerWrapper(22, initiator.getSessionKey(), null);
		// The responder adopts the offered key and then answers with its own getSessionKey, which
		// the initiator adopts in turn.
		responder.setSessionKey(offer.getStringData(null));
		PeerWrapper answer = new PeerWrapper(22, responder.getSessionKey(), null);
		initiator.setSessionKey(answer.getStringData(null));

		String params = PeerData.joinParams(new Object[] { new Integer(42), "Ann & Bob", "10.0.0.1-5235" });
		// The payload is wrapped with the initiator's crypto and read with the responder's. The
		// message id stays readable, and a value holding a space and an ampersand must come back
		// as one parameter.
		PeerWrapper identify = new PeerWrapper(4, params, initiator);
		assertEquals(4, identify.getMessageID());
		assertEquals(params, identify.getStringData(responder));
		String[] read = PeerData.splitParams(identify.getStringData(responder));
		assertEquals("Ann & Bob", read[1]);

		ArrayList zones = new ArrayList();
		zones.add("zone");
		// An object payload travels the other way, from responder to initiator, and must come back
		// equal.
		PeerWrapper objects = new PeerWrapper(34, zones, responder);
		assertEquals(zones, objects.getObjectData(initiator));
	}

	private static ForeignKeyCrypto[] connect() throws Exception {
		ForeignKeyCrypto a = new ForeignKeyCrypto();
		ForeignKeyCrypto b = new ForeignKeyCrypto();
		String[] aKey = PeerData.splitParams(a.getPublicKey());
		String[] bKey = PeerData.splitParams(b.getPublicKey());
		a.setKeyData(bKey[0], bKey[1]);
		b.setKeyData(aKey[0], aKey[1]);
		// Only one direction of the session key is set, which is enough for payloads wrapped by b
		// to be read by a, as the test below uses them.
		b.setSessionKey(a.getSessionKey());
		return new ForeignKeyCrypto[] { a, b };
	}

	@Test
	public void anotherConnectionsKeyCannotReadThePayload() throws Exception {
		ForeignKeyCrypto[] link = connect();
		ForeignKeyCrypto[] other = connect();
		PeerWrapper message = new PeerWrapper(24, "secret", link[1]);
		assertEquals("secret", message.getStringData(link[0]));
		try {
			// Reading an encrypted payload with no crypto must throw IllegalStateException.
			message.getStringData(null);
			fail("an encrypted payload read without a key");
		} catch (IllegalStateException expected) {
		}
		String read = null;
		try {
			// A key from another link may throw or may decode to something else. Either way, the
			// secret must not come back.
			read = message.getStringData(other[0]);
		} catch (IllegalStateException expected) {
		}
		assertFalse("secret".equals(read));
	}
}
