package qnext.external.services.irc.qnext.gui.qnext.alias;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.irc.qnext.alias.Alias;
import qnext.external.services.irc.qnext.alias.AliasTable;
import qnext.external.services.irc.qnext.integration.aliases.AliasParser;
import qnext.external.services.irc.qnext.integration.aliases.AliasWriter;
import qnext.external.services.lib.xml.XmlBean;

public class AliasSettings implements XmlBean
{
	/** the aliases */
	private final AliasTable m_aliases = new AliasTable();
	/** the current text */
	private String m_text = "";
	
	/** Constructor */
	AliasSettings() {
	} /* AliasSettings() */
	
	/** indicates changed text */
	boolean isChanged(String text) {
		return m_text.equals(text) == false;
	} /* isChanged() */
	
	/** set the text. */
	void setText(String text) {
		// Null is stored as empty so isChanged() and split() never see null.
		if (text == null) 
			text = "";
		m_text = text;
	} /* setText() */

	/** @return the text. */
	String getText() {
		return m_text;
	} /* getText() */
	
	/** @return the aliases. */
	AliasTable getAliases() {
		return m_aliases;
	} /* getAliases() */
	
	/** parse m_text to Aliases */
	void parseText() {
		// Text is split into one line per alias, turned into config form, then loaded.
		Object config = AliasWriter.toXml(m_text.split("\n"));
		loadAliases(config);
	} /* parseText() */
	
	/** build m_text from Aliases */
	void buildText() {
		StringBuffer buffer = new StringBuffer();
		// Each alias is written as its string form followed by a newline, so the result can be
		// split back by parseText().
		for (Iterator i = m_aliases.iterator(); i.hasNext(); )
			buffer.append((Alias)i.next()).append('\n');
		setText(buffer.toString());
	} /* buildText() */
	
	/** Reload aliases from config.
	 * @param config String or Element.
	 */
	private void loadAliases(Object config) {
		Map loadedAliases = null;
		// Only a String or an Element is recognised; any other input leaves the aliases unchanged.
		if (config instanceof String)
			loadedAliases = AliasParser.readAliasesString((String)config);
		else if (config instanceof Element)
			loadedAliases = AliasParser.readAliasesElement((Element)config);

		// A null result from the parser keeps the current table rather than clearing it.
		if (loadedAliases != null)
			m_aliases.replaceAll(loadedAliases);		
	} /* loadAliases() */
	
	/** Loads the alias configuration from an xml element. */
	public void readXml(Element rootElement) {
		loadAliases(rootElement);
	} /* loadXml() */

	/** Saves the alias configuration to an xml element. */
	public void writeXml(Element rootElement) {
		AliasWriter.appendIteratorAliases(m_aliases.iterator(), rootElement);
	} /* saveXml() */
	
} /* AliasSettings */
