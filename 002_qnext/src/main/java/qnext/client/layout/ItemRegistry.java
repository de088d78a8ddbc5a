package qnext.client.layout;

import com.zalrelix.utility.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

/**
 * Registry of open zone layout tabs
 */
public class ItemRegistry
    {
    private QNextServer client = null;
    private List items = Collections.synchronizedList(new ArrayList());
    
    /**
     * Constructor
     * 
     * @param client QNextServer object
     */
    public ItemRegistry (QNextServer client)
        {
        this.client = client;
        }
    
    /**
     * Getter for client
     * 
     * @return QNextServer object
     */
    public QNextServer getClient()
        {
        return client;
        }
    
    /**
     * Get count of items
     * 
     * @return item count
     */
    public int count()
        {
        return items.size();
        }
    
    /**
     * Get indexed item
     * 
     * @param index list index
     * @return item object
     */
    public ZoneLayoutTab getItem (int index)
        {
        return (ZoneLayoutTab) items.get(index);
        }
    
    /**
     * Locate list index for instance
     * 
     * @param instance ZoneLayout instance
     * @return list index or -1 if not found
     */
    public synchronized int indexOf (ZoneLayoutTab instance)
        {
        synchronized (items)
            {
            for (int a = 0; a < items.size(); a++)
                if (instance == (ZoneLayoutTab) items.get(a))
                    return a;
            }
        return -1;
        }
    
    /**
     * Find item by user identifier
     * 
     * @param uid User integer identifier
     * @return item object or null if not found
     */
    public ZoneLayoutTab findByUid (int uid)
        {
        synchronized (items)
            {
            ZoneLayoutTab instance = null;
            for (int a = 0; a < items.size(); a++)
                {
                instance = (ZoneLayoutTab) items.get(a);
                // The zone identifier is matched against the tab index. showTab creates tabs with
                // that same value, so lookups agree.
                if (instance.getTabIndex() == uid)
                    return instance;
                }
            return null;
            }
        }
    
    /**
     * Show zone layout tab
     * 
     * @param UID Zone identifier
     */
    public void showTab(int UID)
        {
        // This runs on the Swing thread and waits for it to finish. It expands the layout panel,
        // then reuses or creates the tab.
        Toolbox.invokeAndWait(new Runnable(){
                public void run()
                    {
                    // ensure that layout panel is open
                    if (client.qnextApp.isCollapsed())
                        client.qnextApp.toggleCollapse();
                    
                    // locate existing layout tab
                    ZoneLayoutTab instance = findByUid(UID);
                    if (instance != null)
                        {
                        // show UI
                        client.getLayoutTabs().setSelectedComponent(instance.getTabPanel());
                        }
                    else
                        {
                        // create new zone layout panel
                        client.logMemoryIfEnabled();
                        instance = new ZoneLayoutTab(ItemRegistry.this, UID);
                        // The tab is registered before initialize and removed again if initialize
                        // reports failure.
                        items.add(instance);
                        if (!instance.initialize())
                            {
                            // remove items upon failed initialization
                            items.remove(instance);
                            }
                        }
                    }
                });
        }
    
    /**
     * Remove instance from registry
     * 
     * @param instance ZoneLayout instance
     * @return boolean true always
     */
    public boolean closeItem (ZoneLayoutTab instance)
        {
        // The tab is disposed before it leaves the registry.
        instance.dispose();
        items.remove(instance);
        client.logMemoryIfEnabled();
        return true;
        }
    }
