/*
 * StyledTextRenderer variant that registers no channel matcher, so only smileys get special
 * handling, and that adds no newline after a drawn line.
 */
package qnext.external.services.irc.qnext.gui.irctext;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JTextPane;

public class PlainTextRenderer extends StyledTextRenderer
{
  public PlainTextRenderer( JTextPane pane )
  {
    super( pane );
  }

  public PlainTextRenderer( JTextPane pane, Color[] palette )
  {
    super( pane, palette );
  }

  public PlainTextRenderer( JTextPane pane, Color[] palette, Font font )
  {
    super( pane, palette, font );
  }

  /**
   * Left empty so the superclass constructor adds no ChannelMatcher.
   */
  @Override
  protected void setupFormatter()
  {
  }

  @Override
  protected int appendNewline(int offset)
  {
    return offset;
  }
}
