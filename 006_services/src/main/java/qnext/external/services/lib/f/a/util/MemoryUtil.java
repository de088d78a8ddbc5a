/*
 * Helpers for freeing object graphs, reporting JVM heap sizes and installing debug keyboard
 * shortcuts. release inspects an object's type and may apply several actions to it, recursing
 * through maps and collections into their elements. The memory methods read Runtime figures and
 * round them to hundredths of a gigabyte unit. registerShortKeys installs, at most once per JVM, a
 * key post-processor that prints those figures or debug status on Ctrl+Alt keys.
 */
package qnext.external.services.lib.f.a.util;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.units.SizeUnits;

/**
 * Application-wide Memory Utilities
 *
 */
public class MemoryUtil
{
	// lower bound of the value returned by computeThreshold()
	static final double MIN_THRESHOLD = 5.0;

	private final static String PROCESSOR_ADDED_KEY = "KJVMShortKeysProcessorAdded";

	/**
	 * The type checks are not exclusive: an object that is both a Collection and Destroyable is
	 * emptied and then destroyed.
	 */
	public static void release(Object obj)
	{
		if(null != obj)
		{
			if (obj instanceof Map)
			{
				releaseMap((Map) obj);
			}

			if (obj instanceof Collection)
			{
				releaseCollection((Collection) obj);
			}

			if (obj instanceof Container)
			{
				((Container) obj).removeAll();
			}

			if (obj instanceof Destroyable)
			{
				((Destroyable) obj).destroy();
			}
		}
	}

	public static void releaseAll(Object[] arr)
	{
		for (int i=0; i<arr.length; i++)
		{
			release(arr[i]);
		}
	}

	public static void nullArray(Object[] arr)
	{
		if (null == arr)
		{
			return;
		}

		for (int i=0; i<arr.length; i++)
		{
			arr[i] = null;
		}
	}

	public static void releaseMap(Map map)
	{
		if (map == null)
		{
			return;
		}

		// Keys are copied first so the values and keys are released without iterating the live key
		// set; each value is released before its key, then the map is emptied.
		Object tmp[] = (map.keySet()).toArray();
		for (int i=0; i<tmp.length; i++)
		{
			Object val = tmp[i];
			release(map.get(val));
			release(val);
		}
		map.clear();
	}

	public static void releaseCollection(Collection coll)
	{
		if (coll == null)
		{
			return;
		}

		Object tmp[] = coll.toArray();
		for (int i=0; i<tmp.length; i++)
		{
			Object val = tmp[i];
			release(val);
		}
		coll.clear();
	}

	private final static float toGigabytes(double value)
	{
		// Rounds to two decimals: a value of 1.2345 gigabyte units becomes Math.round(123.45) /
		// 100 = 1.23.
		return Math.round(100.0 * (value / SizeUnits.gigabyte)) / 100.0F;
	}

	public static float freeMemory()
	{
		return toGigabytes((double)Runtime.getRuntime().freeMemory());
	}

	public static float totalMemory()
	{
		return toGigabytes((double)Runtime.getRuntime().totalMemory());
	}

	public static float usedMemory()
	{
		// Computed as total minus free, rounded like the other memory values.
		return toGigabytes((double)(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
	}

	public static float maxMemory()
	{
		return toGigabytes((double)Runtime.getRuntime().maxMemory());
	}

	public static double computeThreshold()
	{
		double maxMemory = Runtime.getRuntime().maxMemory();
		// Five percent of the maximum heap in gigabyte units, floored at MIN_THRESHOLD: a 200-unit
		// heap gives 10.0, while a 4-unit heap gives 0.2 and so returns 5.0.
		double threshold = (maxMemory * (MIN_THRESHOLD/100d)) / SizeUnits.gigabyte;
		return Math.max(threshold, MIN_THRESHOLD);
	}

	/**
	 * Returns Max, Total, and Free memory in gigabytes
	 */
	public final static String getMemorySummary()
	{
		float maxMem = maxMemory();
		float totalMem = totalMemory();
		float freeMem = freeMemory();

		return ("Memory: Max=" + maxMem + " Total=" + totalMem + " Free=" + freeMem);
	}

	public final static synchronized void registerShortKeys()
	{
		if (DebugLog.isEnabled("JVMShortKeys", false) == false)
		{
			return;
		}

		try
		{
			// The system property marks the processor as added for the whole JVM, so repeated
			// calls add it only once.
			if (null == System.getProperty(PROCESSOR_ADDED_KEY))
			{
				System.setProperty(PROCESSOR_ADDED_KEY, "true");
				ShortKeyProcessor processor = new ShortKeyProcessor();
				KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(processor);
			}
		}
		catch (Exception e)
		{
			DebugLog.log(e, LogLevel.ERROR);
		}
	}

	// handles Ctrl+Alt debugging shortcuts
	private static class ShortKeyProcessor implements KeyEventPostProcessor, Comparable
	{
		public boolean postProcessKeyEvent(KeyEvent e)
		{
			try
			{
				// Only key presses with both Ctrl and Alt held are handled; anything else is left
				// to normal processing.
				if ((e.getID() != KeyEvent.KEY_PRESSED)
				    || (e.isAltDown() != true)
				    || (e.isControlDown() != true))
				{
					return false;
				}

				int keyCode = e.getKeyCode();
				if ((int) 'G' == keyCode)
				{
					DebugLog.print(">>> Before GC: " + MemoryUtil.getMemorySummary());
					System.gc();
					DebugLog.print("<<< After GC: " + MemoryUtil.getMemorySummary());
					// Only this shortcut returns true, reporting the event as consumed.
					return true;
				}
				else if ((int) 'M' == keyCode)
				{
					DebugLog.print(MemoryUtil.getMemorySummary());
				}
				else if ((3 == keyCode) || ((int) 'S' == keyCode))
				{
					DebugLog.printStatus();
				}
				else if ((int) 'I' == keyCode)
				{
					DebugLog.print(DebugLog.getCurrentState());
				}
			}
			catch (Throwable e2)
			{
				DebugLog.log(e2, LogLevel.WARNING);
			}
			return false;
		} // postProcessKeyEvent()

		public int compareTo(Object obj)
		{
			return 0;
		}
	} // ShortKeyProcessor
}
