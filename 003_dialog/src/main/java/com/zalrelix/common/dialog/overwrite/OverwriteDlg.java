package com.zalrelix.common.dialog.overwrite;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.Timer;

import qnext.services.api.SkinAPI;

/**
 * Custom overwrite dialog with rich content panel and auto-close delay.
 */
public class OverwriteDlg extends BasicSkinDialog implements IAnsweringDialog {
	/**
	 * ANSWER_ codes are what getAnswerCode returns; they are not the same numbering as the BTN_
	 * indexes below.
	 */
	public static final int ANSWER_UPDATE = 0;
	public static final int ANSWER_SKIP = 1;
	public static final int ANSWER_RENAME = 2;
	public static final int ANSWER_UPDATE_ALL = 3;
	public static final int ANSWER_SKIP_ALL = 4;
	public static final int ANSWER_RENAME_ALL = 5;
	public static final int ANSWER_CANCEL = 6;
	
	/**
	 * BTN_ values index the buttons array and the pending text and mnemonic arrays, so each must
	 * stay below BUTTON_COUNT.
	 */
	public static final int BTN_UPDATE = 0;
	public static final int BTN_SKIP = 1;
	public static final int BTN_UPDATE_ALL = 2;
	public static final int BTN_SKIP_ALL = 3;
	public static final int BTN_RENAME = 4;
	public static final int BTN_CANCEL = 5;
	public static final int BTN_RENAME_ALL = 6;
	private static final int BUTTON_COUNT = 7;
	
	private static final String XML_FILE = "overwrite_dlg.xml";
	private static final String FRAME_ID = "IDF_OVERWRITE_DIALOG_PANEL";
	
	private static final String RENAME_PANEL_ID = "Panel.Rename";
	private static final String EXISTS_LABEL_ID = "Label.Exists";
	private static final String ITEM_OLD_LABEL_ID = "Label.ItemOld";
	private static final String REPLACE_LABEL_ID = "Label.Replace";
	private static final String RENAME_LABEL_ID = "Label.Rename";

	private static final String UPDATE_BUTTON_ID = "Button.Update";
	private static final String SKIP_BUTTON_ID = "Button.Skip";
	private static final String RENAME_BUTTON_ID = "Button.Rename";
	private static final String RENAME_ALL_BUTTON_ID = "Button.RenameAll";
	private static final String UPDATE_ALL_BUTTON_ID = "Button.UpdateAll";
	private static final String SKIP_ALL_BUTTON_ID = "Button.SkipAll";
	private static final String CANCEL_BUTTON_ID = "Button.Cancel";

	private static final String ITEM_OLD_ATTRIBUTES_LABEL_ID = "Label.ItemOldAttributes";
	private static final String ITEM_NEW_ATTRIBUTES_LABEL_ID = "Label.ItemNewAttributes";
	private static final String EXISTS_ITEM_NAME_LABEL_ID = "Label.Exists.Itemname";
	private static final String DELAY_LABEL_ID = "Label.Delay";
	private static final String STATUS_LABEL_ID = "Label.Status";

	private static final String OLD_ITEM_ICON_ID = "Icon.OldItem";
	private static final String NEW_ITEM_ICON_ID = "Icon.New.Item";

	private static final String RENAME_TEXT_FIELD_ID = "TextEdit.Rename";
	
	private static final String MISSING_COMPONENT_MESSAGE = "Overwrite Dialog: Component missing";

	/**
	 * Stays ANSWER_CANCEL unless a button, the timer or hide sets another code.
	 */
	private int answer = ANSWER_CANCEL;

	// ids from xml
	private InstanceLabel existsLabel;
	private InstanceLabel itemOldLabel;
	private InstanceLabel replaceLabel;
	private InstanceLabel renameLabel;
	private InstanceLabel existsItemNameLabel;
	private InstanceLabel itemOldAttributesLabel;
	private InstanceLabel itemNewAttributesLabel;
	private InstanceImage newItemImage;
	private InstanceImage oldItemImage;
	private InstanceButton[] buttons = new InstanceButton[BUTTON_COUNT];
	private InstanceTextField nameTextField;
	private InstanceLabel delayLabel;
	private InstanceLabel statusLabel;
	private InstancePanel renamePanel;
	
	// target items
	private final IOverwriteItem oldItem;
	private final IOverwriteItem newItem;

	// duration
	private long delayTime = 30;	// 30 sec.
	private long remainingTime;

	// timer for progress duration
	private Timer timer;
	
	// name verifier if necessary
	private INameVerifier nameVerifier = null;
	
	// new name for renaming
	private String newName;
	
	// button texts to set before the content panel is ready
	private String[] pendingButtonTexts;
	
	// button mnemonics to set before the content panel is ready
	private String[] pendingButtonMnemonics;
	
	// default button index to set before the content panel is ready
	private Integer pendingDefaultButton;
	
	// label texts to set before the content panel is ready
	private String[] pendingLabels;
	
	//
	// resumable mode: if true, update button highlighted and it means resuming operation, otherwise overwritting
	// in resumable mode delay time elapsing causes 'update' operation, otherwise 'skip'
	private boolean resumable = true;

	/**
	 * Constructs new custom overwrite dialog with known items and without rename function
	 * @param skinAPI Skin API reference
	 * @param owner Parent Frame reference
	 * @param oldItem Target item reference to overwrite
	 * @param newItem Target item reference which will overwrite
	 * @throws HeadlessException
	 */
	public OverwriteDlg(SkinAPI skinAPI, JFrame owner, IOverwriteItem oldItem, IOverwriteItem newItem) throws HeadlessException {
		this(skinAPI, (Component) owner, oldItem, newItem);
	}
	
	/**
	 * Constructs new custom overwrite dialog with known items and without rename function
	 * @param skinAPI Skin API reference
	 * @param owner Parent Frame reference
	 * @param oldItem Target item reference to overwrite
	 * @param newItem Target item reference which will overwrite
	 */
	public OverwriteDlg(SkinAPI skinAPI, Component owner, IOverwriteItem oldItem, IOverwriteItem newItem) {
		this(skinAPI, owner, oldItem, newItem, null, null);
	}
	
	/**
	 * Constructs new custom overwrite dialog with known items and supporting rename function
	 * @param skinAPI Skin API reference
	 * @param owner Parent Frame reference
	 * @param oldItem Target item reference to overwrite
	 * @param newItem Target item reference which will overwrite
	 * @param newName Proposed name to rename
	 * @param nameVerifier Name verifier
	 * @throws HeadlessException
	 */
	public OverwriteDlg(SkinAPI skinAPI, JFrame owner, IOverwriteItem oldItem, IOverwriteItem newItem, String newName, INameVerifier nameVerifier) throws HeadlessException {
		this(skinAPI, (Component) owner, oldItem, newItem, newName, nameVerifier);
	}
	
	/**
	 * Constructs new custom overwrite dialog with known items and supporting rename function
	 * @param skinAPI Skin API reference
	 * @param owner Parent Frame reference
	 * @param oldItem Target item reference to overwrite
	 * @param newItem Target item reference which will overwrite
	 * @param newName Proposed name to rename
	 * @param nameVerifier Name verifier
	 */
	public OverwriteDlg(SkinAPI skinAPI, Component owner, IOverwriteItem oldItem, IOverwriteItem newItem, String newName, INameVerifier nameVerifier) {
		super(skinAPI, owner);
		this.oldItem = oldItem;
		this.newItem = newItem;
		this.newName = newName;
		this.nameVerifier = nameVerifier;
	}
	
	/**
	 * Initializes content panel
	 */
	private void initContent() throws SkinException {
		SkinDialog dlg = getSkinDialog();
		if (null == dlg) {
			throw new SkinException(MISSING_COMPONENT_MESSAGE);
		}

		bindComponents();
		
		String name = oldItem.getName();
		existsItemNameLabel.setText(name);
		itemOldAttributesLabel.setText(oldItem.getAttributes());
		itemNewAttributesLabel.setText(newItem.getAttributes());
		Icon icon = oldItem.getIcon();
		// Only ImageIcon can be shown; any other Icon type leaves the image empty.
		if (icon instanceof ImageIcon) {
			oldItemImage.setIcon((ImageIcon) icon);
		} else {
			oldItemImage.setIcon((ImageIcon) null);
		}
		icon = newItem.getIcon();
		if (icon instanceof ImageIcon) {
			newItemImage.setIcon((ImageIcon) icon);
		} else {
			newItemImage.setIcon((ImageIcon) null);
		}
		// Without a proposed name the rename row is hidden through a skin state action and no
		// rename listeners are added.
		if (null == newName) {
			getSkinAPI().getSkin().performStateAction(dlg, FRAME_ID + ".NoRename=true");
		}
		else {
			nameTextField.setText(newName);
			nameTextField.addKeyListener(new KeyListener() {
				@Override
				public void keyTyped(KeyEvent e) {
					
				}
				@Override
				public void keyReleased(KeyEvent e) {
					
				}
				@Override
				public void keyPressed(KeyEvent e) {
					// Any key hides the previous validation message; Enter triggers the rename
					// button.
					statusLabel.setVisible(false);
					if (KeyEvent.VK_ENTER == e.getKeyCode()) {
						buttons[OverwriteDlg.BTN_RENAME].doClick();
					}
				}
			});
			nameTextField.addFocusListener(new FocusListener() {
				// Leaving the rename field restarts the countdown from a full interval, but
				// remainingTime keeps its current value.
				@Override
				public void focusLost(FocusEvent e) {
					statusLabel.setVisible(false);
					delayLabel.setVisible(true);
					timer.restart();
				}
				@Override
				public void focusGained(FocusEvent e) {
					// The countdown is paused while the user edits the name, so the dialog cannot
					// close itself mid-edit.
					timer.stop();
					delayLabel.setVisible(false);
				}
			});
		}

		// Update is made default here; setResumable or setDefaultButton may later choose another
		// button.
		focusDefaultButton(buttons[BTN_UPDATE]);
		
		dlg.getSkinContentPane().resizeComponents();
	}
	
	/**
	 * Set default (highlighted) button
	 * @param id Button id
	 */
	public void setDefaultButton(int id) { 
		if (null == getSkinDialog()) {
			pendingDefaultButton = new Integer(id);
		} else {
			focusDefaultButton(buttons[id]);
		}
	}
	
	@Override
	protected SkinDialog prepareShowable() {
		// Every show resets the answer and the countdown, so a dialog shown again starts over.
		SkinDialog dlg = super.prepareShowable();
		answer = ANSWER_CANCEL;
		remainingTime = delayTime;
		updateDelayText();
		timer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				--remainingTime;
				// When time runs out the answer depends on the mode: update in resumable mode,
				// otherwise skip.
				if (0 >= remainingTime) {
					if (true == resumable) {
						closeWithAnswer(ANSWER_UPDATE);
					} else {
						closeWithAnswer(ANSWER_SKIP);
					}
				}
				else updateDelayText();
			}
		});
		timer.start();
		return dlg;
	}
	
	@Override
	protected void unprepareShowable(SkinDialog skinDialog) {
		super.unprepareShowable(skinDialog);
		// The timer must stop here or it would keep ticking and try to close a hidden dialog.
		timer.stop();
	}

	/**
	 * Shows the dialog and runs the given runnable once it is hidden
	 */
	public void show(final Runnable runnable) {
		show(0, new IHideListener() {
			@Override
			public void hidden(AbstractShowable showable) { runnable.run(); }
		});
	}
	
	/**
	 * Returns the answer only after show(0) returns; this relies on that call blocking until the
	 * dialog is hidden.
	 */
	public int show() {
		show(0);
		return getAnswerCode();
	}
	
	@Override
	public void hide() {
		// Closing the dialog from outside counts as cancel.
		closeWithAnswer(ANSWER_CANCEL);
	}

	/**
	 * Sets the time for autoclose
	 * @param delayTime in seconds
	 */
	public void setDelayTime(long delayTime) {
		this.delayTime = delayTime;
	}
	
	/**
	 * Retrieves the new name after dlg closes
	 * @return new name
	 */
	public String getNewName() {
		return newName;
	}
	
	/**
	 * Sets localized text for 4-labels 
	 * @param existsMessage "XXX File already exists"
	 * @param oldItemMessage "Old Item" 
	 * @param replaceMessage "Replace it with this one?"
	 * @param renameMessage "Rename to:"
	 * @throws SkinException
	 */
	public void setLabels(String existsMessage, String oldItemMessage, String replaceMessage, String renameMessage) throws SkinException {
		setLabels(existsMessage, oldItemMessage, replaceMessage, renameMessage, null);
	}
	
	/**
	 * Sets localized text for 4-labels 
	 * @param existsMessage "XXX File already exists"
	 * @param oldItemMessage "Old Item" 
	 * @param replaceMessage "Replace it with this one?"
	 * @param renameMessage "Rename to:"
	 * @param newItemMessage "New Item" (not used)
	 * @throws SkinException
	 */
	public void setLabels(String existsMessage, String oldItemMessage, String replaceMessage, String renameMessage, String newItemMessage) throws SkinException {
		if (null == getSkinDialog()) {
			if (null == pendingLabels) {
				pendingLabels = new String[4];
			}
			String[] messages = { existsMessage, oldItemMessage, replaceMessage, renameMessage };
			for (int i = 0; i < messages.length; ++i) {
				if (null != messages[i]) {
					pendingLabels[i] = messages[i];
				}
			}
			return;
		}
		// set localized strings
		if (null != existsMessage) {
			existsLabel.setText(existsMessage);
		}
		if (null != replaceMessage) {
			replaceLabel.setText(replaceMessage);
		}
		if (null != oldItemMessage) {
			itemOldLabel.setText(oldItemMessage);
		}
		if (null != renameMessage) {
			renameLabel.setText(renameMessage);
		}
	}

	
	/**
	 * Sets localized text for the buttons
	 * @param updateMessage "Overwrite" / "Copy" (update/local)
	 * @param updateAllMessage "Overwrite All"/ "Copy All"
	 * @param skipMessage "Skip"
	 * @param skipAllMessage "Skip All"
	 * @param cancelMessage "Cancel"
	 * @throws SkinException
	 */
	public void setButtons(String updateMessage, String updateAllMessage, String skipMessage, String skipAllMessage, String cancelMessage) throws SkinException {
		setButtons(updateMessage, updateAllMessage, skipMessage, skipAllMessage, cancelMessage, null, null);
	}

	/**
	 * Sets localized text for the buttons
	 * @param updateMessage "Overwrite" / "Copy" (update/local)
	 * @param updateAllMessage "Overwrite All"/ "Copy All"
	 * @param skipMessage "Skip"
	 * @param skipAllMessage "Skip All"
	 * @param cancelMessage "Cancel"
	 * @param renameMessage "Rename"
	 * @param renameAllMessage "Rename All"
	 * @throws SkinException
	 */
	public void setButtons(String updateMessage, String updateAllMessage, String skipMessage, String skipAllMessage, String cancelMessage, String renameMessage, String renameAllMessage) throws SkinException {
		// set localized strings for buttons
		// see BTN_ 
		if (null != updateMessage) {
			setButtonText(BTN_UPDATE, updateMessage);
		}
		if (null != skipMessage) { 
			setButtonText(BTN_SKIP, skipMessage);
		}
		if (null != renameMessage) {
			setButtonText(BTN_RENAME, renameMessage);			
		}
		if (null != updateAllMessage) {
			setButtonText(BTN_UPDATE_ALL, updateAllMessage);
		}
		if (null != skipAllMessage) {
			setButtonText(BTN_SKIP_ALL, skipAllMessage);
		}
		if (null != renameAllMessage) {
			setButtonText(BTN_RENAME_ALL, renameAllMessage);
		}		
		if (null != cancelMessage) {
			setButtonText(BTN_CANCEL, cancelMessage);
		}
	}
	
	/**
	 * Set text to a specific button
	 * @param id Button id
	 * @param text Text to set
	 */
	public void setButtonText(int id, String text) {
		if (getSkinDialog() == null) {
			if (pendingButtonTexts == null) {
				pendingButtonTexts = new String[BUTTON_COUNT];
			}
			pendingButtonTexts[id] = text;
		} else {
			buttons[id].setText(text);
		}
	}
	
	/**
	 * Set text mnemonic to a specific button
	 * @param id Button id
	 * @param mnemonic mnemonic to set; first character is taken
	 */
	public void setButtonMnemonic(int id, String mnemonic) {
		if (getSkinDialog() == null) {
			if (pendingButtonMnemonics == null) {
				pendingButtonMnemonics = new String[BUTTON_COUNT];
			}
			pendingButtonMnemonics[id] = mnemonic;
		} else {
			buttons[id].setMnemonic(mnemonic.charAt(0));
		}
	}

	/**
	 * Retrieves the answer on how to progress this operation
	 * @return The answer
	 */
	@Override
	public int getAnswerCode() {
		return answer;
	}

	/**
	 * Looks up id under FRAME_ID and requires the exact class, not a subclass; missing components
	 * raise SkinException.
	 */
	private InstanceQuery findComponent4(String id, Class clazz) throws ClassCastException, SkinException {
		InstanceQuery result = getSkinDialog().getSkinContentPane().findComponent(FRAME_ID + "." + id, clazz);
		if (null == result) {
			throw new SkinException("Cannot find component: " + id);
		}
		if (!clazz.equals(result.getClass())) {
			throw new ClassCastException("Component id=" + id + "; Expected: " + clazz + "; found: " + result.getClass());
		}
		return result;
	}
	
	private InstanceLabel findLabel(String id) throws ClassCastException, SkinException {
		return (InstanceLabel) findComponent4(id, InstanceLabel.class);
	}
	
	private InstanceButton findButton(String id) throws ClassCastException, SkinException {
		return (InstanceButton) findComponent4(id, InstanceButton.class);
	}
	
	private void bindComponents() throws SkinException {
		// find components
		renamePanel = (InstancePanel) findComponent4(RENAME_PANEL_ID, InstancePanel.class);
		existsLabel = findLabel(EXISTS_LABEL_ID);
		itemOldLabel = findLabel(ITEM_OLD_LABEL_ID);
		replaceLabel = findLabel(REPLACE_LABEL_ID);
		renameLabel = findLabel(RENAME_LABEL_ID);
		itemOldAttributesLabel = findLabel(ITEM_OLD_ATTRIBUTES_LABEL_ID);
		itemNewAttributesLabel = findLabel(ITEM_NEW_ATTRIBUTES_LABEL_ID);
		existsItemNameLabel = findLabel(EXISTS_ITEM_NAME_LABEL_ID);
		delayLabel = findLabel(DELAY_LABEL_ID);
		statusLabel = findLabel(STATUS_LABEL_ID);

		buttons[BTN_UPDATE] = findButton(UPDATE_BUTTON_ID);
		buttons[BTN_SKIP] = findButton(SKIP_BUTTON_ID);
		buttons[BTN_RENAME] = findButton(RENAME_BUTTON_ID);

		buttons[BTN_UPDATE_ALL] = findButton(UPDATE_ALL_BUTTON_ID);
		buttons[BTN_SKIP_ALL] = findButton(SKIP_ALL_BUTTON_ID);
		buttons[BTN_RENAME_ALL] = findButton(RENAME_ALL_BUTTON_ID);

		buttons[BTN_CANCEL] = findButton(CANCEL_BUTTON_ID);

		oldItemImage = (InstanceImage) findComponent4(OLD_ITEM_ICON_ID, InstanceImage.class);
		newItemImage = (InstanceImage) findComponent4(NEW_ITEM_ICON_ID, InstanceImage.class);

		nameTextField = (InstanceTextField) findComponent4(RENAME_TEXT_FIELD_ID, InstanceTextField.class);
	}
	
	/**
	 * Checks up the state action
	 */
	@Override
	protected void parseAction(InstanceQuery object, String targetFrame[], int actionCode) {
		// Actions for other frames are ignored; targetFrame[2] is the button suffix, e.g. "Update"
		// matches "Button.Update".
		if (0 != targetFrame[1].compareTo(FRAME_ID)) {
			return;
		}
		String targetId = "Button." + targetFrame[2];
		if (targetId.equals(UPDATE_BUTTON_ID)) {
			closeWithAnswer(ANSWER_UPDATE);
		}
		else if (targetId.equals(SKIP_BUTTON_ID)) {
			closeWithAnswer(ANSWER_SKIP);
		}
		else if (targetId.equals(RENAME_BUTTON_ID)) {
			// Rename does not close directly; applyRename closes only if the name is accepted.
			applyRename();
		}
		else if (targetId.equals(UPDATE_ALL_BUTTON_ID)) {
			closeWithAnswer(ANSWER_UPDATE_ALL);
		}
		else if (targetId.equals(SKIP_ALL_BUTTON_ID)) {
			closeWithAnswer(ANSWER_SKIP_ALL);
		}
		else if (targetId.equals(RENAME_ALL_BUTTON_ID)) {
			closeWithAnswer(ANSWER_RENAME_ALL);
		}
		else if (targetId.equals(CANCEL_BUTTON_ID)) {
			closeWithAnswer(ANSWER_CANCEL);
		}
	}

	/**
	 * Makes the given button the default one and focuses it
	 */
	private void focusDefaultButton(InstanceButton button) {
		button.setDefault(true);
		button.requestFocus();
	}
	
	/**
	 * Update delay indicator text with remaining time in seconds
	 */
	private void updateDelayText() {
		String template;
		if (resumable) {
			template = CommonResourceLoader.getString(getSkinAPI(), "IDS_OWD_LABEL_DELAY_UPDATE");
		} else {
			template = CommonResourceLoader.getString(getSkinAPI(), "IDS_OWD_LABEL_DELAY_SKIP");
		}
		String text = StringUtils.replaceFirst(template, "%time%", String.valueOf(remainingTime));
		delayLabel.setText(text);
	}
	
	/**
	 * Tries to save new name
	 */
	private void applyRename() {
		// The countdown stops for good on a rename attempt; it restarts only if the name field
		// later loses focus.
		timer.stop();
		delayLabel.setVisible(false);
		StringBuffer buf = new StringBuffer(nameTextField.getText());
		boolean done = true;
		String error = null;
		if (null != nameVerifier) {
			// The verifier may change buf, e.g. strip trailing dots, and the changed text becomes
			// newName.
			error = nameVerifier.canRename(buf, oldItem.getName());
			done = (null == error);
		}
		if (done) {
			newName = buf.toString(); 
			closeWithAnswer(OverwriteDlg.ANSWER_RENAME);
		} else {
			if (null != nameVerifier) {
				statusLabel.setText(error);
				// Components are resized after the message text is set so the longer status text
				// fits before it is shown.
				getSkinDialog().getSkinContentPane().resizeComponents();
				statusLabel.setVisible(true);
			}
			nameTextField.requestFocus();
		}
	}
	
	/**
	 * Performs closing of this dialog with given answer code
	 * @param id Answer code
	 */
	private void closeWithAnswer(int id) {
		answer = id;
		super.hide();
	}

	@Override
	protected String getXMLFile() {
		return XML_FILE;
	}

	@Override
	protected String getFrameID() {
		return FRAME_ID;
	}
	
	/**
	 * Provides initial size for this dialog
	 */
	@Override
	protected Dimension getDefaultSize() {
		// Default size is 228 by 250 unless the resources give another size under "OverwriteDlg".
		return CommonResourceLoader.getDimension(getSkinAPI(), "OverwriteDlg", 228, 250);
	}
	
	/**
	 * Initializes content panel
	 */
	@Override
	protected void initGUI() {
		super.initGUI();
		// A skin failure is only printed; pending texts below would then hit unbound buttons.
		try {
			initContent();
		} catch (SkinException e1) {
			e1.printStackTrace();
		}
		// Buffered settings are applied after initContent, so they override its default button
		// choice.
		if (pendingLabels != null) {
			String[] labels = pendingLabels;
			pendingLabels = null;
			try {
				setLabels(labels[0], labels[1], labels[2], labels[3]);
			} catch (SkinException e2) {
				e2.printStackTrace();
			}
		}
		if (pendingButtonTexts != null) {
			for (int i = 0; i < BUTTON_COUNT; ++i) {
				String text = pendingButtonTexts[i];
				if (text != null) {
					setButtonText(i, text);
				}
			}
			pendingButtonTexts = null;
		}
		if (pendingButtonMnemonics != null) {
			for (int i = 0; i < BUTTON_COUNT; ++i) {
				String mnemonic = pendingButtonMnemonics[i];
				if (mnemonic != null) {
					setButtonMnemonic(i, mnemonic);
				}
			}
			pendingButtonMnemonics = null;
		}
		if (pendingDefaultButton != null) {
			setDefaultButton(pendingDefaultButton);
			pendingDefaultButton = null;
		}
	}

	/**
	 * Switches the update buttons between update and overwrite texts and moves the default button;
	 * the mode also decides the timeout answer.
	 */
	public void setResumable(boolean value) {
		this.resumable = value;
		
		String update;
		String updateMnemonic;
		String updateAll;
		String updateAllMnemonic;
		
		SkinAPI skinAPI = getSkinAPI();
		if (value) { // resumable mode
			update = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_UPDATE");
			updateMnemonic = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_UPDATE_MNE");
			updateAll = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_UPDATE_ALL");
			updateAllMnemonic = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_UPDATE_ALL_MNE");
			setDefaultButton(BTN_UPDATE);
		} else { // non-resumable mode
			update = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_OVERWRITE");
			updateMnemonic = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_OVERWRITE_MNE");
			updateAll = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_OVERWRITE_ALL");
			updateAllMnemonic = CommonResourceLoader.getString(skinAPI, "IDS_OWD_BTN_OVERWRITE_ALL_MNE");
			setDefaultButton(BTN_SKIP);			
		}
		setButtonText(BTN_UPDATE, update);
		setButtonText(BTN_UPDATE_ALL, updateAll);
		setButtonMnemonic(BTN_UPDATE, updateMnemonic);
		setButtonMnemonic(BTN_UPDATE_ALL, updateAllMnemonic);
	}
}
