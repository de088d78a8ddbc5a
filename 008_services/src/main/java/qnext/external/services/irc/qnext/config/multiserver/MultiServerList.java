/*
 * Holds a list of IRC server configs and maps it to and from a set of "MultiServerItem" elements,
 * handing each item to MultiServerEntry. Reading appends to whatever list is already held, and
 * writing adds one child element per config.
 */
package qnext.external.services.irc.qnext.config.multiserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.config.IrcServerConfig;
import qnext.external.services.irc.core.config.IrcServerConfigList;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class MultiServerList implements XmlBean
{
    private IrcServerConfigList serverConfigs;

    public MultiServerList()
    {
        serverConfigs = new IrcServerConfigList();
    }

    public void setServerConfigs(IrcServerConfigList serverConfigs)
    {
        this.serverConfigs = serverConfigs;
    }

    public IrcServerConfigList getServerConfigs()
    {
        return serverConfigs;
    }

    /**
     * Collects every "MultiServerItem" at any depth below the element and appends each parsed
     * config without clearing the list; items that yield no config are skipped, and an exception
     * stops the loop after it is logged.
     */
    public void readXml(Element element)
    {
        try
        {
            NodeList childNodes = element.getElementsByTagName( "MultiServerItem" );
            for( int i = 0, l = childNodes.getLength(); i < l; ++i )
            {
                Node item = childNodes.item( i );
                if ( item instanceof Element)
                {
                    MultiServerEntry entry = new MultiServerEntry();
                    entry.readXml( ( Element ) childNodes.item( i ) );
                    IrcServerConfig config = entry.getConfig();
                    if ( config != null )
                    {
                        serverConfigs.add( config );
                    }
                }
            }
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    public void writeXml(Element element)
    {
        // Each config is wrapped in a temporary entry so the same element layout is used for
        // reading and writing.
        IrcServerConfig[] configs = serverConfigs.toArray();
        if ( configs != null )
        {
            for( int i = 0; i < configs.length; i++ )
            {
                Element child = XmlUtil.childElement( element, "MultiServerItem" );
                MultiServerEntry entry = new MultiServerEntry( configs[ i ] );
                entry.writeXml( child );
            }
        }
    }
}
