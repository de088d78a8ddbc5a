package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * Single perform network item consisting of network name and line seperated
 * commands
 */
public class PerformItem implements XmlBean {
    public static final String DEFAULT_NETWORK = "All";
    public static final String[] NO_COMMANDS = new String[0];

    /** Create default PerformItem, All network without commands available */
    public PerformItem() {
        network = DEFAULT_NETWORK;
        commands = NO_COMMANDS;
    }

    /**
     * Create PerformItem for one network, no commands available
     */
    public PerformItem(String network) {
        this.network = network;
        commands = NO_COMMANDS;
    }

    /** Creates PerformItem with named network and array of commands  */
    public PerformItem(String network, String[] commands) {
        this.network = network;
        this.commands = commands;
    }

    /** Returns the network name */
    public String getNetwork() {
        return network;
    }


    /**
     * Get commands stored as array
     */
    public String[] getCommands() {
        return commands;
    }

    /**
     * Return all commands in the single string, each separated by new line char
     */
    public String getCommandsText() {
        // Joins with newline without a trailing one; commands "a","b" give "a\nb".
        StringBuffer buffer = new StringBuffer();
        if(commands.length == 0) {
            return "";
        }
        for(int i=0; i < (commands.length - 1); i++) {
            buffer.append(commands[i]);
            buffer.append("\n");
        }
        buffer.append(commands[commands.length - 1]);
        return buffer.toString();
    }

    void setCommandsText(String newtext) {
        if(newtext != null) {
            // Null leaves the commands unchanged; an empty text yields one empty command, which
            // writeXml saves but readXml later drops.
            commands = newtext.split("\n");
        }
    }

    void setCommands(String[] cmds) {
        this.commands = cmds;
    }

    /** Render this PerformItem as string */
    @Override
    public String toString() {
        return network;
    }

    /** Implements perform item as equal if networks are equal */
    @Override
    public boolean equals(Object obj) {
        // Equality uses only the network name, so the unique list model keeps at most one item per
        // network. hashCode is not overridden to match.
        if(true == obj instanceof PerformItem) {
            return  network.equals(((PerformItem)obj).network);
        }
        return false;
    }

    public void readXml(Element element) {
        if(element.getTagName().equalsIgnoreCase(
                "item")) {

            NodeList nodes = element.getChildNodes();
            // Only a capacity hint; a node with no children gives -1, which Vector rejects, and
            // the exception escapes readXml.
            Vector commandsVector =
                    new Vector(nodes.getLength() - 1);

            for (int i = 0; i < nodes.getLength(); ++i) {
                try {
                    Node node = nodes.item(i);
                    // read only element nodes
                    if(node.getNodeType() == Node.ELEMENT_NODE) {
                        if(node.getNodeName().equalsIgnoreCase(
                                "network")) {
                            // Network may be set several times; the last network child wins.
                            network = XmlUtil.getNodeText(node, DEFAULT_NETWORK);
                        } else if(node.getNodeName().equalsIgnoreCase(
                                "command")) {
                            String command = XmlUtil.getNodeText(node, "");
                            // Empty command elements are skipped when reading.
                            if(command.length() > 0) {
                                commandsVector.add(command);
                            }
                        }
                    }
                }
                catch (Throwable e) {
                    DebugLog.log(e, DebugLog.LogLevel.ERROR);
                }
            }

            commands = new String[commandsVector.size()];
            commandsVector.toArray(commands);
        }
    }

    public void writeXml(Element element) {
        XmlUtil.setChildText(element, "network", network);
        for(int i=0;i < commands.length; i++) {
            XmlUtil.setChildText(element, "command", commands[i]);
        }
    }
    
    private String network;
    private String[] commands;
}
