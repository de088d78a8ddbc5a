/*
 * Keeps a tag-to-cookie table in memory and mirrors it to one serialized file in the account
 * folder. The table is loaded lazily on first access, and every change sets a dirty flag.
 * saveDataFile, refresh or save write it back. release writes it and forgets it, so the next
 * access reads the file again. All table access goes through the monitor's lock.
 */
package qnext.client.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * The account's persisted instance data: cookies by tag (avatars, the user dictionary, pending
 * events, plug-in values), kept in cookies.dat in the account folder. An object stored with a
 * getProxyObject method is saved as what that returns (after its preWrite, if it has one), and
 * read back in that form.
 */
public class InstanceDataMonitor
{
	private static final String FILE_NAME = "cookies.dat";

	private QNextServer server;
	private Hashtable cookies = new Hashtable();
	private boolean dirty = false;
	private boolean loaded = false;

	public InstanceDataMonitor(QNextServer server)
	{
		this.server = server;
	}

	private File getFile()
	{
		return new File(server.getAccountDir() + FILE_NAME);
	}

	/**
	 * Reads the account's cookies; expired ones are dropped.
	 */
	public synchronized void startLoading()
	{
		cookies.clear();
		// loaded is set before reading, so a missing or unreadable file still counts as loaded,
		// and the next save writes whatever the table then holds.
		loaded = true;
		dirty = false;
		File file = getFile();
		if (!file.exists()) return;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try
			{
				Hashtable stored = (Hashtable)in.readObject();
				Enumeration keys = stored.keys();
				while (keys.hasMoreElements())
				{
					String tag = (String)keys.nextElement();
					try
					{
						// Each stored entry carries its own serialized cookie bytes, so a cookie
						// that fails to read drops only its tag and the rest still load.
						InstanceSerialData serial = (InstanceSerialData)stored.get(tag);
						ObjectInputStream cookieIn = new ObjectInputStream(new ByteArrayInputStream(serial.data));
						InstanceDataCookie cookie = (InstanceDataCookie)cookieIn.readObject();
						cookieIn.close();
						if (!cookie.isExpired()) cookies.put(tag, cookie);
					}
					catch (Exception e)
					{
						System.err.println("Unable to read instance data cookie " + tag + ": " + e);
					}
				}
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			System.err.println("Unable to read instance data " + file + ": " + e);
		}
	}

	private void ensureLoaded()
	{
		if (!loaded) startLoading();
	}

	public synchronized Object getCookieData(String tag)
	{
		ensureLoaded();
		InstanceDataCookie cookie = (InstanceDataCookie)cookies.get(tag);
		if (cookie == null) return null;
		// Reading marks the cookie accessed; within this class expiry is checked only when the
		// file is loaded.
		cookie.setAccessed();
		return cookie.data;
	}

	public synchronized void setCookie(String tag, Object data, boolean canExpire)
	{
		ensureLoaded();
		cookies.put(tag, new InstanceDataCookie(tag, data, canExpire));
		dirty = true;
	}

	public Object getValue(String key)
	{
		return getCookieData(key);
	}

	/**
	 * Stores a value; returns true if the key was not set before.
	 */
	public boolean setValue(String key, Object value, boolean immediate)
	{
		boolean added;
		synchronized (this)
		{
			ensureLoaded();
			// The check and the replacement happen under one lock, so two callers setting the same
			// new key cannot both see it as added.
			added = !cookies.containsKey(key);
			cookies.put(key, new InstanceDataCookie(key, value, true));
			dirty = true;
		}
		// The write runs after the lock is released; save takes the lock again, so another change
		// may land in the same write.
		if (immediate) save();
		return added;
	}

	public void setImage(String key, ImageIcon image, boolean immediate)
	{
		setValue(key, image, immediate);
	}

	public synchronized void removeImage(String key)
	{
		ensureLoaded();
		if (cookies.remove(key) != null) dirty = true;
	}

	public synchronized void markDirty()
	{
		dirty = true;
	}

	/**
	 * Writes the cookies if they changed.
	 */
	public void refresh()
	{
		saveDataFile();
	}

	public synchronized void saveDataFile()
	{
		if (dirty) save();
	}

	/**
	 * Writes all cookies to the account's file.
	 */
	public synchronized void save()
	{
		// Before loading, or after release, the table is empty; returning here keeps it from
		// overwriting the file with nothing.
		if (!loaded) return;
		Hashtable stored = new Hashtable();
		Enumeration tags = cookies.keys();
		while (tags.hasMoreElements())
		{
			String tag = (String)tags.nextElement();
			InstanceDataCookie cookie = (InstanceDataCookie)cookies.get(tag);
			InstanceSerialData serial = cookie.createSerialData(proxyOf(cookie.data));
			if (serial != null) stored.put(tag, serial);
		}
		File file = getFile();
		try
		{
			// Creates the account folder on the first save.
			file.getParentFile().mkdirs();
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try
			{
				out.writeObject(stored);
			}
			finally
			{
				out.close();
			}
			// Reset only after a complete write, so a failed write leaves the table dirty and the
			// next saveDataFile tries again.
			dirty = false;
		}
		catch (Exception e)
		{
			System.err.println("Unable to write instance data " + file + ": " + e);
		}
	}

	/**
	 * Saves, then forgets the cookies (the account is closing).
	 */
	public synchronized void release()
	{
		save();
		cookies.clear();
		// The next get or set reloads from the file that was just written.
		loaded = false;
	}

	private static Object proxyOf(Object data)
	{
		if (data == null) return null;
		try
		{
			try
			{
				// preWrite is optional and a missing one is ignored, but a missing getProxyObject
				// makes the result null.
				Method preWrite = data.getClass().getMethod("preWrite", new Class[0]);
				preWrite.invoke(data, new Object[0]);
			}
			catch (NoSuchMethodException e)
			{
			}
			Method proxy = data.getClass().getMethod("getProxyObject", new Class[0]);
			return proxy.invoke(data, new Object[0]);
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
		catch (Exception e)
		{
			// Any other reflective failure, including an exception thrown inside preWrite or
			// getProxyObject, is printed and yields null.
			e.printStackTrace();
			return null;
		}
	}
}
