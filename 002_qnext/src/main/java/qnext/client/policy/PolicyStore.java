package qnext.client.policy;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.QnextPermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import qnext.client.server.QNextServer;

/**
 * <code>PolicyStore</code> maintains a list of security policies that have
 * been applied to installed JAR files.
 */
public final class PolicyStore {
	/**
	 * Policy codes; they map to and from "none", "full" and "sandbox" in policyToString and
	 * parsePolicy.
	 */
	public static final int NONE = 0;
	public static final int FULL = 1;
	public static final int SANDBOX = 2;
	private QNextServer context;
	private int defaultPolicy;
	private Hashtable policies;

	/**
	 * Constructs a <code>PolicyStore</code>.
	 */
	public PolicyStore(QNextServer context) {
		this.context = context;
		// Jars with no entry of their own fall back to SANDBOX until a default is loaded.
		this.defaultPolicy = SANDBOX;

		// map of jar filename => policy
		this.policies = new Hashtable();
	}

	/**
	 * Do security checks.
	 */
	private void checkAccess() {
		QnextPermission permission;

		permission = new QnextPermission("accessPolicy");

		// Requires a security manager to be installed; with none, getSecurityManager returns null
		// and this throws.
		System.getSecurityManager().checkPermission(permission);
	}

	/**
	 * Convert a policy code to a string.
	 */
	public static String policyToString(int policy) {
		// Any code other than FULL or SANDBOX, including unknown values, is written as "none".
		if (policy == FULL) {
			return "full"; //$NON-NLS-1$
		} else if (policy == SANDBOX) {
			return "sandbox"; //$NON-NLS-1$
		} else {
			return "none"; //$NON-NLS-1$
		}
	}

	/**
	 * Convert a string to a policy code.
	 */
	public static int parsePolicy(String permission, int defaultValue) {
		// Matching is case-sensitive; an unknown string keeps defaultValue. A null string throws.
		if (permission.equals("full")) { //$NON-NLS-1$
			return FULL;
		} else if (permission.equals("sandbox")) { //$NON-NLS-1$
			return SANDBOX;
		} else if (permission.equals("none")) { //$NON-NLS-1$
			return NONE;
		}

		return defaultValue;
	}

	/**
	 * Set the policy for jar files that have no other policy defined.
	 */
	public void setDefaultPolicy(String permission) {
		checkAccess();

		defaultPolicy = parsePolicy(permission, defaultPolicy);
	}

	/**
	 * Set the policy for a given jar file.
	 */
	public void setPolicy(String jarname, String permission) {
		checkAccess();

		// An unrecognized permission falls back to the current default policy.
		int policy = parsePolicy(permission, defaultPolicy);
		File file = new File(jarname);

		// Policies are stored only for files that exist, keyed by absolute path with forward
		// slashes, so getPolicy must receive the same normalized absolute form.
		if (file.exists()) {
            String jarPath = file.getAbsolutePath().replace('\\', '/');
            policies.put(jarPath, new Integer(policy));
		}
	}

	/**
	 * Return the security policy of the given jar file.
	 */
	public int getPolicy(String jarPath) {
		Integer policy;

		// Only backslashes are normalized here; a relative path will not match the absolute keys.
		policy = (Integer) policies.get(jarPath.replace('\\', '/'));

		if (policy == null)
			return defaultPolicy;

		return policy;
	}

	/**
	 * Write out the policies to the config file.
	 */
	public void writeXml(OutputStreamWriter writer, int indent)
			throws IOException {
		checkAccess();

		context.writeConfigLine(writer, indent++, "<local>"); //$NON-NLS-1$

		context.writeConfigLine(writer, indent, "<default>" + policyToString(defaultPolicy) + "</default>");

		// The keys and values are walked in step on the assumption that both enumerations of the
		// same Hashtable return entries in the same order.
		Enumeration keys = policies.keys();
		Enumeration elements = policies.elements();

		while (elements.hasMoreElements()) {
			String permission = policyToString(((Integer) elements
					.nextElement()).intValue());

			context.writeConfigLine(writer, indent++, "<policy>");

			context.writeConfigLine(writer, indent, "<jar>" + Utility.xmlEncode((String) keys.nextElement()) + "</jar>");

			context.writeConfigLine(writer, indent, "<permission>" + permission + "</permission>");

			context.writeConfigLine(writer, --indent, "</policy>");
		}

		context.writeConfigLine(writer, --indent, "</local>");
	}
}
