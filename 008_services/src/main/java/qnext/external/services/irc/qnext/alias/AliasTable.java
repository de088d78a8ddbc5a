/*
 * Stores the defined aliases and looks them up by name by scanning the whole set. Names are
 * lower-cased when stored, and find accepts a name with or without its leading slash. put replaces
 * any alias of the same name, and replaceAll rebuilds the whole table from a map.
 */
package qnext.external.services.irc.qnext.alias;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qnext.external.services.irc.core.IrcSource;

public final class AliasTable {

    /**
     * Alias does not override equals, so the set holds objects by identity and duplicates are kept
     * out only because put removes the old entry first.
     */
    private final Set aliases = new HashSet();

    public Iterator iterator() {
        return aliases.iterator();
    }
    
    public Alias find(String alias) {
    	if(alias == null || alias.length() == 0)
    		return null;
    	// The comparison is case-sensitive against lower-cased stored names, so callers must
    	// lower-case except where put and remove already do.
    	if('/' != alias.charAt(0))
    		alias= '/' + alias;
        for(final Iterator i = aliases.iterator(); i.hasNext(); ) {
            final Alias dd = (Alias) i.next();
            if(dd.name.equals(alias))
                return dd;
        }
        return null;
    }
    
    public boolean contains(final String alias) {
        return null != find(alias);
    }

    public String[] expand(final IrcSource context, final Alias alias, final String parameters) throws MissingArgumentException {
        return AliasExpander.expand(context, alias, parameters);
    }
    
    public void put(final String dcc, final String text) {
        // A null name finds nothing, and createAlias then returns null, so nothing is added. With
        // a name but null text, the old alias is removed and none is added.
        final Alias old = find(dcc == null ? null : dcc.toLowerCase());
        if(old != null)
            aliases.remove(old);
        final Alias layout = createAlias(dcc, text);
        if(layout != null)
            aliases.add(layout);
    }

    public void putAll(final Map aliases) {
        for(final Iterator iterator = aliases.keySet().iterator(); iterator.hasNext(); ) {
            final Object k = iterator.next();
            // Entries whose key or value is not a String are skipped.
            if(false == k instanceof String)
                continue;
            final Object v = aliases.get(k);
            if(false == v instanceof String)
                continue;
            put((String) k, (String) v);
        }
    }
    
    public void replaceAll(final Map aliases) {
    	this.aliases.clear();
    	putAll(aliases);
    }
    
    public Alias remove(String alias) {
    	Alias found = find(alias.toLowerCase());
    	aliases.remove(found);
    	return found;
    }

    private static Alias createAlias(final String alias, final String text) {
        if(alias == null || text == null)
            return null;
        return new Alias(alias.toLowerCase(), text);
    }

}
