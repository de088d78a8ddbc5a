/*
 * Converts TransferWrapper objects to and from encrypted packets. Sending serializes, compresses
 * and encrypts the wrapper and wraps the bytes in a TransferTransport. Receiving decrypts,
 * decompresses and deserializes, in that order. Every failure is printed and becomes either a null
 * result or a send that does nothing.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import qnext.services.api.BroadcastNode;

public final class TransferPacketCodec {
	// Converts a byte array to an object.
	protected static Object deserialize(byte[] data) {
		try {
			// Open the data as an object
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			// Convert to an object stream
			ObjectInputStream ois = new ObjectInputStream(bis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Each class descriptor read from the stream is checked by name before it is
					// resolved. A refused class throws InvalidClassException, which the catch
					// below turns into a null result.
					if (!Toolbox.isPeerClassAllowed(desc.getName())) {
						throw new InvalidClassException(desc.getName(), "Class not permitted");
					}
					return super.resolveClass(desc);
				}
			};
			// Deserialize object
			Object obj = ois.readObject();
			ois.close();
			// Return result
			return obj;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return null;
	}

	// Reads a TransferWrapper from the BroadcastNode.
	protected static TransferWrapper receiveWrapper(TransferTransport tt, BroadcastNode node) {
		// Sanity check
		if (node == null) {
			return null;
		}
		// Decrypt the wrapper
		try {
			// Return the decrypted object
			return (TransferWrapper) deserialize(Toolbox.decompressData(node.decryptToBytes(tt.data)));
		} catch (Exception ex) {
			// A payload that deserializes to something other than a TransferWrapper fails the cast
			// and also lands here, returning null.
			ex.printStackTrace();
			return null;
		}
	}

	// Writes the TransferWrapper to the BroadcastNode.
	protected static void sendWrapper(TransferWrapper tw, BroadcastNode node) {
		// Sanity check
		if (node == null) {
			return;
		}
		try {
			// Create packet
			TransferTransport tt = new TransferTransport(
				node.encryptToBytes(Toolbox.compressData(Toolbox.objectToBytes(tw)))
			);
			// Send file data
			node.broadcast(tt);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
