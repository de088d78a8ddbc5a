/*
 * Collects skinned Swing components by id into an ordered list and switches them on or off from an
 * int bit mask, where bit i governs the component at position i. Components are resolved through
 * the hosting view when one is given, otherwise through the skin frame's content pane, and buttons
 * get the supplied action listener. Subclasses usually fill the list with addAllComponents, driven
 * by getSize, getName and createListener, and later call setEnabledStates or getComponent. The
 * position-to-bit mapping is why the list is capped at 32 entries.
 */
package qnext.external.services.common.gui.layout;

import com.zalrelix.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Manages a group of custom swing components
 * coming from a skinned view.
 **/

public abstract class ComponentGroup {
    protected SkinnedView host;
    protected SkinAPI skinApi;
    protected final Vector components = new Vector();
    protected String[] ids;
    private static final boolean debug = false;
    /**
     * When true, enabling goes through skin state actions keyed by id instead of setEnabled on the
     * component; only the host-based constructor can set it.
     */
    boolean useSkinState;
    protected SkinFrame frame;
    
    protected ComponentGroup(){
    	super();
    }
    
    protected ComponentGroup(SkinnedView host,String[] ids,
        boolean useSkinState
        ) {
        super();
        this.host = host;
        this.skinApi = host.getSkinApi();
        this.useSkinState = useSkinState;
		this.ids = ids;
		this.frame = host.getSkinFrame();
    }
        
    protected ComponentGroup(
        SkinFrame frame,String[] ids
        ) {
        super();
        this.host = null;
        this.skinApi = null;
        this.useSkinState = false;
        this.ids = ids;
        this.frame = frame;
    }
    protected int getSize() {
        return ids.length;
    }
        
    protected String getName(int index) {
        return ids[index];
    }
    
    protected ActionListener createListener(int index) {
        return null;
    }
    
    protected void addComponents(
        int index, 
        Vector ids, Vector listeners) {
        insertComponents(index, ids, listeners);
    }
    
    protected final void addComponent(int index, String id, 
        ActionListener listener) {
        int size = components.size();
        // The size bound keeps every position addressable by one bit of an int mask; an index
        // equal to size appends.
        if(
            (0 <= index && index <= size)
            && (size < 32)
            )
            insertComponent(index, id, listener);
        else
            throw new IllegalArgumentException("Invalid position: " + index);
    }
        
    private final void validateArgs(int index, int idsSize, int listenersSize) {
        // A batch is rejected when it would bring the total to 32 or more, when it is empty, when
        // the index is negative, or when a non-empty listener list does not pair one listener with
        // each id.
        if(32 <= (idsSize + components.size()))
            throw new IllegalArgumentException("Support max 32 components");
        else if(0 >= idsSize)
            throw new IllegalStateException("Empty list with ID's");
        else if(0 > index)
            throw new IllegalArgumentException("Invalid position: " + index);
        else if(0 < listenersSize && idsSize != listenersSize) 
            throw new IllegalArgumentException("Size of Lists ID's and action listeners should be the same");
    }
    
    protected final void addAllComponents() {
        for(int index = 0; index < getSize(); index++)
            insertComponent(index, getName(index), createListener(index));
    }
    
    private final void insertComponent(int index, String id, ActionListener listener) {
        JComponent widget = findComponent2(id);
        // An id the skin cannot resolve aborts loading with IllegalStateException rather than
        // leaving a gap in the position order.
        if(null == widget)
            throw new IllegalStateException("Cannot find component: " + id);
        components.add(index, widget);
        if(widget instanceof AbstractButton && null != listener)
            ((AbstractButton)widget).addActionListener(listener);               
    }
    
    private final void insertComponents(int index, Vector ids, Vector listeners) {
        validateArgs(index, ids.size(), null == listeners ? 0 : listeners.size());
        for(int i = 0; i < ids.size(); i++)
            insertComponent(
                index + i, 
                (String)ids.get(i), 
                null == listeners || listeners.isEmpty() ? null : (ActionListener)listeners.get(i)
                );
    }
    
    protected JComponent findComponent2(String id) {
    	if(host != null){
    		return (JComponent)host.findComponent3(id);
    	}
    	return (JComponent)frame.getSkinContentPane().findComponent(id);
    }
    
    /**
     * Enables each component whose bit is set in the given mask,
     * either directly or through a skin state action.
     */
    public void setEnabledStates(int states) {
    	if (false == SwingUtilities.isEventDispatchThread()) {
	        DebugLog.logAt("NO Event Dispatch Thread", DebugLog.Level2.INFO, true);
		}
        int index = 1;
        for(int i = 0; i < components.size();i++) {
            // Example: states 5 (binary 101) enables the components at positions 0 and 2 and
            // disables the one at position 1.
            boolean enabled = 0 != (index & states);
            if(useSkinState){
                String id = ids[i];
                // The action string has the form id=true or id=false, using the id at the same
                // position as the component.
                skinApi.getSkin().performStateAction(
                    frame, id + "=" + enabled);
            }
            else
                ((JComponent)components.get(i)).setEnabled(enabled);
            index <<= 1;
        }
    }
    
    protected JComponent getComponent(String id) throws IllegalStateException {
        // Lookup relies on components and ids sharing positions, so a partly loaded group is
        // refused; an id not in the list yields null.
        if(components.size() != ids.length)
            throw new IllegalStateException("Components are not loadeded properly");
        for(int i = 0; i < components.size() ; i++) {
        	JComponent obj = ((JComponent)components.get(i));
            if(id.equals(ids[i]))
                return obj;
        }
        return null;
    }
}
