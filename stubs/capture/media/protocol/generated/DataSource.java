/*
 * Stand-in: a camera and a microphone for JMF on a machine that has neither. JMF finds this class
 * for the locators generated://camera and generated://microphone (the protocol prefix "capture"
 * and both devices are registered in the shipped JMF registry, detect.jmf.properties). The camera
 * pushes moving colour bars, the microphone a quiet tone, in the format set on its format control.
 */
package capture.media.protocol.generated;

import java.io.IOException;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Time;
import javax.media.control.FormatControl;
import javax.media.protocol.CaptureDevice;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

import com.sun.media.controls.FormatAdapter;

public class DataSource extends PushBufferDataSource implements CaptureDevice
{
	private GeneratedStream stream;
	private FormatControl formatControl;

	public CaptureDeviceInfo getCaptureDeviceInfo()
	{
		java.util.Vector devices = CaptureDeviceManager.getDeviceList(null);
		for (int i = 0; i < devices.size(); i++)
		{
			CaptureDeviceInfo device = (CaptureDeviceInfo)devices.get(i);
			if (String.valueOf(device.getLocator()).equals(String.valueOf(getLocator()))) return device;
		}
		return null;
	}

	public FormatControl[] getFormatControls()
	{
		if (formatControl == null)
		{
			CaptureDeviceInfo device = getCaptureDeviceInfo();
			if (device == null) return new FormatControl[0];
			formatControl = new FormatAdapter(device.getFormats()[0], device.getFormats(), true, true, false);
		}
		return new FormatControl[] { formatControl };
	}

	public String getContentType()
	{
		return ContentDescriptor.RAW;
	}

	public void connect() throws IOException
	{
		if (stream == null)
		{
			if (getFormatControls().length == 0) throw new IOException("No generated device at " + getLocator());
			stream = new GeneratedStream(formatControl);
		}
	}

	public void disconnect()
	{
		if (stream != null) stream.stop();
		stream = null;
	}

	public void start() throws IOException
	{
		if (stream == null) connect();
		stream.start();
	}

	public void stop() throws IOException
	{
		if (stream != null) stream.stop();
	}

	public PushBufferStream[] getStreams()
	{
		return stream == null ? new PushBufferStream[0] : new PushBufferStream[] { stream };
	}

	public Object[] getControls()
	{
		return getFormatControls();
	}

	public Object getControl(String type)
	{
		return type.equals(FormatControl.class.getName()) && getFormatControls().length > 0 ? formatControl : null;
	}

	public Time getDuration()
	{
		return DURATION_UNBOUNDED;
	}
}
