/*
 * Round-trips one VectorBitNumber through in-memory object streams and checks that the copy read
 * back keeps its bit value and its layout's bit count.
 */
package qnext.external.services.lib.bits;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * A VectorBitNumber goes through Java serialization, as BitValue promises, with its bits and width.
 */
public class VectorBitNumberTest {

	@Test
	public void serializesWithItsLayout() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the stream flushes its buffered block data into the byte array before the bytes
		// are read back.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(new VectorBitNumber(0x35, 12));
		}
		VectorBitNumber read = (VectorBitNumber) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(0x35, read.getBits());
		assertEquals(12, read.getLayout().getBitCount());
	}
}
