/*
 * Abstract drawing contract on top of LineFormatter, so one renderer both formats raw IRC lines
 * and draws the result. drawText, drawChunk and drawWord take the document offset to write at and
 * return the offset where drawing continues, while drawLine and drawLineAt draw a whole
 * FormattedLine.
 */
package qnext.external.services.irc.qnext.gui.irctext;

import java.awt.Color;
import java.awt.Font;

public abstract class TextRenderer extends LineFormatter
{
  protected TextRenderer()
  {
  }

  protected TextRenderer( Color[] palette )
  {
    super(palette);
  }

  protected TextRenderer( Color[] palette, Font font )
  {
    super(palette, font);
  }

  protected abstract int drawText( CharStyle style,
                                   String text, int offset );

  protected abstract int drawChunk( TextChunk chunk,
                                    int offset );

  protected abstract int drawWord( Word word,
                                   int offset );

  public abstract int drawLine( FormattedLine fl,
                                boolean parseSmileys,
                                boolean setDefaultColor );

  public abstract int drawLineAt( FormattedLine fl,
                                  int atLine,
                                  boolean parseSmileys,
                                  boolean setDefaultColor );

  public abstract void clear();
}
