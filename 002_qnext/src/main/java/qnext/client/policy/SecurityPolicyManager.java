package qnext.client.policy;

import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.QnextPermission;
import com.zalrelix.utility.Toolbox;

import java.awt.AWTPermission;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilePermission;
import java.io.OutputStreamWriter;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PropertyPermission;
import java.util.zip.CRC32;

import qnext.client.ExternalClassLoader;
import qnext.client.server.QNextServer;
import qnext.client.zone.ZoneLoader;

/**
 * <code>SecurityPolicyManager</code> restricts the permissions of code loaded
 * from JAR files.
 */
public final class SecurityPolicyManager extends SecurityManager {
	private QNextServer context;

	private PolicyStore policyStore;
	private AccessPolicy streamedPolicy;
	private List activeThreads;

	/**
	 * Constructs an <code>SecurityPolicyManager</code>.
	 */
	public SecurityPolicyManager(QNextServer context) {
		super();

		this.context = context;
		this.policyStore = new PolicyStore(context);
		this.streamedPolicy = new AccessPolicy(context);

		this.activeThreads = Collections.synchronizedList(new ArrayList());
	}

	public PolicyStore getPolicyStore() {
		return policyStore;
	}

	public AccessPolicy getStreamedPolicy() {
		return streamedPolicy;
	}

	/**
	 * Report a SecurityException to the console and throw it.
	 */
	private void reportDenial(SecurityException exception) {
		// send the message to the console
		exception.printStackTrace();

		throw exception;
	}

	/**
	 * Determine how to resolve the security check based on the source of the
	 * requesting code.
	 */
	private ClassLoader resolveLoader(ClassLoader caller, Permission perm) {
		// A null result means the request is allowed in full; a loader result means the restricted
		// checks apply.
		if (caller instanceof ExternalClassLoader)
		{
			ExternalClassLoader loader = (ExternalClassLoader) caller;

			if (loader.hasFullPermission()) {
				// trusted loader, therefore allow all permissions
				return null;
			} else {
				return loader;
			}
		}

		if (caller instanceof ZoneLoader.SandboxClassLoader) {
			ZoneLoader.SandboxClassLoader loader = (ZoneLoader.SandboxClassLoader) caller;

			if (loader.canStream()) {
				// trusted loader, therefore allow all permissions
				return null;
			} else {
				return loader;
			}
		}

		return null;
	}

	/**
	 * Determine whether access to the given file is permitted.
	 */
	private void checkFileAccess(ClassLoader loader, FilePermission perm) {
		// Anything other than a plain read is denied at once, whatever the file.
		if (!perm.getActions().equalsIgnoreCase("read")) //$NON-NLS-1$
		{
			reportDenial(new SecurityException("File Access Denied: " //$NON-NLS-1$
					+ perm.getName()));
		}

		// Reads are allowed only for the skin jar and the caller's own jar, compared as exact
		// strings after backslashes are turned into slashes.
		String filename = perm.getName().replace('\\', '/');

		// allow reading the skin file
		if (context.skin != null) {
			if (context.skin.getJarFile() != null)
			{
				if (filename
						.equals(context.skin.getJarFile()))
				{
					return;
				}
			}
		}

		if (loader instanceof ExternalClassLoader)
		{
			if (filename.equals(((ExternalClassLoader) loader).getJarPath())) {
				return;
			}
		}

		reportDenial(new SecurityException("File Access Denied: " //$NON-NLS-1$
				+ perm.getName()));
	}

	/**
	 * Determine whether checked file should be allowed to be read.
	 */
	private void checkConfigFile(FilePermission perm) {
		// Only names ending in config.xml or security.xml are checked; all other files pass
		// through here.
		if (perm.getName().endsWith("config.xml") //$NON-NLS-1$
				|| perm.getName().endsWith("security.xml")) //$NON-NLS-1$
		{
			File requestedFile;
			String requestedFilePath;
			String resolvedFilePath;
			String configFilePath;

			requestedFile = new File(perm.getName().replace('\\', '/'));

			// check absolute path
			requestedFilePath = requestedFile.getAbsolutePath().replace(
					'\\', '/');

			// Only the bare file name is kept so a same-named file in the base directory can be
			// compared.
			configFilePath = requestedFile.getName();

			// check for security.xml
			resolvedFilePath = context.getBaseDir() + "security.xml"; //$NON-NLS-1$

			if (Toolbox.filenameEquals(requestedFilePath, resolvedFilePath)) {
				reportDenial(new SecurityException(
						"File Access Denied: " + perm.getName())); //$NON-NLS-1$
			}

			// check for config.xml
			resolvedFilePath = context.getBaseDir() + "config.xml"; //$NON-NLS-1$

			if (Toolbox.filenameEquals(requestedFilePath, resolvedFilePath)) {
				reportDenial(new SecurityException(
						"File Access Denied: " + perm.getName())); //$NON-NLS-1$
			}

			// check CRC of requested file and local file
			long requestedFileCRC = 0;
			long configFileCRC = 0;

			try {
				byte[] fileData = FileTools.readFile(requestedFilePath);

				if (fileData != null) {
					CRC32 crc = new CRC32();

					crc.update(fileData);

					requestedFileCRC = crc.getValue();
				}
			} catch (Exception e) {
			}

			byte[] fileData = FileTools.readFile(context.getBaseDir()
					+ configFilePath);

			if (fileData != null) {
				CRC32 crc = new CRC32();

				crc.update(fileData);

				configFileCRC = crc.getValue();
			}

			if ((configFileCRC == requestedFileCRC) && (configFileCRC != 0)) {
				reportDenial(new SecurityException(
						"File Access Denied: " + perm.getName())); //$NON-NLS-1$
			}
		}
	}

	private void checkFilePrivileged(final FilePermission perm) {
		// Runs privileged so the file reads made for the CRC check are not themselves checked
		// against the caller.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				checkConfigFile(perm);

				return null;
			}
		});
	}

	/**
	 * Handle a security violation.
	 * 
	 * @param perm
	 *            The permission being denied.
	 */
	private void denyPermission(Permission perm, boolean stackTrace) {
		if (stackTrace) {
			System.err.println("Permission Denied: " + perm + " --> "
					+ perm.getName());

			Toolbox.reportException("Security Manager Exception Report");
		}

		throw new SecurityException("Permission Denied: " + perm + " ["
				+ perm.getName() + "]");
	}

	/**
	 * Determine the ClassLoader from which this permission request originated.
	 * 
	 * @return The apt ClassLoader, or <code>null</code> if the internal loader
	 *         should be used.
	 */
	private ClassLoader findCallerLoader() {
		Class[] callerClasses = super.getClassContext();

		for (int i = 0; i < callerClasses.length; i++) {
			// A PrivilegedAction from the internal loader ends the walk with null, which grants
			// the request, so internal privileged blocks run unrestricted.
			if (PrivilegedAction.class.isAssignableFrom(callerClasses[i])
					&& (callerClasses[i].getClassLoader() == null || callerClasses[i]
							.getClassLoader() == ClassLoader.getSystemClassLoader())) {
				return null;
			}

			// first caller loaded by a loader other than the system loader
			if (callerClasses[i].getClassLoader() != null
					&& callerClasses[i].getClassLoader() != ClassLoader
							.getSystemClassLoader()) {
				return callerClasses[i].getClassLoader();
			}
		}

		return null;
	}

	/**
	 * Check the <code>AccessControlContext</code> for the <code>Permission</code>
	 * .
	 * 
	 * @param permission
	 *            a Permission object.
	 */
	public void checkPermission(Permission permission) {
		// skip checks nested inside a check on this thread
		if (activeThreads.contains(Thread.currentThread())) {
			return;
		}

		try {
			// AllPermission is always denied, before any caller lookup.
			if (permission instanceof AllPermission)
				denyPermission(permission, true);

			// mark this thread while it is being checked
			activeThreads.add(Thread.currentThread());

			ClassLoader caller = findCallerLoader();
			if (caller == null)
				return;

			// protect the config files from any caller
			if (permission instanceof FilePermission) {
				// The config-file guard runs for every external caller, even those granted full
				// permission below.
				checkFilePrivileged((FilePermission) permission);
			}

			if (resolveLoader(caller, permission) == null) {
				return;
			}

			if (permission instanceof FilePermission) {
				checkFileAccess(caller, (FilePermission) permission);
			} else if (permission instanceof AWTPermission
					&& permission.getName().equals("accessClipboard")) {
			} else if (permission instanceof AWTPermission
					&& permission.getName().equals(
							"showWindowWithoutWarningBanner")) {
			} else if (permission instanceof PropertyPermission) {
				// Only these property names are readable by restricted code; every other property
				// is denied.
				if (permission.getName().equals("line.separator")) {
					return;
				} else if (permission.getName()
						.equals("elementAttributeLimit")) {
					return; // for XML parser
				} else if (permission.getName().equals("maxOccurLimit")) {
					return; // for XML parser
				} else if (permission.getName()
						.equals("entityExpansionLimit")) {
					return; // for XML parser
				} else {
					denyPermission(permission, true);
				}
			} else {
				denyPermission(permission, true);
			}
		} finally {
			// unmark this thread
			activeThreads.remove(Thread.currentThread());
		}
	}

	/**
	 * Deny permission if this <code>checkPermission</code> method was invoked,
	 * because we do not support inheritance of the security context.
	 * 
	 * @param permission
	 *            a Permission object.
	 * @param context
	 *            a security context object. Ignored.
	 */
	public void checkPermission(Permission permission, Object context) {
		// Any check made with an explicit context is always denied.
		System.err.println("Permission Context Denied...");

		denyPermission(permission, true);
	}

	public void loadSecurityXml() {
		System.getSecurityManager().checkPermission(
				new QnextPermission("accessPolicy"));

		// A missing or broken security.xml is ignored, leaving the default policies in place.
		try {
			SecurityConfigParser parser = new SecurityConfigParser();

			parser.load(context.getBaseDir() + "security.xml", //$NON-NLS-1$
					context, this);
		} catch (Throwable e) {
		}
	}

	public void writeSecurityXml() {
		System.getSecurityManager().checkPermission(
				new QnextPermission("accessPolicy"));

		OutputStreamWriter writer = null;

		// Write errors are swallowed; the writer is still closed in finally, and a partial file
		// may be left behind.
		try {
			File localFile = new File(context.getBaseDir() + "security.xml"); //$NON-NLS-1$

			writer = new OutputStreamWriter(new FileOutputStream(localFile),
					"utf-8");

			// write header
			context.writeConfigLine(writer, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

			context.writeConfigLine(writer, 0, "");

			// open qnext token
			context.writeConfigLine(writer, 0, "<qnext>");

			// open security token
			context.writeConfigLine(writer, 1, "<security>");

			// local policy
			policyStore.writeXml(writer, 2);

			// streamed policy
			streamedPolicy.writeStreamed(writer, 2);

			// close security token
			context.writeConfigLine(writer, 1, "</security>");

			// close qnext token
			context.writeConfigLine(writer, 0, "</qnext>");

			context.writeConfigLine(writer, 0, "");
		} catch (Exception exception) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception exception) {
				}
			}
		}
	}
}
