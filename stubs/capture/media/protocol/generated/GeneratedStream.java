/*
 * Stand-in (part of the generated capture device, see DataSource): the stream of one generated
 * device. A video format gets frames of moving colour bars as JPEG pictures (ImageIO writes them;
 * JMF without its native packs sends no other video over RTP), an audio format a quiet 440 Hz tone,
 * pushed at the format's own rate from a thread of its own while the device is started.
 */
package capture.media.protocol.generated;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.control.FormatControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

class GeneratedStream implements PushBufferStream, Runnable
{
	private static final int[] BARS = { 0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000 };

	private final FormatControl control;
	private BufferTransferHandler handler;
	private Thread thread;
	private long sequence;

	GeneratedStream(FormatControl control)
	{
		this.control = control;
	}

	private long interval()
	{
		// Video: one frame a period of its frame rate; audio: 20 ms of samples.
		Format format = getFormat();
		float rate = format instanceof VideoFormat ? ((VideoFormat)format).getFrameRate() : 50;
		return (long)(1000 / (rate > 0 ? rate : 15));
	}

	synchronized void start()
	{
		if (thread != null) return;
		thread = new Thread(this, "Generated capture " + getFormat().getEncoding());
		thread.setDaemon(true);
		thread.start();
	}

	synchronized void stop()
	{
		thread = null;
	}

	public void run()
	{
		while (thread == Thread.currentThread())
		{
			BufferTransferHandler target = handler;
			if (target != null) target.transferData(this);
			try
			{
				Thread.sleep(interval());
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	public void read(Buffer buffer)
	{
		Format format = getFormat();
		long time = sequence * interval() * 1000000L;
		if (format instanceof AudioFormat)
		{
			AudioFormat audio = (AudioFormat)format;
			int rate = (int)audio.getSampleRate(), samples = rate / 50;
			byte[] data = new byte[samples * 2];
			for (int i = 0; i < samples; i++)
			{
				long n = sequence * samples + i;
				short value = (short)(2000 * Math.sin(2 * Math.PI * 440 * n / rate));
				boolean big = audio.getEndian() == AudioFormat.BIG_ENDIAN;
				data[2 * i + (big ? 1 : 0)] = (byte)value;
				data[2 * i + (big ? 0 : 1)] = (byte)(value >> 8);
			}
			buffer.setData(data);
			buffer.setLength(data.length);
		}
		else
		{
			Dimension size = ((VideoFormat)format).getSize();
			int[] data = new int[size.width * size.height];
			int bar = Math.max(1, size.width / BARS.length);
			for (int x = 0; x < size.width; x++)
			{
				int colour = BARS[((x + (int)sequence * 2) / bar) % BARS.length];
				for (int y = 0; y < size.height; y++) data[y * size.width + x] = colour;
			}
			BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			image.setRGB(0, 0, size.width, size.height, data, 0, size.width);
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			try
			{
				ImageIO.write(image, "jpeg", jpeg);
			}
			catch (IOException e)
			{
				buffer.setDiscard(true);
			}
			buffer.setData(jpeg.toByteArray());
			buffer.setLength(jpeg.size());
		}
		buffer.setOffset(0);
		buffer.setFormat(format);
		buffer.setTimeStamp(time);
		buffer.setSequenceNumber(sequence++);
		buffer.setFlags(Buffer.FLAG_LIVE_DATA);
	}

	public Format getFormat()
	{
		return control.getFormat();
	}

	public void setTransferHandler(BufferTransferHandler handler)
	{
		this.handler = handler;
	}

	public ContentDescriptor getContentDescriptor()
	{
		return new ContentDescriptor(ContentDescriptor.RAW);
	}

	public long getContentLength()
	{
		return LENGTH_UNKNOWN;
	}

	public boolean endOfStream()
	{
		return false;
	}

	public Object[] getControls()
	{
		return new Object[0];
	}

	public Object getControl(String type)
	{
		return null;
	}
}
