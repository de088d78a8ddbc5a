package qnext.protocol;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A packet read from the bytes another packet was built into gives back its body. */
public class PacketTest {

	@Test
	public void aReceivedPacketGivesItsBody() throws Exception {
		Packet sent = new Packet((short) 7);
		sent.writeInt(42);
		Packet received = new Packet(sent.getBodyBytes());
		assertEquals(4, received.getBodyBytes().length);
		assertEquals(4, received.computeBody());
		assertEquals(42, received.readInt());
	}
}
