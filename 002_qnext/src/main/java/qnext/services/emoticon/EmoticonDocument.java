/*
 * Lets a document refuse an emoticon insert; EmoticonMenu passes the tag length.
 */
package qnext.services.emoticon;

public interface EmoticonDocument
{
    public boolean documentHasRoom(int length);
}
