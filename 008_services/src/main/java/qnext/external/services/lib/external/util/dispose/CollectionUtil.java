/*
 * Recursively tears down object graphs and reports JVM memory. dispose(Object) picks a treatment
 * by runtime type: maps and collections have every entry disposed and are then cleared, AWT
 * containers lose their children, and Refreshable objects run their own dispose. The memory
 * getters convert Runtime byte counts to megabytes rounded to two decimals. When the
 * "JVMShortKeys" debug flag is on, init registers a keyboard post-processor once per JVM that logs
 * memory, runs GC, dumps threads or logs status on Ctrl+Alt shortcuts.
 */
package qnext.external.services.lib.external.util.dispose;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.units.SizeUnits;

public class CollectionUtil
{
	/**
	 * Lower bound in megabytes for getMinMemory.
	 */
	static final double MIN_MEMORY_MB = 5.0;

	public static void dispose(Object obj)
	{
		if (null == obj) return;
		// The checks are separate ifs, not else-ifs, so an object that is both a Collection and
		// Refreshable gets both treatments.
		if (obj instanceof Map) dispose((Map)obj);
		if (obj instanceof Collection) dispose((Collection)obj);
		if (obj instanceof Container) ((Container)obj).removeAll();
		if (obj instanceof Refreshable) ((Refreshable)obj).dispose();
	}

	public static void dispose(Object[] arr)
	{
		// Null elements are skipped by dispose(Object).
		for (int i = 0; i < arr.length; i++)
		{
			dispose(arr[i]);
		}
	}

	public static void clearArray(Object[] arr)
	{
		if (null == arr) return;
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = null;
		}
	}

	public static void dispose(Map map)
	{
		if (null == map) return;
		// Keys are copied to an array first, so the loop does not walk the live key set while
		// nested disposal runs; each value is disposed before its key because the key is needed
		// for the lookup.
		Object[] keys = map.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
		{
			Object key = keys[i];
			dispose(map.get(key));
			dispose(key);
		}
		map.clear();
	}

	public static void dispose(Collection collection)
	{
		if (null == collection) return;
		Object[] objects = collection.toArray();
		for (int i = 0; i < objects.length; i++)
		{
			dispose(objects[i]);
		}
		collection.clear();
	}

	private static final float toMB(double memory)
	{
		// Rounds to two decimals, e.g. a quotient of 12.3456 becomes 1234.56, rounds to 1235, then
		// 12.35.
		return (Math.round(100 * (memory / (SizeUnits.kilobyte * SizeUnits.kilobyte))) / 100f);
	}

	public static float getFreeMemory()
	{
		return toMB(Runtime.getRuntime().freeMemory());
	}

	public static float getTotalMemory()
	{
		return toMB(Runtime.getRuntime().totalMemory());
	}

	public static float getUsedMemory()
	{
		return toMB(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
	}

	public static float getMaxMemory()
	{
		return toMB(Runtime.getRuntime().maxMemory());
	}

	public static double getMinMemory()
	{
		// Five percent of the maximum heap in megabytes, never below MIN_MEMORY_MB and not
		// rounded; a 60 MB maximum gives 3, raised to 5.0, and 200 MB gives 10.0.
		return Math.max((Runtime.getRuntime().maxMemory() * 0.05) / (SizeUnits.kilobyte * SizeUnits.kilobyte), MIN_MEMORY_MB);
	}

	public static final String getMemoryInfo()
	{
		return "Memory: Max=" + getMaxMemory() + " Total=" + getTotalMemory() + " Free=" + getFreeMemory();
	}

	private static final String SHORT_KEYS_PROCESSOR_FLAG = "KJVMShortKeysProcessorAdded";

	public static final synchronized void init()
	{
		if (false == DebugLog.isEnabled("JVMShortKeys", false))
			return;

		try
		{
			// The flag lives in JVM-wide system properties, so repeated init calls add only one
			// processor; it is set before registering, so a failed registration is not retried.
			if (null == System.getProperty(SHORT_KEYS_PROCESSOR_FLAG))
			{
				System.setProperty(SHORT_KEYS_PROCESSOR_FLAG, "true");
				ShortKeysProcessor keyProcessor = new ShortKeysProcessor();
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(keyProcessor);
			}
		}
		catch (Exception e)
		{
			DebugLog.logException(e, DebugLog.Level.ERROR);
		}
	}

	// ***************** Private classes *****************
	// Ctrl+Alt shortcuts: G runs GC, M logs memory, Cancel/S dumps threads, I logs status
	private static class ShortKeysProcessor implements KeyEventPostProcessor, Comparable
	{
		public boolean postProcessKeyEvent(KeyEvent ke)
		{
			try
			{
				// Only key-press events with both Ctrl and Alt held are handled.
				if (ke.getID() != KeyEvent.KEY_PRESSED) return false;
				if (true != ke.isAltDown()) return false;
				if (true != ke.isControlDown()) return false;

				int keyCode = ke.getKeyCode();
				if (KeyEvent.VK_G == keyCode)
				{
					DebugLog.logMessage(">>> Before GC: " + getMemoryInfo());
					System.gc();
					DebugLog.logMessage("<<< After GC: " + getMemoryInfo());
					// Returning true consumes Ctrl+Alt+G; the other shortcuts fall through to
					// return false, so later processing still sees them.
					return true;
				}

				if (KeyEvent.VK_M == keyCode)
				{
					DebugLog.logMessage(getMemoryInfo());
				}
				else if (KeyEvent.VK_CANCEL == keyCode || KeyEvent.VK_S == keyCode)
				{
					DebugLog.dumpThreads();
				}
				else if (KeyEvent.VK_I == keyCode)
				{
					DebugLog.logMessage(DebugLog.getStatusReport());
				}
			}
			catch (Throwable e)
			{
				// Throwable is caught so a logging failure never escapes into event dispatch.
				DebugLog.logException(e, DebugLog.Level.WARNING);
			}
			return false;
		}

		@Override
		public int compareTo(Object o)
		{
			// All instances compare as equal.
			return 0;
		}
	}
}
