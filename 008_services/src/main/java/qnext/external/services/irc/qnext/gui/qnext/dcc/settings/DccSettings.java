/*
 * Holds the general DCC options and maps them to and from XML: the port or automatic port choice,
 * notify and close flags for send, get and chat transfers, and the request and connection
 * timeouts. readXml accepts only an element named general, in any letter case, and reads its port,
 * notify, close and timeouts children, passing the class defaults as attribute fallbacks. writeXml
 * puts the same attributes on children that XmlUtil.getChild returns for the given parent. Port
 * and timeouts are kept and written as text.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.settings;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class DccSettings implements XmlBean
{
    public static final boolean DEFAULT_AUTO_PORT = true;

    public static final boolean DEFAULT_NOTIFY_SEND = true;
    public static final boolean DEFAULT_NOTIFY_GET = true;
    public static final boolean DEFAULT_NOTIFY_CHAT = true;

    public static final boolean DEFAULT_CLOSE_SEND = false;
    public static final boolean DEFAULT_CLOSE_GET = false;
    public static final boolean DEFAULT_CLOSE_CHAT = false;

    /**
     * The default port 1024 is kept as text, like the port field.
     */
    public static final String DEFAULT_PORT = Integer.toString( 1024 );
    public static final String DEFAULT_REQUEST_TIMEOUT;
    public static final String DEFAULT_CONNECTION_TIMEOUT;

    // a zero timeout is kept as an empty string
    static
    {
        // 60 is non-zero, so DEFAULT_CONNECTION_TIMEOUT becomes "60".
        int connectionTimeout = 60;
        DEFAULT_CONNECTION_TIMEOUT = connectionTimeout != 0 ? Integer.toString( connectionTimeout ) : "";

        // 0 takes the other branch, so DEFAULT_REQUEST_TIMEOUT is the empty string.
        int requestTimeout = 0;
        DEFAULT_REQUEST_TIMEOUT = requestTimeout != 0 ? Integer.toString( requestTimeout ) : "";
    }

    // if is set to true, DCC will determine ports automatically
    private boolean portAuto;

    /**
     * Stored as given; neither this class nor the XML methods parse or check it.
     */
    private String port;

    // the way to notify for different types of DCC transfer
    private boolean notifySend;
    private boolean notifyGet;
    private boolean notifyChat;

    // the way to close windows for different types of DCC transfer
    private boolean closeSend;
    private boolean closeGet;
    private boolean closeChat;

    /**
     * Both timeouts are read and written as text with no parsing.
     */
    private String requestTimeout;
    private String connectionTimeout;

    /**
     * The constructor takes chat, get, send for both flag groups, the reverse of the field order,
     * so keep the argument order in mind when calling it.
     */
    public DccSettings()
    {
        this( DEFAULT_PORT, DEFAULT_AUTO_PORT,
            DEFAULT_NOTIFY_CHAT, DEFAULT_NOTIFY_GET, DEFAULT_NOTIFY_SEND,
            DEFAULT_CLOSE_CHAT, DEFAULT_CLOSE_GET, DEFAULT_CLOSE_SEND,
            DEFAULT_REQUEST_TIMEOUT, DEFAULT_CONNECTION_TIMEOUT );
    }

    /*
     * Constructor.
     *
     * @param port             the port setting
     * @param portAuto         if is set to true, DCC will determine ports automatically
     * @param notifyChat       notify for chat transfer
     * @param notifyGet        notify for get transfer
     * @param notifySend       notify for send transfer
     * @param closeChat        close window for chat transfer
     * @param closeGet         close window for get transfer
     * @param closeSend        close window for send transfer
     * @param requestTimeout   request timeout
     * @param connectionTimeout   connection timeout
     */
    public DccSettings( String port, boolean portAuto, boolean notifyChat, boolean notifyGet, 
        boolean notifySend, boolean closeChat, boolean closeGet, boolean closeSend,
        String requestTimeout, String connectionTimeout )
    {
        this.portAuto = portAuto;

        this.closeChat = closeChat;
        this.closeGet = closeGet;
        this.closeSend = closeSend;

        this.notifyChat = notifyChat;
        this.notifyGet = notifyGet;
        this.notifySend = notifySend;

        this.port = port;

        this.requestTimeout = requestTimeout;
        this.connectionTimeout = connectionTimeout;
    }

    public boolean isPortAuto()
    {
        return portAuto;
    }

    public void setPortAuto( boolean portAuto )
    {
        this.portAuto = portAuto;
    }

    public boolean isCloseChat()
    {
        return closeChat;
    }

    public void setCloseChat( boolean closeChat )
    {
        this.closeChat = closeChat;
    }

    public boolean isCloseGet()
    {
        return closeGet;
    }

    public void setCloseGet( boolean closeGet )
    {
        this.closeGet = closeGet;
    }

    public boolean isCloseSend()
    {
        return closeSend;
    }

    public void setCloseSend( boolean closeSend )
    {
        this.closeSend = closeSend;
    }

    public boolean isNotifyChat()
    {
        return notifyChat;
    }

    public void setNotifyChat( boolean notifyChat )
    {
        this.notifyChat = notifyChat;
    }

    public boolean isNotifyGet()
    {
        return notifyGet;
    }

    public void setNotifyGet( boolean notifyGet )
    {
        this.notifyGet = notifyGet;
    }

    public boolean isNotifySend()
    {
        return notifySend;
    }

    public void setNotifySend( boolean notifySend )
    {
        this.notifySend = notifySend;
    }

    public String getPort()
    {
        return port;
    }

    public void setPort( String port )
    {
        this.port = port;
    }

    public String getRequestTimeout()
    {
        return requestTimeout;
    }

    public void setRequestTimeout( String requestTimeout )
    {
        this.requestTimeout = requestTimeout;
    }

    public String getConnectionTimeout()
    {
        return connectionTimeout;
    }

    public void setConnectionTimeout( String connectionTimeout )
    {
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * An element with any other tag name is ignored and every field keeps its value. Only direct
     * element children are read; unknown names are skipped, and a repeated child overwrites the
     * values from an earlier one.
     */
    public void readXml( Element element )
    {
        if ( element.getTagName().equalsIgnoreCase( "general" ) )
        {
            NodeList children = element.getChildNodes();

            for ( int i = 0; i < children.getLength(); i++ )
            {
                // Each child is read in its own try, so a failure is logged and later children are
                // still read; fields the failing child had already set keep those new values.
                try
                {
                    Node node = children.item( i );

                    if ( node.getNodeType() == Node.ELEMENT_NODE )
                    {
                        if ( node.getNodeName().equalsIgnoreCase( "port" ) )
                        {
                            // Missing attributes fall back to the defaults passed here, port
                            // "1024" and auto true.
                            port = XmlUtil.getStringAttribute( node.getAttributes(), "value", DEFAULT_PORT );
                            portAuto = XmlUtil.getBooleanAttribute( node.getAttributes(), "auto", DEFAULT_AUTO_PORT );
                        }
                        else if ( node.getNodeName().equalsIgnoreCase( "notify" ) )
                        {
                            NamedNodeMap attributes = node.getAttributes();
                            // A notify or close child that is absent from the XML leaves its three
                            // flags at their current values, not at the defaults.
                            notifySend = XmlUtil.getBooleanAttribute( attributes, "send", DEFAULT_NOTIFY_SEND );
                            notifyGet = XmlUtil.getBooleanAttribute( attributes, "get", DEFAULT_NOTIFY_GET );
                            notifyChat = XmlUtil.getBooleanAttribute( attributes, "chat", DEFAULT_NOTIFY_CHAT );
                        }
                        else if ( node.getNodeName().equalsIgnoreCase( "close" ) )
                        {
                            NamedNodeMap attributes = node.getAttributes();
                            closeSend = XmlUtil.getBooleanAttribute( attributes, "send", DEFAULT_CLOSE_SEND );
                            closeGet = XmlUtil.getBooleanAttribute( attributes, "get", DEFAULT_CLOSE_GET );
                            closeChat = XmlUtil.getBooleanAttribute( attributes, "chat", DEFAULT_CLOSE_CHAT );
                        }
                        else if ( node.getNodeName().equalsIgnoreCase( "timeouts" ) )
                        {
                            NamedNodeMap attributes = node.getAttributes();
                            // Missing timeout attributes fall back to the defaults, an empty
                            // request timeout and a connection timeout of "60".
                            requestTimeout = XmlUtil.getStringAttribute( attributes, "request",
                                DEFAULT_REQUEST_TIMEOUT );
                            connectionTimeout = XmlUtil.getStringAttribute( attributes, "connection",
                                DEFAULT_CONNECTION_TIMEOUT );
                        }
                    }
                }
                catch ( Throwable th )
                {
                    DebugLog.log( th, DebugLog.LogLevel.ERROR );
                }
            }
        }
    }

    /**
     * Writes without checking the parent's tag name; reading the result back with readXml requires
     * the parent to be named general.
     */
    public void writeXml( Element parent )
    {
        Element node = XmlUtil.getChild( parent, "port" );
        node.setAttribute( "value", port );
        node.setAttribute( "auto", Boolean.toString( portAuto ) );

        node = XmlUtil.getChild( parent, "notify" );
        node.setAttribute( "send", Boolean.toString( notifySend ) );
        node.setAttribute( "get", Boolean.toString( notifyGet ) );
        node.setAttribute( "chat", Boolean.toString( notifyChat ) );

        node = XmlUtil.getChild( parent, "close" );
        node.setAttribute( "send", Boolean.toString( closeSend ) );
        node.setAttribute( "get", Boolean.toString( closeGet ) );
        node.setAttribute( "chat", Boolean.toString( closeChat ) );

        // Timeouts are written as stored, so the default request timeout goes out as an empty
        // attribute.
        node = XmlUtil.getChild( parent, "timeouts" );
        node.setAttribute( "request", requestTimeout );
        node.setAttribute( "connection", connectionTimeout );
    }
}
