package qnext.external.services.irc.qnext.gui.irctext;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import qnext.external.services.irc.qnext.support.ColorUtil;

public class LineFormatter extends IrcFormatting
{
  protected Color[] palette2;
  protected Font font;

  public LineFormatter()
  {
    this(palette);
  }

  public LineFormatter( Color[] palette )
  {
    this(palette, defaultFont);
  }

  public LineFormatter( Font font )
  {
    this(palette, font);
  }

  public LineFormatter( Color[] palette, Font font )
  {
    setPalette(palette);
    setFont(font);
  }

  public void setPalette( Color[] palette )
  {
    this.palette2 = palette;
  }

  public void setFont( Font font )
  {
    this.font = font;
  }

  public Color getColor( int colorComponent )
  {
    return palette2[colorComponent];
  }

  public Font getFont()
  {
    return font;
  }

  public FormattedLine formatLine( String line )
  {
    FormattedLine formattedLine = new FormattedLine();

    formattedLine.setSource(line);

    // convert the string to plain text
    String text = joinWords(line + '\u000f');

    // do the word splitting and save it all
    formattedLine.setText(text);
    formattedLine.setWords((Word[]) splitWords(line).toArray(new Word[0]));

    return formattedLine;
  }

  private static Word parseWord( CharStyle prevStyle,
                                 String word, Color[] paletteA )
  {
    int len;
    char c;

    Vector chunks = new Vector();
    CharStyle style = new CharStyle(prevStyle);
    TextChunk chunk = new TextChunk(new CharStyle(style));

    len = word.length();

    for( int e = 0; e < len; e++ )
    {
      c = word.charAt(e);

      if( c < ' ' && '\t' != c ) // if control char
      {
        switch( c )
        {
          case RESET_CHAR: // reset all attributes
            style.setBold(false);
            style.setUnderline(false);
            style.setReverse(false);

            style.setForeground(paletteA[1]);
            style.setBackground(paletteA[0]);
            style.setDefaultBackground(true);
            break;

          case BOLD_CHAR: // toggle bold
            style.setBold(!style.isBold());
            break;

          case UNDERLINE_CHAR: // toggle underline
            style.setUnderline(!style.isUnderline());
            break;

          case COLOR_CHAR: // read the color digits and set the color styles
          {
             boolean chfg = true;
             String fg = "", bg = "";

             e++;

             while(e < len)
             {
               c = word.charAt(e);

               if( c >= '0' && c <= '9' )
               {
                 if( chfg )
                 {
                   if( fg.length() == 2 )
                   {
                     e--;
                     break;
                   }

                   fg += c;
                 }
                 else
                 {
                   if( bg.length() == 2 )
                   {
                     e--;
                     break;
                   }

                   bg += c;
                 }

                 e++;
               }
               else if( c == ',' )
               {
                 if( chfg )
                 {
                   chfg = false;
                   e++;
                 }
                 else
                 {
                   e--;
                   break;
                 }
               }
               else
               {
                 e--;
                 break;
               }
             }

             // handle the degenerate case of setting background with no
             // foreground set
             if( fg.length() == 0 )
             {
               bg = "";
             }

             if( fg.length() > 0 )
             {
               style.setForeground(paletteA[Integer.parseInt(fg) % paletteA.length]);
             }

             if( bg.length() > 0 )
             {
               int bgC = Integer.parseInt(bg) % paletteA.length;
               style.setBackground(paletteA[bgC]);
               style.setDefaultBackground(0 == bgC);
             }

             if( 0 == fg.length() && 0 == bg.length() )
             {
               style.setForeground(paletteA[1]);

               style.setBackground(paletteA[0]);
               style.setDefaultBackground(true);
             }
          }
          break;

          case REVERSE_CHAR: // toggle reverse
            style.setReverse(!style.isReverse());

            if( style.isReverse() )
            {
              style.setForeground(paletteA[0]);

              style.setBackground(paletteA[1]);
              style.setDefaultBackground(false);
            }
            else
            {
              style.setForeground(paletteA[1]);

              style.setBackground(paletteA[0]);
              style.setDefaultBackground(true);
            }
            break;


          case HEX_COLOR_CHAR:
          {
            if( e + 8 <= len )
            {
              String argb = word.substring(e + 1, e + 8);
              e += 7;
              Color parsedColor = ColorUtil.parseColor(argb);
              if (parsedColor!= null){
                style.setForeground(parsedColor);
              }
            }

          }
        }

        if( !style.equals(chunk.getStyle()) )
        {
          chunks.insertElementAt(chunk, chunks.size());
          chunk = new TextChunk(new CharStyle(style));
        }
      }
      else // add the character to the text of the chunk
      {
        chunk.setText( chunk.getText() + c );
      }
    }

    // add the last chunk
    chunks.insertElementAt(chunk, chunks.size());

    TextChunk[] chunksA = new TextChunk[chunks.size()];
    for( int e = 0; e < chunks.size(); e++ )
    {
      chunksA[e] = (TextChunk)chunks.elementAt(e);
    }

    return new Word(chunksA, style);
  }

  private Vector splitWords( String line )
  {
    CharStyle prevStyle = new CharStyle();
    prevStyle.setForeground(palette2[1]);
    prevStyle.setBackground(palette2[0]);
    prevStyle.setDefaultBackground(true);

    Vector words = new Vector();

    Word word;

    int spIdx;

    String textLeft = line;

    // parse and add each word
    while( textLeft.length() > 0 )
    {
      // find word delimiter

      spIdx = textLeft.indexOf(' ');

      if( -1 == spIdx )
      {
        word = parseWord(prevStyle, textLeft, palette2);
        word.setText(textLeft);
        textLeft = "";
      }
      else
      {
        String wordText = textLeft.substring(0, spIdx);
        word = parseWord(prevStyle, wordText + ' ', palette2);

        word.setText(wordText + ' ');
        textLeft = textLeft.substring(spIdx + 1);
      }

      words.insertElementAt(word, words.size());

      prevStyle = word.getStyle();
    }

    return words;
  }

  public String joinWords( String line )
  {
    CharStyle prevStyle = new CharStyle();
    prevStyle.setForeground(palette2[1]);
    prevStyle.setBackground(palette2[0]);
    prevStyle.setDefaultBackground(true);

    Word word;
    StringBuffer buffer = new StringBuffer();

    int spIdx;

    String textLeft = line;

    // parse and add each word
    while( textLeft.length() > 0 )
    {
      // find word delimiter

      spIdx = textLeft.indexOf(' ');

      if( -1 == spIdx )
      {
        word = parseWord(prevStyle, textLeft, palette2);
        textLeft = "";
      }
      else
      {
        String wordText = textLeft.substring(0, spIdx);
        word = parseWord(prevStyle, wordText + ' ', palette2);
        textLeft = textLeft.substring(spIdx + 1);
      }

      buffer.append(word.getSourceText());
    }

    return buffer.toString();
  }
}
