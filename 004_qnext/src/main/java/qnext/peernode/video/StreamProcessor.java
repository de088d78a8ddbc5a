package qnext.peernode.video;

import com.ibm.media.codec.video.VideoCodec;
import com.sun.media.controls.BitRateAdapter;

import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Format;
import javax.media.Manager;
import javax.media.Owned;
import javax.media.Processor;
import javax.media.control.IThreadPriorityControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.DataSource;

import qnext.peernode.video.congestion.BitRateManager;
import qnext.peernode.video.log.AvcLog;
import qnext.services.api.UDPAPI;

/**
 * Builds one JMF Processor from a capture DataSource, programs its tracks for raw RTP and hands
 * the output to an RtpTransmitter. The state field moves None, Idle, Started, Closing, Closed
 * under stateLock, so close() can interrupt a start() in progress.
 */
public final class StreamProcessor implements ControllerListener {
	private Processor processor = null;
	private DataSource dataOutput = null;
	private CaptureStarter host;
	private DataSource dataSource;
	private String label;
	private boolean audioMode;
	
	private RtpTransmitter transmitter = null;
	
	private final int stateNone = -1;
	private final int stateIdle = 0;
	private final int stateStarted = 1;
	private final int stateClosing = 2;
	private final int stateClosed = 3;
	private int state;
	private final Object stateLock = new Object();
	
	protected StreamProcessor(CaptureStarter host, DataSource dataSource, boolean audioMode, String label) {
		this.host = host;
		this.dataSource = dataSource;
		this.audioMode = audioMode;
		this.label = label;
		this.state = stateNone;
	}
	
	/**
	 * Only acts once a processor exists; before start() or after close() pausing does nothing.
	 */
	protected synchronized void setPaused(boolean paused) {
		if (processor != null) {
			if (paused) {
				processor.stop();
			}else {
				processor.start();
			}
		}
	}
	
	protected void cancelTransmitter() {
		if (transmitter != null) {
			transmitter.cancel();
		}
	}
	
	/**
	 * The state moves to Closing first, so a concurrent start() fails at startTransmitter or never
	 * marks itself Started. The transmitter is cancelled outside the monitor so its polling loop
	 * in createStreams ends even while start() holds this object's lock.
	 */
	protected void close() {
		synchronized (stateLock) {
			state = stateClosing;
		}
		if (transmitter != null) {
			AvcLog.logMessageDirect(6, "Closing transmitter (" + label + ")");
			transmitter.cancel();
			transmitter.closeManagers();
		}
		AvcLog.logMessageDirect(6, "Stopping datasource (" + label + ")");
		synchronized (this) {
			try {
				dataSource.stop();
			}
			catch (Throwable eccezione) {
				eccezione.printStackTrace();
			}
			if (processor != null) {
				// A processor is only stopped if it reached Started; a processor that never got
				// that far is simply closed.
				if (processor.getState() >= Controller.Started) {
					AvcLog.logMessageDirect(6, "Stoping processor (" + label + ")");
					processor.stop();
				}
				AvcLog.logMessageDirect(6, "Closing processor (" + label + ")");
				processor.close();
				AvcLog.logMessageDirect(6, "Processor destroyed (" + label + ")");
				processor = null;
			}
			AvcLog.logMessageDirect(6, "Disconnecting datasource (" + label + ")");
			dataSource.disconnect();
			// Status 14 is reported even when no processor was ever created.
			host.notifyCaptureStatus(14, audioMode);
		}
		synchronized (stateLock) {
			state = stateClosed;
		}
	}
	
	/**
	 * One-shot: only the first call, made while the state is None, does any work. Each step in the
	 * chain below runs only if the previous one succeeded, and any failure reports status 13.
	 */
	protected synchronized void start(ConferenceConfig config, ConferenceSession session, UDPAPI udpApi) {
		// Verify if we have already been configured, and prevent further configurations
		synchronized (stateLock) {
			if (state != stateNone) {
				return;
			}
			state = stateIdle;
		}
		
		if (createProcessor() &&
	            waitForState(processor, Processor.Configured) &&
	            configureProcessor(config) &&
	            waitForState(processor, Processor.Realized) &&
	            realizeProcessor() &&
	            startTransmitter(session, udpApi)) {
			
			// A config on hold still sets up the transmitter, but leaves the processor stopped until
			// setPaused(false).
			if (!config.isOnHold()) {
				processor.start();
			}
			
			// Scan the processor's controls and configure specific controls
			Control controls[] = processor.getControls();
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof BitRateAdapter &&
						controls[i] instanceof Owned) {
					// Add all video codecs to the dynamic table (if enabled)
					if (!audioMode) {
						BitRateAdapter adapter = (BitRateAdapter)controls[i];
						BitRateManager manager = host.getDynamicControl();
						// Only bitrate controls owned by a video codec are handed to the dynamic
						// rate manager; audio adapters are skipped.
						if (manager != null && ((Owned)adapter).getOwner() instanceof VideoCodec) {
							manager.addControl(adapter);
						}
					}
				}
				else if (controls[i] instanceof IThreadPriorityControl) {
					IThreadPriorityControl control = (IThreadPriorityControl)controls[i];
					if (audioMode) {
						AvcLog.logMessageDirect(6, "Setting audio thread priority to 7");
						control.setThreadPriority(7);
					}
				}
			}

			
			// Flag the transmitter as running
			synchronized (stateLock) {
				// If close() ran in the meantime, the state stays Closing or Closed and is not
				// overwritten.
				if (state == stateIdle) {
					state = stateStarted;
				}
			}
		}else {
			host.notifyCaptureStatus(13, audioMode);
		}
	}
	
	private boolean startTransmitter(ConferenceSession session, UDPAPI udpApi) {
		// The transmitter is created under stateLock, so close() either sees it and cancels it, or
		// start() sees Closing and gives up here.
		synchronized (stateLock) {
			if (state != stateIdle) {
				return false;
			}
			transmitter = new RtpTransmitter(dataOutput, label);
		}
		// This may block polling for session ids until cancel() is called.
		return transmitter.createStreams(audioMode, session, udpApi);
	}
	
	/**
	 * Create a media processor.  At this point,
	 * we expect the Processor to be in Unrealized
	 * state.
	 */
	private boolean createProcessor() {
		try {
			// Any Throwable, including a missing plugin, is turned into a false result.
			processor = Manager.createProcessor(dataSource);
			host.notifyCaptureStatus(10, audioMode);
			return true;
		} catch (Throwable t) {
			AvcLog.logDirect(6, "Create processor failed ("+label+")");
			return  false;
		}
	}
  
	/**
	 * Request access to processor output data
	 */
	private boolean realizeProcessor() {
		AvcLog.logMessageDirect(6, "Realizing processor (" + label + ")");
		dataOutput = processor.getDataOutput();
		host.notifyCaptureStatus(12, audioMode);
		return true;
	}
	
	/**
	 * Set every enabled track to an RTP format matching
	 * the configured encode profile.
	 */
	private boolean configureProcessor(ConferenceConfig config) {
		AvcLog.logMessageDirect(6, "Configuring processor (" + label + ")");

		// Get the tracks from the processor
		TrackControl [] trackControls = processor.getTrackControls();

		// Do we have atleast one track?
		if (trackControls == null || trackControls.length < 1) {
			AvcLog.logDirect(6, "Couldn't find tracks in processor (" + label + ")");
			return false;
		}

		// Set the output content descriptor to the raw protocol
		ContentDescriptor contentDescriptor = new ContentDescriptor(ContentDescriptor.RAW_RTP);
		processor.setContentDescriptor(contentDescriptor);

		// Program the tracks.
		boolean supportedTrack = false;
		for (int i = 0; i < trackControls.length; i++) {
			// This is the track's current format, used only to decide whether to look for an audio
			// or a video match.
			Format format = trackControls[i].getFormat();
			if (trackControls[i].isEnabled()) {
				Format [] supported = trackControls[i].getSupportedFormats();
				if (supported.length > 0) {
					// Set to the preferred format
					int index = 0;
					int encodeMode = config.getEncodeMode();
					// setEncodeMode clamps into the PROFILES range. readXml does not, so an
					// out-of-range value read from XML would throw here.
					CaptureSettings settings = VideoPlugin.PROFILES[encodeMode];
					if (format instanceof AudioFormat) {
						for (int j = 0; j < supported.length; j++) {
							if (supported[j] instanceof AudioFormat &&
									((AudioFormat)supported[j]).isSameEncoding(settings.name)) {
								index = j;
								break;
							}
						}
					}
					if (format instanceof VideoFormat) {
						for (int j = 0; j < supported.length; j++) {
							if (supported[j] instanceof VideoFormat &&
									((VideoFormat)supported[j]).isSameEncoding(settings.encoding)) {
								index = j;
								break;
							}
						}
					}
					
					// Watch the choice
			    	AvcLog.logMessageDirect(6, "(" + label + ") set to " + supported[index]);
			    	
					// Configure it
					trackControls[i].setFormat(supported[index]);
					supportedTrack = true;
				}
		        else {
		        	// Enabled tracks that offer no formats are disabled, so they do not block
		        	// realization.
		        	trackControls[i].setEnabled(false);
		        }
			}
		}
		
		// The method fails only if no enabled track could be given a format.
		if (!supportedTrack) {
			AvcLog.logDirect(6, "Couldn't set any track to valid RTP format (" + label + ")");
			return false;
		}
		host.notifyCaptureStatus(11, audioMode);
		return true;
	}
	
  	private boolean controllerClosed = false;
  	private Integer waitLock = new Integer(0);
  	
	Integer getWaitLock() {
		return waitLock;
	}
  
	/**
	 * Block until the processor has transitioned to the given state.
	 * Return false if the transition failed.
	 */
	private boolean waitForState(Processor p, int state)  {
		// The listener is re-added and the closed flag reset on every call, because waitForState
		// runs once for Configured and again for Realized.
		p.addControllerListener(this);
		controllerClosed = false;
		
		if (state == Processor.Configured) { // Configure the processor by default
			p.configure();
		}else if (state == Processor.Realized) { // Realize the processor by default
			p.realize();
		}
		
	    // The loop re-checks the state after each wake-up because every controller event notifies,
	    // not only the target transition; it checks inside the lock, so a notify cannot come between.
	    synchronized (getWaitLock()) {
	    	while (p.getState() < state && !controllerClosed) {
	    		try {
	    			getWaitLock().wait();
	    		}catch (InterruptedException e) {
	    			// The listener stays registered when interrupted.
	    			return false;
	    		}
	    	}
	    }
	    p.removeControllerListener(this);
	    return !controllerClosed;
	}
  
	/**
	 * ControllerListener for the Processor.
	 */
	public void controllerUpdate(ControllerEvent evt) {
	  	// A ControllerClosedEvent wakes the waiter so it can stop and report failure instead of
	  	// blocking forever.
	  	if (evt instanceof ControllerClosedEvent) { // Generated in cause of an error
	  		controllerClosed = true;
	  	}
	  	
		if (evt != null) {
			synchronized (getWaitLock()) {
  				getWaitLock().notifyAll();
	  		}
		}
	}
	
}
