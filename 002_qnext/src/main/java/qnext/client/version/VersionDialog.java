/*
 * Shows a skinned dialog that lists update items and a news pane, and counts down to an automatic
 * start. A proceed from the button, the countdown or a skin action starts UpdateThread. The thread
 * downloads the items one by one into a temp file, with itself as the layer's byte listener. It
 * then verifies each file, moves it into the base directory or beside it as a pending file, and
 * unpacks it as its manifest directs. showResult then turns the proceed button into a restart
 * button and restarts the countdown. setItems must be called before sortItems, and the items list,
 * the failed flags and the applying flag are shared between the event thread and the update
 * thread.
 */
package qnext.client.version;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;

import qnext.client.internal.QNextServerLayer;
import qnext.client.live.JavaBrowserPanel;
import qnext.client.server.QNextServer;

public final class VersionDialog implements ApplicationCallback
{
	/**
	 * The timer decrements the countdown once per 1000 ms tick, so 30 ticks pass, about thirty
	 * seconds, before proceed is called.
	 */
	private static final int DEFAULT_COUNTDOWN = 30;

	/**
	 * Appended to a target name when the file cannot be written directly, so the new copy sits
	 * beside the old one. isAlreadyApplied also looks for this suffix.
	 */
	private static final String PENDING_SUFFIX = ".pending";

	private static final String POSTPROCESS_BAT = "postprocess.bat";

	private static final String POSTPROCESS_SH = "postprocess.sh";

	/**
	 * Chosen by runPostprocess when Toolbox.getOS returns 4.
	 */
	private static final String POSTPROCESS_UNIX = "postprocess.sh";

	/**
	 * A relative name, so it resolves against the working directory. Every download is written
	 * here, and the file is deleted once the item loop ends.
	 */
	private static final String UPDATE_TEMP_FILE = "update.tmp";

	private QNextServer server = null;

	private SkinDialog dialog = null;

	private InstanceTable table = null;

	private InstanceButton proceedButton = null;

	private InstanceButton cancelButton = null;

	private InstanceCheckBox autoCheckBox = null;

	private InstanceLabel resultsLabel = null;

	private InstanceLabel infoLabel = null;

	/**
	 * UpdateItem objects in download order. A list index doubles as the table row, which
	 * repaintItem relies on.
	 */
	protected ArrayList items = null;

	private VersionTableModel model = null;

	private UpdateThread updateThread = null;

	private StatusControl statusControl = null;

	/**
	 * Set by sortItems when an item's module name equals the server jar name, ignoring case.
	 */
	private boolean foundCurrent = false;

	/**
	 * True while a finished download is being verified, moved and unpacked. The window listener
	 * refuses to hide the dialog during that time.
	 */
	private boolean applying = false;

	private Timer countdownTimer = null;

	/**
	 * Reset to DEFAULT_COUNTDOWN by showResult, so the countdown after the update starts over.
	 */
	private int countdown = DEFAULT_COUNTDOWN;

	/**
	 * Picks the string-table key that updateAutoLabel formats: false before the update, true from
	 * showResult on.
	 */
	private boolean afterUpdate = false;

	//
	// Constructor
	//
	public VersionDialog(QNextServer server)
	{
		this.server = server;

		// create model
		model = new VersionTableModel(this, server);

		// build dialog
		try
		{
			// Any failure while building the dialog is only printed, and construction goes on.
			buildDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// add window listener
		dialog.addSkinFrameListener(new SkinFrameAdapter()
		{
			public boolean windowHide()
			{
				// Returning false vetoes the hide and plays the error sound, so the dialog cannot
				// be closed while files are being applied.
				if (applying)
				{
					SoundEffects.play("error");
					return false;
				}
				else
				{
					return true;
				}
			}
		});
	}

	//
	// accessors
	//
	public boolean isFoundCurrent()
	{
		return foundCurrent;
	}

	//
	// move the client jar to the top, then move the first jvm module to the top
	//
	public void sortItems()
	{
		// Runs two passes. The first swaps the item matching the server jar into index 0. The
		// second swaps the first "jvm." module found from index 1 on into index 0, which pushes
		// the jar item to that module's old slot. Example: [a, jvm.x, jar] becomes [jar, jvm.x, a]
		// and then [jvm.x, jar, a]. Items are downloaded in this order, and a restart-required
		// item stops the loop.
		int i = 0;
		for (i = 0; i < items.size(); i++)
		{
			UpdateItem item = (UpdateItem) items.get(i);
			if (item.getModule().getName().equalsIgnoreCase(server.getJarName()))
			{
				if (i > 0)
				{
					UpdateItem temp = (UpdateItem) items.get(0);
					items.set(0, item);
					items.set(i, temp);
				}
				foundCurrent = true;
				break;
			}
		}

		for (i = 1; i < items.size(); i++)
		{
			UpdateItem item = (UpdateItem) items.get(i);
			if (item.getModule().getName().toLowerCase().startsWith("jvm."))
			{
				UpdateItem temp = (UpdateItem) items.get(0);
				items.set(0, item);
				items.set(i, temp);
				break;
			}
		}
	}

	public void setItems(ArrayList items)
	{
		this.items = items;
	}

	//
	// show the dialog
	//
	public void show()
	{
		// invokeAndWait runs the block on the event thread and blocks the caller until it
		// finishes.
		Toolbox.invokeAndWait(new Runnable()
		{
			Action tickAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Runs on the event thread once per second. The countdown > 0 guard means
					// proceed fires once, at zero, and later ticks do nothing.
					if (countdown > 0)
					{
						countdown--;
						updateAutoLabel();

						if (countdown == 0)
						{
							proceed();
						}
					}
				}
			};

			public void run()
			{
				if (dialog != null)
				{
					countdownTimer = new Timer(1000, tickAction);
					countdownTimer.start();
					dialog.setVisible(true);
					// The timer may already be null here, because proceed or the auto action
					// stopped and cleared it.
					if (countdownTimer != null)
					{
						countdownTimer.stop();
						countdownTimer = null;
					}
					dialog.dispose();
				}
			}
		});
	}

	private void updateAutoLabel()
	{
		// Shows "--" once the timer is stopped. The chosen string's %1 placeholder receives the
		// seconds left.
		String num = (countdownTimer != null) ? Integer.toString(countdown) : "--";
		String fmt = server.skin.findStringTableEntry(afterUpdate ? "version.status.Auto" : "version.Auto");
		String text = Toolbox.replaceAll(fmt, "%1", num);
		autoCheckBox.setText(text);
		autoCheckBox.invalidate();
	}

	//
	// called when actions occur
	//
	public void parseAction(InstanceQuery query, String[] args, int offset)
	{
		// args[2] holds the action name and is read only when offset exceeds 2. "proceed" acts
		// like the button. "auto" stops the countdown for good and disables the check box so it
		// cannot be restarted.
		if (offset > 2)
		{
			if (args[2].equalsIgnoreCase("proceed"))
			{
				proceed();
			}
			else if (args[2].equalsIgnoreCase("auto"))
			{
				if (countdownTimer != null)
				{
					countdownTimer.stop();
					countdownTimer = null;
					autoCheckBox.setEnabled(false);
					updateAutoLabel();
				}
			}
		}
	}

	//
	// create the dialog through the skin system
	//
	private void buildDialog() throws Exception
	{
		//
		// load dialog
		//
		dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "VERSION", true, null);
		// Controls are found by their skin component names.
		table = (InstanceTable) dialog.getSkinContentPane().findComponent("VERSION.table", InstanceTable.class);
		proceedButton = (InstanceButton) dialog.getSkinContentPane().findComponent("VERSION.proceed", InstanceButton.class);
		cancelButton = (InstanceButton) dialog.getSkinContentPane().findComponent("VERSION.cancel", InstanceButton.class);
		autoCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("VERSION.auto", InstanceCheckBox.class);
		resultsLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("VERSION.results", InstanceLabel.class);
		infoLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("VERSION.info", InstanceLabel.class);

		// set model
		if (table != null && proceedButton != null)
		{
			table.setModel(model);
			table.setDefaultRenderer(JLabel.class, new PercentBarRenderer());
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// Widths are shares of the table's current width: a 500-pixel table gives 190, 60 and
			// 90 pixels to the first three columns, and the fourth column, the one repaintItem
			// redraws, gets the rest.
			int w = table.getSize().width;
			table.getColumn(model.columnNames[0]).setPreferredWidth((w * 38) / 100);
			table.getColumn(model.columnNames[1]).setPreferredWidth((w * 12) / 100);
			table.getColumn(model.columnNames[2]).setPreferredWidth((w * 18) / 100);
		}

		//
		// status label display
		//
		InstanceLabel statusLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("Status", InstanceLabel.class);
		statusControl = new StatusControl(statusLabel);
		Color color = server.skin.resolveColor("Status.Error.Color", new Color(128, 0, 0));
		// Identity 2 is tied to the error colour. Timed messages from setStatus2 use identity 2,
		// so they appear in that colour.
		statusControl.registerIdentity(2, "error", color);

		// default states of controls
		autoCheckBox.setSelected(true);
		updateAutoLabel();

		//
		// load news display
		//
		InstanceTextPane pane = (InstanceTextPane) server.skin.utility.createTemplateTextEdit(false, true);
		InstanceScrollPane scrollPane = server.skin.utility.wrapInScrollPane(pane, "Default.ScrollPane.Borderless");
		scrollPane.setViewportBorder(null);

		JavaBrowserPanel browser = new JavaBrowserPanel(server.getHttpCommandParser(), pane);

		InstancePanel contentPanel = (InstancePanel) dialog.getSkinContentPane().findComponent("NEWS.panel", InstancePanel.class);
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(BorderLayout.CENTER, scrollPane);

		// The news pane loads the page from the "URLSU" URL setting into the text pane inside
		// NEWS.panel.
		String host = server.urlSettings.getUrlOrDefault("URLSU");
		browser.loadURL(host);

		//
		// initial focus
		//
		proceedButton.requestFocusInWindow();
	}

	//
	// set the secondary status string
	//
	protected void setStatus2(String msg, boolean temporary)
	{
		// set the status
		if (temporary)
		{
			// A temporary message first clears the permanent status text, then shows under
			// identity 2 for a limited time.
			statusControl.setStatus("");
			statusControl.setTimedStatus(2, msg);
		}
		else
		{
			statusControl.setStatus(msg);
		}
	}

	//
	// fire a change to an item
	//
	protected void repaintItem(UpdateItem item)
	{
		// Items not in the list are ignored. Only the cell in column 3 of the item's row is
		// repainted, not the whole table.
		int index = items.indexOf(item);
		if (index >= 0)
		{
			Rectangle bounds = table.getCellRect(index, 3, false);
			table.repaint(bounds);
		}
	}

	//
	// begin proceed operation
	//
	private synchronized void proceed()
	{
		// Synchronized because both the timer and the skin actions can call it. updateThread is
		// never cleared, so only the first call starts the update, and every later call, such as
		// from the restart button or the second countdown, restarts the application.
		if (updateThread == null)
		{
			if (countdownTimer != null)
			{
				countdownTimer.stop();
				countdownTimer = null;
				updateAutoLabel();
			}

			// disable buttons
			proceedButton.setEnabled(false);
			cancelButton.setEnabled(false);
			autoCheckBox.setEnabled(false);

			resultsLabel.setText(server.skin.findStringTableEntry("version.update.progress"));

			// start update thread
			updateThread = new UpdateThread();
			updateThread.start();
		}
		else
		{
			server.applicationBridge.applicationRestart();
		}
	}

	//
	// show the results
	//
	private synchronized void showResult(String action, boolean allowCountdown)
	{
		// Called by the update thread when the run ends. Setting afterUpdate switches the auto
		// label to the post-update string.
		afterUpdate = true;
		countdown = DEFAULT_COUNTDOWN;

		// enable buttons
		proceedButton.setEnabled(true);
		proceedButton.setText(server.skin.findStringTableEntry("restart"));
		cancelButton.setEnabled(true);

		resultsLabel.setText(server.skin.findStringTableEntry(action));
		infoLabel.setForeground(server.skin.resolveColor("Text.Disabled.Foreground", Color.GRAY));
		autoCheckBox.setSelected(allowCountdown);
		autoCheckBox.setEnabled(allowCountdown);
		// On error there is no countdown: the box is unchecked and disabled with the error text,
		// so the user must choose restart or cancel.
		if (!allowCountdown)
		{
			autoCheckBox.setText(server.skin.findStringTableEntry("version.error.Auto"));
		}
		else
		{
			updateAutoLabel();
		}

		// pack the dialog
		SkinWindow.updateSizedWindow(dialog, true, true);

		// reset countdown
		if (allowCountdown)
		{
			Action tickAction = new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (countdown > 0)
					{
						countdown--;
						updateAutoLabel();

						if (countdown == 0)
						{
							proceed();
						}
					}
				}
			};

			// The new timer's tick reaches proceed, and since updateThread is now set, that call
			// restarts the application.
			countdownTimer = new Timer(1000, tickAction);
			updateAutoLabel();
			countdownTimer.start();
		}
	}

	//
	// update thread
	//
	private class UpdateThread extends Thread implements QNextServerLayer.URLByteListener
	{
		// control variables
		boolean cancelled = false;

		/**
		 * Set by any failing step. It stops the item loop, makes bytesIn drop further data, and
		 * makes getContinue return false.
		 */
		boolean failed = false;

		/**
		 * Set by unpackJar when the installed module's version compares greater than the
		 * manifest's Update-Modified value. The loop then stops after the current item.
		 */
		boolean restartRequired = false;

		// byte tracking
		private long bytesDone = 0;

		// file access
		private FileOutputStream output = null;

		/**
		 * Time of the first byte for the current item, used for the average rate. Reset per item
		 * by resetProgress, like lastReport.
		 */
		long startTime = 0;

		long lastReport = 0L;

		// localized strings
		private String transferText = server.skin.findStringTableEntry("controlpanel.version.transfer");

		private String bpsText = server.skin.findStringTableEntry("controlpanel.version.Bps");

		private String kbpsText = server.skin.findStringTableEntry("controlpanel.version.KBps");

		// progress state
		UpdateItem currentItem = null;

		//
		// constructor
		//
		private UpdateThread()
		{
			this.setName("Version update thread");
		}

		//
		// cancel operation
		//
		public void cancel()
		{
			cancelled = true;
		}

		//
		// receive bytes from network
		//
		public synchronized void bytesIn(byte[] data, long byteCount)
		{
			// Once failed, incoming data is dropped, so a write error is recorded only once.
			if (failed)
			{
				return;
			}

			// write out bytes
			try
			{
				output.write(data, 0, (int) byteCount);
				bytesDone += byteCount;
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				currentItem.setState(UpdateItem.STATE_WRITE_ERROR);
				failed = true;
				return;
			}

			// update progress and check the expected size
			currentItem.setState(UpdateItem.STATE_DOWNLOADING);
			currentItem.setBytesDone(bytesDone);

			// Receiving more bytes than the module's listed size fails the item as TOO_LARGE.
			if (bytesDone > currentItem.getModule().getSize())
			{
				currentItem.setState(UpdateItem.STATE_TOO_LARGE);
				failed = true;
				return;
			}

			// set status message
			long now = System.currentTimeMillis();
			if (lastReport == 0L)
			{
				lastReport = now;
			}

			if (startTime == 0L)
			{
				startTime = now;
			}

			// The first call sets both timestamps to now, so no message appears until more than a
			// second has passed. Since startTime is never later than lastReport, now - startTime
			// is also over 1000 here, and the division below never divides by zero.
			long nextReport = now - lastReport;
			try
			{
				if (nextReport > 1000)
				{
					// Example: 3,000,000 bytes in 2000 ms gives 1,500,000 B/s, which is 1024 or
					// more, so it becomes 1464 with the KBps text.
					long Bps = (bytesDone * 1000) / (now - startTime);
					String selectedText = bpsText;
					if (Bps >= 1024L)
					{
						Bps = Bps / 1024L;
						selectedText = kbpsText;
					}
					String message = Toolbox.replaceAll(transferText, "%1", Long.toString(Bps));
					message = Toolbox.replaceAll(message, "%2", selectedText);
					setStatus2(message, false);
					lastReport = now;
				}
			}
			catch (Throwable t)
			{
			}
		}

		//
		// check if the operation should continue
		//
		public boolean getContinue()
		{
			return !cancelled && !failed;
		}

		//
		// set the status of the connection
		//
		public void setStatus(int status)
		{
			// Status 0 marks connecting, 1 done and 2 failed. Any other value is ignored.
			switch (status)
			{
				case 0:
					currentItem.setState(UpdateItem.STATE_CONNECTING);
					break;

				case 1:
					currentItem.setState(UpdateItem.STATE_DONE);
					break;

				case 2:
					failed = true;
					currentItem.setState(UpdateItem.STATE_FAILED);
					break;
			}
		}

		//
		// check if the file is already a pending qnext.jar
		//
		private boolean isAlreadyApplied(String path)
		{
			try
			{
				// check name
				String pending = server.getJarName() + PENDING_SUFFIX;
				// Returns true only when the file name is the server jar name plus the pending
				// suffix (ignoring case), a control key exists, and one of its semicolon-separated
				// versions equals the installed version part for part. Any exception gives false.
				File qnextFile = new File(path);
				if (!pending.equalsIgnoreCase(qnextFile.getName()))
				{
					return false;
				}

				//
				// check control key
				//
				String controlKey = server.qnextApp.getControlKey(path);
				if (controlKey == null)
				{
					return false;
				}

				// load version
				ResourceEntry us = server.versionScanner.findByName("qnext.jar");
				if (us == null)
				{
					return false;
				}

				int[] parts = us.getVersion().getParts();

				// iterate across keys, breaking control key at semicolons
				StringTokenizer tokens = new StringTokenizer(controlKey, ";");
				while (tokens.hasMoreTokens())
				{
					String thisKey = tokens.nextToken().trim();
					int[] comparePart = us.getVersion().parse(thisKey);

					//
					// compare versions
					//
					boolean match = false;
					// Keys that parse to a different number of parts than the installed version
					// are skipped without comparing.
					if (comparePart.length != parts.length)
					{
						continue;
					}

					// compare
					match = true;
					for (int i = 0; i < comparePart.length; i++)
					{
						if (comparePart[i] != parts[i])
						{
							match = false;
							break;
						}
					}

					// return value
					if (match == true)
					{
						return true;
					}
				}

				return false;
			}
			catch (Exception e)
			{
				return false;
			}
		}

		//
		// ensure that the downloaded jar is valid
		//
		private void verifyDownloaded(String path)
		{
			//
			// check if pending qnext jar, if so bypass next step
			//
			if (isAlreadyApplied(path))
			{
				return;
			}

			//
			// standard check
			//
			try
			{
				// verifyJar signals an invalid file by throwing. The file is then deleted, or
				// scheduled for deletion at exit, and the item becomes INVALID.
				server.qnextApp.verifyJar(path);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// remove the invalid entry file
				File file = new File(path);
				try
				{
					if (file.delete() == false)
					{
						file.deleteOnExit();
					}
				}
				catch (Exception e2)
				{
				}
				currentItem.setState(UpdateItem.STATE_INVALID);
				failed = true;
			}
		}

		//
		// run the platform's postprocess script from the given directory
		//
		private void runPostprocess(String basePath)
		{
			// basePath is the relative unpack prefix, "" for the install root or "dir/". getOS 1
			// selects the .bat name, 2 and 4 the .sh name, and any other value runs nothing.
			String pathname = basePath;

			// check if a postprocess exists for the os
			if (Toolbox.getOS() == 1)
			{
				pathname += POSTPROCESS_BAT;
			}
			else if (Toolbox.getOS() == 2)
			{
				pathname += POSTPROCESS_SH;
			}
			else if (Toolbox.getOS() == 4)
			{
				pathname += POSTPROCESS_UNIX;
			}
			else
			{
				// no executable
				return;
			}

			// check for existence of executable
			File postprocess = new File(pathname);
			if (!postprocess.exists())
			{
				// no executable
				return;
			}

			// execute postprocess
			try
			{
				// The finally block restores privileges even if execute throws. Such an exception
				// reaches unpackJar's catch and fails the item.
				server.nativeLink.increasePrivs();
				server.nativeLink.execute(pathname);
			}
			finally
			{
				server.nativeLink.restorePrivs();
			}

			// remove the postprocess file
			if (postprocess.delete() == false)
			{
				postprocess.deleteOnExit();
			}
		}

		//
		// extract an entry from a jar
		//
		public boolean extractEntry(JarFile jarFile, String entry, String destination) throws Exception
		{
			// Returns false only when the destination cannot be opened for writing, which lets the
			// caller retry with a pending name. A missing entry throws instead.
			InputStream input = null;
			FileOutputStream output = null;

			try
			{
				// delete old file entry if it exists
				File file = null;
				try
				{
					file = new File(destination);
					file.delete();
				}
				catch (Exception e)
				{
				}

				// make sure directory exists
				try
				{
					// Parent directories are created here, which is why unpackJar can skip
					// directory entries.
					File dir = file.getParentFile();
					if (dir != null)
					{
						dir.mkdirs();
					}
				}
				catch (Exception e)
				{
				}

				// access entry
				try
				{
					output = new FileOutputStream(file);
				}
				catch (Exception e)
				{
					return false;
				}

				ZipEntry fileEntry = jarFile.getEntry(entry);
				if (fileEntry == null)
				{
					throw new Exception("Version Update: Error unpacking " + entry + " in " + jarFile.getName());
				}

				// extract
				final int bufferSize = 8192;
				// Copies exactly the entry's declared size in reads of up to 8192 bytes. Both
				// streams are closed in the finally block.
				int byteCount = (int) fileEntry.getSize();
				byte[] buffer = new byte[bufferSize];
				input = jarFile.getInputStream(fileEntry);

				int written = 0;
				while (written != byteCount)
				{
					int availableBytes = input.read(buffer, 0, buffer.length);
					output.write(buffer, 0, availableBytes);
					written += availableBytes;
				}
			}
			finally
			{
				try
				{
					if (output != null)
					{
						output.close();
					}

					if (input != null)
					{
						input.close();
					}
				}
				catch (IOException ioe)
				{
				}
			}

			// successfully written
			return true;
		}

		//
		// check that a relative destination resolves inside the install directory
		//
		private boolean isInsideInstallDir(String destination) throws IOException
		{
			// Canonical paths resolve ".." segments, so with a base of /opt/app, "../x" becomes
			// /opt/x and is rejected. An empty destination is treated as the base itself.
			File base = new File(".").getCanonicalFile();
			File target = new File(destination.length() == 0 ? "." : destination).getCanonicalFile();
			if (target.equals(base))
			{
				return true;
			}
			String basePath = base.getPath();
			if (!basePath.endsWith(File.separator))
			{
				// Adding the separator stops a sibling such as /opt/app2 from matching the base
				// /opt/app by prefix.
				basePath += File.separator;
			}
			return target.getPath().startsWith(basePath);
		}

		//
		// unpack the jar
		//
		private void unpackJar(String path, String name)
		{
			// check extension
			if (!path.endsWith("jar"))
			{
				// not an jar, assume unpacking is unnecessary
				currentItem.setState(UpdateItem.STATE_SKIPPED);
				return;
			}

			try
			{
				// open jar for unpacking
				JarFile jar = new JarFile(path, false);
				// Only a manifest with Unpack-Directory triggers extraction. The value "*" means
				// the install root, and any other value becomes a relative prefix that must stay
				// inside the install directory.
				if (jar.getManifest() != null)
				{
					Attributes attributes = jar.getManifest().getMainAttributes();

					String unpackDirectory = attributes.getValue("Unpack-Directory");
					if (unpackDirectory != null)
					{
						// set unpack directory
						String destPrefix = "";
						if (unpackDirectory.equals("*"))
						{
							// root install
						}
						else
						{
							destPrefix = unpackDirectory + "/";
						}

						if (!isInsideInstallDir(destPrefix))
						{
							throw new Exception("Version Update: Invalid unpack directory " + unpackDirectory + " in " + path);
						}

						// set state
						currentItem.setState(UpdateItem.STATE_UNPACKING);

						// unpack all files with the exception of META-INF directory entries
						Enumeration enumeration = jar.entries();
						while (enumeration.hasMoreElements())
						{
							String entry = enumeration.nextElement().toString();

							// ignore files in the META-INF directory
							if (entry.toUpperCase().startsWith("META-INF"))
							{
								continue;
							}

							// ignore directories
							if (entry.endsWith("/") || entry.endsWith("\\"))
							{
								continue;
							}

							// entries must stay inside the install directory
							if (!isInsideInstallDir(destPrefix + entry))
							{
								throw new Exception("Version Update: Invalid entry " + entry + " in " + path);
							}

							// set state
							setStatus2(entry, false);

							// extract entry
							if (!extractEntry(jar, entry, destPrefix + entry))
							{
								System.err.println("Write access denied (pending): " + destPrefix + entry);
								failed = true;
							}

							// if the operation failed, try a pending approach
							if (failed)
							{
								// The flag is cleared before the retry, which writes the entry
								// beside its target with the pending suffix. If that also fails,
								// the item fails and unpacking stops.
								failed = false;
								if (!extractEntry(jar, entry, destPrefix + entry + PENDING_SUFFIX))
								{
									currentItem.setState(UpdateItem.STATE_FAILED);
									failed = true;
								}

								// give up on this one entirely
								if (failed)
								{
									throw new Exception("Version Update: Error writing " + destPrefix + entry + " in " + path);
								}
							}
						}

						// run postprocessor
						if (!failed)
						{
							runPostprocess(destPrefix);
						}
					}

					// check the update modified time
					String updateModified = attributes.getValue("Update-Modified");
					if (updateModified != null)
					{
						ResourceEntry us = server.versionScanner.findByName(name);
						if (us != null)
						{
							Version version = new Version(updateModified);
							if (us.getVersion().compareTo(version) > 0)
							{
								restartRequired = true;
							}
						}
					}

					// request redetection
					if (attributes.getValue("Redetect") != null)
					{
						// Creates an empty file named "redetect" whenever the manifest has a
						// Redetect attribute, whatever its value.
						FileTools.createFile("redetect", new byte[0]);
					}
				}

				// signal completion
				currentItem.setState(UpdateItem.STATE_SKIPPED);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				currentItem.setState(UpdateItem.STATE_FAILED);
				failed = true;
			}
			finally
			{
				// The status line is cleared on every exit path, including after failure.
				setStatus2("", false);
			}
		}

		//
		// reset update thread progress
		//
		private void resetProgress()
		{
			// Run before each item. It recreates the temp file empty, so each download starts from
			// zero. If the file cannot be opened, the item fails before any request is made.
			startTime = 0L;
			lastReport = 0L;
			bytesDone = 0;
			try
			{
				File file = new File(UPDATE_TEMP_FILE);
				file.delete();
				output = new FileOutputStream(file);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
				currentItem.setState(UpdateItem.STATE_WRITE_ERROR);
				failed = true;
			}
		}

		//
		// close the output file
		//
		private void closeOutput()
		{
			if (output != null)
			{
				try
				{
					output.close();
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
				// Clearing the stream lets the next resetProgress open a fresh one. Closing before
				// verification and the move ensures the file is complete on disk.
				output = null;
			}
		}

		//
		// run thread
		//
		public void run()
		{
			QNextServerLayer layer = null;
			// The "URLUP" setting, given a trailing slash, picks the update host.
			// server.redirectLayer is used when no setting or layer is available.
			String updateHost = server.urlSettings.getUrlOrDefault("URLUP");
			if (updateHost != null)
			{
				if (!updateHost.endsWith("/"))
				{
					updateHost = updateHost + "/";
				}

				layer = server.loadRedirectLayer(updateHost);
				if (server.isDebugEnabled("version"))
				{
					System.out.println("Setting update host: " + updateHost);
				}
			}

			// default behavior
			if (layer == null)
			{
				layer = server.redirectLayer;
			}

			//
			// request each entry
			//
			for (int i = 0; i < items.size() && !failed && !restartRequired; i++)
			{
				currentItem = (UpdateItem) items.get(i);

				// reset status
				resetProgress();

				if (!failed)
				{
					// build the module request name
					int[] parts = currentItem.getModule().getVersion().getParts();
					String path = currentItem.getModule().getName() + "-" + parts[0] + "." + parts[1] + "." + parts[2] + "."
							+ parts[3];

					currentItem.getModule().getVersion().getParts();

					// attempt download
					QNextServerLayer.ServerResponse response = layer.updateRequest(path, this);

					// clear status
					setStatus2("", false);

					// if the error code is not OK, fail this item
					if (!failed && response.getErrorCode() != 1)
					{
						currentItem.setState(UpdateItem.STATE_FAILED);
						failed = true;
					}
				}

				// close output
				closeOutput();

				// apply update if it was successful
				if (currentItem.getState() == UpdateItem.STATE_DONE)
				{
					applying = true;
					String applyPath = server.getBaseDir() + currentItem.getModule().getName();
					applyPath = applyPath.replace('\\', '/');

					//
					// verify that the downloaded file is a valid jar
					//
					if (!failed)
					{
						verifyDownloaded(UPDATE_TEMP_FILE);
					}

					//
					// attempt straight copy first, then try pending file copy
					//
					if (!failed)
					{
						File src = new File(UPDATE_TEMP_FILE);
						File dst = new File(applyPath);

						// first try rename
						boolean renameSuccess = false;
						try
						{
							// The existing target is deleted, then the temp file is renamed onto
							// it. If that fails, a copy is tried. If both fail, the file is copied
							// beside the target with the pending suffix, and the current file
							// stays in place.
							if (!dst.exists() || dst.delete())
							{
								if (src.renameTo(dst))
								{
									renameSuccess = true;
								}
							}
						}
						catch (Throwable t)
						{
						}

						// if we renamed, the copy has already been performed
						boolean copySuccess = false;
						try
						{
							if (renameSuccess == false && FileTools.copyFile(src.getAbsolutePath(), dst.getAbsolutePath()))
							{
								copySuccess = true;
							}
						}
						catch (Throwable t)
						{
						}

						// if we failed to rename or copy, try a pending file copy
						if (renameSuccess == false && copySuccess == false)
						{
							applyPath += PENDING_SUFFIX;

							File abort = new File(applyPath);

							// copy to the pending file
							try
							{
								if (!FileTools.copyFile(src.getAbsolutePath(), abort.getAbsolutePath()))
								{
									currentItem.setState(UpdateItem.STATE_FAILED);
									failed = true;
								}
							}
							catch (Throwable t)
							{
								t.printStackTrace();
								currentItem.setState(UpdateItem.STATE_FAILED);
								failed = true;
							}
						}
					}

					//
					// unpack the applied file
					//
					if (!failed)
					{
						// applyPath carries the pending suffix when the fallback was used.
						unpackJar(applyPath, currentItem.getModule().getName());
					}

					// clear apply
					applying = false;
				}
			}

			// delete the source file
			try
			{
				// The temp file is removed whether the loop ended in success or failure.
				new File(UPDATE_TEMP_FILE).delete();
			}
			catch (Throwable t)
			{
			}

			// show results appropriately
			if (!failed)
			{
				if (restartRequired)
				{
					showResult("version.update", true);
				}
				else
				{
					showResult("version.complete", true);
				}
			}
			else
			{
				SoundEffects.play("error");
				showResult("version.error", false);
			}
		}
	}
}
