/*
 * Holds the notify entries keyed by lowercased nick, so lookups ignore case, together with the set
 * of entries currently shown as online. load rebuilds the map from a new configuration but reuses
 * the entries for nicks already known. The display flags are read from the last loaded
 * configuration, so load must run before any of them is called.
 */
package qnext.external.services.irc.qnext.notify;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyConfig;

/**
 * Stores and maintains the list of nicks known for NOTIFY.
 *
 */
public class NotifyList {
    private final Map entriesByNick = new HashMap();
    /**
     * Filled and pruned from ISON replies through addVisible and removeVisible; load keeps at most
     * the entries whose nick is still configured.
     */
    private Set visibleEntries = new HashSet();
    private NotifyConfig source;

    void load(NotifyConfig newConfig) {
        this.source = newConfig;

        Set newVisible = new HashSet();
        Map newMap = new HashMap();
        List entries = newConfig.getItems();
        for(int i = 0, n = entries.size(); i < n; i++) {
            qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyEntry item = (qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyEntry) entries.get(i);
            NotifyEntry entry = new NotifyEntry(item);

            // The check looks at the old map, not newMap. A nick repeated within the new
            // configuration with no earlier entry is therefore put twice, and the later item wins:
            // "Bob" followed by "bob" leaves only the "bob" item.
            if(containsNick(entry.getNick())) {
                // Keep the known entry (and its online state), only take over the new settings
                NotifyEntry existing = getEntry(entry.getNick());
                existing.updateFrom(entry);
                newMap.put(existing.getNick().toLowerCase(), existing);

                if(visibleEntries.contains(existing)) {
                    newVisible.add(existing);
                }
            } else {
                newMap.put(entry.getNick().toLowerCase(), entry);
            }
        }

        // Update entries map
        entriesByNick.clear();
        entriesByNick.putAll(newMap);

        // Update visible entries
        visibleEntries.clear();
        visibleEntries.addAll(newVisible);
    }

    Iterator visibleIterator() {
        return visibleEntries.iterator();
    }

    void addVisible(Set entries) {
        visibleEntries.addAll(entries);
    }

    void removeVisible(Set entries) {
        visibleEntries.removeAll(entries);
    }

    NotifyEntry getEntry(String nick) {
        // nick must be non-null; a nick that is not in the list gives null.
        return (NotifyEntry) entriesByNick.get(nick.toLowerCase());
    }

    boolean containsNick(String nick) {
        return entriesByNick.containsKey(nick.toLowerCase());
    }

    boolean isEmpty() {
        return entriesByNick.isEmpty();
    }

    void clear() {
        entriesByNick.clear();
        visibleEntries.clear();
    }

    Iterator entryIterator() {
        return entriesByNick.values().iterator();
    }

    boolean isPopupWindow() {
        return source.isPopupWindow();
    }

    boolean isShowInactive() {
        return source.isShowInactive();
    }

    boolean isDisplayAddress() {
        return source.isDisplayAddress();
    }

    boolean isDisplayTime() {
        return source.isDisplayTime();
    }

    boolean isEnabled() {
        return source.isEnabled();
    }
}
