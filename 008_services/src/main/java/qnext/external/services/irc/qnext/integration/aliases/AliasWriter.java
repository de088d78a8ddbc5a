/*
 * Builds the XML form that AliasParser reads: an IRCAliases element holding one alias element per
 * entry, each with command and match attributes. Entries come either from strings of the form
 * "name text" or from an iterator of Alias objects. The to... methods render the resulting
 * document to a string, and the save... methods write that string to a file.
 */
package qnext.external.services.irc.qnext.integration.aliases;

import java.io.File;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.alias.Alias;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.xml.XmlUtil;

public final class AliasWriter {

    private AliasWriter() {
		super();
	}

	public static final String toXml(String[] aliases) {
        
        // Passing a null root makes the append step create a new document whose root is the
        // IRCAliases element, so the returned root's owner document is the whole output.
        Document doc = appendArrayAliases(aliases, null).getOwnerDocument();
        return XmlUtil.toXmlString(doc);
        
    }
    
    public static final void saveArrayToFile(String[] aliases, File aliasesDefFile) {
        FileUtils2.writeString(toXml(aliases), aliasesDefFile, false);
    }

    public static final String toXmlFromIterator(Iterator aliases) {
        
        Document doc = appendIteratorAliases(aliases, null).getOwnerDocument();
        return XmlUtil.toXmlString(doc);
        
    }
    
    public static final void saveIteratorToFile(Iterator aliases, File aliasesDefFile) {
        FileUtils2.writeString(toXmlFromIterator(aliases), aliasesDefFile, false);
    }

    public static final Element appendArrayAliases(String[] aliases, Element aliasesRoot) {
        
        Element element = null;
        // With no root given, the new IRCAliases root is itself the container. With a root given,
        // a fresh IRCAliases child is appended to it instead, so repeated calls on one root add
        // separate groups.
        if (null == aliasesRoot) {
            aliasesRoot = XmlUtil.createRootElement("IRCAliases");
            element = aliasesRoot;
        }

        Document doc = aliasesRoot.getOwnerDocument();
        if (null == element) {
            element = doc.createElement("IRCAliases");
            aliasesRoot.appendChild(element);
        }

        // The array itself must not be null, since only the work on each entry sits inside the
        // try.
        for (int i = 0; i < aliases.length; i++) {
            try {
                
                String val = aliases[i];
                if (val != null && val.length() != 0) {
                    // Splits at the first space only: "j join #x" gives command j and match "join
                    // #x", while "quit" gives command quit and an empty match.
                    int index = val.indexOf(' ');
                    String name = val;
                    String text = "";
                    if (index != -1) {
                        name = val.substring(0, index);
                        text = val.substring(index + 1);
                    }
                    Element aliasElement = doc.createElement("alias");
                    aliasElement.setAttribute("command", name);
                    aliasElement.setAttribute("match", text);
                    element.appendChild(aliasElement);
                }
            } catch (Throwable ex) {
                // A failure on one entry is logged and the loop goes on with the next.
                DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
            }

        } // for aliases

        return aliasesRoot;

    }
    
    public static final Element appendIteratorAliases(Iterator aliasList, Element aliasesRoot) {
        
        try {
            
            Element element = null;
            if (null == aliasesRoot) {
                aliasesRoot = XmlUtil.createRootElement("IRCAliases");
                element = aliasesRoot;
            }
    
            Document doc = aliasesRoot.getOwnerDocument();
            if (null == element) {
                element = doc.createElement("IRCAliases");
                aliasesRoot.appendChild(element);
            }
            
            // A null iterator yields the empty IRCAliases container.
            if (aliasList == null) {
                return aliasesRoot;
            }
                
            while (aliasList.hasNext()) {
                // Each element must be an Alias; any other type throws, and the catch below
                // returns the root with the aliases appended so far.
                Alias alias = (Alias) aliasList.next();
                String name = alias.getName();
                String text = alias.getText();
                Element aliasElement = doc.createElement("alias");
                aliasElement.setAttribute("command", name);
                aliasElement.setAttribute("match", text);
                element.appendChild(aliasElement);
            } // for every alias
    
            return aliasesRoot;
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
            return aliasesRoot;
        }
    }
    
}
