/*
 * Filters comma-split skin actions of the form application,name,args and hands the argument tokens
 * to a subclass. parseAction checks the first two tokens against APPLICATION_TOKEN and
 * getActionName(), copies tokens from index 2 up to count into a list, and drops the action unless
 * its base component sits inside the configured container. The router side uses the same path:
 * onAction and getApplicationName forward to handleAction and getActionName.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * ApplicationActionHandler
 * This abstract class is to handle something like below:
 * 1.only accept action String like "application,cmd,aaa,bbb"
 * 2.if action String matches,pass the information to subclass(viewer) for further processing.
 */
public abstract class ApplicationActionHandler extends SkinActionRouter {
	protected SkinActionHandler owner;
	/**
	 * Actions whose base component is not inside this container are ignored.
	 */
	protected JComponent container;
	private static final boolean debugEnabled = false;
	private static final int MAX_TOKENS = 3;
	private static final int TOKEN_OFFSET =2;
	public final static String APPLICATION_TOKEN="application";
	/* (non-Javadoc)
     * @see com.zalrelix.skin.ApplicationCallback#parseAction(com.zalrelix.skin.InstanceQuery, java.lang.String[], int)
     * E.g. "application,cmd,aaa,bbb,ccc"
     */
    public void parseAction(InstanceQuery query, String[] tokens, int count)
	{
		if (false == isValidAction(tokens)) {
			return;
		}
		
		// Tokens after the first two are arguments; for "application,cmd,aaa,bbb" count is 4, so
		// tokenCount is 2 and the list becomes [aaa, bbb].
		int tokenCount = count - TOKEN_OFFSET;
		if (count < MAX_TOKENS ||tokenCount<1)
		{
			return;
		}

		Collection tokenList = new Vector(tokenCount);
		for (int i=TOKEN_OFFSET; i < count; i ++) 
		{
			tokenList.add(tokens[i]);
		}
		// container must have been set through setContainer or setRootComponent before actions
		// arrive; actions from components outside it are ignored.
		if(!container.isAncestorOf(query.getBaseComponent()))
		{
			return;
	    }
		
		handleAction(query,tokenList);
	}
	protected abstract void handleAction(InstanceQuery query,Collection tokens);
	/**
	 * make sure the action is the correct one.
	 * @param token
	 */
	private boolean isValidAction(String [] token){
		if (token == null || token.length < MAX_TOKENS || !APPLICATION_TOKEN.equals(token[0])){
			return false;
		}
		String action = getActionName();
		return action.equals(token[1]);
		
	}
	protected abstract String getActionName();
	public void setOwner(SkinActionHandler owner){
		setHandler(owner);
	}

	/**
	 * The router's handler and this handler's owner are one.
	 */
	@Override
	public void setHandler(SkinActionHandler handler){
		// The router's handler and the owner are assigned together, so setOwner and setHandler
		// both leave them equal.
		super.setHandler(handler);
		this.owner=handler;
	}
	public SkinActionHandler getOwner(){
		return owner;
	}
	protected void setContainer(JComponent comp){
		setRootComponent(comp);
	}

	@Override
	protected void setRootComponent(JComponent comp){
		super.setRootComponent(comp);
		this.container=comp;
	}

	@Override
	protected void onAction(InstanceQuery query, Collection tokens) {
		handleAction(query, tokens);
	}

	@Override
	protected String getApplicationName() {
		return getActionName();
	}
	protected void printTokens(InstanceQuery query, Collection tokens)
	{
		int tokenIndex=0;
		// Writes each token with its index to standard error, prefixed by this object's
		// toString().
		for(String token : (Collection<String>)tokens){
			System.err.println(this.toString() + "token[" + tokenIndex++ + "]=" + token);
		}
		
	}
	

}
