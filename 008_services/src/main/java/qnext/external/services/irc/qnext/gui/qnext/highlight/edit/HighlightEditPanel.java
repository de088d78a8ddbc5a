package qnext.external.services.irc.qnext.gui.qnext.highlight.edit;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

/**
 * The Highlight Edit panel.
 */
class HighlightEditPanel extends XmlSkinLayout
{
	/** Text field for highlight phrase. */
	private InstanceTextField m_highlightPhrase;
	/** Checkbox for selecting sound. */
	private InstanceCheckBox m_cbSound;
	/** Checkbox for matching the whole phrase. */
	private InstanceCheckBox m_cbMatchWholePhrase;
	
	/** @return Template component for this panel. */
	@Override
	protected SkinComponentBase createTemplate() {
		return HighlightEditSkin.getInstance();
	} /* createTemplate() */

	/** @see qnext.external.services.common.gui.skin.XmlSkinLayout#onLoaded() */
	@Override
	protected void onLoaded() {
		super.onLoaded();

		// The context is the template returned by createTemplate(), so this cast holds.
		HighlightEditSkin skin = (HighlightEditSkin)template;

		// The fields stay null until the layout has loaded, so the getters and setters below must
		// not run before onLoaded().
		m_highlightPhrase = (InstanceTextField)findComponent(skin.m_sHighlightPhraseKey);
		m_cbSound = (InstanceCheckBox)findComponent(skin.m_sSoundCheckboxKey);
		m_cbMatchWholePhrase = (InstanceCheckBox)findComponent(skin.m_sMatchWholePhraseKey);
	} /* onLoaded() */

	/** 
	 * Returns the highlight phrase.
	 * @return Highlight phrase.
	 */
	String getHighlightPhrase() { return m_highlightPhrase.getText(); } /* getHighlightPhrase() */

	/** 
	 * Sets the highlight phrase.
	 * @param sHighlightPhrase Phrase to set.
	 */
	void setHighlightPhrase(String sHighlightPhrase) {
		// A null phrase is shown as an empty field rather than passed to the text field.
		if (null == sHighlightPhrase)
			sHighlightPhrase = "";
		m_highlightPhrase.setText(sHighlightPhrase);
	} /* setHighlightPhrase() */

	/** 
	 * Indicates whether sound was selected.
	 * @return True if selected, else false.
	 */
	boolean isSoundSelected() { return m_cbSound.isSelected(); } /* isSoundSelected() */

	/** 
	 * Sets the selection state of the sound checkbox.
	 * @param bEnable True to set selected, false for unselected.
	 */
	void setSoundSelected(boolean bEnable) {
		// The checkbox state is driven through a skin property rather than set directly; a redraw
		// is fired only when updateProperty reports a change.
		if (updateProperty(HighlightEditSkin.k_sSoundCheckboxSelected, String.valueOf(bEnable)))
			fireUpdate();
	} /* setSoundSelected() */

	/** 
	 * Indicates whether match whole phrase was selected.
	 * @return True if selected, else false.
	 */
	boolean isMatchWholePhraseSelected() { return m_cbMatchWholePhrase.isSelected(); } /* isMatchWholePhraseSelected() */

	/** 
	 * Sets the selection state of the Match Whole phrase checkbox.
	 * @param bEnable True to set selected, false for unselected.
	 */
	void setMatchWholePhraseSelected(boolean bEnable) {
		if (updateProperty(HighlightEditSkin.k_sMatchWholePhraseCheckBoxSelected, String.valueOf(bEnable)))
			fireUpdate();
	} /* setMatchWholePhraseSelected() */

	/** Sets focus on the highlight phrase text field. */
	void focusHighlightPhrase() { m_highlightPhrase.requestFocus(); } /* focusHighlightPhrase() */
	
} /* HighlightEditPanel */
