/*
 * Draws formatted IRC lines into the StyledDocument of a JTextPane. A MatcherChain classifies each
 * word first: channel names get a fixed bold, underlined red style, recognised smileys become a
 * space carrying an icon, and all other text is written with a Swing style derived from its
 * CharStyle. Adjacent ordinary chunks with equal styles are buffered in pendingStyle and
 * pendingText and inserted in one call, so the buffer must be flushed before any special word and
 * at the end of each line. Styles live in the shared default StyleContext under their style key,
 * so each combination is built once and reused.
 */
package qnext.external.services.irc.qnext.gui.irctext;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;
import qnext.external.services.irc.qnext.gui.irctext.smiley.SmileyMatcher;
import qnext.external.services.irc.qnext.gui.irctext.matcher.ChannelMatcher;
import qnext.external.services.irc.qnext.gui.irctext.matcher.MatcherChain;

public class StyledTextRenderer extends TextRenderer
{
  private static final boolean legacyFlag = false;

  /**
   * Read once when the class loads; when false, or when a caller passes parseSmileys as false,
   * lines are inserted as plain text without styles.
   */
  private static final boolean useStyledMode = DebugLog.getBoolean("IrcUseStyledMode", true);

  /**
   * When false, drawWord draws each chunk separately through drawText instead of classifying whole
   * words and merging runs.
   */
  private static final boolean useStyledModeNew = DebugLog.getBoolean("IrcUseStyledModeNew", true);

  /**
   * Process-wide style registry: styles added here stay registered after a renderer is gone and
   * are shared by every renderer, which is why each lookup by name comes before any creation.
   */
  protected static final StyleContext styles = StyleContext.getDefaultStyleContext();
  protected static final Style defaultStyle = styles.getStyle(StyleContext.DEFAULT_STYLE);

  protected final StyledDocument document;
  protected final MatcherChain wordClassifier;
  protected final SmileyMatcher smileyProvider;
  protected boolean smileysEnabled = false;
  protected int maxLines = 0;
  protected int smileyCount = 0;

  private CharStyle pendingStyle = null;
  private StringBuffer pendingText = new StringBuffer();

  protected static final String CHANNEL_STYLE = "STYLE-CHANNEL";
  protected static final String SMILEY_STYLE_PREFIX = "STYLE-SMILEY_";

  /**
   * Registers the channel style once, when the class loads; drawText and drawWord then fetch it by
   * name instead of rebuilding it.
   */
  static
  {
    Style chanStyle = createStyle(CHANNEL_STYLE);

    StyleConstants.setBold(chanStyle, true);
    StyleConstants.setUnderline(chanStyle, true);
    StyleConstants.setForeground(chanStyle, Color.RED);
  }

  private static int styleCount = 0;

  private static Style createStyle(String name)
  {
    styleCount++;
    return styles.addStyle(name, defaultStyle);
  }


  /**
   * The implicit superclass constructor sets the default palette and font, which the other
   * constructors then override. The smiley matcher is always installed first, and setupFormatter
   * may add further matchers after it.
   */
  public StyledTextRenderer( JTextPane pane )
  {
    this.document = pane.getStyledDocument();
    this.smileyProvider = new SmileyMatcher();
    this.wordClassifier = new MatcherChain();
    this.wordClassifier.addMatcher(smileyProvider);

    // Called from the constructor, so an override runs before the subclass's own field
    // initialisers.
    setupFormatter();
  }

  public StyledTextRenderer( JTextPane pane, Color[] palette )
  {
    this(pane);
    setPalette(palette);
  }

  public StyledTextRenderer( JTextPane pane, Color[] palette, Font font )
  {
    this(pane, palette);
    setFont(font);
  }

  protected void setupFormatter()
  {
    this.wordClassifier.addMatcher(new ChannelMatcher());
  }

  public void setSmileysEnabled(boolean smileysEnabled)
  {
    this.smileysEnabled = smileysEnabled;
  }

  public void setSmileySource(IconMap iconMap)
  {
    this.smileyProvider.setIconMap(iconMap);
  }

  public void setMaxLines(int maxLines)
  {
    this.maxLines = maxLines;
  }

  /**
   * Returns the offset just past the inserted text; on a bad location it logs the error and
   * returns the offset unchanged, so the caller keeps drawing from there.
   */
  protected int insertText(int offset, String text, AttributeSet sas)
  {
    try
    {
      document.insertString(offset, text, sas);
      return offset + text.length();
    }
    catch( BadLocationException e )
    {
      DebugLog.log(e , DebugLog.LogLevel.ERROR);
      return offset;
    }
  }

  @Override
  protected int drawChunk( TextChunk chunk, int offset )
  {
    return drawText(chunk.getStyle(), chunk.getText(), offset);
  }

  @Override
  protected int drawText( CharStyle style, String text, int offset )
  {
    Style textStyle;
    String type;
    String styleKey;
    boolean usual = false;

    // Matching uses the trimmed text so that a trailing space does not stop recognition; for
    // channels the untrimmed text is what gets inserted.
    type = wordClassifier.transform(text.trim());

    if( type == null )
    {
      usual = true;
    }
    else if( type == "channel" )
    {
      return insertText(offset, text, styles.getStyle(CHANNEL_STYLE ) );
    }
    else if( type == "smiley" )
    {
      Icon icon = null;

      String smileyText = text.trim();

      if( smileysEnabled )
        icon = smileyProvider.getIcon(smileyText);

      // If smileys are disabled or no icon is known for the text, the word falls through and is
      // drawn as ordinary styled text.
      if( icon != null )
      {
        styleKey = SMILEY_STYLE_PREFIX + smileyText;
        textStyle = styles.getStyle(styleKey);

        if( textStyle == null )
        {
          textStyle = createStyle(styleKey);
          StyleConstants.setIcon(textStyle, icon);
        }

        // The smiley text itself is dropped: one space carries the icon and a plain space follows,
        // so the offset moves by two; smileyCount records the insert for drawLineContent.
        offset = insertText(offset, " ", textStyle );
        smileyCount++;

        return insertText(offset, " ", null );
      }
      else
      {
        usual = true;
      }
    }

    if( usual )
    {
      // The Swing style is built only the first time a key is seen; a default background is left
      // unset so the pane's own background shows through.
      styleKey = style.toStyleKey();
      textStyle = styles.getStyle(styleKey);

      if( textStyle == null )
      {
        textStyle = createStyle(styleKey );
        StyleConstants.setBold(textStyle, style.isBold());
        StyleConstants.setUnderline(textStyle, style.isUnderline());
        StyleConstants.setForeground(textStyle, style.getForeground());
        if( !style.isDefaultBackground() )
          StyleConstants.setBackground(textStyle, style.getBackground());
      }

      return insertText(offset, text, textStyle );
    }
    else
    {
      DebugLog.log("Catched wrong word type while drawing the text: " + text, DebugLog.LogLevel.ERROR, true);
      return insertText(offset, text, defaultStyle);
    }
  }

  @Override
  protected int drawWord( Word word, int offset )
  {
    TextChunk chunk;
    Style textStyle;
    int newOffset;
    String type;
    String styleKey;
    boolean usual = false;

    // Each chunk is classified and inserted on its own, and nothing is buffered.
    if( false == useStyledModeNew )
    {
      newOffset = offset;

      TextChunk[] chunks = word.getChunks();

      for( int e = 0; e < chunks.length; e++ )
      {
        chunk = chunks[e];
        newOffset = drawText( chunk.getStyle(), chunk.getText(), newOffset );
      }

      return newOffset;
    }
    else
    {
      newOffset = offset;

      // Classifies the whole word by its source text, which is the chunk text without formatting
      // codes, so a word that formatting codes split into chunks still matches as one.
      type = wordClassifier.transform(word.getSourceText().trim());

      if( type == null )
      {
        usual = true;
      }
      else if( type == "channel" )
      {
        // Pending ordinary text is written first so that the channel lands after it in the
        // document.
        newOffset = flushPending(newOffset);

        textStyle = styles.getStyle(CHANNEL_STYLE);

        return insertText(newOffset, word.getSourceText(), textStyle);
      }
      else if( type == "smiley" )
      {
        Icon icon = null;
        String text = word.getSourceText().trim();

        if( smileysEnabled )
          icon = smileyProvider.getIcon(text);

        if( icon != null )
        {
          newOffset = flushPending(newOffset);

          styleKey = SMILEY_STYLE_PREFIX + text;
          textStyle = styles.getStyle(styleKey);

          if( textStyle == null )
          {
            textStyle = createStyle(styleKey);
            StyleConstants.setIcon(textStyle, icon);
          }

          newOffset = insertText(newOffset, " ", textStyle );
          smileyCount++;

          return insertText(newOffset, " ", null );
        }
        else
        {
          usual = true;
        }
      }

      if( usual )
      {
        TextChunk[] chunks = word.getChunks();

        // consecutive chunks with the same style are collected and inserted together
        for( int e = 0; e < chunks.length; e++ )
        {
          chunk = chunks[e];

          // Example of the merging: a black chunk "hi " followed by a black chunk "there" is
          // buffered as "hi there" and inserted once, and a following red chunk triggers that
          // insert and starts a new buffer. The buffer carries over from one word to the next.
          if( null == pendingStyle )
          {
            pendingStyle = chunk.getStyle();
            pendingText.append(chunk.getText());
          }
          else if( pendingStyle.equals(chunk.getStyle()) )
          {
            pendingText.append(chunk.getText());
          }
          else
          {
            styleKey = pendingStyle.toStyleKey();
            textStyle = styles.getStyle(styleKey);

            if( textStyle == null )
            {
              textStyle = createStyle(styleKey );
              StyleConstants.setBold(textStyle, pendingStyle.isBold());
              StyleConstants.setUnderline(textStyle, pendingStyle.isUnderline());
              StyleConstants.setForeground(textStyle, pendingStyle.getForeground());
              if( !pendingStyle.isDefaultBackground() )
                StyleConstants.setBackground(textStyle, pendingStyle.getBackground());
            }

            newOffset = insertText(newOffset, pendingText.toString(), textStyle);

            pendingStyle = chunk.getStyle();
            pendingText.setLength(0);
            pendingText.append(chunk.getText());
          }
        }

        // The returned offset excludes text that is still buffered; flushPending inserts that text
        // at this offset, so callers must pass the value back unchanged and flush at the end of
        // the line.
        return newOffset;
      }
      else
      {
        DebugLog.log("Catched wrong word type while drawing the text: " + word.getSourceText(), DebugLog.LogLevel.ERROR, true);
        return insertText(offset, word.getSourceText(), defaultStyle);
      }
    }
  }

  /**
   * Inserts the buffered run, if there is one, at the given offset and returns the offset after
   * it; the buffer is emptied even when nothing was pending.
   */
  private int flushPending(int offset)
  {
    String styleKey;
    Style textStyle;

    int newOffset = offset;

    if( null != pendingStyle )
    {
      styleKey = pendingStyle.toStyleKey();
      textStyle = styles.getStyle(styleKey);

      if( textStyle == null )
      {
        textStyle = createStyle(styleKey );
        StyleConstants.setBold(textStyle, pendingStyle.isBold());
        StyleConstants.setUnderline(textStyle, pendingStyle.isUnderline());
        StyleConstants.setForeground(textStyle, pendingStyle.getForeground());
        if( !pendingStyle.isDefaultBackground() )
          StyleConstants.setBackground(textStyle, pendingStyle.getBackground());
      }

      newOffset = insertText(offset, pendingText.toString(), textStyle);
    }

    pendingStyle = null;
    pendingText.setLength(0);

    return newOffset;
  }

  /**
   * Returns the number of smileys inserted for this line, not an offset, and resets the counter
   * for the next line. Plain mode inserts the formatter's stripped text in one go without
   * attributes.
   */
  protected int drawLineContent(FormattedLine formattedLine, int currentTextLength, boolean parseSmileys)
  {
    int newOffset = currentTextLength;

    if( useStyledMode && parseSmileys )
    {
      Word[] words = formattedLine.getWords();

      for( int e = 0; e < words.length; e++ )
      {
        newOffset = drawWord( words[e], newOffset );
      }

      if( useStyledModeNew )
      {
        newOffset = flushPending(newOffset);
      }
    }
    else
    {
      newOffset = insertText(newOffset, formattedLine.getText(), null );
    }

    // The offset after the newline is not kept, since nothing more is written for this line.
    appendNewline(newOffset );

    int result = smileyCount;
    smileyCount = 0;

    return result;
  }

  @Override
  public int drawLine( FormattedLine formattedLine, boolean parseSmileys, boolean setDefaultColor )
  {
    int newOffset = drawLineContent(formattedLine, document.getLength(), parseSmileys);

    // Counts the paragraphs of the root element; exceeding maxLines drops only the oldest one per
    // call, and a maxLines of zero or less turns trimming off.
    if( maxLines > 0 && document.getDefaultRootElement().getElementCount() > maxLines )
    {
      removeFirstLine();
    }

    return newOffset;
  }

  @Override
  public int drawLineAt( FormattedLine formattedLine, int atLine, boolean parseSmileys, boolean setDefaultColor )
  {
    Element root = document.getDefaultRootElement();

    Element line = root.getElement(atLine);

    // An index with no paragraph is logged and reported as zero smileys, and nothing is drawn.
    if( null == line )
    {
      DebugLog.log("IRC: Illegal try to draw line \"" + formattedLine.getText() + " at the line index " + atLine, DebugLog.LogLevel.ERROR, false);
      return 0;
    }

    // Inserts at the start of that paragraph, so the new content and its newline push the existing
    // line down.
    int newOffset = drawLineContent(formattedLine, line.getStartOffset(), parseSmileys);

    if( maxLines > 0 && root.getElementCount() > maxLines )
    {
      removeFirstLine();
    }

    return newOffset;
  }

  @Override
  public void clear()
  {
    try
    {
      document.remove(document.getStartPosition().getOffset(), document.getLength());
    }
    catch( BadLocationException e )
    {
      DebugLog.log(e , DebugLog.LogLevel.ERROR);
    }
  }

  protected void removeFirstLine()
  {
    try
    {
      // The paragraph at offset 0 ends just after its newline, so removing it drops the oldest
      // line together with its line break.
      Element root = document.getParagraphElement(0);

      int startOffset = root.getStartOffset();
      int endOffset   = root.getEndOffset();

      document.remove(startOffset, endOffset - startOffset );
    }
    catch( BadLocationException e )
    {
      DebugLog.log(e , DebugLog.LogLevel.ERROR);
    }
  }

  /**
   * Subclasses can override this to change how lines are separated; PlainTextRenderer returns the
   * offset without inserting anything.
   */
  protected int appendNewline(int offset)
  {
    return insertText(offset, "\n", null );
  }
}
