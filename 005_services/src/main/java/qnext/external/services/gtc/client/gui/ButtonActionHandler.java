/*
 * Turns clicks on skin buttons into calls on a ChatControls controller. The handler is built with
 * a token name, which getExpectedName returns. setController must run first, as
 * ChatPanel.attachActions does; until then each dispatch only logs a warning. On each action, the
 * first value is dispatched as a token: it becomes a mode change, a style flag taken from the
 * button's selected state, an option or a refresh.
 */
package qnext.external.services.gtc.client.gui;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;

import javax.swing.AbstractButton;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.skin.AbstractActionCallback;

/**
 * The simple callback which runs a command when a button clicks.
 */
class ButtonActionHandler extends AbstractActionCallback {
    /**
     * Token strings compared in dispatchToken; the style ones match the property keys ChatPanel
     * stores.
     */
    private static final String SEND_MESSAGE_TOKEN = "SendMessage";
    private static final String SEND_WHISPER_TOKEN = "SendWhisper";
    private static final String COLOR_FORE_TOKEN = "StyleColorFore";
    private static final String BOLD_TOKEN = "StyleBold";
    private static final String ITALIC_TOKEN = "StyleItalic";
    private static final String UNDERLINE_TOKEN = "StyleUnderline";
    private static final String EMOTICON_TOKEN = "StyleEmoticon";
    private static final String TIMESTAMP_TOKEN = "Timestamp";
    private static final String PROPERTIES_TOKEN = "Properties";
    /**
     * Only returned from getExpectedName; dispatchToken works on the token taken from the action's
     * values instead.
     */
    private final String token;

    /**
     * @param name java.util.String token associated with the component
     */
    public ButtonActionHandler(final String name) {
        token = name;
    }

    @Override
    protected final void handleAction(final InstanceQuery query, final Collection values) {
        // Takes the first element of values as the token string, so the collection needs at least
        // one element.
        final String component = (String) values.iterator().next();
        // Only button instances are dispatched, because the style tokens read the button's
        // selected state; any other instance is only logged.
        if (query instanceof AbstractButton) {
            dispatchToken((AbstractButton) query, component);
            return;
        }
        GtcLog.logWarning(GtcLog.CATEGORY_GUI_ACTION, "Invalid component instance: " + query, true);
    }

    /**
     * Dispatches the token to the corresponding method of the controller.
     */
    protected final void dispatchToken(AbstractButton button, final String token) {
        // The controller is the base class handler, installed once by setController.
        final ChatControls controller = (ChatControls) super.getHandler();
        if (null == controller) {
            GtcLog.logWarning(GtcLog.CATEGORY_GUI_ACTION, "Gui controller is not set", true);
            return;
        }
        // Mode tokens map to setMode ids, and style tokens pass the toggle's state, e.g. a
        // selected bold button calls setFlag(0, true); italic and underline use literal indexes 1
        // and 2, and the emoticon token uses mode 4.
        if (token.equals(SEND_MESSAGE_TOKEN))
            controller.setMode(ChatControls.ACTION_SEND);
        else if (token.equals(SEND_WHISPER_TOKEN))
            controller.setMode(ChatControls.ACTION_WHISPER);
        else if (token.equals(COLOR_FORE_TOKEN))
            controller.setMode(ChatControls.ACTION_COLOR);
        else if (token.equals(BOLD_TOKEN))
            controller.setFlag(ChatControls.FLAG_BOLD, button.isSelected());
        else if (token.equals(ITALIC_TOKEN))
            controller.setFlag(1, button.isSelected());
        else if (token.equals(UNDERLINE_TOKEN))
            controller.setFlag(2, button.isSelected());
        else if (token.equals(EMOTICON_TOKEN))
            controller.setMode(4);
        else if (token.equals(TIMESTAMP_TOKEN))
            controller.setOption(1, button.isSelected());
        else if (token.equals(PROPERTIES_TOKEN))
            controller.refreshView();
        else {
            GtcLog.logWarning(GtcLog.CATEGORY_GUI_ACTION, "Unknown token: " + token, false);
        }
    }

    /**
     * Assigns the controller only once; a second call throws IllegalStateException.
     */
    void setController(final ChatControls controller) {
        if (null != getHandler())
            throw new IllegalStateException("Controller is already set");
        setHandler(controller);
    }

    @Override
    protected final String getExpectedName() {
        return token;
    }
}
