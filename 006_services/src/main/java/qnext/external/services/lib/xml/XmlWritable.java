package qnext.external.services.lib.xml;

import org.w3c.dom.Element;

public interface XmlWritable
{
    // Creates child elements under parent, adding attributes or further child
    // elements for data from the implementing object.
    void writeXml(Element parent);
}
