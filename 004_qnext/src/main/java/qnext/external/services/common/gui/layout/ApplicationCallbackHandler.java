/*
 * Filters skin application callbacks by command name and by component, and hands the remaining
 * arguments to a subclass. parseAction accepts only parameter arrays of the form "application",
 * the subclass's command name, then at least one argument. The event must also come from a
 * component inside the anchor that the subclass set. Subclasses supply getCommandName and
 * onAction.
 */
package qnext.external.services.common.gui.layout;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

public abstract class ApplicationCallbackHandler implements ApplicationCallback {
    protected LayoutMarker owner;
    protected JComponent anchor;
    private static final boolean debug = false;
    private static final int minArgs = 2 + 1;
    private static final int argOffset = 2;
    public static final String APPLICATION = "application";
    
	public void parseAction(InstanceQuery instanceQuery, String[] params, int numParams) {
	    if(false == isValidCommand(params))
	        return;
	    // Tokens start after the two header entries: with numParams 4 and params {"application",
	    // cmd, "a", "b"}, size is 2 and the tokens become a, b.
	    int size = numParams - argOffset;
        if(numParams >= minArgs && size >= 1) {
            Vector tokens = new Vector(size);
            for(int i = 0; i < size; i++){
                /*
                 * Skip the first two...
                 */
                tokens.add(params[argOffset + i]);
            }
            // setAnchor must have been called before a matching command arrives; events whose base
            // component is not inside the anchor are dropped.
            if(false == anchor.isAncestorOf(instanceQuery.getBaseComponent()))
                return;
            onAction(instanceQuery, tokens);
        }
	}
	
	protected abstract void onAction(InstanceQuery instanceQuery, Collection tokens);
	
	private boolean isValidCommand(String[] params) {
        if(null != params 
            && params.length >= minArgs 
            && true == APPLICATION.equals(params[0]) 
            && true == getCommandName().equals(params[1])
            )
            return true;
        else
            return false;
	}
    
    protected abstract String getCommandName();
    
	public void setOwner(LayoutMarker target) {
		owner = target;
	}
	
	public LayoutMarker getOwner() {
	    return owner;
	}
	
	protected void setAnchor(JComponent anchor) {
	    this.anchor = anchor;
	}
	
	protected void printTokens(InstanceQuery query, Collection tokens) {
        Iterator i = tokens.iterator();
        int count = 0;
        while(i.hasNext()) {
            Object item = i.next();
            System.err.println(toString() + "token[" + (count++) + "]=" + item);
        }
	}
}
