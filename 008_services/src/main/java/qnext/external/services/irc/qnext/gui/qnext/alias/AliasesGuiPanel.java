package qnext.external.services.irc.qnext.gui.qnext.alias;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.alias.AliasTable;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.options.AliasesPanel;

/**
 * The Aliases configuration panel interface for external access like Commands GUI
 */
public class AliasesGuiPanel extends ZoneConfigurationBase 
{
	/** the gui component */
	private AliasesPanel m_component;
	/** settings */
	private final AliasSettings m_aliasSettings = new AliasSettings();
	
	/** set the gui component */
	public void setGuiComponent(AliasesPanel component) {
		m_component = component;
	} /* setGuiComponent() */

	/** Indicates the panel should show/hide. 
	 * @param isVisible True when the panel is shown.
	 */
	@Override
	public void update(boolean isVisible) {
		// Nothing is synced until a component has been set.
		if (m_component != null) 
			syncText(isVisible);
	} /* setActive() */

	/** @return the aliases */
	public AliasTable getAliases() {
		return m_aliasSettings.getAliases();
	} /* getAliases() */
	
	/** Sync the text */
	public void syncText(boolean isParse) {
		// True reads the field into the table; false writes the table back into the field.
		if (isParse) {
			try {
				String text = m_component.getAliasesField().getText();
				// The text is parsed only when it differs from the last stored text, so unchanged
				// text keeps the current table.
				if (m_aliasSettings.isChanged(text)) {
					m_aliasSettings.setText(text);
					m_aliasSettings.parseText();
				}
			} catch (Exception e) {
				// A parse failure is logged and the table stays as it was.
				DebugLog.log(e, DebugLog.LogLevel.WARNING);
			}
		}
		else {
			m_aliasSettings.buildText();
			m_component.getAliasesField().setText(m_aliasSettings.getText());
		}
	} /* syncText() */
	
	/** 
	 * Sync the text when the Aliases tab is selected (i.e., zone active).
	 */
	@Override
	public void setSkin(boolean isZoneActive, SkinLayout layout) { 
		// Only reacts when the activated layout is this panel's component.
		if (m_component == layout)
			syncText(isZoneActive);
	} /* setSkin() */
	
	/** Loads the alias configuration from an xml element. */
	public void readXml(Element rootElement) {
		m_aliasSettings.readXml(rootElement);
	} /* loadXml() */

	/** Saves the alias configuration to an xml element. */
	public void writeXml(Element rootElement) {
		m_aliasSettings.writeXml(rootElement);
	} /* saveXml() */
	
} /* AliasesGuiPanel */
