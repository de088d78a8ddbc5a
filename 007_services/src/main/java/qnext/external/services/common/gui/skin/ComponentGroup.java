/*
 * Collects skin components into an ordered list and switches them on or off from an int bit mask.
 * Components are looked up by ID in a layout panel or in a frame's content pane. Subclasses fill
 * the list with addAllComponents, which walks getComponentCount, getComponentId and
 * createListener, or with addComponents and addComponent at given positions; a failed lookup
 * throws. setEnabledState then either calls setEnabled on each component or, in state-action mode,
 * sends "id=true" or "id=false" to the skin.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Group of skin components looked up by their ID's.
 * The components are enabled or disabled together by a bit mask.
 */
public abstract class ComponentGroup {
  protected SkinLayout panelSource;
  protected SkinAPI  skinApi;
  /**
   * Position i in this list is bit i of the enable mask, so order matters; an int mask covers at
   * most 32 entries.
   */
  protected final Vector components = new Vector();
  protected String   componentIds[];
  private static final boolean traceEnabled = false;

  /**
   * When true, setEnabledState sends a skin state action instead of calling setEnabled; the
   * frame-only constructor leaves it false because it has no skin API.
   */
  boolean            stateAction;
  protected SkinFrame frame;
  protected ComponentGroup(){
  }
  protected ComponentGroup( SkinLayout panelSource, String componentIds[], boolean stateAction ){
    this.panelSource = panelSource;
    this.skinApi    = panelSource.getSkinApi();
    this.stateAction  = stateAction;
    this.componentIds = componentIds;
    this.frame = panelSource.getSkinFrame();
  }
  
  /**
   * Lookups go to the frame's content pane, since panelSource stays null.
   */
  protected ComponentGroup( SkinFrame frame, String componentIds[] ){
    this.panelSource = null;
    this.skinApi    = null;
    this.stateAction  = false;
    this.componentIds = componentIds;
    this.frame = frame;
  }

  /**
   * Override it in childs
   */
  protected int getComponentCount() {
    return componentIds.length;
  }

  protected String getComponentId(int i) {
    return componentIds[i];
  }

  /**
   * By default no listener is given; subclasses return one to have it attached when the component
   * is a button.
   */
  protected ActionListener createListener(int i) {
    return null;
  }

  protected void addComponents( int position, Vector componentIds, Vector listeners ){
    addComponentsAt(position, componentIds, listeners);
  }

  protected final void addComponent( int index_i, String componentId_i, ActionListener listener_i ){

    int currentSize = components.size();
    // Accepts positions from 1 up to the current size; the sum check keeps within the 32-bit mask,
    // e.g. 10 components and index 25 give 35, which is rejected.
    if( index_i <= 0 || currentSize < index_i || currentSize + index_i >= 32 ){
        throw new IllegalArgumentException("Invalid position: " + index_i );
    }
    addComponentAt(index_i, componentId_i, listener_i);
  } 
  
  private final void validateAddition( int position, int idCount, int listenerCount ){
    // Example: position 2, 3 IDs and 10 existing components give 15, which passes; a sum of 32 or
    // more fails.
    if( position + idCount + components.size() >= 32 ){
        throw new IllegalArgumentException("Support max 32 components");
    }

    if( idCount <= 0 ){
        throw new IllegalStateException( "Empty list with ID's" );
    }

    if( position < 0 ){
        throw new IllegalArgumentException("Invalid position: " + position );
    }

    // A count of 0 means no listeners at all; otherwise there must be exactly one per ID.
    if( 0 < listenerCount && idCount != listenerCount ){
        throw new IllegalArgumentException(
                "Size of Lists ID's and action listeners should be the same");
    }
  }
  
  protected final void addAllComponents() {


    // The count is read on each pass, so an override of getComponentCount decides how many IDs are
    // loaded.
    for( int idx = 0; idx < getComponentCount(); idx++ ) {
      String id = getComponentId(idx);
      addComponentAt(idx, id, createListener(idx));
    }
  }

  private final void addComponentAt( int index, String componentId, ActionListener listener ) {
    Object c = findComponent2(componentId);

    if (null == c) {
        throw new IllegalStateException("Cannot find component: " + componentId);
    }

    JComponent jc = (JComponent) c;
    // Inserting shifts later components up one slot, which moves their mask bits with them.
    components.add( index, jc );

    //adding listener after all
    if( (jc instanceof AbstractButton) && null != listener ){
        ((AbstractButton)jc).addActionListener( listener );
    }
  }

  private final void addComponentsAt( int index, Vector componentIds, Vector listeners ){

    validateAddition( index, componentIds.size(), null == listeners ? 0 : listeners.size() );
    for( int i = 0; i < componentIds.size(); i++ ){
      addComponentAt( index+i, (String)componentIds.get(i), null == listeners || listeners.isEmpty() ? null : (ActionListener)listeners.get(i) );
    }
  }

  protected JComponent findComponent2( String componentId ){
    // Prefers the layout panel when one was given, otherwise the frame content pane.
    if( panelSource != null )
      return (JComponent) panelSource.findComponent(componentId);
    else
      return (JComponent) frame.getSkinContentPane().findComponent(componentId);
  }
  
  
  /**
   * Enables or disables the components; bit i of the mask applies to component i.
   * @param mask for checking
   */
   public void setEnabledState( int mask ){
    // Off the event thread the call is only logged; the update still runs.
    if( false == SwingUtilities.isEventDispatchThread() ) {
       DebugLog.log("NO Event Dispatch Thread", DebugLog.Level.ASSERTION,
           true);
    }
    int tmpMask = 1;
    boolean enabled;
    for( int i = 0; i < components.size(); i++ ){
      // Bit i of the mask decides component i; e.g. mask 5 (binary 101) enables components 0 and 2
      // and disables component 1.
      enabled = (0 == (tmpMask & mask) ? false : true);
      if( stateAction ){
          // The ID comes from componentIds by position, so that array must line up with the
          // components list.
          String id = componentIds[i];

          skinApi.getSkin().performStateAction( frame, id + "=" + enabled );
        }else{
            ((JComponent)components.get(i)).setEnabled( enabled );
        }
        tmpMask = tmpMask << 1;
    }
  }
  
  /**
   * Finds component by given id.
   * 
   * @param id - component id
   * @return the component, or null if no component has this id
   */
  protected JComponent getComponentById(String id) throws IllegalStateException {
      // When the sizes differ, components and IDs cannot be paired by index, so the lookup
      // refuses.
      if (components.size() != componentIds.length) {
          throw new IllegalStateException("Components are not loadeded properly");
      }

      for (int i = 0; i < components.size(); i++) {
          JComponent comp = (JComponent)components.get(i);
          // A null id throws NullPointerException here; the first matching position wins.
          if (id.equals(componentIds[i])) {
              return comp;
          }
      }
      return null;
  }

}
