package qnext.external.services.common.data.command;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * A data command with a string parameter.
 */
public class StringDataCommand extends DataCommand
{
	/**
	 * Type key 2 identifies this class in DataCommandRegistry and must not clash with another
	 * subclass's key.
	 */
	private static final Byte TYPE = new Byte((byte)2);
	
	/**
	 * Registration runs only once this class is loaded, so the registry cannot create type 2
	 * before then.
	 */
	static
	{
		// This prototype is cloned to make new instances, so its field values are copied into each
		// one.
		DataCommandRegistry.getInstance().registerPrototype(TYPE, new StringDataCommand());
	}
	
	private String text;
	
	/**
	 * Create a new StringDataCommand.
	 */
	public StringDataCommand()
	{
		//public constructor to support use as factory prototype
	}

	@Override
	public Byte getType()
	{
		return TYPE;
	}

	public String getText()
	{
		return text;
	}
	public void setText(String text)
	{
		this.text = text;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.serial.Storable#write(java.io.DataOutputStream)
	 */
	public void write(DataOutputStream stream) throws IOException
	{
		// writeUTF throws NullPointerException on null text, and UTF-8 encoded text longer than
		// 65535 bytes raises UTFDataFormatException.
		stream.writeUTF(text);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.serial.Storable#read(qnext.external.services.lib.serial.TrackingDataInput)
	 */
	public void read(TrackingDataInput input) throws IOException
	{
		// Must read exactly what write produced, so both methods stay symmetric.
		text = input.readUTF();
	}
}
