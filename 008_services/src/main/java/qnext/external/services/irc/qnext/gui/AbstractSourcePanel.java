/*
 * Base for IRC source panels: ties one connection to a skinned chat view and a text input, and
 * moves text between them in both directions. Incoming messages, notices, actions and reports
 * become formatted lines that are queued through ComponentLayout.invokeLater and appended by
 * ScrollHelper. Typed input, batched items and double-clicked channel or URL words all go through
 * actionPerformedPrivate, which re-runs itself on the IRC event thread before sending. The
 * formatting fields feed buildColorPrefix for outgoing chat text only. Title, topic and
 * printed-line changes reach KIRCGUISourceListeners through eventDispatcher, fired directly on the
 * event thread and posted from any other thread.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.font.FontChooserDialog;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Utilities;

import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.core.EventDispatcher;
import qnext.external.services.irc.core.SourceListener;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.qnext.gui.qnext.components.ChannelInputView;
import qnext.external.services.irc.qnext.gui.qnext.components.ChatOutputPane;
import qnext.external.services.irc.qnext.gui.qnext.components.InputAssistant;
import qnext.external.services.irc.qnext.gui.qnext.components.TextInput;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightRule;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightSettings;
import qnext.external.services.irc.qnext.gui.qnext.templates.TemplateFactory;
import qnext.external.services.irc.qnext.gui.qnext.templates.TemplateFactory.SourceTemplate;
import qnext.external.services.irc.qnext.gui.irctext.matcher.ChannelMatcher;
import qnext.external.services.irc.qnext.gui.irctext.matcher.MatcherChain;
import qnext.external.services.irc.qnext.gui.irctext.matcher.UrlMatcher;
import qnext.external.services.irc.qnext.support.ColorUtil;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.external.services.irc.qnext.support.search.Searcher;
import qnext.external.services.irc.qnext.support.search.TextSearcher;

/**
 * This is the superclass used by all the Source panels. Used to share common
 * functionality between them.
 */
public abstract class AbstractSourcePanel implements qnext.external.services.irc.core.gui.SourceView, SourceListener,
                                                     DockControls, ActionListener, ChannelInputView.StringArrayListener {
    /**
     * Registered as a listener in the constructor and removed in dispose; every outgoing line
     * reaches the server through its sendUserString.
     */
    protected final IrcSource connection;
    /**
     * Carries the named events "eventOccured", "titleTextChanged", "topicTextChanged" and
     * "performFind" to the listeners added through addSourceListener.
     */
    protected final EventDispatcher eventDispatcher;
    protected final IrcSettings settings;
    /**
     * Tells whether a word is a channel or a URL: transform returns a type string or null, and
     * both the cursor change and the double-click handling use it.
     */
    protected final MatcherChain linkDetector;

    /**
     * Stays null until the queued initialize() runs createSource; getComponent and dispose depend
     * on it.
     */
    protected SourceTemplate view;
    protected ChannelInputView inputPane;
    protected TextInput outputPane;
    /**
     * Tolerance in scroll bar units: with value 900, visible amount 100 and maximum 1040, 1000 +
     * 50 >= 1040, so the pane still counts as scrolled to the bottom.
     */
    private final static int SCROLL_SLACK = 50;
    /**
     * Created in createComponents with the output pane's vertical scroll bar, or null when the
     * text component does not sit inside a JScrollPane.
     */
    private ScrollHelper scrollHelper;

    private Searcher textSearcher; // search initialized in ensureSearcher()
    private MouseInputAdapter mouseHandler;
    private KeyAdapter keyHandler;

    /**
     * Decoded once in the constructor and final, so later changes to the nickprefix and
     * nickpostfix settings do not reach an existing panel.
     */
    private final String nickPrefix, nickPostfix;

    // Formatting parameters
    private int foregroundColor = 1;
    /**
     * A background of 0, like a foreground of 1, means no explicit color; buildColorPrefix emits a
     * color code only when one of them differs from these defaults.
     */
    private int backgroundColor = 0;
    private boolean bold = false;
    private boolean underline = false;

    /**
     * Once chooseFont applies a user-picked font this is left true, and applyFont then returns
     * early for every later call on this panel.
     */
    protected boolean ignoreFontChange = false;
    protected String titleText = "";
    /**
     * Remains null unless a subclass returns a message id from getTitleMessageId and setTitleText
     * is given arguments.
     */
    protected String derivedTitle = null;
    protected String topicText = "";
    /**
     * Only stored by setActive; the active listeners are notified through activeChanged, not
     * through this field.
     */
    private boolean active = true;

    /**
     * Raw list of ActiveListener objects in registration order, used without synchronization.
     */
    private final List activeListeners;
    private static final boolean DEBUG_MESSAGES = false;
    private static final boolean DEBUG_EVENTS = false;
    /**
     * Read once when the class loads, so the flag cannot be switched on for a running session.
     */
    protected static final boolean TRACE_FONT_CHANGE = DebugLog.getFlag("IrcTraceFontChange",
                                                                      false);

    /**
     * Recognize "/dcc send" and its alias "/ctcp dcc send"
     */
    private static final Pattern DCC_SEND_PATTERN = Pattern.compile("^/(ctcp )?dcc send.*",
                                                                    Pattern.CASE_INSENSITIVE
                                                                    | Pattern.UNICODE_CASE);

    /**
     * @param settings application settings
     * @param connection connection
     */
    AbstractSourcePanel(final IrcSettings settings, final IrcSource connection) {
        this.settings = settings;
        this.connection = connection;
        // From here the connection can call back into this panel; dispose is the only place that
        // removes the registration.
        this.connection.addListener(this);

        eventDispatcher = new EventDispatcher();
        linkDetector = new MatcherChain();
        linkDetector.addMatcher(new ChannelMatcher());
        linkDetector.addMatcher(new UrlMatcher());

        // formatNick wraps each sender nick with these two strings when messageReceived prints a
        // line.
        nickPrefix = TextUtil.decodeFormatting(this.settings.getString("nickprefix"));
        nickPostfix = TextUtil.decodeFormatting(this.settings.getString("nickpostfix"));

        activeListeners = new ArrayList();

        // Component creation is deferred through ComponentLayout.invokeLater. Until initialize() has run,
        // view, inputPane and outputPane are null, so getComponent() returns null in that window.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                initialize();
            }
        });
    }

    /**
     * Subclasses override this to choose which template createSource builds for the view.
     */
    protected String getSourceType() {
        return "Source";
    }

    private void initialize() {
        // The factory is looked up for the current skin, so the template follows the skin that is
        // active at initialization time.
        TemplateFactory factory = TemplateFactory.getInstance(settings.getSkin());
        try {
            view = factory.createSource(settings.getSkinTheme().getContentPane(),
                                        getSourceType());
            // Components must exist before attachListeners runs, because it dereferences inputPane
            // and outputPane at once.
            createComponents();
            attachListeners();
        }
        catch (Throwable e) {
            // Any failure is only logged; if it happened in createSource, view stays null and
            // getComponent keeps returning null.
            DebugLog.log(e, LogLevel.ERROR);
        }
    }

    protected void createComponents() {
        InstanceQuery query = view.getQuery();
        // The skin's query element must be an InstanceTextPane, and the attached input pane is
        // treated as an InputAssistant on the next line.
        inputPane = InputAssistant.attach(settings.getSkin().getSkin(), (InstanceTextPane)query);
        ((InputAssistant)inputPane).setSkinApi(settings.getSkin());

        outputPane = ChatOutputPane.attachPlain(view.getTextPane());
        JScrollBar bar = null;
        // The text component is expected inside a viewport inside a scroll pane, hence two
        // getParent calls; any other nesting leaves the bar null.
        if (outputPane.getTextComponent().getParent().getParent() instanceof JScrollPane) {
            bar = ((JScrollPane)outputPane.getTextComponent().getParent().getParent()).getVerticalScrollBar();
        }
        scrollHelper = new ScrollHelper(bar);
    }

    protected void attachListeners() {
        // Hook ourself up to all the controls
        inputPane.addActionListener(this);

        // Lets ChannelInputView hand string batches to onItems.
        inputPane.setInputListener(this);
        inputPane.setSpellChecker(settings.getSpellChecker());
        inputPane.setInputEnabled(settings.isShowJoinParts());

        // Typed characters in the output pane are forwarded to the input pane
        keyHandler = new KeyAdapter()
        {
            // Forwards printable typing from the output pane into the input pane so the user can
            // start typing without clicking the input first.
            @Override
            public void keyTyped(KeyEvent event) {
                char keyChar = event.getKeyChar();
                if ((keyChar != '\177') && !event.isControlDown()) { // delete character
                    try {
                        // The character is inserted at the end of the input document, not at the
                        // current caret.
                        inputPane.getInputComponent().getDocument().insertString(inputPane.getInputComponent().getDocument().getLength(),
                                                                                 String.valueOf(keyChar), SimpleAttributeSet.EMPTY);
                    }
                    catch (BadLocationException e) {
                        DebugLog.log(e, LogLevel.WARNING);
                    }
                    // Moving the caret and focus afterwards means the following keystrokes land in
                    // the input component directly.
                    inputPane.getInputComponent().setCaretPosition(inputPane.getInputComponent().getDocument().getLength());
                    inputPane.getInputComponent().requestFocus();
                }
            }
        };
        // The same handler instance is kept in a field so detachListeners can remove it.
        outputPane.getTextComponent().addKeyListener(keyHandler);

        // Setup Mouse Handling
        mouseHandler = new ChatMouseHandler();
        // The handler is registered for both plain and motion events: clicks and popups use the
        // first, the hand cursor on links uses the second.
        outputPane.getTextComponent().addMouseListener(mouseHandler);
        outputPane.getTextComponent().addMouseMotionListener(mouseHandler);

        // Setup the output pane properties from the settings.
        outputPane.setTextEditable(settings.getBoolean("emoticons"));
        // The icon map from settings is passed to the output pane as its text handler.
        outputPane.setTextHandler(settings.getIconMap());
        // The maxhistorylines setting caps the number of lines the output pane keeps.
        outputPane.setTextLength(settings.getInt("maxhistorylines"));

        // The right-to-left flag is read from the connection's properties rather than from the IRC
        // settings.
        if (settings.getConnection().getBooleanProperty("righttoleft")) {
            outputPane.getTextComponent().setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        }

        // Set the default font
        Font font = settings.getFont();
        // The output pane starts with the font from settings; applyFont or chooseFont can replace
        // it later.
        outputPane.getTextComponent().setFont(font);
        int size = inputPane.getInputComponent().getFont().getSize();
        inputPane.setInputLimit(size);
    }

    /**
     * Mirrors attachListeners and also clears the input; it needs mouseHandler and keyHandler to
     * have been set there.
     */
    protected void detachListeners() {
        // Unhook ourself from all the controls
        inputPane.removeActionListener(this);

        inputPane.setInputListener(null);
        inputPane.clearInput();

        outputPane.getTextComponent().removeMouseListener(mouseHandler);
        outputPane.getTextComponent().removeMouseMotionListener(mouseHandler);
        outputPane.getTextComponent().removeKeyListener(keyHandler);
    }

    /**
     * Stops receiving connection events at once. Listener removal and disposal of the view are
     * deferred through ComponentLayout.invokeLater, where the components are handled.
     */
    void dispose() {
        // Removing the connection listener synchronously stops new callbacks from this point,
        // while component teardown waits for the queue.
        connection.removeListener(this);
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                detachListeners();
                // The view is disposed only after the listeners were removed from its components.
                view.dispose();
            }
        });
    }

    /**
     * Listeners added here receive every named event that eventDispatcher fires or posts.
     */
    void addSourceListener(KIRCGUISourceListener listener) {
        eventDispatcher.addListener(listener);
    }

    void removeSourceListener(KIRCGUISourceListener listener) {
        eventDispatcher.removeListener(listener);
    }

    /**
     * Null before initialize has created the view, or when initialization failed.
     */
    JComponent getComponent() {
        if (view == null) {
            return null;
        }
        return view.getComponent();
    }

    void addActiveListener(ActiveListener listener) {
        activeListeners.add(listener);
    }

    void removeActiveListener(ActiveListener listener) {
        activeListeners.remove(listener);
    }

    /**
     * Listeners are called in registration order on the calling thread; adding or removing one
     * during a callback would break the ArrayList iteration.
     */
    private void notifyActiveChanged(boolean active) {
        Iterator iterator = activeListeners.iterator();
        while (iterator.hasNext()) {
            ActiveListener listener = (ActiveListener)iterator.next();
            listener.onActiveChanged(active);
        }
    }

    /**
     * Whether this source may be closed; subclasses may override.
     */
    protected boolean canClose() {
        // The base class always allows closing.
        return true;
    }

    boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        // Only stores the flag; no ActiveListener is notified.
        this.active = active;
    }

    protected ImageIcon getTaskBarIcon() {
        // The image key is built from the connection's source name, so each source name can have
        // its own taskbar icon.
        return Skin.findImage("Irc.TaskBarItem." + connection.getSourceName());
    }

    /**
     * Output some text to the chat pane in the specified color.
     */
    protected void printColoredLine(String text, Color color) {
        // The '\4' control character plus the hex form of the color goes before the text, and
        // color id 1 is passed so printMessage adds no '\3' code on top.
        printMessage('\4' + ColorUtil.toHex(color) + text,
                     true, 1, false, false);
    }

    protected void printLineWithColor(String text, int color) {
        // Passing color id 1 here adds no color code, as with printLine.
        printMessage(text, true, color, false, false);
    }

    protected void printLine(String text) {
        printMessage(text, true, 1, false, false);
    }

    /**
     * Output a line of text to the chat pane.
     */
    protected void printTextLine(String text, boolean scrollEnd) {
        printMessage(text, scrollEnd, 1, false, false);
    }

    /**
     * Codes are prepended one at a time, so the last added ends up first: color 4, bold and
     * underline on "hi" give '\37', '\2', '\3', "4", "hi" before any timestamp.
     */
    protected void printMessage(String text, final boolean scroll,
                                int color, boolean bold, boolean underline) {
        if (color != 1) {
            text = "\3" + color + text;
        }
        if (bold) {
            text = '\2' + text;
        }
        if (underline) {
            text = '\37' + text;
        }
        // The timestamp setting is read on every call, so toggling it affects the next printed
        // line.
        if (settings.getBoolean("timestamp")) {
            text = TextUtil.withTimestamp(text);
        }
        final String line = text;
        // The append is queued through ComponentLayout.invokeLater. The "eventOccured" notification fires
        // without waiting for it, so listeners may run before the line is visible.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                // scrollHelper is used from the queued task, after the line was fully formatted on
                // the calling thread.
                scrollHelper.appendAndScroll(line, scroll);
            }
        });

        // Synchronous firing on the IRC event thread and posting from other threads is the same
        // rule setTitleText and setTopicText follow.
        if (IrcCommands.isEventThread()) {
            eventDispatcher.fireEvent("eventOccured", this);
        }
        else {
            eventDispatcher.postEvent("eventOccured", this);
        }
    }

    /**
     * Empty hook in the base class.
     */
    void onFocusChanged(boolean gainedFocus) {
    }

    /**
     * Enable or disable the output pane.
     */
    void setOutputEnabled(boolean enabled) {
        // Delegates the enabled flag to the output pane's setTextEditable.
        outputPane.setTextEditable(enabled);
    }

    /**
     * Enable or disable the input pane.
     */
    void setInputEnabled(boolean enabled) {
        inputPane.setInputEnabled(enabled);
    }

    /**
     * Get the font used on the chat panel
     */
    protected Font getFont3() {
        // Reads the current font straight from the output text component; chooseFont uses it as
        // the dialog's starting font.
        return outputPane.getTextComponent().getFont();
    }

    /**
     * Set the font for the chat panel
     */
    void applyFont(Font font) {
        // Set after a font was picked in chooseFont, so later font updates leave the user's choice
        // in place.
        if (ignoreFontChange) {
            return;
        }

        if (TRACE_FONT_CHANGE) {
            DebugLog.debug("IRC: Before setting new font:\t\t\t\t\t\t" + font);
        }

        outputPane.getTextComponent().setFont(font);

        if (TRACE_FONT_CHANGE) {
            DebugLog.debug("IRC: After setting the new font the font is:\t"
                                         + outputPane.getTextComponent().getFont());
        }
    }

    void setBold(boolean bold) {
        // Like the other formatting setters, this only changes the prefix built for outgoing chat
        // text, not lines printed locally.
        this.bold = bold;
    }

    void setUnderline(boolean underline) {
        this.underline = underline;
    }

    void setForegroundColor(int colorID) {
        foregroundColor = colorID;
    }

    void setBackgroundColor(int colorID) {
        backgroundColor = colorID;
    }

    private void ensureSearcher() {
        // Creates the searcher on first use; it needs outputPane, so it must not run before
        // createComponents.
        if (textSearcher == null) {
            textSearcher = createSearcher();
        }
    }

    protected Searcher createSearcher() {
        // Subclasses can override this to search a different component.
        return new TextSearcher(outputPane.getTextComponent());
    }

    /**
     * Requests focus for the output pane asynchronously.
     */
    protected void focusOutput() {
        // Focus is requested later on the layout queue, so it happens after the current search
        // call returns.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                outputPane.getTextComponent().requestFocus();
            }
        });
    }

    /**
     * A null text resets the searcher and moves the caret, returning false; otherwise the search
     * runs with the given direction context, and either the match is selected or just the caret
     * moves.
     */
    boolean searchAndSelect(String text, boolean forward, boolean wrap, boolean findWholeWords,
                            int context) {
        ensureSearcher();
        boolean ok = false;
        if (text == null) {
            textSearcher.resetPosition();
            textSearcher.moveCaret();
        }
        else {
            this.focusOutput();
            textSearcher.setSearchText(text);
            textSearcher.setDirection(context);
            ok = textSearcher.find(forward, wrap, findWholeWords);
            if (ok) {
                textSearcher.selectMatch();
            }
            else {
                textSearcher.moveCaret();
            }
        }
        return ok;
    }

    // ---------------------------------------------------------------------------
    // Implement DockControls
    // ---------------------------------------------------------------------------
    /**
     * Set text value of input pane (e.g. clear, select list item, etc.)
     *
     * @param text Text to use for input pane
     */
    public void setInputText(String text) {
        // Replaces the whole input text; an empty string clears it.
        inputPane.getInputComponent().setText(text);
    }

    /**
     * Get input text
     */
    public String getInputText() {
        return inputPane.getInputComponent().getText();
    }

    /**
     * Perform action associated with contents of input (same action as enter
     * key)
     */
    public void submitInput() {
        // Null takes the same path as the enter key: the text is read from the input pane, sent
        // and cleared.
        actionPerformedPrivate(null);
    }

    /**
     * Get connection
     */
    public IrcSource getConnection() {
        return this.connection;
    }

    /**
     * Set focus to implementation specific component: ChatPane, ListPane, etc.
     */
    public void focusInput() {
        // Queued, so focus moves only after pending layout work has run.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                inputPane.getInputComponent().requestFocusInWindow();
            }
        });
    }

    public String getTitleText() {
        return titleText;
    }

    // ---------------------------------------------------------------------------
    // Implement ChannelInputView.StringArrayListener
    // ---------------------------------------------------------------------------
    /**
     * Sends each item as user input while the input pane is disabled.
     */
    public void onItems(final String[] items) {
        // The input component is disabled before the items are sent and re-enabled afterwards.
        // Both changes are queued through ComponentLayout.invokeLater, while the items themselves are
        // sent in order from the calling thread.
        ComponentLayout.invokeLater(new Runnable()
        {
            // Disabling is queued, so it takes effect when the layout queue reaches it, not before
            // the first item is sent.
            public void run() {
                inputPane.getInputComponent().setEnabled(false);
            }
        });

        // Each item goes through actionPerformedPrivate, which sends it on the IRC event thread; a
        // null or empty item instead sends and clears whatever is in the input pane.
        for (int i = 0; i < items.length; i++) {
            actionPerformedPrivate(items[i]);
        }

        // Re-enabling and refocusing are queued after the sends were handed off.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                inputPane.getInputComponent().setEnabled(true);
                focusInput();
            }
        });
    }

    // ---------------------------------------------------------------------------
    // Implement ActionListener
    // ---------------------------------------------------------------------------
    /**
     * Called on enter (ActionEvent from text pane).
     */
    public void actionPerformed(ActionEvent e) {
        // The empty string makes actionPerformedPrivate read the text from the input pane.
        actionPerformedPrivate("");
    }

    /**
     * Off the IRC event thread this method re-queues itself on that thread by its name as a
     * string, so the name must stay equal to that literal; on the event thread it sends either the
     * given string or the input pane's text.
     */
    public void actionPerformedPrivate(String string) {
        try {
            if (false == IrcCommands.isEventThread()) {
                IrcCommands.invokeLater(this, "actionPerformedPrivate", new Object[] {string});
                return;
            }

            // An explicit string is sent as it is, with the color prefix for chat text, and the
            // input pane is left untouched.
            if (null != string && string.length() > 0) {
                // Text starting with '/' is a command and goes out unchanged; any other text gets
                // the prefix, e.g. foreground 4 and bold turn "hi" into '\3', "04", '\2', "hi".
                if (string.charAt(0) != '/') {
                    connection.sendUserString(buildColorPrefix() + string);
                }
                else {
                    connection.sendUserString(string);
                }
                return;
            }

            // Input pane path: nothing is sent when the input is empty.
            String incomplete = getInputText();
            if (incomplete.length() == 0) { // no text to send
                return;
            }

            if (incomplete.charAt(0) != '/') {
                connection.sendUserString(buildColorPrefix() + incomplete);
            }
            else {
                connection.sendUserString(incomplete);
            }

            // The caret goes to 0 before the text is cleared, then the sent line is handed to the
            // input pane through setInputText.
            inputPane.getInputComponent().setCaretPosition(0);
            setInputText("");
            inputPane.setInputText(incomplete);

            // Refocus...if its not a dcc send.
            boolean refocus = true;
            // The whole input must match from its start, case-insensitively, so both "/DCC SEND
            // bob f" and "/ctcp dcc send bob f" keep focus away from the input.
            java.util.regex.Matcher matcher = DCC_SEND_PATTERN.matcher(incomplete);
            if (matcher.matches()) {
                refocus = false;
            }
            if (refocus) {
                focusInput();
            }
        }
        catch (Exception e) {
            // Any exception during sending or clearing is only logged.
            DebugLog.log(e);
        }
    }

    /**
     * Worked examples: foreground 1 with background 0 gives no color code; 4 and 0 give '\3' "04";
     * 12 and 3 give '\3' "12,03"; 1 and 3 give '\3' "1,03". Bold and underline codes are appended
     * after the color.
     */
    private String buildColorPrefix() {
        String string = "";

        if ((foregroundColor != 1) || (backgroundColor != 0)) {
            String fgcolor = "";
            if (foregroundColor != 1) {
                fgcolor = fgcolor + foregroundColor;
                if (foregroundColor < 10) {
                    fgcolor = '0' + fgcolor;
                }
            }

            String bgcolor = "";
            if (backgroundColor != 0) {
                String tmpstr = Integer.toString(backgroundColor);
                if (backgroundColor < 10) {
                    tmpstr = '0' + tmpstr;
                }
                bgcolor = ',' + tmpstr;
            }
            // A background needs a foreground number before the comma, so the default "1" is
            // filled in, without padding.
            if ((bgcolor.length() > 0) && (fgcolor.length() == 0)) {
                fgcolor = "1";
            }

            string = string + '\3' + fgcolor + bgcolor;
        }

        if (bold) {
            string = string + '\2';
        }
        if (underline) {
            string = string + '\37';
        }

        return string;
    }

    String getNick() {
        return connection.getNick();
    }

    String getDerivedTitle() {
        return derivedTitle;
    }

    String getTopic() {
        return topicText;
    }

    void setTitleText(String titleText, String[] titleArgs) {
        // Null and unchanged titles are ignored, so the derived title is recomputed and the event
        // fires only on a real change.
        if (!this.titleText.equals(titleText) && titleText != null) {
            this.titleText = titleText;
            updateDerivedTitle(titleArgs);
            if (IrcCommands.isEventThread()) {
                eventDispatcher.fireEvent("titleTextChanged", this);
            }
            else {
                eventDispatcher.postEvent("titleTextChanged", this);
            }
        }
    }

    /**
     * Message id used to build the derived title, or -1 for none.
     */
    protected int getTitleMessageId() {
        // -1 means no derived title, which is what the base class returns.
        return -1;
    }

    /**
     * The derived title is formatted only when a subclass supplies a message id and the caller
     * passed arguments; otherwise it is reset to null.
     */
    private void updateDerivedTitle(String[] titleArgs) {
        int messageId = getTitleMessageId();
        String title;
        if (messageId != -1 && titleArgs != null) {
            title = formatMessage(messageId, titleArgs);
        }
        else {
            title = null;
        }
        derivedTitle = title;
    }

    void setTopicText(String topicText) {
        // Null and unchanged topics are ignored, so listeners hear only real changes.
        if (!this.topicText.equals(topicText) && topicText != null) {
            this.topicText = topicText;
            if (IrcCommands.isEventThread()) {
                eventDispatcher.fireEvent("topicTextChanged", this);
            }
            else {
                eventDispatcher.postEvent("topicTextChanged", this);
            }
        }
    }

    protected String getMessage(int messageId) {
        // All text lookups and formatting below delegate to the settings by message id.
        return settings.getText(messageId);
    }

    protected String formatMessage(int messageId, String arg) {
        return settings.getFormattedText(messageId, arg);
    }

    protected String formatMessage(int messageId, String arg1, String arg2) {
        return settings.getFormattedText(messageId, arg1, arg2);
    }

    protected String formatMessage(int messageId, String arg1, String arg2, String arg3) {
        return settings.getFormattedText(messageId, arg1, arg2, arg3);
    }

    protected String formatMessage(int messageId, String[] args) {
        return settings.getFormattedText(messageId, args);
    }

    /**
     * Whether the message mentions the current nick or one of the highlight words.
     */
    private boolean isHighlighted(String message) {
        // The message and the nick are lowercased, so the nick matches case-insensitively and as a
        // substring: nick "al" also matches "always". Highlight words are searched as stored
        // within the lowercased message.
        String lower = message.toLowerCase();
        if (settings.isHighlightNickEnabled()
            && lower.indexOf(connection.getConnection().getNick().toLowerCase()) != -1) {
            return true;
        }
        String[] words = settings.getHighlightWords();
        for (int i = 0; i < words.length; i++) {
            if (lower.indexOf(words[i]) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Color of the first highlight rule matching the message, or null.
     */
    private Color getRuleColor(String message) {
        // Rules are tried in order and the first match decides the color; its sound is triggered
        // as a side effect. A disabled rule set or no match gives null.
        HighlightSettings ruleSet = settings.getHighlightSet();
        if (ruleSet.isEnabled()) {
            HighlightRule[] rules = ruleSet.getRules();
            for (int i = 0; i < rules.length; i++) {
                if (rules[i].matches(message)) {
                    if (rules[i].isPlaySound()) {
                        settings.getConnection().getAlertManager().trigger(rules[i].getSound());
                    }
                    return rules[i].getColor();
                }
            }
        }
        return null;
    }

    /**
     * A rule color wins over a nick or word highlight, and a highlight wins over a plain line;
     * each form prints the formatted sender, a space and the message.
     */
    public void messageReceived(String sender, String message, IrcSource source) {
        Color color;
        if ((color = getRuleColor(message)) != null) {
            printColoredLine(TextUtil.formatNick(sender, nickPrefix, nickPostfix) + ' ' + message, color);
        }
        else if (isHighlighted(message)) {
            printLineWithColor(TextUtil.formatNick(sender, nickPrefix, nickPostfix) + ' ' + message,
                               settings.getInt("highlightcolor"));
        }
        else {
            printLine(TextUtil.formatNick(sender, nickPrefix, nickPostfix) + ' ' + message);
        }
    }

    public void reportReceived(String report, IrcSource source) {
        // Reports with this prefix are dropped; all other reports are printed as plain lines.
        if (report.startsWith("QNEXT REPORT:")) {
            return;
        }
        printLine(report);
    }

    public void noticeReceived(String sender, String notice, IrcSource source) {
        // Notices use color id 5 with the sender formatted by formatNoticeSender.
        printLineWithColor(TextUtil.formatNoticeSender(sender) + notice, 5);
    }

    public void action(String sender, String text, IrcSource source) {
        // Actions print the bare sender, without the nick prefix and postfix, in color id 6.
        printLineWithColor(sender + ' ' + text, 6);
    }

    public void clear(IrcSource source) {
        // Clearing is queued like printing, so lines queued earlier are appended before it runs.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run() {
                outputPane.clearText();
            }
        });
    }

    public void selectAll() {
        // Acts on the output pane only, not on the input.
        outputPane.getTextComponent().selectAll();
    }

    public void copy() {
        outputPane.getTextComponent().copy();
    }

    /**
     * Always posted, even on the event thread, so listeners run later rather than inside this
     * call.
     */
    public void find() {
        eventDispatcher.postEvent("performFind", this);
    }

    /**
     * Empty in the base class.
     */
    public void cut() {
    }

    /**
     * Empty in the base class.
     */
    public void paste() {
    }

    /**
     * The dialog opens with the current output font, and the result is handled in the hide
     * listener once the dialog closes.
     */
    public void chooseFont() {
        FontChooserDialog.showDialog(settings.getSkin(), settings.getSkinTheme().getFrame(), getFont3(), 0,
                                     new IHideListener()
        {
            public void hidden(AbstractShowable showable) {
                FontChooserDialog dialog = (FontChooserDialog)showable;
                if (dialog.isConfirmed()) {
                    Font selectedFont = dialog.getChooser().getSelectedFont();
                    if (null != selectedFont) {
                        // The flag is cleared just before applying, so a previous choice does not
                        // block this one, then set again so later font changes are ignored.
                        ignoreFontChange = false;
                        applyFont(selectedFont);
                        // keep the chosen font from being replaced by later font changes
                        ignoreFontChange = true;
                    }
                }
            }
        });
    }

    /**
     * Empty in the base class.
     */
    public void print() {
    }

    public void activeChanged(boolean active) {
        // Forwards to the active listeners without changing the active field.
        notifyActiveChanged(active);
    }

    /**
     * Ignores (true) or stops ignoring the source's peer; only a query has one.
     */
    public void setAway(boolean away) {
    }

    /**
     * Handles mouse input on the output pane: double-clicking a channel or URL word sends a
     * command, hovering over one shows a hand cursor, and popup triggers open the context menu.
     */
    private class ChatMouseHandler extends MouseInputAdapter {
        private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        private final Cursor defaultCursor = Cursor.getDefaultCursor();
        private boolean cursorIsHand = false;

        /**
         * Matches empty or all-whitespace text, which getWordAt leaves unextended.
         */
        private final Pattern whitespacePattern = Pattern.compile("\\s*");

        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a left double-click acts; a channel becomes "/join" plus the word and a URL
            // becomes "/url" plus the word, and only then is the event consumed.
            if ((e.getClickCount() == 2) && (e.getButton() == MouseEvent.BUTTON1)) {
                String text = getWordAt(e.getPoint());

                String type = linkDetector.transform(text);
                if (type == "channel") {
                    actionPerformedPrivate("/join " + text);
                    e.consume();
                }
                else if (type == "url") {
                    actionPerformedPrivate("/url " + text);
                    e.consume();
                }
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Popup triggers are checked on both press and release, because Swing reports them on
            // different events on different platforms.
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                showPopup(e);
            }
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Any non-null type from the link detector shows the hand cursor.
            String text = getWordAt(e.getPoint());
            if (linkDetector.transform(text) != null) {
                showHandCursor();
            }
            else {
                showDefaultCursor();
            }
        }

        /**
         * cursorIsHand keeps setCursor from being called again on every mouse move.
         */
        private void showHandCursor() {
            if (false == cursorIsHand) {
                outputPane.getTextComponent().setCursor(handCursor);
                cursorIsHand = true;
            }
        }

        private void showDefaultCursor() {
            if (true == cursorIsHand) {
                outputPane.getTextComponent().setCursor(defaultCursor);
                cursorIsHand = false;
            }
        }

        private void showPopup(MouseEvent event) {
            // Focus moves to the output pane first, then the context menu handler gets the event
            // and this panel.
            outputPane.getTextComponent().requestFocusInWindow();
            settings.getContextMenuHandler().show4(event, AbstractSourcePanel.this);
        }

        private String getWordAt(Point p) {
            String word = "";
            try {
                int start;
                int end;
                int index = outputPane.getTextComponent().viewToModel(p);
                start = Utilities.getWordStart(outputPane.getTextComponent(), index);
                end = Utilities.getWordEnd(outputPane.getTextComponent(), index);
                word = outputPane.getTextComponent().getText(start, end - start);

                // If the link spans more than one word, get the rest
                // of the link before and after this word.
                if ((word.length() > 0) && !whitespacePattern.matcher(word).matches()) {
                    try {
                        // At the document start, start - 1 is invalid and the BadLocationException
                        // ends the loop.
                        while (!Character.isWhitespace(outputPane.getTextComponent().getText(start - 1,
                                                                                             1).charAt(0))) {
                            --start;
                        }
                    }
                    catch (BadLocationException e) {
                    }
                    try {
                        // At the document end, reading past it throws and stops the forward
                        // extension the same way.
                        while (!Character.isWhitespace(outputPane.getTextComponent().getText(end,
                                                                                             1).charAt(0))) {
                            ++end;
                        }
                    }
                    catch (BadLocationException e) {
                    }
                }

                // Re-reads the text after extension, so word covers the widened range.
                word = outputPane.getTextComponent().getText(start, end - start);
            }
            catch (BadLocationException e) {
            }
            return word;
        }
    }

    /**
     * Reuses one Rectangle and one Point for every appended line instead of allocating new ones.
     */
    private class ScrollHelper {
        private final JScrollBar scrollBar;
        private final Rectangle visibleRect;
        private final Point viewPoint;

        ScrollHelper(JScrollBar scrollBar) {
            visibleRect = new Rectangle();
            viewPoint = new Point();
            this.scrollBar = scrollBar;
        }

        void appendAndScroll(String line, boolean forceScroll) {
            // The line is appended first; the caret handling that follows decides whether the view
            // follows it.
            outputPane.setTextWithFlag(line, true);

            // While any highlight exists, the caret is left alone so the search result stays in
            // view.
            if (outputPane.getTextComponent().getHighlighter().getHighlights().length > 0) {
                // searching highlights

            }
            else if (forceScroll && isScrolledToBottom()) {
                // Moving the caret to the end scrolls the pane to the new line.
                outputPane.getTextComponent().setCaretPosition(outputPane.getTextComponent().getDocument().getLength());
            }
            else {
                // Keep the caret at the top of the visible area.
                outputPane.getTextComponent().computeVisibleRect(visibleRect);
                // Placing the caret at the model position under the visible area's top-left corner
                // keeps the view from jumping when lines are appended.
                viewPoint.setLocation(visibleRect.x, visibleRect.y);
                outputPane.getTextComponent().setCaretPosition(outputPane.getTextComponent().viewToModel(viewPoint));
            }
        }

        /**
         * A null or hidden scroll bar counts as scrolled to the bottom; otherwise value plus
         * visible amount must come within SCROLL_SLACK of the maximum.
         */
        private boolean isScrolledToBottom() {
            if (scrollBar != null) {
                if (false == scrollBar.isVisible()) {
                    // if not visible, then need to scroll.
                    return true;
                }
                int position = scrollBar.getValue() + scrollBar.getVisibleAmount();
                int maximum = scrollBar.getMaximum();
                return (position + SCROLL_SLACK >= maximum);
            }
            return true; // no scroll bar... so... it should be scrolled to
            // bottom
        }
    }

    /**
     * Implemented by anything added through addActiveListener; activeChanged calls it with the new
     * state.
     */
    interface ActiveListener {
        void onActiveChanged(boolean isActive);
    }

}
