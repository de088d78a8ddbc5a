package qnext.peernode.message;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.spellchecker.WordMatchData;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.SortedSet;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import qnext.client.url.QNURL;

/**
 * Mouse and Action listener for an instance text pane. Handles mouse events within a text pane and communicates
 * with the SpellChecker class.
 */
public class TextPaneMouseHandler implements MouseMotionListener, MouseListener, ActionListener
{

  //////////////////////////////////////////////////
  // DIRECT CONSTANTS							  //
  //////////////////////////////////////////////////

  // OPTIONS

  private static final String NODE_KEY = "node";

  // LIMITS

  private static final int MAX_SUGGESTIONS = 10;

  // COMMANDS

  private static final int ADD_TO_DICTIONARY_ID = 1;

  //////////////////////////////////////////////////
  // DATA MEMBERS                                 //
  //////////////////////////////////////////////////

  // CONTROLS

  private InstanceTextPane textPane = null;

  // EXTENDED

  private InstantMessagePanel owner;

  // FLAGS

  private boolean urlClicked = false;

  // STATES

  private int wordStart = 0;

  //////////////////////////////////////////////////
  // PRIVATE METHODS                              //
  //////////////////////////////////////////////////

  /**
   * Retrieve the word under the cursor.
   * 
   * @param charOffset
   *          character offset into text pane
   * @return url or word at offset
   */
  private String getWordAt(int charOffset)
  {
    // Keep track of color, for word limits
    Color urlColor = StyleConstants
        .getForeground(owner.getHistoryPane().getStyle("url")); // NON-NLS
    // Word limits come from foreground colour alone: a run of characters sharing the url or error
    // style colour counts as one word.
    Color errorColor = StyleConstants.getForeground(owner.getHistoryPane().getStyle("error")); // NON-NLS

    // Check whether the offset lies within a URL
    AttributeSet attributes = textPane.getStyledDocument().getCharacterElement(
        charOffset).getAttributes();
    // Sets the flag read afterwards by handleClick, so getWordAt must run before urlClicked is
    // checked.
    urlClicked = StyleConstants.getForeground(attributes).equals(urlColor);

    // Otherwise the word limits follow the error color
    if (!urlClicked)
      urlColor = errorColor;
    // Example: offset 7 inside an error-coloured run spanning 5..9 widens start to 5 and end to 9,
    // giving getText(5, 5).
    int startOffset = charOffset;
    int endOffset = charOffset;

    // Scroll backwards in document for start of word
    while (startOffset > 0
        && StyleConstants.getForeground(
            textPane.getStyledDocument().getCharacterElement(startOffset - 1)
                .getAttributes()).equals(urlColor))
      --startOffset;

    // Scroll forwards in document for end of word
    while (endOffset < textPane.getDocument().getLength() - 1
        && StyleConstants.getForeground(
            textPane.getStyledDocument().getCharacterElement(endOffset + 1)
                .getAttributes()).equals(urlColor))
      ++endOffset;

    // Remember the start of the word and extract it
    wordStart = startOffset;
    // wordStart is recorded before extraction, so showSpellMenu gets the word's left edge even if
    // getText fails and "" comes back.
    try
    {
      return textPane.getStyledDocument().getText(startOffset,
          endOffset - startOffset + 1);
    }
    catch (Exception e)
    {
    }
    return "";
  }

  /**
   * Get an document offset from a position within the text pane.
   * 
   * @param p
   *          pane coordinates
   * @return character offset, or -1 if error
   */
  private int getOffsetAt(Point p)
  {
    // Keep track of color, for word limits
    Color urlColor = StyleConstants
        .getForeground(owner.getHistoryPane().getStyle("url")); // NON-NLS
    Color errorColor = StyleConstants.getForeground(owner.getHistoryPane().getStyle("error")); // NON-NLS

    // Retrieve the element offset
    try
    {
      // A negative model position means no text under the point; callers treat -1 as "not a url or
      // error word".
      int viewPos = textPane.viewToModel(p);
      if (viewPos < 0)
        return -1;

      // If it's the start of a spell-checked word, return the offset,
      AttributeSet attributes = textPane.getStyledDocument()
          .getCharacterElement(viewPos).getAttributes();

      // Assuming URL is not an error...
      if (StyleConstants.getForeground(attributes).equals(urlColor))
      {
        // The cursor is changed as a side effect, which is why mouseMoved calls this and ignores
        // the result.
        textPane.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return viewPos;
      }
      else if (!StyleConstants.getForeground(attributes).equals(errorColor))
      {
        textPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        return -1;
      }
      else
      {
        textPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        return viewPos;
      }
    }

    // Return error
    catch (Exception e)
    {
    }
    return -1;

  }

  //////////////////////////////////////////////////
  // PUBLIC METHODS                               //
  //////////////////////////////////////////////////

  /**
   * Handle mouse movement over the text pane.
   * 
   * @param e
   *          mouse event
   */
  public void mouseMoved(MouseEvent e)
  {
    getOffsetAt(e.getPoint());
  }

  /**
   * Handle an action event.
   * 
   * @param e
   *          action event
   */
  public void actionPerformed(ActionEvent e)
  {

    // Locate the command
    InstanceMenuItem menuItem = (InstanceMenuItem) e.getSource();
    // The menu id chooses the action: ADD_TO_DICTIONARY_ID adds the word, any other id replaces
    // the word with the suggestion.
    int commandID = owner.getPeerMenuAPI().skin.getSkin().skinMenu
        .getMenuItemID(menuItem);

    // Get the node to work on
    Object node = menuItem.getClientProperty(NODE_KEY);
    if (node instanceof IndexedText)
    {
      IndexedText indexNode = (IndexedText) node;
      switch (commandID)
      {

      // Add to dictionary
        case ADD_TO_DICTIONARY_ID:
          owner.getPeerMenuAPI().getUserDictionary().add(indexNode.text);
          // Clears the highlight after the dictionary changes so the word is no longer shown as an
          // error.
          owner.clearEmoticonHighlight();
          break;

        // Replace with this word (default)
        default:
          // Coalescing brackets select and replace so both become one undo step; it is switched
          // off again straight after.
          owner.getSendPane().getUndoListener().setCoalesce(true);
          owner.getSendPane().select(indexNode.index,
              indexNode.index + indexNode.text.length());
          owner.getSendPane().replaceSelection(indexNode.value);
          owner.getSendPane().getUndoListener().setCoalesce(false);
          break;
      }
    }
  }

  /**
   * Create an individual menu item.
   * 
   * @param menu
   *          owner
   * @param name
   *          text
   * @param commandID
   *          id
   * @return menu item
   */
  private InstanceMenuItem createMenuItem(JComponent menu, String name,
      int commandID)
  {
    return owner.getPeerMenuAPI().skin.getSkin().skinMenu.constructMenuItem(name,
        "???", this, menu, commandID);
  }

  /**
   * Show the spell check suggestion menu.
   * 
   * @param left
   *          document startOffset of this word
   * @param word
   *          word to check
   * @param e
   *          caused mouse event
   */
  private void showSpellMenu(int left, String word, MouseEvent e)
  {

    // Retrieve suggestions
    SortedSet suggestions = owner.getPeerMenuAPI().getSpellChecker()
        .getSpellingSuggestions(word);
    // A null result means no menu at all; an empty set still shows the "no suggestions" title.
    if (suggestions == null)
      return;
    boolean hasSuggestions = suggestions.size() > 0;

    // Build suggestions
    WordMatchData[] suggestText = new WordMatchData[1];
    WordMatchData item = new WordMatchData();
    Object[] bestMatches = null;

    // Add basic menu items
    if (!hasSuggestions)
    {
      item.word = owner.getPeerMenuAPI().skin.getSkin()
          .findStringTableEntry("immenu.NoSuggest"); // NON-NLS
      bestMatches = new Object[0];
    }
    else
    {

      // Add suggestions by building
      item.word = Toolbox.replaceAll(owner.getPeerMenuAPI().skin.getSkin()
          .findStringTableEntry("immenu.Replace"), "%1", word); // NON-NLS
      bestMatches = suggestions.toArray();

      // Limit number of suggestions
      if (bestMatches.length > MAX_SUGGESTIONS)
      {
        Object[] suggestedWords = new Object[MAX_SUGGESTIONS];
        System.arraycopy(bestMatches, 0, suggestedWords, 0, MAX_SUGGESTIONS);
        bestMatches = suggestedWords;
      }
    }
    suggestText[0] = item;

    // Retrieve and initialize the popup menu
    SkinPopupMenu jpopup = new SkinPopupMenu();
    owner.getPeerMenuAPI().skin.getSkin().skinMenu.initializePopup(jpopup);

    // Add menu title
    InstanceMenuItem item2 = createMenuItem(jpopup, "Menu.IM.Spell.Word", 0);
    item2.setText(suggestText[0].word);
    item2.setEnabled(false);

    // Add menu item
    item2 = createMenuItem(jpopup, "Menu.IM.Spell.Add", ADD_TO_DICTIONARY_ID);
    // The empty replacement value is never used, because command 1 only adds the text to the
    // dictionary.
    item2.putClientProperty(NODE_KEY, new IndexedText(left, word, ""));

    // Add choices
    if (bestMatches.length > 0)
      owner.getPeerMenuAPI().skin.getSkin().skinMenu.addSeparator(jpopup);
    for (int i = 0; i < bestMatches.length; i++)
    {
      // Suggestion ids start at 2, so they never clash with ADD_TO_DICTIONARY_ID (1) and fall
      // through to the replace branch in actionPerformed.
      item2 = createMenuItem(jpopup, "Menu.IM.Spell.Word.Suggest", 1 + i + 1);
      item.word = Toolbox.replaceAll(owner.getPeerMenuAPI().skin.getSkin()
          .findStringTableEntry("immenu.Replace"), "%1", word); // NON-NLS
      // %1 is filled with the zero-based index and %2 with the suggested word, inside the skin's
      // item text.
      item2.setText(Toolbox.replaceAll(Toolbox.replaceAll(item2.getText(),
          "%1", Integer.toString(i)), "%2", ((WordMatchData) bestMatches[i]).word)); // NON-NLS
      item2.putClientProperty(NODE_KEY, new IndexedText(left, word,
          ((WordMatchData) bestMatches[i]).word));
    }
    jpopup.show(e.getComponent(), e.getX(), e.getY());
  }

  /**
   * Take action based on if it was a click recently.
   * 
   * @param e
   *          mouseevent
   * @param hasClicked
   *          true if last click event was clicked
   */
  public void handleClick(MouseEvent e, boolean hasClicked)
  {
    try
    {
      // Check for correct click type
      if (!hasClicked && !e.isPopupTrigger())
        return;

      // Retrieve the element offset
      int offset = getOffsetAt(e.getPoint());
      if (offset < 0)
      {
        // Text that is neither url nor error shows the send pane's normal context menu on a popup
        // trigger only.
        if (!hasClicked && textPane == owner.getSendPane())
          owner.getSendPane().getContextListener().triggerPopup(e);
        return;
      }
      String word = getWordAt(offset);

      // If it was a URL, let's go there. If it's an error,
      // let's check for suggestions, Otherwise, show the
      // pop-up as normal
      if (urlClicked)
      {
        if (hasClicked)
        {

          // If this is a Qnext URL, see if it's a zone, and if so,
          // connect to it. Otherwise, send it to the browser
          if (word.toLowerCase().startsWith("qn://")) // NON-NLS
          {
            owner.getPeerMenuAPI().showZoneWindow(true);
            owner.getPeerMenuAPI().connectToZone(QNURL.paramDecode(word));
          }
          else
          {
            owner.getPeerMenuAPI().activateBrowser(word);
          }
        }
        else if (textPane == owner.getSendPane())
        {
          owner.getSendPane().getContextListener().triggerPopup(e);
        }
      }
      else if (!hasClicked)
      {
        showSpellMenu(wordStart, word, e);
      }

    }
    catch (Exception e2)
    {
      e2.printStackTrace();
    }
  }

  /**
   * Handle a mouse click release on the text pane.
   * 
   * @param e
   *          mouse event
   */
  public void mouseClicked(MouseEvent e)
  {

    // If simple left-click without modifier keys, treat it as a full click.
    // Otherwise, just check for popup.
    if (e.getButton() == MouseEvent.BUTTON1
        && (e.getModifiersEx() & (InputEvent.META_DOWN_MASK
            | InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK)) == 0)
      handleClick(e, true);
    else
      handleClick(e, false);
  }

  /**
   * Handle a mouse click pressed on the text pane.
   * 
   * @param e
   *          mouse event
   */
  public void mousePressed(MouseEvent e)
  {

    // Just check for popup.
    handleClick(e, false);
  }

  /**
   * Handle a mouse click released on the text pane.
   * 
   * @param e
   *          mouse event
   */
  public void mouseReleased(MouseEvent e)
  {

    // Just check for popup.
    handleClick(e, false);
  }

  /**
   * Not used.
   * 
   * @param e
   *          not used
   */
  public void mouseEntered(MouseEvent e)
  {
  }

  /**
   * Not used.
   * 
   * @param e
   *          not used
   */
  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * Not used.
   * 
   * @param e
   *          not used
   */
  public void mouseDragged(MouseEvent e)
  {
  }

  /**
   * Constructor.
   * 
   * @param owner
   *          parent object
   * @param controls
   *          dialog controls
   */
  protected TextPaneMouseHandler(InstantMessagePanel owner, InstanceTextPane controls)
  {
    super();
    this.owner = owner;
    textPane = controls;
  }
}
