/*
 * Wraps a JMF Processor opened on a local file and brings it to the prefetched state so single
 * video frames can be grabbed. Callers must call createProcessor, configure and prepareTracks in
 * that order. createProcessor builds the Processor and a ControllerWaiter; configure waits for the
 * configured state and reads the track controls. prepareTracks keeps one video track and
 * optionally one audio track, records the video format details, prefetches and fetches the
 * FrameGrabbingControl. Each failure closes the processor and throws IllegalStateException.
 * AccessCodec passes frames through unchanged and checks their contrast when no grabbing control
 * is present.
 */
package qnext.external.services.lib.media;

import java.awt.Dimension;
import java.awt.Image;

import javax.media.Buffer;
import javax.media.Codec;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Processor;
import javax.media.Time;
import javax.media.control.FrameGrabbingControl;
import javax.media.control.FramePositioningControl;
import javax.media.control.TrackControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.util.BufferToImage;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.JmfSettings;

public class VideoSource {
	
	/**
	 * A VideoFormat with null encoding serves as a wildcard, so this codec accepts any video
	 * input.
	 */
	public class AccessCodec implements Codec {
		protected Format supportedInputFormats[] = new Format[] { new VideoFormat(
				null) };

		protected Format supportedOutputFormats[] = new Format[] { new VideoFormat(
				null) };

		Format input = null;
		Format output = null;

		void inspectFrame(Buffer frame) {

			// Frames are analysed only while the enclosing source has no grabbing control, and the
			// result is only printed.
			if (null == frameGrabbingControl) {
				Image currentFrame = (new BufferToImage((VideoFormat) frame
						.getFormat())).createImage(frame);

				if (null != currentFrame) {
					boolean result = FrameGrabber
							.isAppropriate(FrameGrabber.toBufferedImage(currentFrame));
					System.out.println("isImageAppropriate: " + result);
				} else {
					System.out.println("image: null");
				}
			}

		}

		public String getName() {
			return "Access Codec";
		}

		public void open() {
		}

		public void close() {
		}

		public void reset() {
		}

		public Format[] getSupportedInputFormats() {
			return supportedInputFormats;
		}

		public Format[] getSupportedOutputFormats(Format in) {
			// With no input known it advertises the wildcard; otherwise the single output format
			// is the input format itself.
			if (in==null) return supportedOutputFormats;
			else {
			    Format outs[] = new Format[1];
			    outs[0] = in;
			    return outs;
			}
			
		}

		public Format setInputFormat(Format format) {
			input = format;
			return input;
		}

		public Format setOutputFormat(Format format) {
			output = format;
			return output;
		}

		public int process(Buffer inBuffer, Buffer outBuffer) {

			inspectFrame(inBuffer);

			// Swapping the data arrays hands the frame to the output without copying and gives the
			// input buffer the output's old array.
			Object data = inBuffer.getData();
			inBuffer.setData(outBuffer.getData());
			outBuffer.setData(data);

			// Format, length and offset are copied so the output buffer describes the swapped data
			// exactly.
			outBuffer.setFormat(inBuffer.getFormat());
			outBuffer.setLength(inBuffer.getLength());
			outBuffer.setOffset(inBuffer.getOffset());

			return BUFFER_PROCESSED_OK;
		}

		public Object[] getControls() {
			return new Object[0];
		}

		public Object getControl(String type) {
			return null;
		}

	}

	
	private String fileName;
	private Processor processor;
	private ControllerWaiter controllerWaiter;
	private Time duration;
	private float frameRate;
	private Dimension size;
	private String encoding;
	private FrameGrabbingControl frameGrabbingControl;
	private TrackControl[] trackControls;
	
	/**
	 * Bounds both the configure and the prefetch wait.
	 */
	private final static int prefetchTimeout = JmfSettings.changeStateTimeout;
	
	/**
	 * Defaults to true and is read by prepareTracks, so it must be set before that call.
	 */
	private boolean audioEnabled = true;
	
	private final static boolean debug = JmfSettings.hasSecondaryDump;
	
	public VideoSource(String file) {
		fileName = file;
	}
	
	public void setAudioEnabled(boolean value) {
		audioEnabled = value;
	}
	
	public boolean isAudioEnabled() { 
		return audioEnabled; 
	}
	
	public void createProcessor() {
		
		// The name is placed after the file: prefix verbatim, with no encoding or path conversion.
		MediaLocator ml = new MediaLocator("file:" + fileName);

		try {
			processor = Manager.createProcessor(ml);
		} 
		catch (Exception e) {
			// Creation errors are logged and rethrown as IllegalStateException; controllerWaiter
			// then stays null.
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
			throw new IllegalStateException("Failed to create a processor.");
		}
		
		// The waiter registers itself as listener here, so it exists before any state change is
		// requested.
		controllerWaiter = new ControllerWaiter(processor);
		
	}
	
	public void configure() {
		// A timeout and an error event both yield false; close then blocks until the processor
		// reports closed.
		if (!controllerWaiter.configure(prefetchTimeout)) {
			close();
			throw new IllegalStateException("Failed to configure MPP for given timeout");
		}

		// A null content descriptor makes the processor render like a Player instead of producing
		// an output data stream.
		processor.setContentDescriptor(null);
		
		trackControls = processor.getTrackControls();

		if(null == trackControls) {
			close();
			throw new IllegalStateException("Failed to obtain track controls from the processor.");
		}
	}
	
	public void prepareTracks() {
		TrackControl videoTrack = null;
		TrackControl audioTrack = null;
		boolean prefetchResult = false;

		// The first video track and the first audio track are kept. Every other track, including
		// any further video tracks, is disabled.
		for (int i = 0; i < trackControls.length; i++) {
			
			if (null == videoTrack && trackControls[i].getFormat() instanceof VideoFormat ) {
				videoTrack = trackControls[i];
				videoTrack.setEnabled(true);
			} else if (null == audioTrack && trackControls[i].getFormat() instanceof AudioFormat) {
				audioTrack = trackControls[i];
				audioTrack.setEnabled(audioEnabled);
			} else {
				trackControls[i].setEnabled(false);
			}
		}

		if (videoTrack == null) {
			close();
			throw new IllegalStateException("The input media does not contain a video track.");
		}

		encoding = videoTrack.getFormat().getEncoding().toUpperCase();

		VideoFormat vf = (VideoFormat) videoTrack.getFormat();
		frameRate = vf.getFrameRate();
		size = vf.getSize();
		
		duration = processor.getDuration();
		
		if (debug)
			DebugLog.dump(JmfSettings.dumpPathB, "Video format: " + vf.toString());
		
		// Exceptions from prefetch are turned into IllegalStateException after closing, matching
		// the other failure paths.
		try {
			prefetchResult = controllerWaiter.prefetch(prefetchTimeout);
		} 
		catch(Exception ex) {
			prefetchResult = false;
			close();
			throw new IllegalStateException("Exception during pre-fetching");
		}
		
		if (!prefetchResult) {
			close();
			throw new IllegalStateException("Failed to prefetch MPP for given timeout");
		}
		
		// The grabbing control is looked up by its interface name and is required.
		frameGrabbingControl = (FrameGrabbingControl) processor.getControl("javax.media.control.FrameGrabbingControl");
		if (null == frameGrabbingControl) {
			close();
			throw new IllegalStateException("Failed to get Frame Grabbing Control");
		}

	}
	
	public void close() {
		if (debug)
			DebugLog.dump(JmfSettings.dumpPathB, "Close MPP");
		try {
			// Any error, including a null waiter after createProcessor failed, is only logged.
			controllerWaiter.close();
		}
		catch(Throwable thr) { 
			DebugLog.log(thr, DebugLog.LogLevel.WARNING);
		}
	}
	
	public FramePositioningControl getFramePositioningControl() {
		// Looked up on every call and may be null, in which case FrameGrabber analyses only the
		// first frame.
		return (FramePositioningControl)processor.getControl("javax.media.control.FramePositioningControl");
	} 
	public FrameGrabbingControl getFrameGrabbingControl() { return frameGrabbingControl; }
	public Player getPlayer() { return processor; }
	public Dimension getSize() { return size; }
	public Time getDuration() { return duration; }
	public float getFrameRate() { return frameRate; }
	public String getEncoding() { return encoding; }

}
