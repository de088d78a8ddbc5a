/*
 * Shows a skinned progress dialog with a message, icon, progress bar, cancel button and an
 * estimate of remaining time. Calls made before initGUI builds the skin dialog are cached in
 * fields and replayed at the end of initGUI. setProgress hands values to a ProgressUpdater that
 * coalesces them, maps them onto the bar's 0 to 1000 scale and rewrites the estimate in a task
 * passed to Toolbox.invokeLater. Close listeners run when the dialog is hidden; cancel listeners
 * go to the cancel button.
 */
package com.zalrelix.common.dialog.progress;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JProgressBar;

import qnext.services.api.SkinAPI;

public class ProgressDialog extends BasicSkinDialog
{
	/*
	 * Constants
	 */

	private static final String XML_FILE  = "progress_dialog.xml";
	private static final String FRAME_ID  = "IDF_PROGRESS_DIALOG";

	/*
	 * Attributes
	 */

	//visual components
	private InstanceButton cancelButton;
	private InstanceLabel estimationLabel;
	/**
	 * Horizontal bar with a fixed 0 to 1000 scale; caller values between minimum and maximum are
	 * mapped onto it.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 0, 1000);

	// Caching
	private final String estimatingText;
	private final String secondsText;
	private final String minutesText;
	private final String hoursText;

	// Other attributes
	private static final int PROGRESS_RANGE = 1000;
	/**
	 * Set to -1 by reset until the first update that is not at maximum starts the clock.
	 */
	private long estimateStartTime;
	private List closeListeners;
	private final ProgressUpdater updater = new ProgressUpdater();

	// Convenience
	private long minimum = 0;
	private long maximum = 100;
	private ImageIcon icon;    // for pre-init setting
	private String message;    // for pre-init setting
	private String cancelText;    // for pre-init setting
	private Long pendingProgress;    // for pre-init setting
	private List cancelListeners;    // for pre-init setting

	/*
	 * Constructor(s)
	 */

	public ProgressDialog(SkinAPI env, String message, ImageIcon image, JFrame parentFrame)
	{
		this(env, message, image, (Component) parentFrame);
	}

	public ProgressDialog(
			SkinAPI env, String message, ImageIcon image, JFrame parentFrame, boolean locateOnParent)
	{
		this(env, message, image, (Component) parentFrame);
	}

	public ProgressDialog(SkinAPI env, String message, ImageIcon image, Component parent)
	{
		super(env, parent);

		estimatingText = CommonResourceLoader.getString(env, "IDS_DLG_PROG_ESTIMATING");
		secondsText = CommonResourceLoader.getString(env, "IDS_DLG_PROG_SECONDS");
		minutesText = CommonResourceLoader.getString(env, "IDS_DLG_PROG_MINUTES");
		hoursText = CommonResourceLoader.getString(env, "IDS_DLG_PROG_HOURS");

		this.message = message;
		this.icon = image;
	}

	/*
	 * Operations
	 */

	public void setCancelButtonText(String buttonText)
	{
		if (null == getSkinDialog())
		{
			cancelText = buttonText;    // cache for init time
			return;
		}

		cancelButton.setText(buttonText);
		// The button takes the first mnemonic StringUtils computes for the text.
		final char[] mnemonics = StringUtils.getMnemonics(new String[] {buttonText});
		cancelButton.setMnemonic(mnemonics[0]);
	}

	public void addCloseActionListener(ActionListener newListener)
	{
		if (null == closeListeners)
			closeListeners = new LinkedList();

		closeListeners.add(newListener);
	}


	public void addCancelActionListener(ActionListener newListener)
	{
		// Before init the listeners are queued and later added to the button in the same order.
		if (null == getSkinDialog())
		{
			if (null == cancelListeners)
				cancelListeners = new LinkedList();
			cancelListeners.add(newListener);
		}
		else
			cancelButton.addActionListener(newListener);
	}


	public void setMinimum(long minimum)
	{
		this.minimum = minimum;
	}


	public void setMaximum(long maximum)
	{
		this.maximum = maximum;
	}


	public void setProgress(long progress)
	{
		if (null == getSkinDialog())
		{
			// Before init only the latest value is kept.
			pendingProgress = new Long(progress);
			return;
		}

		// After init, values go through the updater and are applied later.
		updater.scheduleUpdate(progress);
	}

	public final void reset()
	{
		if (null == getSkinDialog())
			return;

		// Restarts the estimate, so the next update records a new start time.
		estimationLabel.setText(estimatingText);
		progressBar.setValue(progressBar.getMinimum());
		estimateStartTime = -1;
	}

	/*
	 * BasicSkinDialog overrides
	 */

	protected String getXMLFile()
	{
		return XML_FILE;
	}

	protected String getFrameID()
	{
		return FRAME_ID;
	}

	protected Dimension getDefaultSize()
	{
		return null;
	}


	protected void initGUI()
	{
		super.initGUI();
		final SkinDialog dlg = getSkinDialog();

		// Get basic components
		final SkinWindow window = dlg.getSkinContentPane();
		// Components are looked up by ids prefixed with FRAME_ID; the casts require them to exist
		// with these types.
		final InstancePanel panel = (InstancePanel) window.findComponent(FRAME_ID + ".Panel.Progress");
		panel.setLayout(new BorderLayout());
		panel.add(progressBar, BorderLayout.CENTER);
		cancelButton = (InstanceButton) window.findComponent(FRAME_ID + ".Button.Cancel");
		final InstanceImage iconControl = (InstanceImage) window.findComponent(FRAME_ID + ".Image.Icon");
		if (null != icon)
		{
			iconControl.setIcon(icon);
			icon = null;        // free memory
		}
		estimationLabel = (InstanceLabel) window.findComponent(FRAME_ID + ".Label.Estimation");
		final InstanceLabel messageLabel = (InstanceLabel) window.findComponent(FRAME_ID + ".Label.Message");
		if (null != message)
		{
			messageLabel.setText(message);
			message = null;        // free memory
		}

		// Layout runs first so the heights compared below are real.
		window.resizeComponents();
		if (iconControl.getHeight() > messageLabel.getHeight())
		{
			// align the progress panel to the bottom of the icon
			final String optY = panel.getComponentBounds().getY();
			panel.getComponentBounds().setY(optY + " + tag{Image.Icon}.y2 - tag{Label.Message}.y2");
			window.resizeComponents();
		}

		dlg.addComponentListener(new ComponentAdapter()
		{
			public void componentHidden(ComponentEvent compEvent)
			{
				// Close listeners receive a null event each time the dialog is hidden.
				if (null == closeListeners)
					return;

				final Iterator itClosers = closeListeners.iterator();
				while (itClosers.hasNext())
					((ActionListener) itClosers.next()).actionPerformed(null);
			}
		});

		// Set special defaults
		reset();

		// Apply settings made before GUI init
		if (null != cancelText)
		{
			// Replayed after reset, once the skin dialog exists, so these calls take their
			// post-init branches.
			setCancelButtonText(cancelText);
			cancelText = null;    // free memory
		}
		if (null != pendingProgress)
		{
			// The cached value goes through the updater like any later one, after reset cleared
			// the estimate.
			setProgress(pendingProgress.longValue());
			pendingProgress = null;    // free memory
		}
		if (null != cancelListeners)
		{
			final Iterator it = cancelListeners.iterator();
			while (it.hasNext())
				addCancelActionListener((ActionListener) it.next());
			cancelListeners = null;    // free memory
		}
	}

	/*
	 * Coalesces progress updates and applies them on the UI thread
	 */

	private class ProgressUpdater implements Runnable
	{
		/**
		 * Only the latest value is kept, and updateScheduled keeps at most one run waiting.
		 */
		private long pendingValue;
		private boolean updateScheduled;

		public void scheduleUpdate(long value)
		{
			synchronized (this)
			{
				pendingValue = value;
				// A run is already queued and will read this newer value.
				if (true == updateScheduled)
					return;
				updateScheduled = true;
			}
			Toolbox.invokeLater(this);
		}

		public void run()
		{
			long value;
			synchronized (this)
			{
				value = pendingValue;
				// Cleared together with the read, so a value arriving after this queues a new run.
				updateScheduled = false;
			}

			// Values are clamped: 250 with maximum 200 becomes 200.
			if (value < minimum)
				value = minimum;
			else if (value > maximum)
				value = maximum;

			// The value is mapped onto the bar's 0 to 1000 range. With min 0, max 200 and a value
			// of 50, the bar gets 250. If maximum equals minimum, the bar is shown full.
			progressBar.setValue(maximum == minimum ? progressBar.getMaximum() :
								 progressBar.getMinimum() +
								 (int) ((progressBar.getMaximum() - progressBar.getMinimum()) *
										 (value - minimum) / (maximum - minimum)));

			// The first incomplete update only starts the clock.
			if (estimateStartTime == -1 && value != maximum)
			{
				estimateStartTime = System.currentTimeMillis();
				return;            // waiting for measures
			}

			// With no progress yet there is no rate to extrapolate from.
			if (value == minimum)
				return;

			// Remaining seconds are elapsed ms times remaining over done, divided by 1000 and
			// rounded half up: min 0, max 100, value 25 after 10000 ms gives (75*10000 + 12500) /
			// 25000 = 30.
			final long passedTime = System.currentTimeMillis() - estimateStartTime;
			if (passedTime < PROGRESS_RANGE && value != maximum)
				return;            // too early

			// Estimating
			long secondsLeft =
					((maximum - value) * passedTime + (PROGRESS_RANGE * (value - minimum) >> 1)) /
					(PROGRESS_RANGE * (value - minimum));
			final StringBuffer boffer = new StringBuffer(32);
			long estimate = 0;

			// Hours and minutes are split off in turn: 3725 seconds gives 1 hour, 2 minutes and 5
			// seconds.
			if (secondsLeft >= 3600)
			{
				estimate = secondsLeft / 3600;
				boffer.append(estimate).append(' ').append(hoursText).append(' ');
				secondsLeft %= 3600;
			}

			if (secondsLeft >= 60)
			{
				estimate = secondsLeft / 60;
				boffer.append(estimate).append(' ').append(minutesText).append(' ');
				secondsLeft %= 60;
			}

			// Seconds show when nonzero or when no larger unit was written, so 0 reads as 0
			// seconds while 3600 shows hours only.
			if (secondsLeft > 0 || 0 == estimate)
				boffer.append(secondsLeft).append(' ').append(secondsText);

			estimationLabel.setText(boffer.toString());
		}
	}
}
