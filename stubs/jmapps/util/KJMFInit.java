/*
 * Stand-in: the capture-device detection JMF 2.1.1e does not ship. It reports the capture devices
 * JMF has registered (CaptureDeviceManager, read from jmf.properties) and their formats, writes
 * them to the formats file, and ends with IJMFDetectNotify.ACTION_STOPPED, the code the host's
 * FormatDetector waits for.
 */
package jmapps.util;

import com.sun.media.vfw.IJMFDetectNotify;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;

/**
 * Runs the detection on its own thread as soon as it is made.
 */
public class KJMFInit extends Thread
{
	private IJMFDetectNotify notify;
	private String formatsFile;

	/**
	 * The first three arguments (owner frame, arguments, title of the original detection window)
	 * are not used.
	 */
	public KJMFInit(Object owner, Object args, Object title, IJMFDetectNotify notify, String formatsFile)
	{
		super("Capture device detection");
		setDaemon(true);
		this.notify = notify;
		this.formatsFile = formatsFile;
		start();
	}

	public void run()
	{
		Vector devices = CaptureDeviceManager.getDeviceList(null);
		if (devices == null) devices = new Vector();
		try
		{
			Writer out = new OutputStreamWriter(new FileOutputStream(formatsFile), "UTF-8");
			try
			{
				out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<formats>\n");
				for (int i = 0; i < devices.size(); i++)
				{
					CaptureDeviceInfo device = (CaptureDeviceInfo)devices.get(i);
					message("Found capture device: " + device.getName());
					out.write("  <device name=\"" + escape(device.getName()) + "\" locator=\""
						+ escape(String.valueOf(device.getLocator())) + "\">\n");
					Format[] formats = device.getFormats();
					for (int j = 0; formats != null && j < formats.length; j++)
						out.write("    <format>" + escape(formats[j].toString()) + "</format>\n");
					out.write("  </device>\n");
				}
				out.write("</formats>\n");
			}
			finally
			{
				out.close();
			}
			if (devices.isEmpty()) message("No capture devices found");
			if (notify != null) notify.notify(1, IJMFDetectNotify.ACTION_STOPPED);
		}
		catch (Exception e)
		{
			message("Capture device detection failed: " + e.getMessage());
			if (notify != null) notify.notify(1, IJMFDetectNotify.ACTION_CANCELED);
		}
	}

	private void message(String text)
	{
		if (notify != null) notify.notify(0, text);
	}

	private static String escape(String text)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '<') out.append("&lt;");
			else if (c == '>') out.append("&gt;");
			else if (c == '&') out.append("&amp;");
			else if (c == '"') out.append("&quot;");
			else out.append(c);
		}
		return out.toString();
	}
}
