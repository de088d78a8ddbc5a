/*
 * Implements the chat input line: an HTML editor pane where the user writes messages, with a
 * bounded history, line-splitting paste and style controls. The constructor installs a
 * GtcEditorKit, and setupEditor then adds the document, an image caret guard, key bindings and the
 * paste handler. CommandKeyListener reports Enter to the owner through setMode, clears on Escape
 * and walks the history on Up/Down. recordCommand turns the text into a ChatMessage, clears the
 * pane and stores the message in history. Style changes go through runAction, which sends the new
 * input attributes back to the owner so its controls stay in step.
 */
package qnext.external.services.gtc.client.gui.command;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.FocusManager;
import javax.swing.InputMap;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.ui.text.transfer.ReaderImportAction;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.ChatMessage;
import qnext.external.services.gtc.client.gui.ChatUi;
import qnext.external.services.gtc.client.gui.GtcEditorKit;
import qnext.external.services.gtc.client.gui.TextPaneBase;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;
import qnext.external.services.gtc.common.html.HtmlFormatter;
import qnext.external.services.debuglog.DebugLog;

public final class CommandPane extends TextPaneBase implements GtcEditorKit.AttributeListener {
  /**
   * Most messages kept; adding one more drops the oldest.
   */
  private static final int HISTORY_LIMIT = 50;
  private static final int DEFAULT_FLAG = 0;
  private static final String MARGIN_CSS_RULE = "margin-top: 5";
  private static final String ANY_VALUE_MARK = "*";
  private static final String EMPTY_TEXT = "";
  /**
   * Index 0 is the fallback used by formatMessage for any type but 1; index 1 builds a
   * private-message command, where {3} is the recipient ids and {1} the text.
   */
  private static final String[] MESSAGE_PATTERNS = new String[] {
      "Unknown command {0}: msg={1} from= '{2}' to= '{3}'",
      "/msg {3} {1}" };
  private static final int FLAG_NONE = 0;
  private static final int FLAG_SET = 1;
  private static final int SEARCH_STEP = 1;
  private static final int INSERT_STEP = 1;

  /**
   * Shared by recordCommand and Up/Down navigation, so each access locks on this list.
   */
  private final LinkedList history = new LinkedList();
  private final StyledEditorKit.StyledTextAction styleActions[] = new StyledEditorKit.StyledTextAction[] {
      new StyledEditorKit.BoldAction(), new StyledEditorKit.ItalicAction(),
      new StyledEditorKit.UnderlineAction() };
  /**
   * Cursor into history; -1 before any add, so the first Up gives -2, which wraps to the newest
   * entry.
   */
  private int historyIndex = -1;
  private final SymbolListener owner;

  /**
   * End offset of text inserted by a line-splitting paste, or -1 when none; recordCommand removes
   * up to it instead of the document length.
   */
  private int pendingInsertEnd = -1;

  public CommandPane(SymbolListener owner, ChatUi chatUi, ClientProperties properties, JEditorPane editorPane) {
    super(chatUi, properties, editorPane, true);
    // The kit must be installed before setupEditor, which casts getEditorKit() to GtcEditorKit to
    // register this pane as its attribute listener.
    GtcEditorKit editorKit = new GtcEditorKit(chatUi, "Command");
    this.editorPane.setEditorKit(editorKit);
    this.owner = owner;
    setupEditor();
  }

  private void setupEditor() {
    StyleSheet css = createStyleSheet();
    css.addRule("p {" + MARGIN_CSS_RULE + "}");
    // The custom CommandDocument is used unless the CommandDefault setting is true; either way the
    // caret guard below casts the document to HTMLDocument.
    if (false == GtcLog.getBooleanSetting("CommandDefault", false)) {
      CommandDocument commandDoc = new CommandDocument(css, this.editorPane, this.chatUi, this.properties);
      this.editorPane.setDocument(commandDoc);
    }
    setScrollPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
        false);
    // Keeps the caret from being placed inside image elements.
    class CommandCaretListener implements CaretListener {
      /**
       * Set while this listener moves the caret itself, so the caretUpdate that setCaretPosition
       * fires is ignored.
       */
      private boolean updating = false;
      /**
       * Whether the caret last stopped at an image edge; it decides which edge the next move
       * inside the image snaps to.
       */
      private boolean inImage = false;

      public void caretUpdate(CaretEvent event) {
        if (updating) {
          return;
        }

        int position = event.getDot();
        // Offset 0 has no character before it, so there is no image to step into.
        if (0 == position) {
          return;
        }

        Element elementAtPos = ((HTMLDocument) editorPane.getDocument()).getCharacterElement(position);
        if (elementAtPos.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
          int startOffset = elementAtPos.getStartOffset();
          int endOffset = elementAtPos.getEndOffset();

          // Single-character images need no caret locking.
          int imageLen = endOffset - startOffset;
          if (imageLen <= 1) {
            return;
          }

          Element nextElement = ((HTMLDocument) editorPane.getDocument()).getCharacterElement(position - 1);
          // The character before the caret also belongs to the image, so the caret is strictly
          // inside it. For an image spanning 10 to 13: the caret stops at 10 and inImage becomes
          // true; moving right to 11 snaps to 13; moving left from 13 to 12 snaps back to 10.
          if (nextElement == elementAtPos) {
            if (inImage) {
              if (position != endOffset) {
                updating = true;
                editorPane.setCaretPosition(endOffset);
                updating = false;
              }
              inImage = false;
            } else {
              if (position != startOffset) {
                updating = true;
                editorPane.setCaretPosition(startOffset);
                updating = false;
              }
              inImage = true;
            }
          } else {
            inImage = true;
          }
        } else {
          inImage = false;
        }
      }
    }
    this.editorPane.addCaretListener(new CommandCaretListener());

    InputMap inputMap = this.editorPane.getInputMap();
    ActionMap actionMap = this.editorPane.getActionMap();
    // Tab moves focus out of the pane instead of inserting a tab character.
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false), "transfer-focus");
    actionMap.put("transfer-focus", new TabFocusAction());
    // Replaces the default Enter binding so it no longer names the insert-break action;
    // CommandKeyListener handles Enter instead.
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false), new EmptyAction());
    Action switchKeyAction = actionMap.get(DefaultEditorKit.deleteNextCharAction);
    // Both delete keys are wrapped so that deleting next to an image removes the whole image
    // element.
    actionMap.put(DefaultEditorKit.deleteNextCharAction, new DeleteKeyAction(switchKeyAction));

    switchKeyAction = actionMap.get(DefaultEditorKit.deletePrevCharAction);
    actionMap.put(DefaultEditorKit.deletePrevCharAction, new DeleteKeyAction(switchKeyAction));

    this.editorPane.addKeyListener(new CommandKeyListener());
    ((GtcEditorKit) this.editorPane.getEditorKit()).setAttributeListener(this);
    // Replacing with Reader content.
    ReaderImportHandler transferHandler = new ReaderImportHandler();
    editorPane.setTransferHandler(transferHandler);
    // Deferred to the event thread so the owner gets the initial typing attributes once setup has
    // finished.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        syncInputAttributes();
      }
    });
  }

  /**
   * Returns null and leaves the pane untouched when the stripped HTML is empty; otherwise it
   * clears the content and files the message in history.
   */
  public ChatMessage recordCommand() {
    flushLog();
    Document doc = this.editorPane.getDocument();
    // After a split paste, only the text up to the pasted end is removed; otherwise the whole
    // document is removed.
    int lengthOrEnd = pendingInsertEnd > 0 ? pendingInsertEnd : doc.getLength();
    String html = HtmlFormatter.stripParagraph(getTextRange(0, pendingInsertEnd, true));
    if (html.length() <= 0) {
      return null;
    }
    ChatMessage message = new ChatMessage(html, true);
    runAction(new TextPaneBase.RemoveTextAction(0, lengthOrEnd));
    addToHistory(message);
    return message;
  }

  private void addToHistory(ChatMessage message) {
    synchronized (history) {
      // Removing an equal entry first moves a repeated command to the newest slot instead of
      // storing it twice.
      history.remove(message);
      history.add(message);
      if (history.size() > HISTORY_LIMIT) {
        history.removeFirst();
      }
      // Set one past the newest entry, so Up returns the newest and Down wraps round to it as
      // well.
      historyIndex = history.size();
      GtcLog.log(GtcLog.CATEGORY_GUI_CMD_HISTORY, "History add on " + historyIndex + ": " + message);
    }
  }

  private ChatMessage navigateHistory(int step) {
    synchronized (history) {
      int size = history.size();
      if (0 >= size) {
        return null;
      }
      // Wraps both ways: with 3 entries, stepping from index 2 to 3 wraps to 0 (the oldest), and
      // stepping from 0 to -1 gives 2. From 3, right after an add, Down gives 4, which also maps
      // to 2.
      historyIndex = historyIndex + step;
      if (historyIndex == size) {
        historyIndex = 0;
      } else if (historyIndex < 0 || historyIndex > size) {
        historyIndex = size - 1;
      }
      ChatMessage message = (ChatMessage) history.get(historyIndex);
      GtcLog.log(GtcLog.CATEGORY_GUI_CMD_HISTORY, "History get on " + historyIndex + ": " + message);
      return message;
    }
  }

  /**
   * Index 0 is bold, 1 italic and 2 underline; the kit's actions toggle the style on the selection
   * or the input attributes. Any other index throws IllegalStateException.
   */
  public void applyStyleByIndex(int actionIndex, boolean state) {
    StyledEditorKit.StyledTextAction action = null;
    switch (actionIndex) {
    case 0:
      action = styleActions[0];
      break;
    case 1:
      action = styleActions[1];
      break;
    case 2:
      action = styleActions[2];
      break;
    default:
      throw new IllegalStateException("Invalid action: " + actionIndex);
    }
    runAction(action);
  }

  /**
   * Foreground uses the kit's ForegroundAction; background uses the local BackgroundColorAction.
   */
  public void applyColor(boolean background, Color color) {
    StyledEditorKit.StyledTextAction action = null;
    if (false == background) {
      action = new StyledEditorKit.ForegroundAction("foregroundcolor", color);
    } else {
      action = new BackgroundColorAction(color);
    }
    runAction(action);
  }

  @Override
  protected void runAction(StyledEditorKit.StyledTextAction action) {
    super.runAction(action);
    // Keeps the owner's style controls matching the attributes the action has just changed.
    syncInputAttributes();
  }

  public void onEvent(int type, Object parameters) {
  }

  public final void focusInput() {
    // Logs only when the focus request is refused and the pane does not already hold focus.
    if (false == editorPane.requestFocusInWindow() && false == editorPane.hasFocus()) {
      GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES, "Command pane cannot get focus. Current owner: "
          + FocusManager.getCurrentManager().getFocusOwner(), false);
    }
  }

  /**
   * Callback from GtcEditorKit; forwards attribute changes to the owner.
   */
  public void apply(AttributeSet attrs) {
    owner.setAttributes(attrs);
  }

  private void syncInputAttributes() {
    MutableAttributeSet attrs = ((GtcEditorKit) this.editorPane.getEditorKit()).getInputAttributes();
    owner.setAttributes(attrs);
  }

  /**
   * Inserts a "/msg ids " prefix built from type 1 with empty text; a null recipients list puts
   * "*" in place of the ids.
   */
  public void sendMessage(UserList recipients) {
    try {
      String msgTemplate = formatMessage(1, EMPTY_TEXT, null, recipients);
      // With empty text the pattern "/msg {3} {1}" ends in a space. Replacing it with &nbsp; keeps
      // the separator when inserted as HTML, where a plain trailing space could be collapsed.
      boolean endsWithNewLine = msgTemplate.length() > 0 && msgTemplate.charAt(msgTemplate.length() - 1) == ' ';
      if (endsWithNewLine) {
        msgTemplate = msgTemplate.trim() + "&nbsp;";
      }
      runAction(this.new ContentsInsertAction(msgTemplate));
    } catch (Exception bex) {
      GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, bex);
    }
  }

  @Override
  public String toString() {
    return "Command pane " + Integer.toHexString(hashCode());
  }

  private static final String formatMessage(int msgType, String msgText, ChatUser from, UserList recipients) {
    // Only type 1 picks its own pattern; any other value falls back to pattern 0.
    int typeIndex = (msgType < 1 || msgType > 1) ? DEFAULT_FLAG
        : msgType;
    String template = MESSAGE_PATTERNS[typeIndex];
    // Arguments line up with the pattern slots: {0} the type, {1} the text, {2} the sender, {3}
    // the recipient ids; null text and sender become empty strings.
    Object[] args = new Object[] { new Integer(msgType), null != msgText ? msgText : EMPTY_TEXT,
        null != from ? String.valueOf(from) : EMPTY_TEXT,
        null != recipients ? recipients.joinIds() : ANY_VALUE_MARK };
    return MessageFormat.format(template, args);
  }

  /**
   * Named action that hands its HTML to replaceWithHtml inside runAction, so the owner gets the
   * resulting attributes afterwards; failures are logged rather than thrown.
   */
  final class ContentsInsertAction extends EditorAction {
    private final String text;

    public ContentsInsertAction(String text) {
      super("contents-insert-keepatt");
      this.text = text;
    }

    @Override
    protected void performEdit(JEditorPane pane, ActionEvent event) {
      try {
        CommandPane.this.replaceWithHtml(text);
      } catch (Exception e1) {
        GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, e1);
      }
    }
  }

  /**
   * Paste and drop import that splits incoming text into lines and lets the owner decide whether
   * to insert them one by one.
   */
  private final class ReaderImportHandler extends ReaderImportAction {

    public ReaderImportHandler() {
      super(0);
    }

    @Override
    protected void importText(Reader reader, JTextComponent tc) throws IOException {
      flushLog();
      // At most CommandSymbolMax characters are taken, and only from a single read call, so longer
      // input is cut off.
      int bufLen = properties.getInt("CommandSymbolMax");
      char[] data = new char[bufLen];
      int readLen = reader.read(data, 0, data.length);
      if (readLen > 0) {
        LinkedList recordsData = new LinkedList();
        boolean isNewLine = false;
        int lastBreakIndex = -1;
        for (int i = 0; i < readLen; i++) {
          char ch = data[i];
          switch (ch) {
          case '\r':
          case '\n':
            // A run of break characters ends one line only, so "\r\n" and blank lines add no empty
            // entries. For "ab\r\ncd", "ab" is added at index 2 and index 3 is skipped.
            if (false == isNewLine) {
              if (i > lastBreakIndex + 1) {
                recordsData.add(new String(data, lastBreakIndex + 1, i - lastBreakIndex - 1));
              }
            }
            isNewLine = true;
            lastBreakIndex = i;
            break;
          default:
            isNewLine = false;
          }
        }
        boolean multiline = false;
        // Length of the text after the last break; with no break, lastBreakIndex is -1 and this is
        // the whole read. For "ab\r\ncd" it is 6-3-1=2, giving "cd".
        int offsetEnd = readLen - lastBreakIndex - 1;
        if (offsetEnd > 0) {
          recordsData.add(new String(data, lastBreakIndex + 1, offsetEnd));
          multiline = true;
        }
        int countParts = recordsData.size();
        // The owner is asked only when the text held at least one line break; a single line with
        // no break is inserted directly below. Input made only of breaks yields no entries and
        // inserts nothing.
        if (countParts >= 1 && lastBreakIndex >= 0) {
          boolean isPasted = owner.handleCommand(1, new Object[] { String.valueOf(countParts) });
          if (isPasted) {
            for (int i = 0; i < recordsData.size(); i++) {
              String value = (String) recordsData.get(i);
              tc.replaceSelection(value);
              // Trailing text without a line break ends at the document end, other lines at the caret.
              if (i == recordsData.size() - 1 && multiline) {
                pendingInsertEnd = tc.getDocument().getLength();
              } else {
                pendingInsertEnd = Math.max(tc.getCaret().getDot(), tc.getCaret().getMark());
              }
              // Signals the owner with the same value Enter sends, once per inserted line.
              owner.setMode(INSERT_STEP);
            }
            // When the paste ended with a break, pendingInsertEnd is moved to the document end
            // after the loop.
            if (pendingInsertEnd > 0 && false == multiline) {
              pendingInsertEnd = tc.getDocument().getLength();
              if (pendingInsertEnd > 0) {
                owner.setMode(INSERT_STEP);
              }
            }
          }
        } else if (recordsData.size() == 1) {
          tc.replaceSelection((String) recordsData.get(0));
        }
        // Reset last insert position.
        pendingInsertEnd = Integer.MAX_VALUE;
      }
    }
  }

  /**
   * Wraps a default delete action. It notes the character element that will be deleted (at the
   * caret for delete-next, before it for delete-prev) before the default action runs.
   */
  private class DeleteKeyAction extends EditorAction {
    private final Action action;
    private boolean emptyAfterDelete = false;

    public DeleteKeyAction(Action action) {
      super((String) action.getValue(Action.NAME));
      this.action = action;
    }

    @Override
    protected void performEdit(JEditorPane editor, ActionEvent event) {
      int position = editor.getCaret().getDot();
      Element elementAtPos = null;
      if (this.action.getValue(Action.NAME) == DefaultEditorKit.deleteNextCharAction) {
        elementAtPos = ((HTMLDocument) editor.getDocument()).getCharacterElement(position);
      } else if (position > 0 && this.action.getValue(Action.NAME) == DefaultEditorKit.deletePrevCharAction) {
        elementAtPos = ((HTMLDocument) editor.getDocument()).getCharacterElement(position - 1);
      }
      // After the default delete, an image element seen beforehand has its remaining range removed
      // as well.
      this.action.actionPerformed(event);
      if (null != elementAtPos && elementAtPos.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG) {
        // Completely delete image element (one char only)
        try {
          editor.getDocument().remove(elementAtPos.getStartOffset(),
                                      elementAtPos.getEndOffset() - elementAtPos.getStartOffset());
        } catch (BadLocationException e2) {
          DebugLog.log(e2, DebugLog.Level.ERROR);
        }
      }
      // Records whether this delete emptied the document; restoreInputAttributes reads the flag.
      this.emptyAfterDelete = getStyledDocument(editor).getLength() == 0;
    }

    @Override
    protected void restoreInputAttributes(StyledEditorKit kit) {
      // Typing attributes are reset only when the pane became empty; otherwise the current style
      // carries on.
      if (emptyAfterDelete) {
        super.restoreInputAttributes(kit);
        CommandPane.this.syncInputAttributes();
      }
    }
  }

  /**
   * Sets the background colour of the selection, or of the input attributes, in the way
   * ForegroundAction sets text colour.
   */
  private static class BackgroundColorAction extends StyledEditorKit.StyledTextAction {
    private Color color;

    public BackgroundColorAction(Color color) {
      super("backgroundcolor");
      this.color = color;
    }

    public void actionPerformed(ActionEvent event) {
      JEditorPane editor = getEditor(event);
      if (editor != null) {
        Color color = this.color;
        if (color != null) {
          SimpleAttributeSet attr = new SimpleAttributeSet();
          StyleConstants.setBackground(attr, color);
          // false merges the background into the existing attributes instead of replacing them.
          setCharacterAttributes(editor, attr, false);
        } else {
          // With no colour, the look and feel gives error feedback and nothing changes.
          UIManager.getLookAndFeel().provideErrorFeedback(editor);
        }
      }
    }
  }

  /**
   * Keeps the insert-tab type but moves focus to the next component instead of inserting a tab.
   */
  private final class TabFocusAction extends DefaultEditorKit.InsertTabAction {
    @Override
    public void actionPerformed(ActionEvent event) {
      editorPane.transferFocus();
    }

    @Override
    public String toString() {
      return "transfer-focus";
    }
  }

  private static final class EmptyAction extends AbstractAction {
    EmptyAction() {
      super("Empty action");
    }

    public void actionPerformed(ActionEvent event) {
    }

    @Override
    public String toString() {
      return (String) getValue(Action.NAME);
    }
  }

  /**
   * Runs only for an enabled, editable pane and for events that are not yet consumed.
   */
  private class CommandKeyListener extends KeyAdapter {
    @Override
    public void keyPressed(KeyEvent event) {
      if (false == editorPane.isEnabled() || false == editorPane.isEditable()) {
        return;
      }
      if (event.isConsumed()) {
        return;
      }
      switch (event.getKeyCode()) {
      case KeyEvent.VK_ENTER:
        // Enter is consumed so that no newline reaches the document; the owner decides what Enter
        // does.
        owner.setMode(FLAG_SET);
        event.consume();
        break;
      case KeyEvent.VK_ESCAPE:
        clearAll();
        event.consume();
        break;
      case KeyEvent.VK_UP:
      case KeyEvent.VK_DOWN: {
        // Up steps back in history and Down steps forward. With an empty history nothing is
        // consumed, so the key keeps its usual caret movement.
        int step = KeyEvent.VK_UP == event.getKeyCode() ? -SEARCH_STEP : SEARCH_STEP;
        ChatMessage message = navigateHistory(step);
        if (null != message) {
          try {
            replaceWithHtml(message.getText());
            updateCaretPosition(0);
          } catch (IOException e1) {
            GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, e1);
          } catch (BadLocationException e1) {
            GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, e1);
          }
          event.consume();
        }
        break;
      }
      }
    }
  }
}
