/*
 * Reads message client defaults from XML text and stores them in a shared Settings object. It also
 * registers client entries with the ExternalProtocolManager passed to the constructor.
 * parseSettings runs a Parser that calls back into startElement, characters and endElement for
 * each token ID. A token 11 nested in token 10 opens a NodeDescriptor in currentEntry, characters
 * fills that entry's fields, and the matching end hands it to the manager. Text under the
 * single-token paths 0 to 7 and 9 becomes boolean settings instead.
 */
package qnext.peernode.message;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

import qnext.peernode.message.external.ExternalProtocolManager;
import qnext.peernode.message.external.NodeDescriptor;

/**
 * Sub parser for message client defaults.
 */
public final class MessageConfigParser extends SAXHandler
{
  //////////////////////////////////////////////////
  // DATA MEMBERS                                 //
  //////////////////////////////////////////////////

  // STATES

  public Settings settings = new Settings();

  // externally defined
  private NodeDescriptor currentEntry = null;
  /**
   * Receives every completed client entry from endElement.
   */
  private ExternalProtocolManager protocolManager;

  //////////////////////////////////////////////////
  // PUBLIC methods                               //
  //////////////////////////////////////////////////

  /**
   * Access the settings.
   * 
   * @return settings
   */
  public Settings getSettings()
  {
    return settings;
  }

  /**
   * Parse a configuration.
   * 
   * @param config
   *          text to parse
   */
  public Settings parseSettings(String config)
  {
    try
    {
      // Passing this as the handler routes the parser's callbacks to the methods below, with
      // element names mapped to token IDs through Settings.SETTING_KEYS.
      Parser parser = new Parser(this, Settings.SETTING_KEYS);
      // getBytes with a named charset can throw UnsupportedEncodingException, an IOException, so
      // the catch below covers it too.
      byte[] configBytes = config.getBytes("utf-8");
      parser.parse(configBytes);
    }
    catch (SAXException e)
    {
      // Errors are only printed, so settings keeps whatever values were set before the failure.
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // The same settings field is returned on every call, so parsing twice updates one object
    // rather than making a new one.
    return settings;
  }

  //////////////////////////////////////////////////
  // INTERFACE METHODS                            //
  //////////////////////////////////////////////////

  /**
   * Handle a starting XML element.
   * 
   * @param tokenID
   *          token id
   */
  public void startElement(int tokenID) throws SAXException
  {
    switch (tokenID)
    {
      case 11:
        // The entry is created only when the path matches {10, 11}, so the client fields below
        // always have an object to write to.
        if (tokenPath(new int[]
        { 10, 11 }))
          currentEntry = new NodeDescriptor();
        break;
    }
  }

  /**
   * Handle an ending XML element.
   * 
   * @param tokenID
   *          token id
   */
  public void endElement(int tokenID) throws SAXException
  {
    switch (tokenID)
    {
      case 11:
        if (tokenPath(new int[]
        { 10, 11 }))
        {
          // The entry goes to the manager only at its closing tag, after characters has filled in
          // its fields.
          protocolManager.addClient(currentEntry, true);
          // Clearing the reference ends the entry, so the next 10/11 element starts a fresh
          // descriptor.
          currentEntry = null;
        }
        break;
    }
  }

  /**
   * Catch the element text.
   * 
   * @param text
   *          element data
   */
  public void characters(String text) throws SAXException
  {
    // Top-level option flags
    if (tokenPath(new int[]
    { 0 }))
    {
      // Each branch returns after its match, so one text callback sets at most one field.
      settings.autoRead = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 1 }))
    {
      settings.spellChecker = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 3 }))
    {
      settings.sound = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 2 }))
    {
      settings.visitors = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 4 }))
    {
      settings.typing = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 9 }))
    {
      settings.enter = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 7 }))
    {
      settings.autoHide = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 5 }))
    {
      settings.emoticons = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 6 }))
    {
      settings.logBlock = parseBoolean(text);
      return;
    }

    // Fields of the current client entry
    if (tokenPath(new int[]
    { 10, 11, 17 }))
    {
      // These client paths rely on currentEntry having been created by startElement for the
      // enclosing 11 element.
      currentEntry.address = text;
      return;
    }

    if (tokenPath(new int[]
    { 10, 11, 18 }))
    {
      currentEntry.alias = text;
      return;
    }

    if (tokenPath(new int[]
    { 10, 11, 12 }))
    {
      // Trimming lets padded text such as " 3 " parse as 3.
      currentEntry.index = Integer.parseInt(text.trim());
      return;
    }

    if (tokenPath(new int[]
    { 10, 11, 15 }))
    {
      currentEntry.level = Integer.parseInt(text.trim());
      return;
    }

    if (tokenPath(new int[]
    { 10, 11, 14 }))
    {
      currentEntry.secure = parseBoolean(text);
      return;
    }

    if (tokenPath(new int[]
    { 10, 11, 16 }))
    {
      currentEntry.autoConnect = parseBoolean(text);
      return;
    }
  }

  /**
   * Constructor.
   * 
   * @param protocolManager
   *          owner
   */
  public MessageConfigParser(ExternalProtocolManager protocolManager)
  {
    super();
    // The manager is stored for endElement, which calls it once per parsed client entry.
    this.protocolManager = protocolManager;
  }
}
