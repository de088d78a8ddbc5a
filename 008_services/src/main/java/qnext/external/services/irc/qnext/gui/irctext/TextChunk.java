/*
 * One run of text that shares a single CharStyle; the text starts empty and LineFormatter grows it
 * one character at a time until the style changes.
 */
package qnext.external.services.irc.qnext.gui.irctext;

class TextChunk
{
  private String text;
  private CharStyle style;

  TextChunk(CharStyle style)
  {
    this.style = style;
    this.text = "";
  }

  public String getText()
  {
    return text;
  }

  public CharStyle getStyle()
  {
    return style;
  }

  void setText( String text )
  {
    this.text = text;
  }

  void setStyle( CharStyle style )
  {
    this.style = style;
  }
}
