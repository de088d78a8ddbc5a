package qnext.peernode.video;

import com.zalrelix.utility.BackgroundTask;
import com.zalrelix.utility.LockObject;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.media.CaptureDeviceInfo;
import javax.media.Manager;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;

import qnext.peernode.video.congestion.BitRateManager;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.settings.AvcProperties;
import qnext.peernode.video.settings.AvcSettings;
import qnext.services.api.PeerMenuAPI;

/**
 * The capture manager reponsible for initiating all data capturing.
 */
public final class CaptureStarter extends Thread
{
	// data processors currently attempting to transmit
	private final List processors = Collections.synchronizedList(new ArrayList());

	// assure no more than 1 media capture session across all ongoing calls
	private static LockObject lock = new LockObject();
	
	// true when capturing is active yet
	private static boolean capturing = false;
	
	/**
	 * Set only after both setup tasks finish; setMute ignores calls before then, and stopCapture
	 * uses it to cut a setup still in progress short.
	 */
	private static boolean started = false;

	// enables/disables the audio
	private boolean audioEnabled;

	// enables/disables the video
	private boolean videoEnabled;

	// videoDone true when video set up attempts complete
	private boolean videoDone = false;

	// audioDone true when audio set up attempts complete
	private boolean audioDone = false;
	
	// listener for state changes to this call session
	private final VideoStateListener listener;

	// control the user speed
	final BitRateManager dynamicControl;

	// current user settings
	final ConferenceConfig settings;
	
	// configuration information for conference transmission
	final ConferenceSession participant;
	
	// only used to retrieve information about the current configuration
	final PeerMenuAPI peerApi;
	
	/**
	 * Signals completion of the video and audio setup tasks to run().
	 */
	private final Object monitor = new Object();

	/**
	 * Gets an instance to dynamic control for the call session.
	 * @return A dynamic control instance
	 */
	protected BitRateManager getDynamicControl()
	{
		return dynamicControl;
	}			
	
	/**
	 * Creates a new transmitter manager.
	 *
	 * @param listener State change listener
	 * @param audioEnabled Enables/disables audio transmission
	 * @param videoEnabled Enables/disables video transmission
	 * @param settings Media settings to use during capture
	 * @param participant The participant session the capture is for
	 * @param peerApi Used to retrieve information about the current configuration
	 */
	protected CaptureStarter(VideoStateListener listener, 
			                boolean audioEnabled, 
			                boolean videoEnabled, 
			           final ConferenceConfig settings,
			           final ConferenceSession participant,
			           final PeerMenuAPI peerApi)
	{
		super(VideoPlugin.threadGroup, "Conference Capture Initiation");

		// A daemon thread, so a setup still waiting does not keep the JVM alive.
		this.setDaemon(true);

		this.audioEnabled = audioEnabled;
		this.videoEnabled = videoEnabled;
		this.listener = listener;
		this.settings = settings;
		this.participant = participant;
		this.peerApi = peerApi;
		
		AvcSettings settings1 = AvcProperties.getInstance();
		int mode = settings1.readInt("avc.dynamic.control.mode");
		
		// Mode 1 turns dynamic bit-rate control off; any other value creates a manager.
		if (1 != mode)
			this.dynamicControl = new BitRateManager();
		else
			this.dynamicControl = null;
	}

	/**
	 * Reports a capture status change to the listener.
	 *
	 * @param type Type of capture event
	 * @param status True for audio, false for video status
	 */
	protected void notifyCaptureStatus(int type, boolean status)
	{
		if (listener != null)
			listener.setEntryFlag(type, status);
	}

	/**
	 * Checks whether capturing is occurring
	 *
	 * @return True if capturing is active, otherwise false
	 */
	protected static boolean isCapturing()
	{
		return capturing;
	}
	
	public static boolean isStarted()
	{
		return started;
	}

	/**
	 * Starts all data processors.
	 * 
	 * @return True for success, otherwise false.
	 */
	private boolean startVideo()
	{
		DataSource rawSource = null;

		try
		{
			AvcLog.logMessageDirect(11, "Creating a cloneable video source");

			rawSource = createVideoSource();
			if (rawSource == null)
			{
				AvcLog.logMessage(11, "Failed to create clonable video data source");
				return false;
			}

			AvcLog.logMessageDirect(11, "Creating a video processor");

			String label = "video." + peerApi.getClientThreadID();

			StreamProcessor processor = new StreamProcessor(this, rawSource, false, label);

			// stopCapture may have set this while the processor was being built; the new processor
			// is closed instead of being kept running after stop.
			synchronized (processors)
			{
				if (videoDone)
				{
					AvcLog.logMessageDirect(11, "Video capture aborted");
					processor.close();
					return false;
				}
				processors.add(processor);
			}

			AvcLog.logMessageDirect(11, "Starting video processor");
			processor.start(settings, participant, peerApi.getUDPManager());

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			if (rawSource != null)
			{
				// Only the source is released here; a processor that failed to start is not in the
				// list.
				rawSource.disconnect();
			}
			return false;
		}
	}

	/**
	 * Starts all data transmitters.
	 *
	 * @return If transmitters started successfully
	 */
	private boolean startAudio()
	{
		DataSource rawSource = null;

		try
		{
			AvcLog.logMessageDirect(11, "Creating a cloneable audio source");

			rawSource = createAudioSource();
			if (rawSource == null)
			{
				AvcLog.logMessage(11, "Failed to create clonable audio data source");
				return false;
			}

			AvcLog.logMessageDirect(11, "Creating an audio processor");

			String label = "audio." + peerApi.getClientThreadID();

			StreamProcessor processor = new StreamProcessor(this, rawSource, true, label);

			// Same abort check as for video: a stop issued during setup closes the processor.
			synchronized (processors)
			{
				if (audioDone)
				{
					AvcLog.logMessageDirect(11, "Audio capture aborted");
					processor.close();
					return false;
				}
				processors.add(processor);
			}

			AvcLog.logMessageDirect(11, "Starting audio processor");
			processor.start(settings, participant, peerApi.getUDPManager());

			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			if (rawSource != null)
			{
				rawSource.disconnect();
			}
			return false;
		}
	}

	/**
	 * Creates a data source manager for the video stream.
	 * 
	 * @return The video data source manager
	 */
	private DataSource createVideoSource()
	{
		if (!VideoPlugin.isMediaAvailable())
			return null;

		final int mode = settings.getEncodeMode();
		// The encode mode indexes the profile table directly, so it must be within PROFILES.
		final float frameRate = VideoPlugin.PROFILES[mode].frameRate;
		final Dimension size = VideoPlugin.PROFILES[mode].size;

		CaptureDeviceInfo dev = null;
		VideoFormat format = null;

		try
		{
			dev = CaptureDevices.findVideoDevice(settings.getVideoMixer());
			format = CaptureDevices.chooseVideoFormat(dev, size);
		}
		catch (CaptureException ex)
		{
			AvcLog.logThrowableDirect(11, null, ex);
			return null;
		}

		// Fields other than frame rate are left unspecified, so intersecting keeps the device
		// format and adds only the profile's frame rate.
		final VideoFormat baseFormat = new VideoFormat(null, null, -1, null, frameRate);
		final VideoFormat finalFormat = (VideoFormat) baseFormat.intersects(format);

		final String locator = dev.getName();

		AvcLog.logMessageDirect(11, "Base Video Device: " + locator);
		AvcLog.logMessageDirect(11, "Base Video Format: " + finalFormat);

		DataSource dataSource = null;

		if (locator != null)
		{
			dataSource = MediaFactory.createMergedSource(null, null, locator, finalFormat);

			if (dataSource != null)
			{
				// Made cloneable so the captured stream can be shared.
				return Manager.createCloneableDataSource(dataSource);
			}
		}
		return null;
	}

	/**
	 * Creates and returns a data source manager for the audio stream.
	 *
	 * @return The data source used to capture audio
	 */
	private DataSource createAudioSource()
	{
		if (!VideoPlugin.isMediaAvailable())
			return null;

		CaptureDeviceInfo dev = null;
		AudioFormat format = null;

		try
		{
			dev = CaptureDevices.findAudioDevice(settings.getRecordMixer());
			format = CaptureDevices.chooseAudioFormat(dev);
		}
		catch (CaptureException ex)
		{
			AvcLog.logThrowableDirect(11, null, ex);
			return null;
		}

		final String locator = dev.getName();

		AvcLog.logMessageDirect(11, "Base Audio Device: " + locator);
		AvcLog.logMessageDirect(11, "Base Audio Format: " + format);

		DataSource dataSource = null;

		if (locator != null)
		{
			dataSource = MediaFactory.createMergedSource(locator, format, null, null);

			if (dataSource != null)
			{
				return Manager.createCloneableDataSource(dataSource);
			}
		}
		return null;
	}

	/**
	 * Stops capturing media from the input devices.
	 * @param callback Callback with this capture thread is stopped
	 */
	protected void stopCapture(final StateCallback callback)
	{
		if (null != dynamicControl)
			dynamicControl.reset();
		
		// processors currently attempting to transmit data
		synchronized (processors)
		{
			for (int index = 0; index < processors.size(); ++index)
			{
				final StreamProcessor processor = (StreamProcessor) processors.get(index);

				processor.cancelTransmitter();
			}
		}
	
		BackgroundTask task = new BackgroundTask(VideoPlugin.threadGroup, "Capture Close", true)
		{
			/**
			 * Clears capturing status.
			 */
			public void performTask()
			{
				try
				{
					// Stop before setup finished: mark both parts done so run() stops waiting and
					// the setup tasks abort their processors.
					if (false == started)
					{
						audioDone = true;
						videoDone = true;
						synchronized(monitor)
						{
							monitor.notify();
						}

					}
				    // Waits for run() to release the shared lock, so closing never overlaps setup.
				    lock.waitForLock();			
				    AvcLog.logMessageDirect(11, "Closing Started...");

				    synchronized (processors)
				    {
				    for (int index = 0; index < processors.size(); ++index)
				    {
					    final StreamProcessor processor = (StreamProcessor) processors.get(index);
    			
					    processor.close();
				    }
				    processors.clear();
				    }
				 }
				 finally
				 {
					 AvcLog.logMessageDirect(11, "Closed");
					 // Runs even if closing throws, so a new capture can start and the waiting
					 // session is released.
					 capturing = false;
					 started = false;
					 lock.releaseLock();
					 if (callback != null)
						callback.onChange();
				 }
			} // end method performTask()
		};
		
		task.start();
	}

	
	/**
	 * Mutes all active transmitters.
	 *
	 * @param mute Enables/disables muting
	 */
	protected void setMute(boolean mute)
	{
		try
		{
			// Shares the static lock with setup and close, so muting never sees a half built
			// processor list.
			lock.waitForLock();			

			if (started)
			{
				for (int index = 0; index < processors.size(); ++index)
				{
					final StreamProcessor processor = (StreamProcessor) processors.get(index);
	
					processor.setPaused(mute);
				}
			}
		}
		finally
		{
			lock.releaseLock();
		}
	}

	/**
	 * Starts the capture thread.
	 *
	 */
	public void start()
	{
		super.start();
	}

	/**
	 * Asynchronously captures a video from the local video camera and audio from a microphone.
	 */
	public void run()
	{
		// Set before the lock is taken so concurrent callers see capture as busy at once.
		capturing = true;
		
		AvcLog.logMessageDirect(11, "Start: processor list size = " + processors.size());

		try
		{
			lock.waitForLock();

			BackgroundTask videoSetup = new BackgroundTask(VideoPlugin.threadGroup, "Configure Video Processor", true)
			{
				/**
				 * Attempt to start video stream.
				 */
				public void performTask()
				{
					if (videoEnabled)
					{
						notifyCaptureStatus(startVideo() ? 0 : 1, false);
					}
					else
					{
						AvcLog.logMessage(11, "Video capture unavailable");
					}

					videoDone = true;
					synchronized (monitor)
					{
						monitor.notifyAll();
					}
				}
			};

			BackgroundTask audioSetup = new BackgroundTask(VideoPlugin.threadGroup, "Configure Audio Processor", true)
			{
				/**
				 * Attempt to start audio stream.
				 */
				public void performTask()
				{
					if (audioEnabled)
					{
						notifyCaptureStatus(startAudio() ? 0 : 1, true);
					}
					else
					{
						AvcLog.logMessage(11, "Audio capture unavailable");
					}
					
					audioDone = true;
					synchronized (monitor)
					{
						monitor.notifyAll();
					}
				}
			};

			videoSetup.start();
			// Video and audio are set up in parallel; the loop below waits until both report done.
			audioSetup.start();
		
			synchronized (monitor)
			{
				while (! audioDone || ! videoDone)
				{
					try
					{
						// Interrupts are ignored; only both done flags end the wait.
						monitor.wait();
					}
					catch (InterruptedException ignore)
					{
					}
				}
			}
		}
		finally
		{
			// Runs even if setup fails, marking the capture started, releasing the lock and
			// sending status 2.
			started = true;
			lock.releaseLock();			
			notifyCaptureStatus(2, false);
		}
	}
}
