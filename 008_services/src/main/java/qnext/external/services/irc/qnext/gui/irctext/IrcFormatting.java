package qnext.external.services.irc.qnext.gui.irctext;

import java.awt.Color;
import java.awt.Font;

public abstract class IrcFormatting
{
  public static final Color[] palette = new Color[16];
  public static final Font defaultFont;

  public static final char RESET_CHAR     = '\u000f';
  public static final char COLOR_CHAR     = '\u0003';
  public static final char BOLD_CHAR      = '\u0002';
  public static final char UNDERLINE_CHAR = '\u001f';
  public static final char REVERSE_CHAR   = '\u0016';
  public static final char HEX_COLOR_CHAR = '\u0004';

  static
  {
    palette[0] = new Color(0xFFFFFF); // WHITE
    palette[1] = new Color(0x000000); // BLACK

    palette[2] = new Color(0x00007F); // BLUE
    palette[3] = new Color(0x009300); // GREEN
    palette[4] = new Color(0xFF0000); // RED
    palette[5] = new Color(0x7F0000); // BROWN
    palette[6] = new Color(0x9C009C); // PURPLE
    palette[7] = new Color(0xFC7F00); // ORANGE
    palette[8] = new Color(0xFFFF00); // YELLOW
    palette[9] = new Color(0x00FC00); // LIGHT GREEN
    palette[10] = new Color(0x009393); // CYAN
    palette[11] = new Color(0x00FFFF); // LIGHT CYAN
    palette[12] = new Color(0x0000FC); // LIGHT BLUE
    palette[13] = new Color(0xFF00FF); // PINK
    palette[14] = new Color(0x7F7F7F); // GREY
    palette[15] = new Color(0xD2D2D2); // LIGHT GREY

    defaultFont = new Font( "Monospaced", Font.PLAIN, 12 );
  }
}
