package qnext.peernode.video;

import com.sun.media.rtp.RTPSessionMgr;

import java.awt.Color;
import java.io.IOException;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.DataSource;
import javax.media.rtp.RTPConnector;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStreamListener;

/**
 * Centralized creation of various media "entities", such as players, both passive and active, and connection
 * managers between various components with standard configuration for the application
 * 
 * @see CaptureDeviceManager
 * @see Manager.createDataSource
 * @see RTPManager.newInstance
 */
public class MediaFactory {
	/**
	 * Configuration common to all MediaPlayers 
	 */
	private static void configurePlayer(MediaPlayer player) {
		player.setFixedAspectRatio(true);
		player.setPopupActive(false);
		player.setControlPanelVisible(false);
		player.setBackground(Color.BLACK);
		// Players start silent; the volume is set to "0".
		player.setVolumeLevel("0");
	}
	
	/**
	 * Create MediaPlayer for a given Player
	 */
	public static MediaPlayer wrapPlayer(Player proc) {
		if (proc == null) {
			return null;
		}
		MediaPlayer player = new MediaPlayer();
		player.setPlayer(proc);
		// setPlayer can leave no player attached, so this check turns that into a null result.
		if (player.getPlayer() == null) {
			return null; // MediaPlayerError
		}
		configurePlayer(player);
		return player;
	}
	
	/**
	 * Create MediaPlayer for a given DataSource
	 */
	public static MediaPlayer wrapDataSource(DataSource source) {
		if (source == null) {
			return null;
		}
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(source);
		if (player.getPlayer() == null) {
			return null; // MediaPlayerError
		}
		configurePlayer(player);
		return player;
	}
	
	/**
	 * Wrapper around Manager.createDataSource
	 * @param inputPath must be a valid URL, file descriptor, or a capture device name
	 */
	public static DataSource createDataSource(String inputPath) {
		DataSource source = null;
		try {
			source = Manager.createDataSource(new MediaLocator(inputPath));
		}catch (Exception eccezione) {}
		return source;
	}

	/**
	 * Create a connected source from one or two capture devices. Two different
	 * devices are merged into one source; the same device named twice gets
	 * both capture formats applied to a single source.
	 */
	public static DataSource createMergedSource(String inputDevice1, Format inputFormat1, String inputDevice2, Format inputFormat2) {
		DataSource ds1 = null;
		DataSource ds2 = null;
		DataSource finalDataSource = null;
		
		if (inputDevice1 == null && inputDevice2 == null) {
			return null;
		}
    
		if (inputDevice1 != null && inputDevice2 != null) {
			if (!inputDevice1.equals(inputDevice2)) {
				ds1 = createCaptureSource(null, inputDevice1, inputFormat1);
				if (ds1 == null) {
					return null;
				}
				ds2 = createCaptureSource(null, inputDevice2, inputFormat2);
				if (ds2 == null) {
					return null;
				}
				DataSource[] partialSources = {ds1, ds2};
				try {
					finalDataSource = Manager.createMergingDataSource(partialSources);
				} catch (IncompatibleSourceException excp) {
				}
			}else {
				ds1 = createCaptureSource(null, inputDevice1, inputFormat1);
				if (ds1 == null) {
					return null;
				}
				// The same device named twice is opened once, and the second format is applied to
				// that same source.
				finalDataSource = createCaptureSource(ds1, inputDevice2, inputFormat2);
			}
		}else if (inputDevice1 != null) {
			finalDataSource = createCaptureSource(null, inputDevice1, inputFormat1);
		}else {
			finalDataSource = createCaptureSource(null, inputDevice2, inputFormat2);
		}
		
		// Connect the final datasource
		if (finalDataSource == null) {
			return null;
		}
		try {
			finalDataSource.connect();
		}catch (IOException exp) {
			return null;
		}
		
		// Return the output
		return finalDataSource;
	}

	/**
	 * This method creates a MediaSource from an existing source, after an optional input capture
	 * @param source existing MediaSource
	 * @param inputDevice if source is null, it must be a valid capture device
	 * @param captureFormat if not null, select this capture format on the capture device
	 */
	public static DataSource createCaptureSource(DataSource source,
			String inputDevice, Format captureFormat) {
		DataSource inputDataSource = source;
		CaptureDeviceInfo deviceInfo;
		MediaLocator MediaLocator;
		
		// Check the inputs
		if (source == null) {
			deviceInfo = CaptureDeviceManager.getDevice(inputDevice);
			if (deviceInfo == null) {
				return null;
			}
		    MediaLocator = deviceInfo.getLocator();
		    try {
		    	inputDataSource = Manager.createDataSource(MediaLocator);
		    	if (inputDataSource == null) {
		    		return null;
		    	}
		    }catch (Exception e) {
		    	return null;
		    }
		}
		
		if (captureFormat == null) { // we are done
			return inputDataSource;
		}
		// Setting a capture format requires the source to be a CaptureDevice.
		if (captureFormat != null && !(inputDataSource instanceof CaptureDevice)) {
			return null; // expecting a device, got something else
		}
		
		// In case an input device was selected
		FormatControl[] formatControls;
		formatControls = ((CaptureDevice)inputDataSource).getFormatControls();
		
		if (formatControls == null || formatControls.length == 0) {
			return null;
		}
		
		boolean foundFormat = false;
		for (int i = 0; i < formatControls.length; ++i) {
			if (formatControls[i] == null) {
				continue;
			}
			Format[] fmts = formatControls[i].getSupportedFormats();
			if (fmts == null) {
				// A control reporting null formats fails the whole lookup instead of trying the
				// next control.
				return null;
			}
			Format fmt = findMatchingFormat(captureFormat, fmts);
			if (fmt != null) {
				// The requested format is applied, not the supported entry it matched.
				formatControls[i].setFormat(captureFormat);
				foundFormat = true;
				break;
			}
		}
		if (!foundFormat) {
			return null; // failed to set preferred capture format
		}
		
		// Done
		return inputDataSource;
	}

	/**
	 * Search for a specific Format in an array of Format's.
	 */
	private static Format findMatchingFormat(Format inFmt, Format[] fmts) {
		if (fmts == null) {
			return null;
		}
		// Find a match
		for (int i = 0; i < fmts.length; i++) {
			if (fmts[i].matches(inFmt)) {
				return fmts[i];
			}
		}

		// Nothing found
		return null;
	}
	
	/**
	 * Create a new RTPSessionMgr instance and initialize it with the given RTPConnector
	 * @param connector RTPConnector to use for this session (input/output streams)
	 * @param receiveStreamListener also add as a ReceiveStreamListener.  can be null
	 * @return a new session manager, or null if error occurs
	 */
	public static RTPSessionMgr createSessionManager(RTPConnector connector, ReceiveStreamListener receiveStreamListener) {
		RTPSessionMgr mgr;
		// The cast assumes RTPManager.newInstance returns the Sun RTPSessionMgr implementation.
		mgr = (RTPSessionMgr)RTPManager.newInstance();
    	if (mgr == null) {
    		return null;
    	}
		if (receiveStreamListener != null) {
    		mgr.addReceiveStreamListener(receiveStreamListener);
		}
		try {
			mgr.initialize(connector);
		} catch (Exception e) {
			// If initialize fails, the listener stays registered on the discarded manager.
			return null;
		}
	    return mgr;
	}

}
