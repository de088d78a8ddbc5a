/*
 * Feeds XML from a file, URI, stream, jar entry or byte array through a SAX parser into one
 * Handler, which forwards the events to the SAXHandler listener. The Handler is built once in the
 * constructor and reused by every parse call, while each call creates a fresh parser. The jar and
 * byte-array paths drop all bytes before the first '<' and return without any callbacks when there
 * is none.
 */
package com.zalrelix.sax;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Parser
{
	private SAXHandler listener = null;
	private Handler    handler  = null;

	/**
	 * Building the Handler rejects a null or empty token list with a SAXException and calls the
	 * listener's initialize before any parse can run.
	 */
	public Parser (SAXHandler listener, String [] tokens) throws SAXException
	{
		this.listener = listener;
		this.handler  = new Handler (listener,tokens);
	}

  public void parse (File uri) throws SAXException, IOException
  {
     SAXParser parser = createParser ();
    
     parser.parse (uri,handler);
  }

  public void parse (InputStream input) throws SAXException, IOException
  {
     SAXParser parser = createParser ();
    
     parser.parse (input,handler);
  }

  public void parse (String uri) throws SAXException, IOException
  {
     SAXParser parser = createParser ();
    
     parser.parse (uri,handler);
  }

	public void parse (String jarFileName, String entry) throws SAXException, IOException
	{
		boolean        warning = false;
		JarFile        jar;
		JarEntry       je;
		ByteArrayInputStream input;
		InputStream    is;
		byte []        pbuffer;
		int            i;

		jar=new JarFile (new File (jarFileName),warning);

		je = jar.getJarEntry (entry);

		if (je == null)
			throw new SAXException ("Jar entry not found: " + entry + " in " + jarFileName);

		is = jar.getInputStream (je);

		// The buffer is sized from the entry's declared uncompressed size, so the whole entry is
		// held in memory before parsing starts.
		pbuffer = new byte [(int)je.getSize()];


		// A single read may return fewer bytes than asked for, so reads repeat, advancing i, until
		// the buffer is full.
		for (i=0; i!=pbuffer.length; i+=is.read(pbuffer, i, pbuffer.length - i))
			;


		is.close();

		jar.close();

		// Skip all bytes before the first '<'
		for (i=0; i<pbuffer.length; i++)
			if (pbuffer [i] == '<')
				break;

		if (i == pbuffer.length)
			return;

		input = new ByteArrayInputStream (pbuffer, i, pbuffer.length - i);

		parse (input);

		input.close();
	}

	public void parse (byte [] pbuffer) throws SAXException, IOException
	{
		ByteArrayInputStream input;
		int            i;

		for (i=0; i<pbuffer.length; i++)
			if (pbuffer [i] == '<')
				break;

		if (i == pbuffer.length)
			return;

		input = new ByteArrayInputStream (pbuffer, i, pbuffer.length - i);

		parse (input);

		input.close();
	}

   private final SAXParser createParser() throws SAXException
   {
      try
      {
          final SAXParserFactory factory = (SAXParserFactory)
              AccessController.doPrivileged(new PrivilegedAction()
          {
              public Object run() { return (Object)SAXParserFactory.newInstance(); }
          });
          factory.setNamespaceAware(true);
          factory.setValidating(true);
          // Turns off expansion of external general and parameter entities, and below it XInclude
          // processing, for every parser made here.
          factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
          factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          factory.setXIncludeAware(false);
          SAXParser parser = factory.newSAXParser();
          
          return parser;
      }
      catch(ParserConfigurationException e)
      {
          throw new SAXException(e);
      }
   }
}
