/*
 * Holds file-transfer settings: visitors and sound flags for each instance, plus one static
 * concurrency limit shared by the whole process. toXml writes them under a transfer root element.
 * The index constants map positions in TAG_NAMES to the XML tags.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.QnextPermission;

public final class TransferConfig
{	//--- internally used to map XML tags to actual objects
 	/**
 	 * The root tag index equals TRANSFER_INDEX, so the root element is "transfer".
 	 */
 	protected static final int ROOT_TAG_INDEX=3;
 	protected static final int VISITORS_INDEX=0;
 	protected static final int SOUND_INDEX=1;
 	protected static final int FILES_INDEX=2;
 	protected static final int TRANSFER_INDEX=3;

	/**
	 * Element order must match the index constants above, since lookups go by position.
	 */
	protected static String[] TAG_NAMES={"visitors","sound","files","transfer"};

	//--- non-instance properties
	private static int maxConcurrent=6;

	//--- instance properties
	private boolean visitors=true;
	private boolean sound=true;

	//-----------------------------------------------------
	public static int getMaxConcurrent()
	{	return maxConcurrent;
	}
	//-----------------------------------------------------
	public static void setMaxConcurrent(int value)
	{	System.getSecurityManager().checkPermission(new QnextPermission("FileTransfer"));
		// The permission check runs first and throws if it is denied. The value is then clamped to
		// 1..99, so 0 becomes 1 and 150 becomes 99.
		maxConcurrent=Math.min(Math.max(value,1),99);
	}

	//-----------------------------------------------------
	public boolean getVisitors()
	{	return visitors;
	}
	//-----------------------------------------------------
	public void setVisitors(boolean value)
	{	visitors=value;
	}

	//-----------------------------------------------------
	public boolean getSound()
	{	return sound;
	}
	//-----------------------------------------------------
	public void setSound(boolean value)
	{	sound=value;
	}

	//-----------------------------------------------------
	public String toXml()
	{	return "<"+TAG_NAMES[TRANSFER_INDEX]+">"+
				"<"+TAG_NAMES[SOUND_INDEX]+">"+sound+"</"+TAG_NAMES[SOUND_INDEX]+">"+
				"<"+TAG_NAMES[VISITORS_INDEX]+">"+visitors+"</"+TAG_NAMES[VISITORS_INDEX]+">"+
				"<"+TAG_NAMES[FILES_INDEX]+">"+getMaxConcurrent()+"</"+TAG_NAMES[FILES_INDEX]+">"+
				"</"+TAG_NAMES[TRANSFER_INDEX]+">";
	}
}
