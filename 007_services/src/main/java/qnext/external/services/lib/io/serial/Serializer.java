package qnext.external.services.lib.io.serial;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

/**
 * Reads back an object that Java serialization wrote to bytes. It stands in the plug-in's own
 * tree, so the classes of the object are resolved through the plug-in's class loader: a message
 * of the plug-in read back is an instance of the plug-in's own class.
 */
public final class Serializer
{
	private Serializer()
	{
	}

	/**
	 * The object the bytes hold, or null when they hold none that can be read.
	 */
	public static Object deserialize(byte[] bytes)
	{
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			try
			{
				return in.readObject();
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
