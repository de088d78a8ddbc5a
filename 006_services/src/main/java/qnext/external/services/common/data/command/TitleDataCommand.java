package qnext.external.services.common.data.command;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * A data command with a label string.
 */
public class TitleDataCommand extends DataCommand
{
	/**
	 * Type key 1 identifies this class in DataCommandRegistry and must differ from every other
	 * subclass's key.
	 */
	private static final Byte TYPE = new Byte((byte)1);
	
	/**
	 * The prototype is registered when this class loads; before that, getCommandByType cannot
	 * build type 1.
	 */
	static
	{
		DataCommandRegistry.getInstance().registerPrototype(TYPE, new TitleDataCommand());
	}
	
	private String label;
	
	/**
	 * Create a new TitleDataCommand.
	 */
	public TitleDataCommand()
	{
		//public constructor to support use as factory prototype
	}

	@Override
	public Byte getType()
	{
		return TYPE;
	}

	public String getLabel()
	{
		return label;
	}
	public void setLabel(String label)
	{
		this.label = label;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.serial.Storable#write(java.io.DataOutputStream)
	 */
	public void write(DataOutputStream stream) throws IOException
	{
		// A null label makes writeUTF throw, and an encoded length over 65535 bytes is rejected.
		stream.writeUTF(label);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.serial.Storable#read(qnext.external.services.lib.serial.TrackingDataInput)
	 */
	public void read(TrackingDataInput input) throws IOException
	{
		// Mirrors write, so one UTF string is read back into label.
		label = input.readUTF();
	}
}
