package qnext.external.services.irc.qnext.gui.qnext.ignore;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.Row;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class IgnoreEntry  implements Row, XmlBean
{
  private String nick;
  private String note;

  // The default nick
  public static final String DEFAULT_NICK = "";
  // The default note
  public static final String DEFAULT_NOTE = "";
  
//**********************************************************************************************//
//* public default constructor
  
  /**
   * Default constructor that initiates an entry with the default nick and note.
   */
  public IgnoreEntry()
  {
    // Both defaults are empty strings.
    this(DEFAULT_NICK, DEFAULT_NOTE);
  }
  
//**********************************************************************************************//
//* public constructor
  
  /**
   * Creates an entry for the given nick and note.
   * @param nick the nick to be ignored.
   * @param note the note applied to the nick.
   */
  public IgnoreEntry(String nick, String note)
  {
    super();
    this.nick = nick;
    this.note = note;
  }
  
//**********************************************************************************************//
//* public methods
  
  public String getNick()
  {
    return this.nick;
  }
  
  public String getNote()
  {
    return this.note;
  }
  
  /**
   * Overrides the <code>equals()</code> method to compare the 
   * <code>IgnoreEntry</code> instances to the other object. The
   * entries are compared by their nicks, ignoring case. The method does not
   * contradict the <code>hashcode()</code> contract.
   * @param other The other entry to which this entry should be compared.
   */
  @Override
  public boolean equals(Object other) {
    // Check for identity.
    if (this == other) return true;
    // A entry is always not equal to other objects.
    if (!(other instanceof IgnoreEntry)) return false;
    
    // Perform the comparison on the nick attribute value.
    IgnoreEntry that = (IgnoreEntry)other;
    // Nicks are compared ignoring case, and two null nicks count as equal.
    if (this.nick != null ? !this.nick.equalsIgnoreCase(that.nick) : that.nick != null) return false;

    return true;
  }
  
  
  /**
   * Overrides the hashCode() method such that entries
   * of this type are consistent with the <code>Object.equals()</code>
   * method. To fullfill this requirement the nick.hashode() is invoked.
   * @return The hashcode generated for the entry.
   */
  @Override
  public int hashCode() {
    // The hash uses the case-sensitive nick hash. "Bob" and "bob" are equal but can hash
    // differently, so hash-based collections may treat them as distinct.
    return (nick != null ? nick.hashCode() : 0);
  }
  
    /**
     * Column 0 is the nick and column 1 is the note. Any other index throws.
     */
    public Object getValue(int column)
    {

        switch (column)
        {
            case 0:
                return getNick();

            case 1:
                return getNote();

            default: 
                throw new IllegalArgumentException("Illegal column for this item");
        }

    }
    
    public void readXml(Element element)
    {
        // Only an item element is read; any other tag leaves the entry unchanged. A missing nick
        // or note child also keeps the current value.
        if (element.getTagName().equalsIgnoreCase("item"))
        {
            NodeList children = element.getChildNodes();
            for (int index = 0; index < children.getLength(); ++index)
            {
                // A failure on one child is logged and reading continues with the next child.
                try
                {
                    Node child = children.item(index);
                    if (child.getNodeType() == Node.ELEMENT_NODE)
                    {
                        if (child.getNodeName().equalsIgnoreCase("nick"))
                        {
                            this.nick = XmlUtil.getNodeText(child, DEFAULT_NICK);
                        }
                        else
                        {
                            if (child.getNodeName().equalsIgnoreCase("note"))
                            {
                                this.note = XmlUtil.getNodeText(child, DEFAULT_NOTE);
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    DebugLog.log(e, DebugLog.LogLevel.WARNING);
                }
            }
        }
    }

    public void writeXml(Element element)
    {
        XmlUtil.setChildText(element, "nick", nick);
        XmlUtil.setChildText(element, "note", note);
    }

}
