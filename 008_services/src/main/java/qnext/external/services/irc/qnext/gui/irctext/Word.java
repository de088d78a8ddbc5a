/*
 * A space-delimited piece of a line, held as a sequence of styled chunks plus the style in force
 * at its end, which LineFormatter carries into the next word.
 */
package qnext.external.services.irc.qnext.gui.irctext;

class Word
{
  private String text;
  private String sourceText;
  private CharStyle style;
  private TextChunk[] chunks;

  Word( TextChunk[] chunks, CharStyle style )
  {
    this.style = style;
    this.chunks = chunks;

    StringBuffer buf = new StringBuffer();
    for( int i = 0; i < chunks.length; i++ )
    {
      buf.append(chunks[i].getText());
    }

    // Both start as the joined chunk text, which holds no formatting codes; splitWords later
    // replaces text with the raw word.
    this.text = this.sourceText = buf.toString();
  }

  public String getText()
  {
    return text;
  }

  public String getSourceText()
  {
    return sourceText;
  }
  
  public CharStyle getStyle()
  {
    return style;
  }

  public TextChunk[] getChunks()
  {
    return chunks;
  }

  void setText( String text )
  {
    this.text = text;
  }

  void setSourceText( String sourceText )
  {
    this.sourceText = sourceText;
  }
}
