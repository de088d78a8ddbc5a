/*
 * Combines readXml from XmlElementHandler with writeXml from XmlWritable.
 */
package qnext.external.services.lib.xml;

public interface XmlBean extends XmlElementHandler, XmlWritable
{

}
