/*
 * Holds the formatting state of one run of IRC text: the foreground and background colours, the
 * bold, underline and reverse flags, and whether the background is the default one. LineFormatter
 * changes a working copy while it scans control characters and stores snapshots of it in
 * TextChunks through the copy constructor. StyledTextRenderer turns a style into a Swing style
 * named by toStyleKey, and it uses equals to merge adjacent runs.
 */
package qnext.external.services.irc.qnext.gui.irctext;

import java.awt.Color;

class CharStyle
{
  private Color foreground;
  private Color background;
  private boolean bold;
  private boolean underline;
  private boolean reverse;
  private boolean defaultBackground;

  CharStyle()
  {
    // Black on white with the background marked as default; the formatter then replaces both
    // colours with entries from its own palette.
    this(Color.black, Color.white, false, false, false, true);
  }

  /**
   * Copies every field, including reverse; setters replace the colour references rather than
   * change them, so later edits to either copy stay independent.
   */
  CharStyle( CharStyle from )
  {
    this( from.foreground, from.background,
            from.bold, from.underline, from.reverse,
            from.defaultBackground);
  }

  CharStyle( Color foreground, Color background,
                   boolean bold, boolean underline, boolean reverse,
                   boolean defaultBackground )
  {
    this.foreground = foreground;
    this.background = background;
    this.bold = bold;
    this.underline = underline;
    this.reverse = reverse;
    this.defaultBackground = defaultBackground;
  }

  /**
   * Builds a name that differs whenever a flag or an ARGB value differs, used as the key of a
   * shared Swing style; for bold only, black on white with default background it gives
   * STYLE-BurT_-16777216_-1, because getRGB packs the alpha into the top byte.
   */
  public String toStyleKey()
  {
    StringBuffer b = new StringBuffer("STYLE-");
    if( bold )
      b.append( 'B' );
    else
      b.append( 'b' );

    if( underline )
      b.append( 'U' );
    else
      b.append( 'u' );

    if( reverse )
      b.append( 'R' );
    else
      b.append( 'r' );

    if( defaultBackground )
      b.append( 'T' );
    else
      b.append( 't' );

    b.append( '_' ).append( foreground.getRGB() );
    b.append( '_' ).append( background.getRGB() );

    return b.toString();
  }

  public Color getForeground()
  {
    return foreground;
  }

  public Color getBackground()
  {
    return background;
  }

  public boolean isBold()
  {
    return bold;
  }

  public boolean isUnderline()
  {
    return underline;
  }

  public boolean isReverse()
  {
    return reverse;
  }

  public boolean isDefaultBackground()
  {
    return defaultBackground;
  }

  void setForeground( Color foreground )
  {
    this.foreground = foreground;
  }

  void setBackground( Color background )
  {
    this.background = background;
  }

  void setBold( boolean bold )
  {
    this.bold = bold;
  }

  void setUnderline( boolean underline )
  {
    this.underline = underline;
  }

  void setReverse( boolean reverse )
  {
    this.reverse = reverse;
  }

  void setDefaultBackground( boolean defaultBackground )
  {
    this.defaultBackground = defaultBackground;
  }

  @Override
  public boolean equals(Object obj)
  {
    if( !(obj instanceof CharStyle) )
      return false;

    CharStyle s = (CharStyle)obj;

    if( this == s )
      return true;

    if( !foreground.equals(s.foreground) )
      return false;

    if( !background.equals(s.background) )
      return false;

    if( bold != s.bold )
      return false;

    if( underline != s.underline )
      return false;

    if( defaultBackground != s.defaultBackground )
      return false;

    return true;
  }

  /**
   * Adds one for each set flag among bold, underline and default background to the two colour
   * hashes, so it uses the same fields equals compares and equal styles hash alike.
   */
  @Override
  public int hashCode()
  {
    int result = 0;

    if( bold )
      result++;

    if( underline )
      result++;

    if( defaultBackground )
      result++;

    return result + foreground.hashCode() + background.hashCode();
  }

  @Override
  public String toString()
  {
    return toStyleKey();
  }
}
