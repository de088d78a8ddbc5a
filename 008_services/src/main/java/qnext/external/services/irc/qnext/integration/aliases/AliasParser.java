/*
 * Turns an XML alias definition, read from a file or given as text, into a Map from each alias
 * element's command attribute to its match attribute. The file reader hands its text to the string
 * reader, which parses it and passes the document element to readAliasesElement. Each stage logs
 * its own failures and returns null rather than throwing.
 */
package qnext.external.services.irc.qnext.integration.aliases;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.xml.XmlUtil;

public class AliasParser {

    private AliasParser() {
		super();
	}

    /**
     * Only an IOException from reading is caught here; parse errors are handled inside
     * readAliasesString, which then returns null.
     */
    public static Map readAliasesFile(File aliasesFile) {
        String aliasesXmlText;
        try {
            aliasesXmlText = FileUtils2.readFileToString(aliasesFile, false);
            
            return readAliasesString(aliasesXmlText);
        } catch (IOException e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
            return null;
        }
    }

    public static Map readAliasesString(String aliasesXmlText) {
    	Map aliasMap = null;
    	Document aliasesDoc = null;
        try {
            aliasesDoc = XmlUtil.parse(aliasesXmlText);
            if (null != aliasesDoc) {
                aliasMap = readAliasesElement(aliasesDoc.getDocumentElement());
            }
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
        }
        return aliasMap;
    }

    public static Map readAliasesElement(Element rootElement) {
        Map map = new HashMap();
        
        Element iircAliases = rootElement;
        String elementName = rootElement.getNodeName();
        // A root named IRCAliases in any letter case is used as is. Otherwise exactly one element
        // named exactly IRCAliases must appear beneath it, as in the nested layout AliasWriter
        // produces when given an existing root; zero or several such elements give null.
        if (false == "IRCAliases".equalsIgnoreCase(elementName)) {
        	
        	// Look for the IRCAliases by its tag
            NodeList candidateRootElements = rootElement.getElementsByTagName(
                    "IRCAliases");
            if (candidateRootElements.getLength() == 1 
                    && candidateRootElements.item(0) instanceof Element) {
            	iircAliases = (Element) candidateRootElements.item(0);
            } else {
            
                DebugLog.logMessage("Invalid aliases tag:"
                        + elementName, DebugLog.LogLevel.WARNING, false);
                return null;
            }
        }

        // getElementsByTagName searches all descendants, so alias elements at any depth are read.
        NodeList alias = iircAliases.getElementsByTagName("alias");
        int count = alias.getLength();
        for (int i = 0; i < count; i++) {
            Node aliasNode = alias.item(i);
            if (aliasNode.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            NamedNodeMap attributes = aliasNode.getAttributes();
            String command = XmlUtil.getAttribute(attributes,
                    "command",
                    null);
            String match = XmlUtil.getAttribute(attributes,
                    "match",
                    null);
            // An alias lacking either attribute is skipped, and a repeated command keeps the last
            // match read; for example command="j" match="join" gives the entry j -> join.
            if (null != command && null != match) {
                map.put(command, match);
            }
        }

        return map;
    }
}
