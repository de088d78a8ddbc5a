package qnext.client.search;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a registry for all internal searches initiated by the
 * local client.  It is used to provide unique search IDs towards messages
 * sent and received on a peer.
 *
 */
public class SearchRegistry
{
    /**
     * The table is keyed by Integer search ID and holds SearchObject values.
     */
    private Hashtable searches = new Hashtable();
    private SearchWindow owner = null;

    /**
     * Creates a new search registry.
     * @param owner the owner application to perform GUI management tasks.
     */
    public SearchRegistry(SearchWindow owner)
    {
        this.owner = owner;
    }

    /**
     * Returns a list of searchIds from the search registry.  This provides
     * the collection as an array.
     * @return the array of integer id numbers.
     */
    public int[] getSearchIds()
    {
        synchronized (this.searches)
        {
            // The array size and the enumeration come from the same locked table, so every slot is
            // filled.
            int id[] = new int[this.searches.size()];
            int count = 0;

            for (Enumeration keys = this.searches.keys();
                    keys.hasMoreElements(); count++)
            {
                Integer key = (Integer)keys.nextElement();
                id[count] = key.intValue();
            }

            return (id);
        }
    }

    /**
     * Looks up a previously generated search object with the given id.
     * @param searchId the search id to look for.
     * @return the search object, or null if not found.
     */
    public SearchObject getSearch(int searchId)
    {
        // This lookup reads without the lock; Hashtable access is synchronized on the table
        // itself.
        return ((SearchObject)this.searches.get(new Integer(searchId)));
    }

    /**
     * Creates a new search object with a unique ID.  This search object is
     * added to the local registry of this application.
     * @return the created and initialized search object.
     */
    private SearchObject createSearch()
    {
        // The ID is random in 1..Integer.MAX_VALUE-1, so 0 is never used, and a collision just
        // draws again.
        int nextId = 0;

        do
        {
            nextId = (int)(Math.random() * (Integer.MAX_VALUE - 1)) + 1;
        }
        while (this.searches.containsKey(new Integer(nextId)));

        SearchObject search = new SearchObject(nextId, this.owner);
        this.searches.put(new Integer(nextId), search);
        return (search);
    }

    /**
     * Returns the number of searches registered.
     * @return the number of searches currently active in the application.
     */
    public int size()
    {
        return (this.searches.size());
    }

    /**
     * Removes a search from the table.
     * @param searchId the search id to remove.
     */
    public void removeSearch(int searchId)
    {
        // The lock is held through the control refresh, and the refresh waits on the UI thread.
        synchronized (this.searches)
        {
            this.searches.remove(new Integer(searchId));
            this.owner.refreshControls();
        }
    }

    /**
     * Adds a new search to the application.
     * @param searchType the type of search to start.
     * @param query the query string of the search.
     */
    public void addSearch(int searchType, String query)
    {
        // The ID is created and put in the table before start and propagation, so early responses
        // can find the search by its ID.
        synchronized (this.searches)
        {
            SearchObject search = this.createSearch();
            search.start(searchType, query);
            this.owner.startSearch(search);
            this.owner.refreshControls();
        }
    }
}
