/*
 * Keeps one case-insensitive set of ignored nicks and copies every add and remove into each
 * registered connection and, once one has been applied, into the IgnoreList store. Connections
 * join through connectionAdded, which gives them the set and the list's enabled flag. It also
 * registers an IgnoreCommand that calls back into this manager. applyIgnoreList rebuilds the set
 * from the list and pushes both the set and the flag to all connections.
 */
package qnext.external.services.irc.qnext.ignore;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.plugin.IrcPlugin;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreEntry;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreList;
import qnext.external.services.irc.qnext.gui.qnext.ignore.IgnoreListener;

/**
 * Listens for events as they are created and applies the current ignore state to
 * them for filtering.
 */
public class IgnoreManager extends IrcPlugin implements IgnoreListener
{
    /**
     * Connections currently registered; adds, removes and applyIgnoreList walk this list.
     */
    private final List targets = new LinkedList();
    /**
     * Null until applyIgnoreList runs, so every use checks it first; connections added before then
     * keep their own enabled flag.
     */
    private IgnoreList ignoreStore;
    // Ignored nicks, compared case-insensitively.
    private final Set ignoredMasks = new TreeSet(new Comparator()
    {
        // Casts both sides to String, so only strings may go in the set; "Bob" and "bob" compare
        // equal and count as one entry.
        public int compare(Object mask1, Object mask2)
        {
            return ((String) mask1).compareToIgnoreCase((String) mask2);
        }
    });

    public IgnoreManager(IrcConnection session)
    {
        super(session);
    }

    @Override
    public void connectionAdded(IrcConnection event)
    {
        // The parameter is already typed IrcConnection, so this test only filters out null.
        if (event instanceof IrcConnection)
        {
            targets.add(event);
            event.setIgnoredNicks(ignoredMasks);
            if (ignoreStore != null)
                event.setIgnoreEnabled(ignoreStore.isEnabled());
            connectionCreated(event, Boolean.TRUE);
        }
    }

    @Override
    public void connectionRemoved(IrcConnection event)
    {
        if (event instanceof IrcConnection)
        {
            targets.remove(event);
        }
    }

    /**
     * Each connection gets the /ignore command.
     */
    private void connectionCreated(IrcConnection connection, Boolean serverActive)
    {
        connection.addCommandHandler(new IgnoreCommand(connection, connection.getCommandTarget(), this));
    }

    public boolean isEnabled()
    {
        // The list's setting, as applied to the connection, or as "/ignore on|off" switched it.
        return connection.isIgnoreEnabled();
    }

    public boolean isIgnored(String nick)
    {
        return ignoredMasks.contains(nick);
    }

    public void addIgnore(String nick)
    {
        addIgnoreWithReason(nick, "");
    }

    public void addIgnoreWithReason(String nick, String reason)
    {
        for (Iterator i = targets.iterator(); i.hasNext();)
        {
            IrcConnection nextTarget = (IrcConnection) i.next();
            nextTarget.addIgnoredNick(nick);
        }
        // Connections are told first, then the store, then the local set. With the
        // case-insensitive comparator, adding "BOB" while "bob" is present leaves the set
        // unchanged, though the connections and the store still get the call.
        if (ignoreStore != null)
            ignoreStore.addEntry(nick, reason);
        ignoredMasks.add(nick);
    }

    public void removeIgnore(String nick)
    {
        for (Iterator i = targets.iterator(); i.hasNext();)
        {
            IrcConnection nextTarget = (IrcConnection) i.next();
            nextTarget.removeIgnoredNick(nick);
        }
        if (ignoreStore != null)
            ignoreStore.removeEntry(nick);
        ignoredMasks.remove(nick);
    }

    public void applyIgnoreList(IgnoreList list)
    {
        this.ignoreStore = list;
        // The set is rebuilt before the loop so each connection gets the new contents. list must
        // be non-null whenever any connection is registered, because its flag is read for each
        // one.
        reloadIgnores();

        for (Iterator i = targets.iterator(); i.hasNext();)
        {
            IrcConnection nextTarget = (IrcConnection) i.next();
            nextTarget.setIgnoreEnabled(list.isEnabled());
            nextTarget.setIgnoredNicks(ignoredMasks);
        }
    }

    private void reloadIgnores()
    {
        // Clearing first means entries dropped from the store disappear here too; with no store
        // the set ends up empty.
        ignoredMasks.clear();
        if (ignoreStore != null)
        {
            IgnoreEntry nextEntry;
            for (Iterator i = ignoreStore.iterator(); i.hasNext();)
            {
                nextEntry = (IgnoreEntry) i.next();
                ignoredMasks.add(nextEntry.getNick());
            }
        }
    }
}
