package qnext.external.services.skin;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * ActionCallbacks react on defined messages.
 * 
 * Implementors have to:
 * <ul>
 * <li>inherit from this class</li>
 * <li>register itself to an {@link Themed}.</li>
 * <li>register itself as a listener to the corresponding
 * skin component by {@link #setComponent(JComponent)}
 * <li>implement the tasks in {@link #handleAction(InstanceQuery, Collection)} itself.</li>
 * <li>provide the expected message name by implementing {@link #getExpectedName()}</li>
 * </ul> 
 * 
 */
public abstract class AbstractActionCallback implements ApplicationCallback
{
	protected Themed handler;
	protected JComponent component;
	
	/**
	 * The message must be "application", the expected name, then at least one token; the first two
	 * entries are the prefix and are stripped.
	 */
	private static final boolean ENABLED = false;
	private static final int ARG_COUNT = 3;
	private static final int PREFIX_LENGTH = 2;
	public static final String APPLICATION_TOKEN = "application";
	
 	public AbstractActionCallback()
	{}

	/**
	 * Tokens after the prefix are passed on only if the query comes from inside the registered
	 * component.
	 */
	public void parseAction(InstanceQuery query, String[] message, int messageCount)
    {
		if (false == matchesHeader(message)) return;

		final int tokenCount = messageCount - PREFIX_LENGTH;

		// messageCount below 3 leaves no token after the two-entry prefix, e.g. a count of 3
		// yields one token.
		if (messageCount < ARG_COUNT) return;
		if (tokenCount < 1) return;

		
		final Collection tokens = new Vector(tokenCount);
		for (int i = 0; i < tokenCount; i++)
		{
			tokens.add(message[PREFIX_LENGTH + i]);
		}		
		// setComponent must have been called first, or this throws.
		if (false == component.isAncestorOf(query.getBaseComponent())) return;
		handleAction(query, tokens);
    }

	protected abstract void handleAction(InstanceQuery query, Collection tokens);

	/**
	 * Compare the message header with the {@link #getExpectedName()}.
	 * @param message
	 * @return
	 */
	private boolean matchesHeader(String[] message)
    {
		if (null == message) return false;
		if (message.length < 3) return false;
		if (false == APPLICATION_TOKEN.equals(message[0])) return false;
		// getExpectedName must not return null.
		if (false == getExpectedName().equals(message[1])) return false;

		return true;
    }
    
    protected abstract String getExpectedName();

	public void setHandler(Themed newHandler)
    {
		handler = newHandler;
    }

	public Themed getHandler()
    {
		return handler;
    }
	
	protected void setComponent(JComponent component)
    {
		this.component = component;
    }
	
		
	/**
	 * Writes each token with its index to standard error for diagnosis.
	 */
	protected void dumpTokens(InstanceQuery query, Collection tokens)
	{
		int count = 0;
		for (final Iterator it = tokens.iterator(); it.hasNext();)
		{
			final String token = (String) it.next();
			System.err.println(this.toString() + "token[" + count + "]=" + token);
			count++;
		}

	}

}
