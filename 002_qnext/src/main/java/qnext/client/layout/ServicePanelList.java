package qnext.client.layout;

import java.util.ArrayList;

import javax.swing.JPanel;

import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceDescriptor;

/**
 * List of service panel bindings of a zone layout tab
 */
public class ServicePanelList
    {
    private ZoneLayoutTab tab = null;
    private ArrayList panels = new ArrayList();
    
    /**
     * Constructor
     * 
     * @param tab tab layout instance
     */
    public ServicePanelList (ZoneLayoutTab tab)
        {
        this.tab = tab;
        }
    
    /**
     * Get tab layout instance
     * 
     * @return layout instance
     */
    public ZoneLayoutTab getTab ()
        {
        return tab;
        }
    
    /**
     * Getter for client
     * 
     * @return QNextServer object
     */
    public QNextServer getClient()
        {
        return tab.getServer();
        }
    
    /**
     * Get count of service panels
     * 
     * @return count
     */
    public synchronized int count()
        {
        return panels.size();
        }
    
    /**
     * Locate service panel for displayed component
     * 
     * @param comp displayed component
     * @return binding object or null if not found
     */
    public synchronized ServiceConfiguration findPanel(JPanel comp)
        {
        // This calls the synchronized getPanel from inside a synchronized method, which is fine
        // because Java locks are reentrant.
        for (int a = 0; a < count(); a++)
            {
            ServiceConfiguration panel = getPanel(a);
            if (panel.getPanel() == comp)
                return panel;
            }
        return null;
        }
    
    /**
     * Getter for service panel
     * 
     * @param index list index
     * @return binding object
     */
    public synchronized ServiceConfiguration getPanel(int index)
        {
        return (ServiceConfiguration) panels.get(index);
        }
    
    /**
     * Add service panel binding
     * 
     * @param comp displayed component
     * @param svc service object
     * @param desc service descriptor
     * @return binding object
     */
    public synchronized ServiceConfiguration addPanel (JPanel comp, PeerService svc, PeerServiceDescriptor desc)
        {
        ServiceConfiguration binding = new ServiceConfiguration(this, comp, svc, desc);
        panels.add(binding);
        return binding;
        }
    
    /**
     * Remove service panel binding
     * 
     * @param binding binding object
     * @return boolean true if removed
     */
    public synchronized boolean removePanel(ServiceConfiguration binding)
        {
        // Removal uses equals on the binding and affects only the first match.
        return panels.remove(binding);
        }
    }
