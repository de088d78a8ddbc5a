/*
 * Receives the chosen emoticon in place of EmoticonMenu's default insertion.
 */
package qnext.services.emoticon;

public interface EmoticonMenuListener
{
    public void emoticonSelected(Emoticon emoticon);
}
