package qnext.external.services.gtc.client.gui.command;

import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.client.gui.EditorDocument;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatResources;

/**
 * Command document that limits its length and swaps spacer characters.
 */
final class CommandDocument extends EditorDocument
{
	/** Characters acting as spacers. */
	private static final char [] WRAP_CHARS = new char[] {0xA, 0xD, 9, 160};
	/** The replacement char, a space. */
	private static final char WRAP_CHAR = 32;


	/** Creates a new instance of the command document.
	  *
	  * @param styleSheet Swing style sheet.
	  * @param container The document container component.
	  * @param resources Chat resources.
	  * @param properties Client properties.
	  *
	  */
	public CommandDocument(StyleSheet styleSheet, JEditorPane container, ChatResources resources, ClientProperties properties)
	{
		// Passes all arguments straight to the base document.
		super(styleSheet, container, resources, properties);
	}


	/** Returns the spacer characters.
	  */
	@Override
	protected char[] getCharMap()
	{
		// Line feed, carriage return, tab and non-breaking space are the characters replaced by a
		// space.
		return WRAP_CHARS;
	}


	/** Returns a space as the replacement character.
	 */
	@Override
	protected char getReplacementChar()
	{
		return WRAP_CHAR;
	}


	/** The maximum number of characters for this document is determined by
	  * the {@code CommandSymbolMax} property.
	  */
	@Override
	protected int getMaxChars()
	{
		// The limit is read from properties on every call, so changes apply at once.
		return properties.getInt("CommandSymbolMax");
	}


	@Override
	protected void onBufferFlush(Vector track)
	{
		// The base flush runs first; the three removals then need a track of at least five
		// entries, or remove throws.
		super.onBufferFlush(track);

		// remove from the highest index down so lower indexes stay valid
		track.remove(4);
		track.remove(3);
		track.remove(2);
	}


	@Override
	protected String getDocumentTypeName()
	{
		return "Command"; // no i18n
	}
}
