/*
 * Shows a skinned dialog for editing chat client settings and keeps three things in step: the skin
 * controls, a private KGTCProperties copy and one outside change listener. showDialog displays the
 * dialog, then loadFrom pushes each setting from the given ClientProperties through the same
 * setters that user actions use. parseAction routes this frame's skin actions to those setters.
 * Each setter updates the skin state, stores the value and passes a PropertyChangeEvent to the
 * listener when the value differs from the copy's previous one. The close actions only record
 * RESULT_OK or RESULT_CANCEL for getResult.
 */
package qnext.external.services.gtc.client.gui.properties;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.ChatUi;
import qnext.services.api.SkinAPI;

public final class PropertiesDialog extends BasicSkinDialog
{
  /* Skin switch */
    private static final boolean ENABLED_FLAG = true;
    /**
     * This frame name prefixes the action tokens checked in parseAction, the state strings sent to
     * the skin and the component keys looked up.
     */
    private final static String FRAME_ID = "PLCHTCLNTProperties";
    private static final String SKIN_PATH = "qnext/external/services/gtc";
    private static final String XML_FILE = "PLCHTCLNTProperties.xml";

    /*  INSTANCE NAMES */
    /* Action list:<br>
       PLCHTCLNTProperties.CloseCancel,<br>
       PLCHTCLNTProperties.CloseOk,<br>
       PLCHTCLNTProperties.SoundMessage,<br>
       PLCHTCLNTProperties.SoundUser,<br>
       PLCHTCLNTProperties.Timestamps,<br>
       PLCHTCLNTProperties.FormattedHistory,<br>
       PLCHTCLNTProperties.HistoryWrap,<br>
       PLCHTCLNTProperties.Emoticons,<br>
       PLCHTCLNTProperties.Logging<br><br>
    */

    /**
     * Source instance name: CloseCancel.<br>
     * Action name:  CloseCancel.<br>
     */
    private static final String CLOSE_CANCEL = "CloseCancel";

    /**
     * Uses instance name: CloseOk.<br>
     * Action name:  CloseOk.<br>
     */
    private static final String CLOSE_OK = "CloseOk";

    /**
     * Source instance name: SoundMessage.<br>
     * Action name:  SoundMessage.<br>
     */
    private static final String SOUND_MESSAGE = "SoundMessage";

    /**
     * Source instance name: SoundUser.<br>
     * Action name:  SoundUser.<br>
     */
    private static final String SOUND_USER_KEY = "SoundUser";

    /**
     * Source instance name: Timestamps.<br>
     * Action name:  Timestamps.<br>
     */
    private static final String TIMESTAMPS = "Timestamps";

    /**
     * Source instance name: Logging.<br>
     * Action name:  Logging.<br>
     */
    private static final String LOGGING = "Logging";

    /**
     * Source instance name: FormattedHistory.<br>
     * Action name:  FormattedHistory.<br>
     */
    private static final String FORMATTED_HISTORY_KEY = "FormattedHistory";

    /**
     * Source instance name: HistoryWrap.<br>
     * Action name:  HistoryWrap.<br>
     */
    private static final String HISTORY_WRAP_KEY = "HistoryWrap";

    /**
     * Source instance name: Emoticons.<br>
     * Action name:  Emoticons.<br>
     */
    private static final String EMOTICONS_KEY = "Emoticons";

    /**
     * Looked up with the frame prefix, e.g. PLCHTCLNTProperties.ComboBox.Timestamp.
     */
    private static final String TIMESTAMP_COMBO = "ComboBox.Timestamp";

    private static final String LOGGING_COMBO = "ComboBox.Logging";

    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_OK = 1;

    /**
     * The constructor creates a fresh store seeded from its own defaults. It changes only through
     * this dialog's setters, so values from the ClientProperties given to showDialog reach it only
     * via loadFrom.
     */
    private final KGTCProperties properties;

    private java.beans.PropertyChangeListener listener;
    /**
     * Stays RESULT_CANCEL unless a CloseOk action arrives; a later CloseCancel resets it.
     */
    private int result = RESULT_CANCEL;


  /////////////////////////////////////////////////////////////////////////
  // instance data and methods
  /////////////////////////////////////////////////////////////////////////

    /**
     * Constructs instance.
     *
     * @param parent owning chat UI
     */
    public PropertiesDialog(ChatUi parent, Component parentComp,
			    PropertyChangeListener l)
    {
      super(parent.getClientApi().skin, parentComp);
      properties = new KGTCProperties();
      this.listener = l;
    }

    protected String getXMLFile()
    {
        return XML_FILE;
    }

    protected String getFrameID()
    {
        return FRAME_ID;
    }

    /**
     * Loads skin extension.
     */
    protected void loadSkinExtension(String path)
    {
        if(ENABLED_FLAG == true) {
            SkinAPI skinApi = getSkinAPI();
            // Loads only when no frame with FRAME_ID is registered yet. The built path is
            // qnext/external/services/gtc/PLCHTCLNTProperties.xml.
            if(false == skinApi.getUtility().frameExists(FRAME_ID)) {
		StringBuilder sb = new StringBuilder();
                sb.append(SKIN_PATH);
                if( false == SKIN_PATH.endsWith("/") ) {
                    sb.append('/');
                }
                sb.append(XML_FILE);
                String skinPath = sb.toString();

                Object loaded = skinApi
                    .loadSkinExtension(this, skinPath, SKIN_PATH);

                // A null result from the skin API is reported as IllegalStateException.
                if(null == loaded) {
                    throw new IllegalStateException
                        ("Cannot load skin file: " +skinPath);
                }
            }
        }
    }

    /**
     * @return always null
     */
    protected Dimension getDefaultSize()
    {
	return null;
    }

    protected void parseAction(InstanceQuery src, String[] token, int level)
    {
        // token[1] must name this frame and token[2] holds the command. A shorter token array, a
        // lower level, a missing skin dialog or another frame's action is ignored.
        if(level < 3 || token.length < 3) {
            return;
        }

        SkinDialog conversationSkinDlg = getSkinDialog();
        if(null == conversationSkinDlg) {
            return;
        }
        if( false == FRAME_ID.equalsIgnoreCase(token[1]) ||
            null == token[2] ) {
            return;
        }

        String cmd = token[2];
        GtcLog.log(GtcLog.CATEGORY_GUI_PROPERTIES, "cmd: " +cmd);

        // Commands are matched without regard to case.
        if(CLOSE_CANCEL.equalsIgnoreCase(cmd)) {
            this.result = RESULT_CANCEL;
        }
        else if(CLOSE_OK.equalsIgnoreCase(cmd)) {
            this.result = RESULT_OK;
        }
        else if(SOUND_MESSAGE.equalsIgnoreCase(cmd)) {
            // Source instance name: SoundMessage.
            // Action name:  SoundMessage.
	    setPlaySound(((AbstractButton)src).isSelected());
        }
        else if(SOUND_USER_KEY.equalsIgnoreCase(cmd)) {
            // Source instance name: SoundUser.
            // Action name:  SoundUser.
	    setSoundUser(((AbstractButton)src).isSelected());
        }
        else if(TIMESTAMPS.equalsIgnoreCase(cmd)) {
	    // Source instance name: Timestamps.
	    // Action name:  Timestamps.
	    if(src instanceof JComboBox) {
                // The FrameItem value is used as a position in the timestamp format list, e.g. 2
                // selects HH:mm:ss. The setter then reselects the combo and stores the format.
                int pos = selectedFrameIndex((JComboBox)src);
                if(-1 != pos) {
                    String fmt = KGTCProperties.timestampFormatAt(pos);
                    setTimestampsFormat(fmt);
                }
            } else {
                GtcLog.logWarning
                    (8, "Unknown timestamp component: "+src, false);
            }
        }
        else if(FORMATTED_HISTORY_KEY.equalsIgnoreCase(cmd)) {
	    // Source instance name: FormattedHistory.
	    // Action name:  FormattedHistory.
	    setFormattedHistory(((AbstractButton)src).isSelected());

	}
        else if(HISTORY_WRAP_KEY.equalsIgnoreCase(cmd)) {
	    // Source instance name: HistoryWrap.
	    // Action name:  HistoryWrap.
	    setHistoryWrap(((AbstractButton)src).isSelected());
	}
        else if(EMOTICONS_KEY.equalsIgnoreCase(cmd)) {
	    // Source instance name: Emoticons.
	    // Action name:  Emoticons.
	    setEmoticons(((AbstractButton)src).isSelected());
        }
        else if(LOGGING.equalsIgnoreCase(cmd)) {

	    // Source instance name: Logging.  Action name:  Logging.
	    if(src instanceof JComboBox) {
                int pos = selectedFrameIndex((JComboBox)src);
                if(-1 != pos) {
                    String value = KGTCProperties.loggingTypeAt(pos);
                    setLogHistory(value);
                }
            } else {
                GtcLog.logWarning
                    (8, "Unknown timestamp component: "+src, false);
            }
	}
    }

    private int selectedFrameIndex(JComboBox src)
    {
        Object selectedItem = src.getSelectedItem();
        // A selection that is not a FrameItem, including null, yields -1, which callers treat as
        // no choice.
        if(selectedItem instanceof FrameItem) {
            return ((FrameItem)selectedItem).getValue();
        }

        return -1;
    }

    private final void notifyChange(final String key,
				    final Object oldVal, final Object val)
    {
        // Do not notify if value is the same
        if(null != listener && false == oldVal.equals(val)) {
            // oldVal comes from setProperty and so is not null. It is compared with the value
            // requested, not with what the store kept after its checks.
            PropertyChangeEvent evt =
                new PropertyChangeEvent(this, key, oldVal, val);
            // Calls the one listener given to the constructor directly, separately from any
            // listeners registered on the KGTCProperties.
            listener.propertyChange(evt);
        }
    }

    private void updateProperty(final String key, final Object valObj)
    {
        // setProperty throws IllegalArgumentException for an unknown key. It returns the old value
        // that notifyChange compares against.
        Object old = properties.setProperty(key, valObj);
        notifyChange(key, old, valObj);
    }

    private void applyBoth
	(final String actionMode, final String valname, Object valObj)
    {
        if(null == valObj) {
            throw new NullPointerException("property value");
        }
        // Update UI
        fireStateAction(actionMode, String.valueOf(valObj));
        // The skin is updated before the store, so if setProperty throws, the control already
        // shows the new state.
        updateProperty(valname, valObj);
    }

    private void setPlaySound(boolean val)
    {
        // The SoundMessage action name drives the checkbox while the stored key is PlaySound. The
        // other boolean setters use one name for both.
        applyBoth(SOUND_MESSAGE, ClientProperties.PLAY_SOUND,
		  Boolean.valueOf(val));
    }

    private void setSoundUser(boolean val)
    {
        applyBoth(SOUND_USER_KEY, SOUND_USER_KEY, Boolean.valueOf(val));
    }


    private void setFormattedHistory(boolean val)
    {
        applyBoth(FORMATTED_HISTORY_KEY,
		  FORMATTED_HISTORY_KEY, Boolean.valueOf(val));
    }


    private void setHistoryWrap(boolean val)
    {
        applyBoth(HISTORY_WRAP_KEY, HISTORY_WRAP_KEY, Boolean.valueOf(val));
    }

    private void setEmoticons(boolean val)
    {
        applyBoth(EMOTICONS_KEY, EMOTICONS_KEY, Boolean.valueOf(val));
    }

    private void setTimestampsFormat(String format)
    {
        int pos = KGTCProperties.indexOfTimestampFormat(format);
        if(-1 == pos) {
            return;
        }

        // Select combo item
        InstanceComboBox icb =
            (InstanceComboBox)findComponent(TIMESTAMP_COMBO);
        // Selects by the format's index, e.g. dd.MM.yyyy HH:mm is index 1.
        icb.setFrameItemSelected(pos);

        // Just verify
        if(pos != selectedFrameIndex(icb)) {
            // A mismatch is only logged; the property is still updated.
            GtcLog.logWithFlag
                (8, "Cannot select value " +format+
                 "; real: "+icb.getSelectedItem(), false);
        }

        // Update property
        updateProperty(ClientProperties.TIMESTAMPS_FORMAT, format);
    }

    private void setLogHistory(String value)
    {
        int pos = KGTCProperties.indexOfLoggingType(value);
        // An unknown value is logged inside indexOfLoggingType, and then nothing changes.
        if(-1 == pos) {
            return;
        }

        // Select combo item
        InstanceComboBox icb =
            (InstanceComboBox)findComponent(LOGGING_COMBO);
        icb.setFrameItemSelected(pos);

        // Just verify
        if(pos != selectedFrameIndex(icb)) {
            GtcLog.logWithFlag
                (8, "Cannot select value " +value+
                 "; real: "+icb.getSelectedItem(), false);
        }

        // Update property
        updateProperty(ClientProperties.LOG_HISTORY, value);
    }

    private void loadFrom(final ClientProperties cp)
    {
        // Each call updates the skin and the private store. A listener event results only where
        // p's value differs from what the private store already holds; a fresh dialog whose
        // defaults match p sends none.
        setPlaySound(cp.getBoolean(ClientProperties.PLAY_SOUND));
        setSoundUser(cp.getBoolean(ClientProperties.SOUND_USER));
        setTimestampsFormat(cp.getString(ClientProperties.TIMESTAMPS_FORMAT));
        setFormattedHistory(cp.getBoolean(ClientProperties.FORMATTED_HISTORY));
        setHistoryWrap(cp.getBoolean(ClientProperties.HISTORY_WRAP));
        setEmoticons(cp.getBoolean(ClientProperties.EMOTICONS));
        setLogHistory(cp.getString(ClientProperties.LOG_HISTORY));
    }

    private void fireStateAction(String instName, String value)
    {
        // Example: PLCHTCLNTProperties.SoundMessage=true for a checked sound box.
        String state = FRAME_ID + '.' + instName + '=' + value;
        GtcLog.log(GtcLog.CATEGORY_GUI_PROPERTIES, "Fire state: " +state);

        SkinDialog sd = getSkinDialog();
        sd.getSkin().performStateAction(sd, state);
    }

    private InstanceQuery findComponent(final String id)
    {
        if(null == id) {
            throw new NullPointerException();
        }

        SkinWindow sw = getSkinDialog().getSkinContentPane();
        String key = FRAME_ID + "." + id;

        // A missing component throws IllegalStateException instead of returning null, so callers
        // can cast the result directly.
        final InstanceQuery result = sw.findComponent(key);
        if(null == result) {
            throw new IllegalStateException
                ("Cannot find skin component: " +key);
        }

        return result;
    }


  /////////////////////////////////////////////////////////////////////////
  // External
  /////////////////////////////////////////////////////////////////////////

    public int getResult()
    {
	return result;
    }

    /**
     * Shows dialog
     *
     * @param mode show mode
     */
    public void showDialog
	(final int mode, final IHideListener listener, final ClientProperties p)
    {
        // The dialog is shown before loadFrom, whose setters reach skin components through
        // getSkinDialog. The listener parameter here is the hide listener handed to the
        // superclass; it shadows the change listener field.
        super.show(mode, listener);
        loadFrom(p);
    }


}
