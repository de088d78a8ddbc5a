/*
 * Keeps the user's IRC server entries in a set sorted by description plus host, mirrors them into
 * named groups, and tracks locally created servers in slots indexed by their negative ids. Entries
 * come from XML: loadFromString, loadFile, loadStream and readXml add everything found, while
 * mergeStreams weighs a distributed list against the local one by version and merges them by id.
 * Edits go through replaceServer, which keeps the set, the groups and the slots in step, and
 * saveFile writes the set back with the higher of the two versions. Passwords are stored under a
 * "locale" element, passed through the optional DesCipher.
 */
package qnext.external.services.irc.qnext.config.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.support.DesCipher;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;

public class IrcServerList implements XmlBean, Cloneable
{
    private final static boolean DEBUG = false;

    /**
     * May be null, in which case password text is written and read unchanged.
     */
    private final transient DesCipher codec;

    public static final String DEFAULT_GROUP = "All";
    public static final String CUSTOM_GROUP = "Custom";
    public static final String NEW_SERVER_NAME = "New Server";
    public static final String NEW_NETWORK_NAME = "New Network";

    /**
     * Ports are kept as strings throughout, so the default is stored in that form too.
     */
    public static final String DEFAULT_PORT = Integer.toString( 6667 );

    /**
     * Backed by a TreeSet, so membership and order follow IrcServer.compareTo on description plus
     * host, not equals on host; two entries with the same description and host cannot both be
     * held.
     */
    private Set servers; // set of IrcServer entries
    /**
     * Starts with the "All" group; other groups are created as servers name them.
     */
    private Map groups; // map of name to group list of entries
    private List serverSlots; // index n holds the server whose id is "-n"

    /**
     * Set from the "version" attribute of the distributed and the local document; a distribution
     * is applied only when its version is strictly greater than the local one.
     */
    private double distributionVersion;
    private double localVersion;
    /**
     * During a merge, distributed servers whose numeric id is at or above this bound are added
     * even when the local list never had them; starts at 1.
     */
    private int distributionBound;

    public IrcServerList()
    {
        this( null );
    }

    public IrcServerList( DesCipher codec )
    {
        distributionVersion = 0f;
        localVersion = 0f;
        distributionBound = 1;

        servers = new TreeSet();
        groups = new HashMap();
        serverSlots = new ArrayList();

        groups.put( DEFAULT_GROUP, new ServerGroup( DEFAULT_GROUP ) );
        this.codec = codec;
    }

    /**
     * Copies the server set, the slot list and every group with its own member set, but the
     * IrcServer objects are shared by original and clone, so editing one entry's fields shows in
     * both.
     */
    public Object clone()
            throws CloneNotSupportedException
    {
        IrcServerList clone = ( IrcServerList ) super.clone();

        clone.servers = ( Set ) ( ( TreeSet ) servers ).clone();
        clone.serverSlots = ( List ) ( ( ArrayList ) serverSlots ).clone();
        Map gmap = new HashMap( groups.size() );
        for( Iterator keys = groups.keySet().iterator(); keys.hasNext(); )
        {
            Object key = keys.next();
            gmap.put( key, ( ( ServerGroup ) groups.get( key ) ).clone() );
        }

        clone.groups = gmap;

        return clone;
    }

    public void loadFromString( String xml )
    {
        // A document that does not parse makes parseString return null, and nothing is loaded.
        List si = parseString( xml, false );
        if ( null == si )
            return;
        servers.addAll( si );
        registerServers( si );
    }

    /**
     * A read failure is logged and leaves the list as it was.
     */
    public void loadFile( File file )
    {
        try
        {
            loadFromString( FileUtils2.readFileToString( file, false ) );
        }
        catch( IOException e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    public void loadStream( InputStream stream )
    {
        loadFromString( TextUtil.readStream( stream ) );
    }

    /**
     * The local stream must be parsed first, because parsing the distribution compares its version
     * with the localVersion just read and returns null when it is not newer. If the distribution
     * is not newer the local servers are loaded as they are; otherwise they are merged with the
     * distributed ones by id.
     */
    public void mergeStreams( InputStream dist, InputStream local )
    {
        List localList = null;
        try
        {
            localList = parseStream( local, false );
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }

        List distList = null;
        try
        {
            distList = parseStream( dist, true );
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }

        // On a fresh list where neither document has a version attribute both values stay 0, so
        // this branch is taken.
        if ( distributionVersion <= localVersion )
        {
            if ( localList != null )
            {
                servers.addAll( localList );
                registerServers( localList );
            }
            else
            {
                DebugLog.log( "Local servers are NULL when should not be.", DebugLog.LogLevel.WARNING, false );
            }
        }
        else if ( distList != null )
        {
            mergeServers( distList, localList );
        }
        else
        {
            DebugLog.log( "Distribution servers are null.", DebugLog.LogLevel.WARNING, false );
        }
    }

    public void saveFile( File file )
    {
        // Writing the larger version means that, once this file is read back as the local list,
        // the same distribution no longer counts as newer.
        double version = Math.max( localVersion, distributionVersion );
        Element root = XmlUtil.createElement( "IRCServers" );
        root.setAttribute( "version", Double.toString( version ) );

        writeXml( root );

        Document doc = root.getOwnerDocument();
        XmlUtil.saveDocument( doc, file );
    }

    /**
     * Each server appends its own "server" child with its password encoded through the shared
     * codec; entries are written in the set's sorted order.
     */
    public void writeXml( Element p )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer s = ( IrcServer ) iterator.next();
            s.writeXmlWithCodec( p, codec );
        }
    }

    /**
     * Counts as a local read, so the root's version attribute updates localVersion.
     */
    public void readXml( Element p )
    {
        List servers = parseServers( p, false );
        this.servers.addAll( servers );
        registerServers( servers );
    }

    private List parseStream( InputStream stream, boolean distribution )
    {
        return parseString( TextUtil.readStream( stream ), distribution );
    }

    private List parseString( String xml, boolean distribution )
    {
        Document doc = XmlUtil.parseDocument( xml );
        if ( null != doc )
        {
            return parseServers( doc.getDocumentElement(), distribution );
        }
        return null;
    }

    /**
     * Returns an empty list when the root is not "IRCServers", and null only for a distribution
     * that is not newer than localVersion. The version check comes before any server is read, so a
     * stale distribution never touches serverSlots.
     */
    private List parseServers( Element p, boolean distribution )
    {
        List serverList = new ArrayList();
        String tagName = p.getNodeName();

        if ( !"IRCServers".equalsIgnoreCase( tagName ) )
        {
            DebugLog.log( "Invalid properties tag:" + tagName, DebugLog.LogLevel.WARNING, true );
            return serverList;
        }

        Node version = p.getAttributes().getNamedItem( "version" );
        if ( version != null )
        {
            // Passes 0 to the parser as the fallback value.
            double newVersion = XmlUtil.parseDouble( version.getNodeValue(), 0f );
            if ( distribution )
            {
                distributionVersion = newVersion;

                Node bound = p.getAttributes().getNamedItem( "bound" );
                if ( bound != null )
                    distributionBound = XmlUtil.parseInt( bound.getNodeValue(), 0 );
                if ( distributionVersion <= localVersion )
                {
                    return null;
                }
            }
            else
            {
                localVersion = newVersion;
            }
        }

        // The lookup runs on the owner document, so it finds every "server" element in the whole
        // document, not only the children of p.
        NodeList childNodes = p.getOwnerDocument().getElementsByTagName( "server" );
        for( int i = 0, l = childNodes.getLength(); i < l; i++ )
        {
            Element eServer = ( Element ) childNodes.item( i );

            // Each entry starts from these defaults, so a "server" element without a group lands
            // in "Custom" and one without a port uses 6667.
            IrcServer server = new IrcServer( "", "", DEFAULT_PORT, CUSTOM_GROUP, "", "" );
            try
            {
                server.readXmlWithCodec( eServer, codec );
                serverList.add( server );

                String id = server.getId();
                // An id such as "-3" goes into slot 3, so nextServerId treats that number as
                // taken.
                if ( id.length() > 0 && '-' == id.charAt( 0 ) )
                {
                    setServerSlot( -XmlUtil.parseInt( id, 0 ), server );
                }
            }
            catch( Throwable e )
            {
                DebugLog.log( e, DebugLog.LogLevel.WARNING );
            }
        }

        return serverList;
    }

    private void mergeServers( List servers, List localServers )
    {
        // Later distributed servers with a repeated id replace earlier ones in this map.
        Map distMap = new HashMap( servers.size() );
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer s = ( IrcServer ) iterator.next();
            distMap.put( s.getId(), s );
        }

        if ( localServers != null )
        {
            // With a local list, the local list decides which non-negative ids survive: a locally
            // created "-n" entry keeps the local object, any other id is replaced by the
            // distributed server with that id, and an id the distribution no longer has is
            // dropped.
            for( Iterator iterator = localServers.iterator(); iterator.hasNext(); )
            {
                IrcServer local = ( IrcServer ) iterator.next();
                String id = local.getId();

                if ( id.length() > 0 && '-' == id.charAt( 0 ) )
                {
                    addServer( local ); // not from server
                }
                else
                {
                    IrcServer from = ( IrcServer ) distMap.get( id );
                    if ( from != null )
                        addServer( from );
                }
            }

            for( Iterator iterator = distMap.values().iterator(); iterator.hasNext(); )
            {
                boolean found = false;
                IrcServer s = ( IrcServer ) iterator.next();

                // Every distributed server whose numeric id is at or above distributionBound is
                // then added; with bound 50 and ids "12" and "57", "57" always arrives while "12"
                // arrives only if the local list had it. An entry added in the loop above is not
                // duplicated, since adding an element that compares equal leaves a TreeSet
                // unchanged.
                if ( XmlUtil.parseInt( s.getId(), 0 ) >= distributionBound )
                    found = true;

                if ( found )
                    addServer( s );
            }
        }
        else
        {
            // Without a local list every distributed server is taken.
            for( Iterator iterator = distMap.values().iterator(); iterator.hasNext(); )
            {
                IrcServer s = ( IrcServer ) iterator.next();
                addServer( s );
            }
        }
    }

    /**
     * Only fills the groups; callers add the same entries to the server set themselves.
     */
    private void registerServers( List servers )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( null != server )
                addToGroup( server );
        }
    }

    /**
     * Scans in the set's description-plus-host order, so when several entries share a host, the
     * one whose description sorts first is returned.
     */
    public IrcServer findByHost( String host )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( server.getHost().equals( host ) )
                return server;
        }
        return null;
    }

    /**
     * Host and port must both match exactly as strings.
     */
    public IrcServer findByAddress( String host, String port )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( server.getHost().equals( host ) && server.getPort().equals( port ) )
                return server;
        }
        return null;
    }

    /**
     * Compares ids as strings, so locally created servers are found by their "-n" form.
     */
    public IrcServer findById( String id )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( server.getId().equals( id ) )
                return server;
        }
        return null;
    }

    public List findAllByDescription( String desc )
    {
        List list = new ArrayList();
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( server.getDescription().equals( desc ) )
                list.add( server );
        }
        return list;
    }

    /**
     * Returns null when the set already holds an entry that compares equal, meaning the same
     * description joined to the same host; the result is neither added nor given a slot here.
     */
    public IrcServer createUnique( String description, String host, String port, String group, String password )
    {
        IrcServer newServer = newServer( description, host, port, group, password );
        if ( servers.contains( newServer ) )
            return null;
        return newServer;
    }

    public IrcServer createServer( String newGroup )
    {
        return newServer( NEW_SERVER_NAME, "", DEFAULT_PORT, newGroup, "" );
    }

    /**
     * Nothing happens when both are null. Adding registers a "-n" id in its slot; removing drops
     * the slot and renumbers the later local ids; replacing copies every field but the id into
     * oldServer, so its identity and slot stay.
     */
    public void replaceServer( IrcServer oldServer, IrcServer newServer )
    {
        if ( null == oldServer && null != newServer )
        {
            addServer( newServer );

            String id = newServer.getId();
            if ( id.length() > 0 && '-' == id.charAt( 0 ) )
            {
                setServerSlot( -XmlUtil.parseInt( id, 0 ), newServer );
            }
        }
        else if ( null == newServer && null != oldServer )
        {
            removeServer( oldServer );

            String id = oldServer.getId();
            if ( id.length() > 0 && '-' == id.charAt( 0 ) )
            {
                removeServerSlot( -XmlUtil.parseInt( id, 0 ) );
            }
        }
        else if ( null != newServer && null != oldServer )
        {
            moveServer( oldServer, newServer );
        }
    }

    public boolean containsDescription( String description )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( server.getDescription().equals( description ) )
                return true;
        }
        return false;
    }

    public boolean hasDescriptionOf( IrcServer server )
    {
        return containsDescription( server.getDescription() );
    }

    public boolean containsHost( String host )
    {
        for( Iterator iterator = servers.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            if ( server.getHost().equals( host ) )
                return true;
        }
        return false;
    }

    public boolean hasHostOf( IrcServer server )
    {
        return containsHost( server.getHost() );
    }

    /**
     * Uses the set's compareTo, so a match needs the same description plus host, not just the host
     * that equals compares.
     */
    public boolean containsServer( IrcServer server )
    {
        return servers.contains( server );
    }

    public ServerGroup getGroup( String group )
    {
        return ( ServerGroup ) groups.get( group );
    }

    public Iterator groupIterator()
    {
        return groups.values().iterator();
    }

    public ServerGroup getOrCreateGroup( String name )
    {
        return findGroup( name, true );
    }

    /**
     * When createIfNeeded is false, an unknown name gives null.
     */
    public ServerGroup findGroup( String name, boolean createIfNeeded )
    {
        ServerGroup group = ( ServerGroup ) groups.get( name );
        if ( null == group && createIfNeeded )
        {
            group = new ServerGroup( name );
            groups.put( name, group );
        }

        return group;
    }

    /**
     * oldName must name an existing group, since the removed group is used directly. The group and
     * its servers take the new name; the result is false when newName already had a group, which
     * the renamed one then replaces in the map.
     */
    public boolean renameGroup( String oldName, String newName )
    {
        ServerGroup group = ( ServerGroup ) groups.remove( oldName );
        group.setName( newName );
        syncGroupName( group );
        return groups.put( newName, group ) == null;
    }

    /**
     * Deletes the group and also removes every server it holds from the main set; returns false
     * when no group has that name.
     */
    public boolean removeGroup( String name )
    {
        boolean success = false;
        ServerGroup group = ( ServerGroup ) groups.remove( name );
        if ( group != null )
        {
            removeGroupMembers( group );
            success = true;
        }

        return success;
    }

    /**
     * The id is "-" plus the lowest free slot from nextServerId; with slots [null, A, null] this
     * gives "-2". The slot is only taken once the server is added through replaceServer.
     */
    public IrcServer newServer( String description, String host, String port, String group, String password )
    {
        String id = "-" + nextServerId();
        return new IrcServer( description, host, port, group, password, id );
    }

    /**
     * Group first, then the set; both leave out an entry that compares equal to one already held.
     */
    private void addServer( IrcServer server )
    {
        addToGroup( server );
        servers.add( server );
    }

    private void addToGroup( IrcServer server )
    {
        ServerGroup group = findGroup( server.getGroup(), true );
        group.addServer( server );
    }

    /**
     * A server whose group is not in the map is left alone.
     */
    private void removeFromGroup( IrcServer server )
    {
        ServerGroup group = ( ServerGroup ) groups.get( server.getGroup() );
        if ( group != null )
            group.removeServer( server );
    }

    private void moveServer( IrcServer oldServer, IrcServer newServer )
    {
        // The server leaves the sorted sets before its sort keys change and comes back after; a
        // server that changes its group leaves the old group for the new one.
        servers.remove( oldServer );
        removeFromGroup( oldServer );
        oldServer.copyFrom( newServer );
        addToGroup( oldServer );
        servers.add( oldServer );
    }

    /**
     * Leaves only the set and its group; slot handling is done by replaceServer.
     */
    private boolean removeServer( IrcServer server )
    {
        boolean success = false;
        if ( server != null )
        {
            servers.remove( server );
            removeFromGroup( server );
            success = true;
        }

        return success;
    }

    /**
     * Members leave the main set but keep their group name field.
     */
    private void removeGroupMembers( ServerGroup group )
    {
        Set gs = group.getServers();
        for( Iterator iterator = gs.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            servers.remove( server );
        }

        group.clearServers();
    }

    /**
     * Points each member's group field at the group's current name.
     */
    private static void syncGroupName( ServerGroup group )
    {
        Set svs = group.getServers();
        for( Iterator iterator = svs.iterator(); iterator.hasNext(); )
        {
            IrcServer server = ( IrcServer ) iterator.next();
            server.group = group.getName();
        }
    }

    /**
     * Slot 0 is never used, so the search starts at 1 and returns the first empty slot; when none
     * is empty it returns the size, the index just past the end, or 1 for an empty list. For slots
     * [null, A, B] the result is 3. An exception is logged and gives 0.
     */
    private int nextServerId()
    {
        try
        {
            int i = 1;
            int s = serverSlots.size();
            for( ; i < s; i++ )
            {
                Object obj = serverSlots.get( i );
                if ( null == obj )
                {
                    return i;
                }
            }

            return s > 0 ? s : 1;
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }

        return 0;
    }

    /**
     * Grows the list with nulls up to the slot index before storing: slot 3 on an empty list adds
     * four nulls, at indexes 0 to 3, then fills index 3. Slot 0 is ignored, matching nextServerId.
     */
    private void setServerSlot( int slot, Object obj )
    {
        if ( 0 == slot )
            return;

        try
        {
            int s = serverSlots.size();
            if ( s <= slot )
            {
                for( int i = s; i <= slot; i++ )
                {
                    serverSlots.add( null );
                }
            }

            serverSlots.set( slot, obj );
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Removing shifts later entries down by one index, so each one's id is lowered by one to keep
     * id "-n" at index n: for [null, A "-1", B "-2", C "-3"], removing slot 1 leaves B as "-1" at
     * index 1 and C as "-2" at index 2.
     */
    private void removeServerSlot( int slot )
    {
        if ( 0 == slot )
            return;

        try
        {
            serverSlots.remove( slot );

            int s = serverSlots.size();
            for( int i = slot; i < s; i++ )
            {
                IrcServer server = ( IrcServer ) serverSlots.get( i );
                int id = -XmlUtil.parseInt( server.getId(), 0 );
                if ( 0 != id )
                    server.id = "-" + --id;
            }
        }
        catch( Exception e )
        {
            DebugLog.log( e, DebugLog.LogLevel.ERROR );
        }
    }

    /**
     * Unlike newServer, this entry has a null id and takes no slot.
     */
    public static IrcServer createNewServer()
    {
        return new IrcServer( NEW_SERVER_NAME, "", DEFAULT_PORT, CUSTOM_GROUP, "", null );
    }

    public static ServerGroup createEmptyGroup()
    {
        return new ServerGroup( "" );
    }

    /**
     * A named bucket of servers, ordered by name with "All" first; equality and hash use only the
     * name.
     */
    public static class ServerGroup
            implements Comparable, Cloneable
    {
        private String name;
        private Set servers;

        private ServerGroup( String name )
        {
            super();
            this.name = name;
            servers = new TreeSet();
        }

        public String getName()
        {
            return name;
        }

        public Set getServers()
        {
            return servers;
        }

        private void addServer( IrcServer server )
        {
            servers.add( server );
        }

        private void removeServer( IrcServer server )
        {
            servers.remove( server );
        }

        private void clearServers()
        {
            servers.clear();
        }

        /**
         * Also rewrites each member's group field, so servers stay in line with the group that
         * holds them.
         */
        private void setName( String newName )
        {
            name = newName;
            Set svr = servers;
            for( Iterator iterator = svr.iterator(); iterator.hasNext(); )
            {
                IrcServer server = ( IrcServer ) iterator.next();
                server.group = name;
            }
        }

        protected Object clone()
                throws CloneNotSupportedException
        {
            ServerGroup clone = ( ServerGroup ) super.clone();
            clone.servers = ( Set ) ( ( TreeSet ) servers ).clone();
            return clone;
        }

        /**
         * A group named "All" sorts before any other; when both are "All" this still returns -1.
         */
        public int compareTo( Object o1 )
        {
            if ( name.equals( "All" ) )
                return -1;
            if ( ( ( ServerGroup ) o1 ).name.equals( "All" ) )
                return 1;
            else
                return name.compareTo( ( ( ServerGroup ) o1 ).name );
        }

        public boolean equals( Object other )
        {
            if ( this == other )
            {
                return true;
            }

            if ( !( other instanceof ServerGroup ) )
            {
                return false;
            }

            final ServerGroup sgroup = ( ServerGroup ) other;

            if ( name != null ? !name.equals( sgroup.name ) : sgroup.name != null )
            {
                return false;
            }

            return true;
        }

        public int hashCode()
        {
            return ( name != null ? name.hashCode() : 0 );
        }

        public String toString()
        {
            return getName();
        }
    }

    /**
     * One server entry. compareTo uses description plus host, and that decides membership in the
     * sorted sets, while equals and hashCode use only the host. The outer class writes group and
     * id directly.
     */
    public static class IrcServer
            implements Comparable, XmlBean, Cloneable
    {
        private String description;
        private String host;
        private String port;
        private String group;
        private String password;
        /**
         * A leading '-' marks a locally created server; other ids are matched against the
         * distributed list during a merge.
         */
        private String id;

        private IrcServer( String description, String host, String port, String group, String password, String id )
        {
            super();
            this.description = description;
            this.host = host;
            this.port = port;
            this.group = group;
            this.password = password;
            this.id = id;
        }

        public String getDescription()
        {
            return description;
        }

        public String getHost()
        {
            return host;
        }

        public String getPort()
        {
            return port;
        }

        public String getGroup()
        {
            return group;
        }

        public String getPassword()
        {
            return password;
        }

        private String getId()
        {
            return id;
        }

        /**
         * Leaves the id alone, so a replaced entry keeps its slot.
         */
        private void copyFrom( IrcServer other )
        {
            description = other.getDescription();
            host = other.getHost();
            port = other.getPort();
            group = other.getGroup();
            password = other.getPassword();
        }

        public void readXml( Element p )
        {
            readXmlWithCodec( p, null );
        }

        public void writeXml( Element p )
        {
            writeXmlWithCodec( p, null );
        }

        /**
         * Children are matched by exact, case-sensitive name; a repeated child overwrites the
         * earlier value, and a child that throws is logged without stopping the rest.
         */
        public void readXmlWithCodec( Element p, DesCipher codec )
        {
            NodeList childNodes = p.getChildNodes();
            for( int i = 0, l = childNodes.getLength(); i < l; i++ )
            {
                Node child = childNodes.item( i );

                if ( child.getNodeType() != Node.ELEMENT_NODE )
                {
                    continue;
                }

                try
                {
                    if ( child.getNodeName().equals( "description" ) )
                    {
                        description = XmlUtil.readString( child, description );
                    }
                    else if ( child.getNodeName().equals( "host" ) )
                    {
                        host = XmlUtil.readString( child, host );
                    }
                    else if ( child.getNodeName().equals( "port" ) )
                    {
                        port = XmlUtil.readString( child, port );
                    }
                    else if ( child.getNodeName().equals( "group" ) )
                    {
                        group = XmlUtil.readString( child, group );
                    }
                    else if ( child.getNodeName().equals( "id" ) )
                    {
                        id = XmlUtil.readString( child, id );
                    }
                    else if ( child.getNodeName().equals( "password" ) )
                    {
                        password = XmlUtil.readString( child, password );
                    }
                    else if ( child.getNodeName().equals( "locale" ) )
                    {
                        // "locale" holds the password as writeXmlWithCodec stores it, so it is
                        // decoded through the codec; whichever of "password" and "locale" comes
                        // last decides the password.
                        String node = XmlUtil.readString( child, password );

                        password = decodeLocale( codec, node );
                    }
                }
                catch( Exception e )
                {
                    DebugLog.log( e, DebugLog.LogLevel.ERROR );
                }

                // Checked after every element child, so the default group is applied as soon as
                // description and host are set while the group is still empty.
                if ( description.length() != 0 && host.length() != 0 && group.length() == 0 )
                {
                    group = "All"; // entries without a group fall back to the default group
                }
            }
        }

        /**
         * The password is written only under "locale" and only when non-empty; the id is always
         * written.
         */
        public void writeXmlWithCodec( Element p, DesCipher codec )
        {
            Element element = XmlUtil.childElement( p, "server" );
            XmlUtil.setChildText( element, "description", description );
            XmlUtil.setChildText( element, "host", host );
            XmlUtil.setChildText( element, "port", port );
            XmlUtil.setChildText( element, "group", group );
            if ( password != null && password.length() > 0 )
            {
                XmlUtil.setChildText( element, "locale", encodeLocale( codec, password ) );
            }
            XmlUtil.setChildText( element, "id", id );
        }

        /**
         * Null or empty input gives "", and without a codec the text passes through unchanged.
         */
        private static String encodeLocale( DesCipher codec, String s )
        {
            if ( s != null && s.length() > 0 )
            {
                if ( null == codec )
                    return s;
                return codec.encryptString( s );
            }
            return "";
        }

        /**
         * Mirrors encodeLocale, using decryptString.
         */
        private static String decodeLocale( DesCipher codec, String s )
        {
            if ( s != null && s.length() > 0 )
            {
                if ( null == codec )
                    return s;
                return codec.decryptString( s );
            }
            return "";
        }

        protected Object clone()
                throws CloneNotSupportedException
        {
            return super.clone();
        }

        /**
         * Orders by description joined to host, so ("ab","c") and ("a","bc") both give "abc",
         * compare equal, and only one of them can sit in a sorted set. Anything that is not an
         * IrcServer raises IllegalArgumentException.
         */
        public int compareTo( Object o1 )
        {
            if ( false == ( o1 instanceof IrcServer ) )
            {
                throw new IllegalArgumentException( "Cannot compare IRCServer with " + o1 );
            }

            final IrcServer os = ( IrcServer ) o1;
            return ( description + host ).compareTo( os.description + os.host );
        }

        public boolean equals( Object obj )
        {
            if ( this == obj )
            {
                return true;
            }

            if ( !( obj instanceof IrcServer ) )
            {
                return false;
            }

            final IrcServer iserver = ( IrcServer ) obj;

            if ( host != null ? !host.equals( iserver.host ) : iserver.host != null )
            {
                return false;
            }

            return true;
        }

        public int hashCode()
        {
            return ( host != null ? host.hashCode() : 0 );
        }

        public String toString()
        {
            return description;
        }
    }

}
