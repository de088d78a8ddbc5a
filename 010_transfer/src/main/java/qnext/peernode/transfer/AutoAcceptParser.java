/*
 * Reads and writes one boolean auto-accept flag stored as XML of the form
 * <data><autoaccept>true</autoaccept></data>. parse2 runs the SAX parser with this handler and the
 * tag list. The parser calls characters back for text content, and characters sets the flag only
 * when the current token path is the autoaccept level. Results go into the shared settings object,
 * which parse2 returns.
 */
package qnext.peernode.transfer;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public class AutoAcceptParser extends SAXHandler
{
	/**
	 * Depth constants are indexes into tagNames, so their order must match that array.
	 */
	private static final int DATA_DEPTH=0;
	private static final int AUTOACCEPT_DEPTH=1;

	private String[] tagNames={"data","autoaccept"};

	public AutoAcceptSettings settings=new AutoAcceptSettings();

	//--------------------------------------
	public static class AutoAcceptSettings
	{	public boolean autoAccept=false;

		public String toXml()
		{	return "<data><autoaccept>"+autoAccept+"</autoaccept></data>";
		}
	}

	public AutoAcceptParser()
	{
	}

	/**
	 * Returns null on any parse or I/O error. settings is never reset between calls, so input that
	 * lacks an autoaccept element keeps the flag from an earlier parse.
	 */
	public AutoAcceptSettings parse2(String xml)
	{	try
		{	Parser parser=new Parser(this,tagNames);
			// Text is encoded as UTF-8 because the parser reads bytes, not a String.
			parser.parse(xml.getBytes("utf-8"));
		}
		catch (SAXException se)
		{	se.printStackTrace();
			return null;
		}
		catch(IOException ioe)
		{	ioe.printStackTrace();
			return null;
		}
		return settings;
	}

	//--------------------------------------
	public void characters(String data) throws SAXException
	{	if (tokenPath(new int[]{AutoAcceptParser.AUTOACCEPT_DEPTH}))
		{	settings.autoAccept=(data.trim().compareToIgnoreCase("true") == 0);
			return;
		}
	}
}
