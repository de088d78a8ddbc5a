/*
 * Base listener that Handler drives: it receives document, element and text events, each element
 * both by name and by its index in the token list, plus static helpers that turn attribute or text
 * values into booleans, colors and key codes. Every callback is empty here, so subclasses override
 * only the ones they need.
 */
package com.zalrelix.sax;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

// Can be subclassed to implement parse handlers
public class SAXHandler
{
	private Handler handler = null;

	protected final void initialize (Handler handler) throws SAXException
	{
		this.handler = handler;
	}

	public void startDocument() throws SAXException { }
	public void endDocument() throws SAXException { }

	// Called with the token index of each element
	public void startElement (int token) throws SAXException { }
	public void startElement (String iiName, String oName, String qName, Attributes atts) throws SAXException { }

	public void endElement (int token) throws SAXException { }
	public void endElement (String iiName, String oName, String qName) throws SAXException { }

	public void characters (String token) throws SAXException { }

	public int [] getTokenPath ()
	{
		return handler.getTokenPath ();
	}

	/**
	 * Returns false until initialize has attached a Handler; afterwards it is true when the
	 * currently open elements end with subTree.
	 */
	public final boolean tokenPath (int [] subTree)
	{
		if (handler != null)
			return handler.tokenPath (subTree);
		else
			return false;
	}

	public static boolean parseBoolean (String text)
	{
		if (text.trim ().compareToIgnoreCase ("true") == 0)
			return true;
		else
			return false;
	}

	/**
	 * Expects three comma-separated integers, e.g. "255, 128, 0" gives Color(255,128,0); any other
	 * token count throws SAXException.
	 */
	public static Color parseEncodedColor (String text) throws SAXException
	{
		StringTokenizer tokenizer;
		int             red, green, blue;

		tokenizer = new StringTokenizer (text,",");

		if (tokenizer.countTokens() != 3)
			throw new SAXException ("Invalid color data: " + text);

		red   = new Integer (tokenizer.nextToken ().trim ()).intValue();
		green = new Integer (tokenizer.nextToken ().trim ()).intValue();
		blue  = new Integer (tokenizer.nextToken ().trim ()).intValue();

		return new Color (red, green, blue);
	}

	/**
	 * Looks up a KeyEvent constant by name, e.g. "VK_ENTER"; an unknown name prints the stack
	 * trace and yields 0.
	 */
	public static int parseVKey (String vkey)
	{
		try
		{
			Field f = KeyEvent.class.getField (vkey);
	 
			return(f.getInt (null)); // Static field, so no instance is needed
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return 0;
		}
	}

	public static int parseVModifier (String vmod)
	{
		try
		{
			Field f = ActionEvent.class.getField (vmod);

			return(f.getInt (null)); // Static field, so no instance is needed
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			return 0;
		}
	}
}
