/*
 * SAX handler that reads the security config into a SecurityPolicyManager. load stores the server
 * and manager, then parses, and the callbacks set the local default, the streamed policy and
 * per-jar policies as matching elements arrive. Per-jar values are gathered in currentJar and
 * currentPermission between the start and end of a policy element and applied at its end. A
 * version below 1001 marks the file out of date and aborts the parse.
 */
package qnext.client.policy;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

import qnext.client.server.QNextServer;

/**
 * <code>SecurityConfigParser</code> loads a security config file.
 */
public final class SecurityConfigParser extends SAXHandler {
	private QNextServer context;
	private SecurityPolicyManager policyManager;
	private int version;
	private boolean outOfDate;
	private boolean sawQnextToken;

	private String currentJar;
	private String currentPermission;

	/**
	 * Constructs an <code>SecurityConfigParser</code>.
	 */
	public SecurityConfigParser() {
		this.context = null;
		this.policyManager = null;
		// Starts at 1000, but checkVersion only runs when version text is read, so a file with no
		// version element is never flagged.
		this.version = 1000;
		this.outOfDate = false;
		this.sawQnextToken = false;

		this.currentJar = null;
		this.currentPermission = null;
	}

	/**
	 * Load the security settings from the specified file.
	 */
	public boolean load(String configFilename, QNextServer context,
			SecurityPolicyManager policyManager) {
		boolean success = true;

		try {
			Parser parser;

			// Must be set before parse, since the element callbacks call policyManager.
			this.context = context;
			this.policyManager = policyManager;

			parser = new Parser(this, tokenNames);

			parser.parse(configFilename);
		} catch (IOException e) {
			success = false;
		} catch (SAXException e) {
			success = false;
		} finally {
			// Returning here replaces success, so a file that never opened a qnext element reports
			// false even when it parsed without error.
			if (!sawQnextToken) {
				if (context.isDebugEnabled("config")) //$NON-NLS-1$
				{
					System.out
							.println("Configuration file did not contain a qnext token"); //$NON-NLS-1$
				}

				// without a qnext token any failure is reported as false
				return false;
			}
		}

		return success;
	}

	/**
	 * Returns whether the last XML file parsed by this object had an
	 * out-of-date version number.
	 */
	public boolean isOutOfDate() {
		return outOfDate;
	}

	// Implements SAXHandler.startElement().
	public void startElement(int token) throws SAXException {
		switch (token) {
		case TAG_QNEXT:
			sawQnextToken = true;
			break;

		case TAG_POLICY:

			if (tokenPath(new int[] { TAG_SECURITY, TAG_LOCAL, TAG_POLICY })) {
				// Clearing at the start keeps values from an earlier policy element out of this
				// one.
				currentPermission = null;
				currentJar = null;
			}

			break;
		}
	}

	// Implements SAXHandler.endElement().
	public void endElement(int token) throws SAXException {
		switch (token) {
		case TAG_POLICY:

			if (tokenPath(new int[] { TAG_SECURITY, TAG_LOCAL, TAG_POLICY })) {
				// The jar and permission gathered from the child elements go to
				// PolicyStore.setPolicy, which keeps them only if the jar file exists.
				policyManager.getPolicyStore().setPolicy(currentJar,
						currentPermission);

				currentPermission = null;
				currentJar = null;
			}

			break;
		}
	}

	public void checkVersion() throws SAXException {
		// Example: version text 1000 sets outOfDate, and the thrown SAXException ends the parse,
		// so load returns false and isOutOfDate reports true.
		if (version < 1001) {
			outOfDate = true;

			throw new SAXException(
					"security.xml version out of date. A new security.xml will be generated...");
		}
	}

	// Implements SAXHandler.characters().
	public void characters(String data) throws SAXException {
		if (tokenPath(new int[] { TAG_QNEXT, TAG_VERSION })) {
			// check version number
			version = Integer.parseInt(data.trim());

			checkVersion();
		} else if (tokenPath(new int[] { TAG_SECURITY, TAG_LOCAL, TAG_DEFAULT })) {
			policyManager.getPolicyStore().setDefaultPolicy(data.trim());
		} else if (tokenPath(new int[] { TAG_SECURITY, TAG_STREAMED,
				TAG_DEFAULT })) {
			policyManager.getStreamedPolicy().setPolicy(data.trim());
		} else if (tokenPath(new int[] { TAG_SECURITY, TAG_LOCAL, TAG_POLICY,
				TAG_JAR })) {
			currentJar = data;
		} else if (tokenPath(new int[] { TAG_SECURITY, TAG_LOCAL, TAG_POLICY,
				TAG_PERMISSION })) {
			currentPermission = data.trim();
		}
	}

	/**
	 * Each TAG_ value is the position of its name in tokenNames, so both lists must change
	 * together.
	 */
	private static final int TAG_QNEXT = 0;
	private static final int TAG_LOCAL = 1;
	private static final int TAG_SECURITY = 2;
	private static final int TAG_DEFAULT = 3;
	private static final int TAG_STREAMED = 4;
	private static final int TAG_POLICY = 5;
	private static final int TAG_JAR = 6;
	private static final int TAG_PERMISSION = 7;

	private static final int TAG_VERSION = 8;

	private String[] tokenNames = { "qnext", //$NON-NLS-1$
			"local", //$NON-NLS-1$
			"security", //$NON-NLS-1$
			"default", //$NON-NLS-1$
			"streamed", //$NON-NLS-1$
			"policy", //$NON-NLS-1$
			"jar", //$NON-NLS-1$
			"permission", //$NON-NLS-1$
			"version" //$NON-NLS-1$
	};
}
