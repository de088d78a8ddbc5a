/*
 * Shows a skinned preferences dialog for a MessageNode with nine check boxes, one per boolean
 * option. The constructor takes the peer menu API from the node and builds the dialog. The dialog
 * is built first, then each box is found by its skin name and filled from the node's getters. When
 * parseAction receives an ok action, saveSettings copies every box back into the node through its
 * setters, writes the configuration and hides the dialog. close disposes of the dialog when it
 * exists.
 */
package qnext.peernode.message;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.services.api.PeerMenuAPI;

/**
 * Dialog box for modifying message client preferences.
 */
public class MessagePreferencesDialog implements ApplicationCallback
{

  //////////////////////////////////////////////////
  // DATA MEMBERS                                 //
  //////////////////////////////////////////////////

  // SYSTEM INTERFACES

  private PeerMenuAPI peerMenuAPI;

  // CONTROLS

  private InstanceCheckBox spellCheckBox = null;
  /**
   * Like the other boxes, this stays null until createDialog finds it in the skin content pane.
   */
  private InstanceCheckBox emoticonsBox = null;
  private InstanceCheckBox autoReadBox = null;
  private InstanceCheckBox visitorsBox = null;
  private InstanceCheckBox soundBox = null;
  private InstanceCheckBox typingBox = null;
  private InstanceCheckBox enterBox = null;
  private InstanceCheckBox logBlockBox = null;
  private InstanceCheckBox autoHideBox = null;
  /**
   * Stays null if the SkinDialog could not be created, which close checks before using it.
   */
  private SkinDialog dialog = null;

  // STATES

  private MessageNode messageNode;

  //////////////////////////////////////////////////
  // PRIVATE METHODS                              //
  //////////////////////////////////////////////////

  /**
   * Create the actual dialog.
   *
   * @param parent
   *          parent frame
   * @exception Exception
   *              thrown on GUI creation error
   */
  private void createDialog(SkinFrame parent) throws Exception
  {

    // Create dialog skeleton
    dialog = new SkinDialog(peerMenuAPI.skin.getSkin(), this, parent
        .getFrame(), "PN_INSTANT_MESSAGING.PROPERTIES", true, null);

    // Fill in elements
    spellCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.spellchecking", // NON-NLS
        InstanceCheckBox.class);
    // Each lookup name must match a component in the skin layout for the cast and later
    // setSelected calls to have a box to work on.
    emoticonsBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.emoticons", // NON-NLS
        InstanceCheckBox.class);
    autoReadBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.autoread", // NON-NLS
        InstanceCheckBox.class);
    visitorsBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.visitors", // NON-NLS
        InstanceCheckBox.class);
    soundBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.sound", // NON-NLS
        InstanceCheckBox.class);
    typingBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.typing", // NON-NLS
        InstanceCheckBox.class);
    enterBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.enter", // NON-NLS
        InstanceCheckBox.class);
    logBlockBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.logblock", // NON-NLS
        InstanceCheckBox.class);
    autoHideBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
        "IMO.autohide", // NON-NLS
        InstanceCheckBox.class);
    // Loading runs only after all nine lookups, because it calls setSelected on every box.
    loadSettings();

  }

  /**
   * Load the settings into the GUI.
   */
  private void loadSettings()
  {
    // Each box mirrors one node getter, so the dialog opens showing the current values.
    spellCheckBox.setSelected(messageNode.getSpellChecking());
    emoticonsBox.setSelected(messageNode.getEmoticons());
    autoReadBox.setSelected(messageNode.getAutoRead());
    visitorsBox.setSelected(messageNode.getAllowVisitors());
    soundBox.setSelected(messageNode.getPlaySound());
    typingBox.setSelected(messageNode.getTyping());
    enterBox.setSelected(messageNode.getSendOnEnter());
    logBlockBox.setSelected(messageNode.getLogBlock());
    autoHideBox.setSelected(messageNode.getAutoHide());
  }

  /**
   * Save the dialog settings.
   */
  private void saveSettings()
  {
    // The wait cursor covers the setter calls and the configuration write, and is restored before
    // the dialog is hidden.
    dialog.setCursor(peerMenuAPI.getCursorWait());
    messageNode.setSpellChecking(spellCheckBox.isSelected());
    messageNode.setEmoticons(emoticonsBox.isSelected());
    messageNode.setAutoRead(autoReadBox.isSelected());
    messageNode.setAllowVisitors(visitorsBox.isSelected());
    messageNode.setPlaySound(soundBox.isSelected());
    messageNode.setTyping(typingBox.isSelected());
    messageNode.setSendOnEnter(enterBox.isSelected());
    messageNode.setLogBlock(logBlockBox.isSelected());
    messageNode.setAutoHide(autoHideBox.isSelected());
    // Writing after all nine setters puts every changed option into the saved configuration at
    // once.
    peerMenuAPI.writeConfiguration();
    dialog.setCursor(peerMenuAPI.getCursorNormal());
    // Hiding keeps the dialog and its boxes alive; close is what disposes of them.
    dialog.setVisible(false);
  }

  //////////////////////////////////////////////////
  // PUBLIC METHODS                               //
  //////////////////////////////////////////////////

  /**
   * Handle an event for this dialog.
   *
   * @param guiQuery
   *          element variable
   * @param segments
   *          action in segments
   * @param dots
   *          number of dots in action
   */
  public void parseAction(InstanceQuery guiQuery, String[] segments, int dots)
  {
    // Verify action, handle
    if (dots > 2)
    {
      // Only an action with more than two dots whose third segment is ok in any case, such as
      // "OK", saves; any other action is ignored here.
      if (segments[2].equalsIgnoreCase("ok")) // NON-NLS
        saveSettings();
    }
  }

  /**
   * Clean up the dialog.
   */
  public void close()
  {
    // The null check covers a dialog whose creation failed in the constructor.
    if (dialog != null)
    {
      dialog.setVisible(true);
      dialog.dispose();
    }
  }

  /**
   * Constructor.
   *
   * @param p
   *          message object
   * @param f
   *          parent frame
   */
  public MessagePreferencesDialog(MessageNode p, SkinFrame f)
  {
    messageNode = p;
    // The API must be set before createDialog, which uses its skin to build the dialog.
    peerMenuAPI = messageNode.getPeerMenuAPI();
    try
    {
      createDialog(f);
    }
    catch (Exception e)
    {
      // Creation errors are printed and the object is still constructed, with the dialog or boxes
      // possibly left null.
      e.printStackTrace();
    }
  }
}
