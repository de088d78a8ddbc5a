/*
 * Converts one IRC server configuration to and from a "MultiServerItem" XML element and holds the
 * result as a single IrcServerConfig. readXml builds a new config from the element's children and
 * replaces any earlier one. writeXml emits the held config as child text elements, so a config
 * must be set, by the constructor or by a successful read, before writing.
 */
package qnext.external.services.irc.qnext.config.multiserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.config.IrcServerConfig;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class MultiServerEntry implements XmlBean
{
    /**
     * Stays null after the no-argument constructor until readXml succeeds on a matching element.
     */
    private IrcServerConfig config;

    public MultiServerEntry()
    {
    }

    public MultiServerEntry( IrcServerConfig config )
    {
        this.config = config;
    }

    public IrcServerConfig getConfig()
    {
        return config;
    }

    /**
     * An element with any other tag name is ignored and leaves the current config untouched; any
     * Throwable raised while reading is logged and also leaves it unchanged.
     */
    public void readXml(Element p)
    {
        try
        {
            if ( p.getTagName().equalsIgnoreCase( "MultiServerItem" ) )
            {
                // Defaults used when a child is absent: empty strings, the single port 6667 and a
                // visible user.
                String alias = "";
                String host = "";
                String password = "";
                String username = "";
                String nick = "";
                String altNick = "";
                int[] ports = { 6667 };
                boolean invisible = false;

                NodeList children = p.getChildNodes();
                for( int i = 0, l = children.getLength(); i < l; i++ )
                {
                    Node child = children.item( i );

                    if ( child.getNodeType() != Node.ELEMENT_NODE )
                    {
                        continue;
                    }

                    // Child names match without regard to case, so "Host" and "HOST" both set the
                    // host; a repeated child overwrites the earlier value and unknown children are
                    // skipped.
                    if ( child.getNodeName().equalsIgnoreCase( "alias" ) )
                    {
                        alias = XmlUtil.readString( child, alias );
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "host" ) )
                    {
                        host = XmlUtil.readString( child, host );
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "ports" )  )
                    {
                        // Only one port is kept: the text is read as a single int, with the
                        // current first port as the fallback, and becomes a one-element array.
                        ports = new int[] { XmlUtil.readInt( child, ports[0] ) };
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "password" ) )
                    {
                        password = XmlUtil.readString( child, password );
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "username" ) )
                    {
                        username = XmlUtil.readString( child, username );
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "nick" ) )
                    {
                        nick = XmlUtil.readString( child, nick );
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "altnick" ) )
                    {
                        altNick = XmlUtil.readString( child, altNick );
                    }
                    else if ( child.getNodeName().equalsIgnoreCase( "invisible" ) )
                    {
                        invisible = XmlUtil.readBoolean( child, invisible );
                    }
                }

                config = new IrcServerConfig( host, alias, ports, password, username, nick, altNick, invisible );
            }
        }
        catch( Throwable t )
        {
            DebugLog.log( t, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Writes only the first port of the config, which is all readXml reads back; needs a non-null
     * config.
     */
    public void writeXml(Element p)
    {
        XmlUtil.setChildText( p, "alias", config.getAlias() );
        XmlUtil.setChildText( p, "host", config.getHost() );
        XmlUtil.setChildText( p, "ports", Integer.toString( config.getPorts()[0] ) );
        XmlUtil.setChildText( p, "password", config.getPassword() );
        XmlUtil.setChildText( p, "username", config.getUsername() );
        XmlUtil.setChildText( p, "nick", config.getNick() );
        XmlUtil.setChildText( p, "altnick", config.getAltNick() );
        XmlUtil.setChildText( p, "invisible", Boolean.toString( config.isInvisible() ) );
    }
}
