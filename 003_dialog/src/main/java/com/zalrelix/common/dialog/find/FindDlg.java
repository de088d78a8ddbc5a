package com.zalrelix.common.dialog.find;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceRadioButton;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import qnext.services.api.SkinAPI;

/**
 * Find dialog built from a skin XML layout; options are held in fields and written back from the
 * controls on Find Next.
 */
public class FindDlg extends BasicSkinDialog {

	// public constants
	public static final int DIRECTION_FORWARD	= 0;
	public static final int DIRECTION_BACKWARD	= 1;
	
	public static final int SCOPE_GLOBAL		= 0;
	public static final int SCOPE_SELECTED		= 1;

	public static final int ORIGIN_FROM_CURSOR	= 0;
	public static final int ORIGIN_ENTIRE_SCOPE	= 1;

	// FindDlg components
	private InstanceLabel findLabel;
	private InstanceComboBox findComboBox;
	private InstanceCheckBox caseSensitiveBox;
	private InstanceCheckBox wholeWordsBox;
	private InstanceCheckBox regularExpressionsBox;
	private InstancePanel optionsPanel;
	private InstancePanel directionPanel;
	private InstancePanel scopePanel;
	private InstancePanel originPanel;
	private InstanceRadioButton forwardButton;
	private InstanceRadioButton backwardButton;
	private InstanceRadioButton globalScopeButton;
	private InstanceRadioButton selectedScopeButton;
	private InstanceRadioButton fromCursorButton;
	private InstanceRadioButton entireScopeButton;

	// component ids
	private static final String xmlFileName			= "find_dlg.xml";
	private static final String frameId				= "IDF_FIND_DIALOG_PANEL";
	private static final String findWhatLabelKey	= "Label.FindWhat";
	private static final String findEditKey			= "TextEdit.Find";
	private static final String optionsPanelKey		= "Panel.Options";
	private static final String caseSensitiveKey	= "CheckBox.CaseSensitive";
	private static final String wholeWordsKey		= "CheckBox.WholeWords";
	private static final String regularExpressionsKey	= "CheckBox.RegularExpressions";
	private static final String directionPanelKey	= "Panel.Direction";
	private static final String forwardKey			= "RadioButton.Forward";
	private static final String backwardKey			= "RadioButton.Backward";
	private static final String scopePanelKey		= "Panel.Scope";
	private static final String globalKey			= "RadioButton.Global";
	private static final String selectedKey			= "RadioButton.Selected";
	private static final String originPanelKey		= "Panel.Origin";
	private static final String fromCursorKey		= "RadioButton.FromCursor";
	private static final String entireScopeKey		= "RadioButton.EntireScope";
	private static final String findNextKey			= "FindNext";
	private static final String cancelKey			= "Cancel";

	private static final String componentMissingMessage	= "Find Dialog: Component missing";

	private final String initialText;
	private String[] findHistory;

	private boolean caseSensitive;
	private boolean wholeWords;
	private boolean regularExpressions;

	private int directionCode;
	private int scopeCode;
	private int originCode;

	private IFindDlgAnswerListener answerListener;
	private boolean hideOnFindNext = true;

	private String pendingText;

	/***************************************************************************
	 *						Find Dialog Construction methods
	 ***************************************************************************/

	/***
		<p>
		Create a Find Dialog without scope and origin options, using the default parent frame.
		</p>
		<h4>Parameters</h4>
		<ul>
			<li><b>initialText</b> Initial string to be set in Find What: edit box.</li>
			<li><b>findHistory</b> Previously searched strings offered in the Find What: combo box.</li>
			<li><b>caseSensitive</b> <i>true</i> to have case sensitive search. This is checked in case sensitive check box.</li>
			<li><b>wholeWords</b> <i>true</i> to search only for whole words. This is checked in Match whole words check box.</li>
			<li><b>regsEx</b> <i>true</i> to find using regular expressions. This is checked in Regular Expressions check box.</li>
			<li><b>directionCode</b> Direction for the search. Either DIRECTION_FORWARD or DIRECTION_BACKWARD.</li>
		</ul>
	***/
	public FindDlg(SkinAPI skinAPI, String initialText, String[] findHistory, boolean caseSensitive, boolean wholeWords, boolean regsEx,
		int directionCode) throws HeadlessException {
		// Frame 0 of the skin is used as the default parent; -1 for scope and origin hides those
		// options.
		this(skinAPI, skinAPI.getFrame(0), initialText, findHistory, caseSensitive, wholeWords, regsEx, directionCode, -1, -1);
	}

	/***
		<p>
		Create a Find Dialog with scope and origin options, using the default parent frame.
		</p>
		<h4>Parameters</h4>
		<ul>
			<li><b>initialText</b> Initial string to be set in Find What: edit box.</li>
			<li><b>findHistory</b> Previously searched strings offered in the Find What: combo box.</li>
			<li><b>caseSensitive</b> <i>true</i> to have case sensitive search. This is checked in case sensitive check box.</li>
			<li><b>wholeWords</b> <i>true</i> to search only for whole words. This is checked in Match whole words check box.</li>
			<li><b>regsEx</b> <i>true</i> to find using regular expressions. This is checked in Regular Expressions check box.</li>
			<li><b>directionCode</b> Direction for the search. Either DIRECTION_FORWARD or DIRECTION_BACKWARD.</li>
			<li><b>scope</b> Scope for the search. Either SCOPE_GLOBAL or SCOPE_SELECTED.</li>
			<li><b>origin</b> Origin of the search. Either ORIGIN_FROM_CURSOR or ORIGIN_ENTIRE_SCOPE.</li>
		</ul>
	***/
	public FindDlg(SkinAPI skinAPI, String initialText, String[] findHistory, boolean caseSensitive, boolean wholeWords, boolean regsEx, int directionCode, int scope, int origin) throws HeadlessException {
		this(skinAPI, skinAPI.getFrame(0), initialText, findHistory, caseSensitive, wholeWords, regsEx, directionCode, scope, origin);
	}

	/***
		<p>
		Create a Find Dialog without scope and origin options for the given parent component.
		</p>
		<h4>Parameters</h4>
		<ul>
			<li><b>parent</b> parent component.</li>
			<li><b>initialText</b> Initial string to be set in Find What: edit box.</li>
			<li><b>findHistory</b> Previously searched strings offered in the Find What: combo box.</li>
			<li><b>caseSensitive</b> <i>true</i> to have case sensitive search. This is checked in case sensitive check box.</li>
			<li><b>wholeWords</b> <i>true</i> to search only for whole words. This is checked in Match whole words check box.</li>
			<li><b>regsEx</b> <i>true</i> to find using regular expressions. This is checked in Regular Expressions check box.</li>
			<li><b>directionCode</b> Direction for the search. Either DIRECTION_FORWARD or DIRECTION_BACKWARD.</li>
		</ul>
	***/
	public FindDlg(SkinAPI skinAPI, Component parent, String initialText, String[] findHistory, boolean caseSensitive, boolean wholeWords, boolean regsEx, int directionCode) {
		this(skinAPI, parent, initialText, findHistory, caseSensitive, wholeWords, regsEx, directionCode, -1, -1);
	}

	/***
		<p>
		Create a Find Dialog for the given parent component. Scope and origin options
		are shown only when neither <b>scope</b> nor <b>origin</b> is -1.
		</p>
		<h4>Parameters</h4>
		<ul>
			<li><b>parent</b> parent component.</li>
			<li><b>initialText</b> Initial string to be set in Find What: edit box.</li>
			<li><b>findHistory</b> Previously searched strings offered in the Find What: combo box.</li>
			<li><b>caseSensitive</b> <i>true</i> to have case sensitive search. This is checked in case sensitive check box.</li>
			<li><b>wholeWords</b> <i>true</i> to search only for whole words. This is checked in Match whole words check box.</li>
			<li><b>regsEx</b> <i>true</i> to find using regular expressions. This is checked in Regular Expressions check box.</li>
			<li><b>directionCode</b> Direction for the search. Either DIRECTION_FORWARD or DIRECTION_BACKWARD.</li>
			<li><b>scope</b> Scope for the search. Either SCOPE_GLOBAL or SCOPE_SELECTED.</li>
			<li><b>origin</b> Origin of the search. Either ORIGIN_FROM_CURSOR or ORIGIN_ENTIRE_SCOPE.</li>
		</ul>
	***/
	public FindDlg(SkinAPI skinAPI, Component parent, String initialText, String[] findHistory, boolean caseSensitive, boolean wholeWords, boolean regsEx, int directionCode, int scope, int origin) {
		// Components are not bound here; bindComponents runs later from initGUI through
		// setupComponents.
		super(skinAPI, parent);

		this.initialText = initialText;
		this.findHistory = findHistory;

		this.caseSensitive			= caseSensitive;
		this.wholeWords				= wholeWords;
		this.regularExpressions		= regsEx;
		this.directionCode			= directionCode;

		this.scopeCode				= scope;
		this.originCode				= origin;
	}

	/***
	 * Binds and initializes the dialog components; called from initGUI().
	 * @throws SkinException 
	 */
	private void setupComponents() throws SkinException {
		SkinDialog skinDialog = this.getSkinDialog();
		SkinAPI skinAPI = this.getSkinAPI();

		if (null == skinDialog) {
			throw new SkinException(componentMissingMessage);
		}
		else {
			bindComponents();
		}

		this.setPanelTitle("IDS_FD_LABEL_OPTIONS", optionsPanel);
		this.setPanelTitle("IDS_FD_LABEL_DIRECTION", directionPanel);

		ButtonGroup directionGroup= new ButtonGroup();

		directionGroup.add(forwardButton);
		directionGroup.add(backwardButton);

		// Scope and origin groups are added only when both codes are set; the Extended state then
		// shows those panels in the skin.
		if (-1 != this.scopeCode && -1 != this.originCode) {
			this.setPanelTitle("IDS_FD_LABEL_SCOPE", scopePanel);
			this.setPanelTitle("IDS_FD_LABEL_ORIGIN", originPanel);

			ButtonGroup scopeGroup= new ButtonGroup();

			scopeGroup.add(globalScopeButton);
			scopeGroup.add(selectedScopeButton);

			ButtonGroup originGroup= new ButtonGroup();

			originGroup.add(fromCursorButton);
			originGroup.add(entireScopeButton);

			// Runs before resizeComponents so the added panels are included in the layout.
			skinAPI.getSkin().performStateAction(skinDialog, frameId + ".Extended=true");
		}

		skinDialog.getSkinContentPane().resizeComponents();

		// Enter in the editor fires Find Next like the button, but not while the popup is open,
		// where Enter picks an entry.
		findComboBox.getEditor().getEditorComponent().addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e) {
				if ('\n' == e.getKeyCode() && false == findComboBox.isPopupVisible()) {
					// Commits the typed text as the selected item so getFindText returns it.
					findComboBox.setSelectedItem(findComboBox.getEditor().getItem());
					parseAction(findComboBox, new String[]{"application", frameId, findNextKey}, 3);
				}
			}
		});

		// A null history gives an empty model; the model owns the array passed in.
		DefaultComboBoxModel dcbm = (null == findHistory) ? new DefaultComboBoxModel() : new DefaultComboBoxModel(findHistory);
		findComboBox.setModel(dcbm);
		findComboBox.setEditable(true);
		if (null != findHistory && findHistory.length != 0) {
			boolean find = false;
			for (int i = 0; i < findHistory.length; i++) {
				// Throws NullPointerException if a history entry is null, or if initialText is
				// null with a non-empty history.
				if (0 == findHistory[i].compareTo(initialText))
					find = true;
			}
			if (!find) {
				// Missing initial text is put at the top, ahead of the history.
				findComboBox.insertItemAt(initialText, 0);
			}
		}
		else {
			findComboBox.addItem(initialText);
		}		
		// Selecting after the model is filled keeps initialText in the edit box.
		findComboBox.setSelectedItem(initialText);
		skinDialog.getSkinContentPane().revalidate();
		skinDialog.getSkinContentPane().repaint();
	}

	/**
	 * Before the dialog is built the text is stored and applied in initGUI; empty or null text
	 * leaves the selection unchanged.
	 */
	public void setCurrentText (String curText) throws IllegalStateException {

		if (this.getSkinDialog() == null) {
			this.pendingText = curText;
			return;
		}
		if (null != curText && curText.length() > 0) {
			this.findComboBox.setSelectedItem(curText);
		}
	}

	/***
	 * Set the text of the wanted panel with the UID string that it gets.
	 * @param uid is a pointer to a value in a Resource Table that contains
	 * the text one wants to put in a panel.
	 * @param aPanel is the panel to set.
	 */
	private final void setPanelTitle(String uid, InstancePanel aPanel) {
		String title = CommonResourceLoader.getString(getSkinAPI(), uid);
		// The skin border is kept as the inner border and the title is drawn in the find label's
		// font and color.
		SkinBorder mainPanelBorder = (SkinBorder) aPanel.getBorder();
		Border titledBorder = new TitledBorder(mainPanelBorder, title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, findLabel.getFont(), findLabel.getForeground());
		aPanel.setBorder(titledBorder);
	}

	/***************************************************************************
	 *					Showing methods
	 ***************************************************************************/

	/***
	 * At reset time, set all appropriate states according to current properties.
	 */
	protected void setCurrentStates() {
		// Check boxes
		caseSensitiveBox.setSelected(caseSensitive);
		wholeWordsBox.setSelected(wholeWords);
		regularExpressionsBox.setSelected(regularExpressions);

		// Radio buttons
		if (DIRECTION_FORWARD == directionCode)
			forwardButton.setSelected(true);
		else
			backwardButton.setSelected(true);

		// With scope -1 the hidden selected-scope button is chosen; the same applies to origin.
		if (SCOPE_GLOBAL == scopeCode)
			globalScopeButton.setSelected(true);
		else
			selectedScopeButton.setSelected(true);

		if (ORIGIN_FROM_CURSOR == originCode)
			fromCursorButton.setSelected(true);
		else
			entireScopeButton.setSelected(true);

		// Focus on the find combo box
		findComboBox.requestFocus();
	}

	/**
	 * Store all new states in local variables.
	 */
	private void captureStates() {
		String findtext = getFindText();
		if (null != findtext && 0 < findtext.length()) {
			DefaultComboBoxModel dcbm = (DefaultComboBoxModel)findComboBox.getModel();
			if (-1 == dcbm.getIndexOf(findtext)) {
				findComboBox.insertItemAt(findtext, 0);
			}
		}
		caseSensitive		= caseSensitiveBox.isSelected();
		wholeWords			= wholeWordsBox.isSelected();
		regularExpressions	= regularExpressionsBox.isSelected();

		if (forwardButton.isSelected())
			directionCode = DIRECTION_FORWARD;
		else
			directionCode = DIRECTION_BACKWARD;

		// Hidden scope and origin buttons are still read, so the codes stop being -1 after the
		// first Find Next.
		if (globalScopeButton.isSelected())
			scopeCode = SCOPE_GLOBAL;
		else
			scopeCode = SCOPE_SELECTED;

		if (fromCursorButton.isSelected())
			originCode = ORIGIN_FROM_CURSOR;
		else
			originCode = ORIGIN_ENTIRE_SCOPE;
	}

	/**
	 * Set FindDlg Action listener
	 */
	public void setAnswerListener(IFindDlgAnswerListener listener) {
		answerListener = listener;
	}
	
	/**
	 * Set hiding the dialog when the user presses Find Next button or the Enter key.
	 * FindDlg is by default set to automatically hide on Find Next or the Enter key.
	 * 
	 * @param hideOnFindNextValue Hide the dialog on Find Next or the Enter key when set to true.
	 */
	public void setHideOnFindNext(boolean hideOnFindNextValue) {
		hideOnFindNext = hideOnFindNextValue;
	}
	
	/*
	 * Shows the dialog and notifies the listener with ANSWER_CANCEL afterwards.
	 */
	public void show(int modality) throws IllegalStateException {
		super.show(modality);
		notifyAnswer(FindDlgAnswer.ANSWER_CANCEL);
	}

	public void show() throws IllegalStateException {
		show(0);
	}

	/*
	 * Notifies the listener with ANSWER_CANCEL once the dialog is hidden.
	 */
	public void show(int modality, IHideListener hideListener) {
		super.show(modality, new AutoDisposeHideListener(hideListener) {
			public void hidden(AbstractShowable showable) {
				super.hidden(showable);
				notifyAnswer(FindDlgAnswer.ANSWER_CANCEL);
			}
		});
	}

	/*
	 * @see BasicSkinDialog#prepareShowable()
	 */
	protected SkinDialog prepareShowable() {
		SkinDialog skinDialog = super.prepareShowable();
		setCurrentStates();
		return skinDialog;
	}

	/***************************************************************************
	 *					Methods to obtain FindDlg parameters
	 ***************************************************************************/

	/**
	 * Obtain the string in the Find What: text field.
	 * @return text in Find What: textfield.
	 */
	private String getFindText() {
		// The cast fails with ClassCastException if the model holds a non-String item.
		return (String)findComboBox.getSelectedItem();
	}

	/**
	 * Check if the search is case sensitive.
	 * @return <b>true</b> if search is case sensitive.
	 */
	public boolean isCaseSensitive() {
		return caseSensitiveBox.isSelected();
	}

	/**
	 * Check if the search is only for whole words.
	 * @return <b>true</b> if search is only for whole words.
	 */
	public boolean isWholeWords() {
		return wholeWordsBox.isSelected();
	}

	/**
	 * Check if the search should use regular expressions.
	 * @return <b>true</b> if search should use regular expressions.
	 */
	public boolean isRegularExpressions() {
		return regularExpressionsBox.isSelected();
	}

	/**
	 * Get the search direction.
	 * @return <b>DIRECTION_FORWARD</b> if forward selected
	 * else <b>DIRECTION_BACKWARD</b>.
	 */
	public int getDirection() {
		if (forwardButton.isSelected()) {
			return DIRECTION_FORWARD;
		}
		return DIRECTION_BACKWARD;
	}

	/**
	 * Use to get search scope.
	 * @return SCOPE_GLOBAL if global search is set,
	 * SCOPE_SELECTED if scope is selected text,
	 * otherwise -1.
	 */
	public int getScope() {
		if (globalScopeButton.isSelected())
			return SCOPE_GLOBAL;
		else if (selectedScopeButton.isSelected())
			return SCOPE_SELECTED;
		return -1;
	}

	/**
	 * Use to get search origin.
	 * @return ORIGIN_FROM_CURSOR if started from cursor,
	 * ORIGIN_ENTIRE_SCOPE if started from scope beginning,
	 * otherwise -1.
	 */
	public int getOrigin() {
		if (fromCursorButton.isSelected())
			return ORIGIN_FROM_CURSOR;
		else if (entireScopeButton.isSelected())
			return ORIGIN_ENTIRE_SCOPE;
		return -1;
	}

	/***************************************************************************
	 *					Skin UI Component bind methods
	 ***************************************************************************/

	/**
	 * Find a component by searching in the Skin Component Container.
	 * @param id component id
	 * @param type component type.
	 * @return InstanceQuery if the component was found.
	 * @throws ClassCastException if the component is not exactly of the given type.
	 * @throws SkinException if an id was not found.
	 */
	private InstanceQuery findComponent3(String id, Class type) throws ClassCastException, SkinException {
		SkinDialog skinDiaog = this.getSkinDialog();
		InstanceQuery returnValue = skinDiaog.getSkinContentPane().findComponent(frameId + "." + id, type);

		if (null == returnValue) {
			throw new SkinException("Cannot find component: " + id);
		}
		else if (false == type.equals(returnValue.getClass())) {
			throw new ClassCastException("Component id="+ id + "; Expected: " + type + "; found: " + returnValue.getClass());
		}

		return returnValue;
	}

	/**
	 * Find the CheckBox UI Component according to the UID.
	 * @param UID = Unique String of Component name.
	 * @throws ClassCastException if the component is not exactly of the given type.
	 * @throws SkinException if an id was not found.
	 */
	private InstanceCheckBox findCheckBox(String UID) throws ClassCastException, SkinException {
		return (InstanceCheckBox)this.findComponent3(UID, InstanceCheckBox.class);
	}

	/**
	 * Find the RadioButton UI Component according to the UID.
	 * @param UID = Unique String of Component name.
	 * @throws ClassCastException if the component is not exactly of the given type.
	 * @throws SkinException if an id was not found.
	 */
	private InstanceRadioButton findRadioButton(String UID) throws ClassCastException, SkinException {
		return (InstanceRadioButton)this.findComponent3(UID, InstanceRadioButton.class);
	}

	/**
	 * Find the Panel UI Component according to the UID.
	 * @param UID = Unique String of Component name.
	 * @throws ClassCastException if the component is not exactly of the given type.
	 * @throws SkinException if an id was not found.
	 */
	private InstancePanel findPanel(String UID) throws ClassCastException, SkinException {
		return (InstancePanel)this.findComponent3(UID, InstancePanel.class);
	}

	/**
	 * This method is used to bind all of the components for the UI of the FindDlg.
	 * @throws SkinException
	 */
	private void bindComponents() throws SkinException {
		this.findLabel					= (InstanceLabel)this.findComponent3(findWhatLabelKey, InstanceLabel.class);
		this.findComboBox				= (InstanceComboBox)this.findComponent3(findEditKey, InstanceComboBox.class);

		this.caseSensitiveBox			= this.findCheckBox(caseSensitiveKey);
		this.regularExpressionsBox		= this.findCheckBox(regularExpressionsKey);
		this.wholeWordsBox				= this.findCheckBox(wholeWordsKey);

		this.forwardButton				= this.findRadioButton(forwardKey);
		this.backwardButton				= this.findRadioButton(backwardKey);
		this.globalScopeButton			= this.findRadioButton(globalKey);
		this.selectedScopeButton		= this.findRadioButton(selectedKey);
		this.fromCursorButton			= this.findRadioButton(fromCursorKey);
		this.entireScopeButton			= this.findRadioButton(entireScopeKey);

		this.optionsPanel				= this.findPanel(optionsPanelKey);
		this.directionPanel				= this.findPanel(directionPanelKey);
		this.scopePanel					= this.findPanel(scopePanelKey);
		this.originPanel				= this.findPanel(originPanelKey);
	}

	/***************************************************************************
	 *					Action Listener Callback methods
	 ***************************************************************************/

	protected void parseAction(InstanceQuery source, String idLevel[],int modifiers) {
		// Actions for other frames are ignored; idLevel needs at least three entries, the third
		// being the action key.
		if (0 != idLevel[1].compareTo(frameId)) {
			return;
		}

		String action= idLevel[2];

		if (action.equals(findNextKey)) {
			this.findNext();
		}
		else if (action.equals(cancelKey)) {
			this.cancelFind();
		}
	}

	/**
	 * Perform Find Next action
	 */
	public void performFindNext(){
		findNext();
	}

	/**
	 * Capture the current states, notify the listener with ANSWER_FIND_NEXT
	 * and hide the dialog if so configured.
	 */
	private void findNext() {
		captureStates();
		notifyAnswer(FindDlgAnswer.ANSWER_FIND_NEXT);
		if (hideOnFindNext)
			this.hide();
	}

	/**
	 * Hide this Dialog.
	 */
	private void cancelFind() {
		this.hide();
	}
	
	/***
	 * Notify the Find Dialog action listener
	 * @param answerCode Dialog answer code
	 */
	private void notifyAnswer(int answerCode) {
		if (null != answerListener) {
			// The answer carries the current combo text, which can be null.
			FindDlgAnswer dialogAnswer = new FindDlgAnswer(answerCode, getFindText());
			answerListener.performFindDlgAnswer(dialogAnswer);
		}
	}

	/***************************************************************************
	 *					Abstract implementation methods
	 ***************************************************************************/

	/**
	 * Obtain the FindDlg XML path file name.
	 */
	protected String getXMLFile() {
		return xmlFileName;
	}

	/*
	 * @see BasicSkinDialog#getFrameID()
	 */
	protected String getFrameID() {
		return frameId;
	}

	/*
	 * @see BasicSkinDialog#getDefaultSize()
	 */
	protected Dimension getDefaultSize() {
		// A null size leaves the size to the base dialog.
		return null;
	}

	/*
	 * @see BasicSkinDialog#initGUI()
	 */
	protected void initGUI() {
		super.initGUI();

		// A skin failure is only printed, leaving fields unbound; later calls on them then throw
		// NullPointerException.
		try {
			this.setupComponents();
		} catch (SkinException se) {
			se.printStackTrace();
		}

		// Applied after setup so the combo box exists; cleared so it is applied only once.
		if (pendingText != null) {
			setCurrentText(pendingText);
			pendingText = null;
		}
	}
}
