/*
 * Result of LineFormatter.formatLine: the raw line, its text with formatting codes stripped, and
 * the styled words the renderers draw; only code in this package can set them.
 */
package qnext.external.services.irc.qnext.gui.irctext;

public final class FormattedLine
{
  private String source;
  private String text;
  private Word[] words;

  public FormattedLine()
  {
  }

  public String getSource()
  {
    return source;
  }

  public String getText()
  {
    return text;
  }

  public Word[] getWords()
  {
    return words;
  }

  void setSource( String sourceText )
  {
    this.source = sourceText;
  }

  void setText( String text )
  {
    this.text = text;
  }

  void setWords( Word[] words )
  {
    this.words = words;
  }
}
