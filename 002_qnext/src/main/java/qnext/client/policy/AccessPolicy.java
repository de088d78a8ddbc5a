/*
 * Holds one access policy level, sandbox by default, and converts it to and from names. setPolicy
 * and writeStreamed first ask the installed security manager to check a QnextPermission named
 * accessPolicy. writeStreamed writes the level as a default element inside a streamed element
 * through the session's config writer.
 */
package qnext.client.policy;

import com.zalrelix.utility.QnextPermission;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Hashtable;

import qnext.client.server.QNextServer;

public class AccessPolicy
{
	public final static int	NONE		= 0;
	public final static int	SANDBOX		= 1;		

	private int				policy		= SANDBOX;	
	private Hashtable		properties	= new Hashtable(); 
	private QNextServer	session;

	public AccessPolicy(QNextServer session)
	{
		this.session = session;
	}

	private void checkAccessPermission()
	{
		QnextPermission p = new QnextPermission("accessPolicy");

		System.getSecurityManager().checkPermission(p);
	}

	
	public static String policyName(int number)
	{
		if (number == SANDBOX)
			return "sandbox";
		return "none";
	}

	
	/**
	 * Names are matched exactly and with case. Any other name returns defaultPolicy, so setPolicy
	 * with an unknown name keeps the current policy.
	 */
	public static int parsePolicy(String name, int defaultPolicy)
	{
		if (name.equals("sandbox"))
			return SANDBOX;
		if (name.equals("none"))
			return NONE;
		return defaultPolicy;
	}

	
	public void setPolicy(String name)
	{
		checkAccessPermission();

		policy = parsePolicy(name, policy);
	}

	
	public int getPolicy(int which)
	{
		return policy;
	}

	
	public void writeStreamed(OutputStreamWriter w, int indent)
			throws IOException
	{
		checkAccessPermission();

		// indent++ writes the opening tag at the given indent and the inner line one deeper, and
		// --indent brings the closing tag back. With indent 2, streamed opens at 2, default sits
		// at 3 and streamed closes at 2.
		session.writeConfigLine(w, indent++, "<streamed>");
			session.writeConfigLine(w, indent, "<default>"
					+ policyName(policy) + "</default>");
		session.writeConfigLine(w, --indent, "</streamed>");
	}

}
