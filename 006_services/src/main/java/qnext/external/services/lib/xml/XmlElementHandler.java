/*
 * Lets an object fill its own data from a DOM element it is handed.
 */
package qnext.external.services.lib.xml;

import org.w3c.dom.Element;

/**
 * Reads data for the implementing object from an element.
 */
public interface XmlElementHandler
{
    void readXml(Element element);
}
