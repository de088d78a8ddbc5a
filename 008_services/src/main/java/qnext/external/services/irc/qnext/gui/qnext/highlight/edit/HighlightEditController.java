package qnext.external.services.irc.qnext.gui.qnext.highlight.edit;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.color.ColorChooserDialog;
import com.zalrelix.common.dialog.choosers.sound.SoundChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JDialog;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.qnext.integration.SoundPlayer;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightRule;
import qnext.services.api.SkinAPI;

/**
 * Highlight Edit Dialog.
 */
public class HighlightEditController extends AbstractSkinDialogView 
	implements HighlightEditTarget
{
	/** Panel owning this dialog */
	private HighlightPanel m_highlightEditPanel;
	/** Dialog frame adapter */
	private SkinFrameAdapter m_frameAdapter;
	/** Highlight specification. */
	private String m_phrase;
	/** Highlight foreground color being edited. */
	private Color m_currentColor;
	/** Saved highlight foreground color. */
	private Color m_color = HighlightRule.DEFAULT_COLOR;
	/** Highlight sound id being edited. */
	private String m_currentSound;
	/** Saved highlight sound id. */
	private String m_sound = "Irc.Beep";
	/** Play sound on highlight. */
	private boolean m_isSound;
	/** Match whole phrase only. */
	private boolean m_isMatchWholePhrase;
	/** Reference to the skin dialog representing this dialog. */
	private SkinDialog m_skinDialog;
	/** Set when the current edit was confirmed in onActivate(). */
	private boolean m_isConfirmed;
	
	/** The view for the dialog */
	private HighlightEditPanel m_highlightEditPnl;
	
	/** Constructor
	 * Normal constructor.
	 * @param api SkinAPI reference.
	 * @param parent Parent dialog of the dialog.
	 * @param highlightEditPanel Highlight panel that owns this dialog.
	 */
	public HighlightEditController(SkinAPI api, SkinDialog parent, HighlightPanel highlightEditPanel) {
		// The panel must exist before the context can be read from it, and the context must be set
		// up before setupListeners() uses it.
		m_highlightEditPnl = new HighlightEditPanel();
		
		// Now get the context.
		model = m_highlightEditPnl.getContext();
		model.setSkinApi(api);
		model.setDialog((JDialog)parent);
		model.setFrame(parent.getFrame());
		
		ApplicationActionHandler actionHandler = new HighlightEditActions();
		actionHandler.setOwner(this);
		model.setCallback(actionHandler);
		m_skinDialog = parent;
		m_highlightEditPanel = highlightEditPanel;
		setupListeners();
	} /* HighlightEditController() */
	
	/**
	 * Registers listeners here for show/hide as well as others
	 */
	private void setupListeners() {
		// register frame adapter for tracking window hidden event
		model.getLayout().createSkinDialog();
		// Hiding the window by any route other than onActivate() counts as a cancel.
		m_frameAdapter = new SkinFrameAdapter() {
			/** @see com.zalrelix.skin.SkinFrameAdapter#windowHidden() */
			public void windowHidden() {
				if (!m_isConfirmed)
					onDeactivate();
			}
		};
		model.getSkinFrame().addSkinFrameListener(m_frameAdapter);
	} /* setupListeners() */
	
	/** Set the skinned presentation frame (dialog) title.
	 * @param sTitle New presentation frame (dialog)  title.
	 */
	public void setTitle9(String sTitle) {
		model.getSkinFrame().getSkinContentPane().setTitle(sTitle);
	} /* setTitle9() */
	
	/** Centers the dialog in the skinned parent window.*/
	public void centerDialog(Dimension dimension) {
		if(dimension != null) {
			Rectangle bounds = model.getContentPane().getBounds();
			// Offsets the new size so it sits in the middle of the current bounds, e.g. bounds
			// x=100 width=400 with a 200 wide dialog gives x=200.
			int newX = (int )((bounds.getX()) + (bounds.getWidth() - dimension.getWidth())/2);
			int newY = (int )((bounds.getY()) + (bounds.getHeight() - dimension.getHeight())/2);
			
			((SkinDialog)model.getDialog()).setBounds(newX, newY, (int )dimension.getWidth(), (int )dimension.getHeight());
		}
	} /* centerDialog() */

	/** Nothing to do on uninstall. */
	public void onUninstall() {
	} /* onUninstall() */

	/** Stores the edited rule if its phrase is not empty and unique. */
	public void onActivate() {
		String phrase = m_highlightEditPnl.getHighlightPhrase();
		boolean isSound = m_highlightEditPnl.isSoundSelected();
		boolean isMatchWhole = m_highlightEditPnl.isMatchWholePhraseSelected();
		Color color = m_currentColor;
		String sound = m_currentSound;
		
		// An empty phrase leaves the dialog open and nothing is stored.
		if ( phrase.length() == 0)
			return;

		HighlightRule rule = new HighlightRule(phrase, isMatchWhole, color, isSound, sound);
		
		// A duplicate phrase shows an error and keeps the dialog open; the saved values are left
		// unchanged.
		if (false == m_highlightEditPanel.isUnique(rule)) {
			IrcMessages messages = IrcMessages.initialize(model.getSkinApi().getSkin());
			CommonDialog dlg = CommonDialog.createErrorDialog(
				model.getSkinApi(),
				(SkinDialog)model.getDialog(),
				messages.getMessageById(ModeFlags.modeFlag46),
				messages.getMessageById(ModeFlags.modeFlag47)
			);
			dlg.show(1, new IHideListener() {
				public void hidden(AbstractShowable showable) { 
				}
			});
			return;
		}
		else {
			// Now that the dialog was confirmed we must store the values
			m_phrase = phrase;
			m_isSound = isSound;
			m_isMatchWholePhrase = isMatchWhole;
			m_color = color;
			m_sound = sound;
		}

		// The parent was disabled in beginEditing(); it is re-enabled here before the rule is
		// handed back.
		m_isConfirmed = true;
		setDialogVisible(false);
		m_skinDialog.setEnabled(true);
		m_skinDialog.requestFocus();
		m_highlightEditPanel.saveRule(rule);
	} /* onActivate() */

	/** Event handler called when the frame window is closing. */
	public void onDeactivate() {
		// Restores the parent disabled during editing, then tells the owning panel the edit was
		// cancelled.
		m_skinDialog.setEnabled(true);
		m_skinDialog.requestFocus();
		m_highlightEditPanel.onCancel();
	} /* onDeactivate() */

	/**
	 * Reset the internal state of the dialog to it's original state.
	 */
	public void reset() {
		// Re-set the values of the components.
		m_highlightEditPnl.setHighlightPhrase(m_phrase);
		// Color and sound live only in this controller, not in the panel, so the working copies
		// are reset from the saved values.
		m_highlightEditPnl.setSoundSelected(m_isSound);
		m_highlightEditPnl.setMatchWholePhraseSelected(m_isMatchWholePhrase);
		m_currentColor = m_color;
		m_currentSound = m_sound;
	} /* reset() */

	/** Prompts the user for a color to highlight the matched phrase. */
	public void chooseColor() {
		ColorChooserDialog.showDialog(	model.getSkinApi(),
										getSkinDialog(),
										m_currentColor,
										1,
										new IHideListener() {
			public void hidden(AbstractShowable showable) {
				// Only a confirmed choice with a non-null color replaces the working color; the
				// saved color changes only in onActivate().
				if (((ColorChooserDialog)showable).isConfirmed()) {
					Color col =
						((ColorChooserDialog)showable).getChooser().getSelectedColor();
					if (null != col) {
						m_currentColor = col;
					}
				}
			}
		});
		
	} /* chooseColor() */

	/** Prompts the user for the sound id that they wish to play when the rule is matched. */
	public void chooseSound() {
		final SoundChooserDialog chooser = new SoundChooserDialog( model.getSkinApi(),
																   getSkinDialog(),
																   SoundPlayer.SOUND_IDS);
		
		// Pre-select the sound
		chooser.getChooser().setSelectedSoundID(m_currentSound);
		chooser.show(1, new IHideListener() {
			public void hidden(AbstractShowable showable) {
				// Cancelling keeps the previous working sound; the chooser is disposed in either
				// case.
				if (((SoundChooserDialog)showable).isConfirmed()) {
					String sound = ((SoundChooserDialog)showable).getChooser().getSelectedSoundID();
					if (null != sound)
						m_currentSound = sound;
				}
				chooser.dispose();
			}
		});
	} /* chooseSound() */

	/** Removes the frame listener on the Swing thread, then delegates to the base class. */
	@Override
	public void dispose() {
		// The listener is removed later on the Swing thread, so a hide during this call may still
		// trigger onDeactivate().
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				model.getSkinFrame().removeSkinFrameListener(m_frameAdapter);
			}
		});
		super.dispose();
	} /* dispose() */
	
	/** 
	 * Sets the standard settings of this dialog.
	 * @param hiliteRule
	 */
	public void setSettings(HighlightRule hiliteRule) {
		// Both saved and working color and sound are set from the rule before the form is filled.
		setPhrase(hiliteRule.getWords());
		setDefaultColor(hiliteRule.getColor());
		setDefaultSoundId(hiliteRule.getSound());
		setSoundSelectedFlag(hiliteRule.isPlaySound());
		setMatchWholePhraseFlag(hiliteRule.isMatchWhole());

		beginEditing();
	} /* setSettings() */
	
	/** Resets to default values. */
	public void resetDefaults() {
		// A rule built with no arguments supplies the default values.
		setSettings(new HighlightRule());
	} /* resetDefaults() */

	/** Begins editing a rule in the form. */
	private void beginEditing() {
		// Disables the parent while the form is open; onActivate() and onDeactivate() re-enable
		// it.
		m_skinDialog.setEnabled(false);
		m_isConfirmed = false;
		m_highlightEditPnl.setHighlightPhrase(m_phrase);
		m_highlightEditPnl.setSoundSelected(m_isSound);
		m_highlightEditPnl.setMatchWholePhraseSelected(m_isMatchWholePhrase);
		m_highlightEditPnl.focusHighlightPhrase();
		
		setDialogVisible(true);
	} /* beginEditing() */
	
	/** Sets the phrase setting. */
	private void setPhrase(String phrase) {
		m_phrase = phrase;
	} /* setPhrase() */

	/** Sets the default color setting. */
	private void setDefaultColor(Color color) {
		m_color = color;
		m_currentColor = m_color;
	} /* setDefaultColor() */

	/** Sets the default sound setting. */
	private void setDefaultSoundId(String sound) {
		m_sound = sound;
		m_currentSound = m_sound;
	} /* setDefaultSoundId() */

	/** Sets the sound enabled flag setting. */
	private void setSoundSelectedFlag(boolean hasSound) {
		m_isSound = hasSound;
	} /* setSoundSelectedFlag() */

	/** Sets the match whole phrase setting. */
	private void setMatchWholePhraseFlag(boolean isMatchWholePhrase) {
		m_isMatchWholePhrase = isMatchWholePhrase;
	} /* setMatchWholePhraseFlag() */
	
} /* HighlightEditController */
