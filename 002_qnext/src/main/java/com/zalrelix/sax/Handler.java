package com.zalrelix.sax;

import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adapts SAX callbacks for a SAXHandler delegate: maps each element name to its index in the token
 * list and keeps a stack of the open elements.
 */
public final class Handler extends DefaultHandler
{
	// All in support of getTokenPath()
	private int [] tokenStack   = new int [1024];  // Fixed maximum nesting depth
	private int    tokenDepth   = 0;
	/**
	 * Maps a token name to its index; a name listed twice keeps the index of its last occurrence.
	 */
	private Hashtable tokenIds  = new Hashtable();

	// Collects element text. A chunk ending in three backslashes has them stripped,
	// and leading whitespace of the following chunk is then skipped.
	private		 StringBuffer textBuffer = new StringBuffer (4096);
	private		 boolean	  rawMode = false;

	private SAXHandler delegate;

	/**
	 * Tokens are registered before the delegate is initialized, so the delegate can query token
	 * paths from its first callback.
	 */
	protected Handler (SAXHandler delegate, String [] tokens) throws SAXException
	{
		super();

		this.delegate = delegate;

		setTokenNames2 (tokens);

		delegate.initialize (this);
	}

	/**
	 * Rejects a null or empty list, so every handler has at least one known token.
	 */
	private void setTokenNames2 (String [] names) throws SAXException
	{
		if (names == null)
			throw new SAXException ("setTokenNames() called with null list");

		if (names.length == 0)
			throw new SAXException ("setTokenNames() called with empty list");

		for (int i=0; i<names.length; i++)
			tokenIds.put (names [i] , new Integer (i));
	}

	// Returns a copy of the token ids of the currently open elements, outermost first
	public int [] getTokenPath ()
	{
		int []  path;
		int     i;

		path = new int [tokenDepth];

		for (i=0; i<tokenDepth; i++)
			path [i] = tokenStack [i];

		return path;
	}

	/**
	 * True when subPath matches the innermost open elements, e.g. open path [0,3,5] matches
	 * subPath [3,5] but not [0,3]. An empty subPath always matches.
	 */
	public boolean tokenPath (int [] subPath)
	{
		if (tokenDepth < subPath.length)
			return false;

		for (int i=0; i<subPath.length; i++)
			if (subPath [i] != tokenStack [tokenDepth - subPath.length + i])
				return false;

		return true;
	}

	public void startDocument() throws SAXException
	{
	   delegate.startDocument();
	}

	public void endDocument() throws SAXException
	{
	   delegate.endDocument();
	}

	public void startElement (String iiName, String oName, String qName, Attributes atts) throws SAXException
	{
		Integer id;

		// Reset the text buffer
		textBuffer.setLength (0);
		// Each new element starts outside raw mode, so a trailing triple backslash never carries
		// into the next element.
		rawMode = false;

		// Search for the token...
		id = (Integer) tokenIds.get (qName);

		// Every element name must be a registered token; any other name aborts the parse.
		if (id == null)
			throw new SAXException ("Unknown configuration token: " + qName);

		// Nesting deeper than 1024 elements overflows the fixed stack and throws
		// ArrayIndexOutOfBoundsException.
		tokenStack [tokenDepth] = id.intValue ();

		tokenDepth++;

		delegate.startElement (iiName,oName,qName,atts);
		delegate.startElement (id.intValue());
	}

	public void endElement (String iiName, String oName, String qName) throws SAXException
	{
		String  value;

		// Pass on any collected non-blank text before the element ends
		value = textBuffer.toString();

		// Text that is only whitespace is dropped and stays in the buffer until the next
		// startElement clears it.
		if (value.trim ().length() > 0 && value.length() != 0)
		{
			delegate.characters (value);
			textBuffer.setLength (0);
		}

		delegate.endElement(iiName,oName,qName);
		// The token id comes from the stack rather than a lookup, so it matches the id pushed by
		// the matching startElement.
		delegate.endElement(tokenStack [tokenDepth-1]);

		tokenDepth--;
	}

	public void characters (char ch [], int start, int length)
	{
		int i;

		i = 0;

		if (rawMode)
		{
			// Skip leading space if in raw mode
			while (length > i && Character.isWhitespace (ch [start + i]))
				i++;

			// Nothing but whitespace in this chunk
			if (i >= length)
				return;
		}

		// Raw mode only lasts until the next chunk that has non-whitespace text.
		rawMode = false;

		// A chunk ending in three backslashes is appended without them
		if (length >= 3 && ch [start + length -1] == '\\'
						&& ch [start + length -2] == '\\'
						&& ch [start + length -3] == '\\')
			rawMode = true;

		if (rawMode)
			textBuffer.append (ch , start + i, length - i - 3);
		else
		{
			textBuffer.append (ch , start + i, length - i);

			// The three backslashes may also have been split across chunks
			if (textBuffer.length() >= 3 && textBuffer.charAt (textBuffer.length () - 1) == '\\'
								 && textBuffer.charAt (textBuffer.length () - 2) == '\\'
								 && textBuffer.charAt (textBuffer.length () - 3) == '\\')
			{
				textBuffer.setLength (textBuffer.length () - 3);
				rawMode = true;
			}
		}
	}
}
