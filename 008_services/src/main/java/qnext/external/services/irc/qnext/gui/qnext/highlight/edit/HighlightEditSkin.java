package qnext.external.services.irc.qnext.gui.qnext.highlight.edit;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.irc.qnext.config.IrcConfig;

/**
 * Skinned component keys for the highlight edit panel.
 */
class HighlightEditSkin extends SkinComponentBase
{
	/** Highlight phrase text field key. */
	public final String m_sHighlightPhraseKey = getPrefix()+"TextField.HighlightPhrase";
	/** Sound check box key. */
	public final String m_sSoundCheckboxKey = getPrefix()+"CheckBox.Sound";
	/** Match whole phrase check box key. */
	public final String m_sMatchWholePhraseKey = getPrefix()+"CheckBox.MatchWholePhrase";
	
	/** Boolean attribute for sound checkbox skin. */
	public static final String k_sSoundCheckboxSelected = "SoundCheckboxSelected";
	/** Boolean attribute for phrase match checkbox skin. */
	public static final String k_sMatchWholePhraseCheckBoxSelected = "MatchWholePhraseCheckboxSelected";
	
	/** Singleton instance. */
	private static HighlightEditSkin m_instance = null;

	/** Standard Constructor. */
	private HighlightEditSkin() {
		// The argument is passed to SkinComponentBase as is; its meaning is not defined in this
		// class.
		super(1);
	} /* HighlightEditSkin() */
	
	/**
	 * Accesses the singleton instance of this class.
	 * @return The singleton instance.
	 */
	static synchronized HighlightEditSkin getInstance() {
		// Lazy creation under the class lock, so concurrent callers all get the same instance and
		// the key fields are built once.
		if (null == m_instance)
			m_instance = new HighlightEditSkin();
		
		return m_instance;		
	} /* getInstance() */	
	
	/** @see qnext.external.services.common.gui.skin.SkinComponentBase#getSettings() */
	@Override
	protected BaseService getService() {
		// Skin settings are read from the IRC service configuration.
		return IrcConfig.getInstance();
	} /* getSettings() */

	/** @see qnext.external.services.common.gui.skin.SkinComponentBase#getSkinName() */
	@Override
	protected String getSkinName() {
		// Skin name that, with getPrefix(), forms the component keys above.
		return "HighlightEdit";
	} /* getSkinName() */
	
} /* HighlightEditSkin */
