/*
 * The three pairs of text getters and setters that DataHandlerBase reads and writes, which every
 * handler it receives must implement.
 */
package qnext.external.services.common.xml;

public interface XmlTextSlots {
    void setSecondaryText(String s);

    String getSecondaryText();

    void setPrimaryText(String s);

    String getPrimaryText();

    void setTertiaryText(String s);

    String getTertiaryText();
    
}
