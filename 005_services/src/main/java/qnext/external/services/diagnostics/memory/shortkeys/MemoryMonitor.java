package qnext.external.services.diagnostics.memory.shortkeys;

import java.awt.Container;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Map;

import qnext.external.services.diagnostics.units.MemoryUnits;
import qnext.external.services.debuglog.DebugLog;

/**
 * Monitors memory and allows safe client object release.
 */
public class MemoryMonitor 
{
	// ================================= Fields ===========================================

	/** Minimum threshold sample. */
	static final double MIN_SAMPLE_MB = 5.0;
	
	/** Name of JVM flag to keep track of initialization of application-wide resources. */
	private static final String SHORTKEYS_FLAG = "KJVMShortKeysProcessorAdded";

	// ================================= Public Methods =====================================
	
	/**
	 * Releases what an object holds without releasing the object itself.
	 * Maps and collections have their elements disposed and are cleared,
	 * containers have all their children removed and
	 * {@link Releasable} objects are released; other objects are ignored.
	 * 
	 * @see MemoryMonitor#disposeAll(Object[])
	 * @see MemoryMonitor#disposeCollection(Collection)
	 * @see MemoryMonitor#disposeMap(Map)
	 * @see Container#removeAll()
	 * 
	 * @param obj object to dispose, may be <code>null</code>
	 */
	public static void disposeObject( Object obj ) {
		// A map that is also a collection, container or Releasable gets each matching treatment in
		// turn, since every check is a separate if rather than else-if.
		if ( null != obj ) {
			if ( obj instanceof Map ) {
				disposeMap( (Map) obj );
			}
			if ( obj instanceof Collection ) {
				disposeCollection( (Collection) obj );
			}
			if ( obj instanceof Container ) {
				( (Container) obj ).removeAll();
			}
			if ( obj instanceof Releasable ) {
				( (Releasable) obj ).release();
			}
		}
	}

	/**
	 * Calls {@link #disposeObject } on each object reference in the array.
	 * Does not dispose the actual array itself.
	 * 
	 * @see MemoryMonitor#clearArray(Object[])
	 * @see MemoryMonitor#disposeObject(Object)
	 * @see MemoryMonitor#disposeCollection(Collection)
	 * @see MemoryMonitor#disposeMap(Map)
	 * 
	 * @param array array
	 */
	public static void disposeAll( Object[] array ) {
		// A null array throws NullPointerException here; null elements are skipped by
		// disposeObject.
		for ( int i = 0; i < array.length; i++ ) {
			disposeObject( array[ i ] );
		}
	}

	/**
	 * Sets every element of the array to <code>null</code> without disposing the elements.
	 * A <code>null</code> array is ignored.
	 * 
	 * @param array array of not disposable objects
	 */
	public static void clearArray( Object[] array ) {
		// The null check sits in the loop condition, so a null array ends the loop before any
		// access.
		for ( int i = 0; null != array && i < array.length; i++ ) {
			array[ i ] = null;
		}
	}

	/**
	 * Calls {@link #disposeObject } on each value of the map and then on its key.
	 * Then clears the map itself.
	 * 
	 * @see MemoryMonitor#clearArray(Object[])
	 * @see MemoryMonitor#disposeObject(Object)
	 * @see MemoryMonitor#disposeCollection(Collection)
	 * 
	 * @param map map 
	 */
	public static void disposeMap( Map map ) {
		if ( null != map ) {
			// Keys are copied first so disposing a key or value that is the map itself, or that
			// alters it, does not disturb iteration over the live key set.
			Object[] keys = map.keySet().toArray(); // copy keys
			for ( int i = 0; i < keys.length; i++ ) {
				Object key = keys[ i ];
				// The value is fetched before its key is disposed, because disposing the key can
				// change its equality or hash and make the lookup miss.
				disposeObject( map.get( key ) ); // clear value
				disposeObject( key ); // clear key
			}
			// Clearing comes last so every entry has been reached through the copied keys before
			// the references go.
			map.clear();
		}
	}

	/**
	 * Calls {@link #disposeObject } on each object in the collection.
	 * Then clears the collection itself.
	 * 
	 * @see MemoryMonitor#clearArray(Object[])
	 * @see MemoryMonitor#disposeObject(Object)
	 * @see MemoryMonitor#disposeAll(Object[])
	 * @see MemoryMonitor#disposeMap(Map)
	 * 
	 * @param col collection
	 */
	public static void disposeCollection( Collection col ) {
		if ( null != col ) {
			// Iterating a copy lets an element's disposal modify this collection without a
			// ConcurrentModificationException from a live iterator.
			Object[] array = col.toArray(); // Copy to new array first.
			for ( int i = 0; i < array.length; i++ ) {
				disposeObject( array[ i ] );
			}
			col.clear();
		}
	}

	/**
	 * @return number of bytes as megabytes rounded to two decimals
	 */
	private static final float toMegabytes( double value ) {
		// Scaling by 100, rounding and dividing by 100f keeps two decimals: 5,767,168 bytes is 5.5
		// MB, and 1,234,567 bytes gives 1.18.
		return Math.round( 100.0 * ( value / MemoryUnits.BYTES_PER_MB ) ) / 100.0f;
	}

	/**
	 * Free memory of the currently allocated JVM memory.
	 * @return number of megabytes
	 */
	public static float freeMemoryMb() {
		return toMegabytes( Runtime.getRuntime().freeMemory() );
	}

	/**
	 * What is currently allocated to JVM
	 * @return number of megabytes
	 */
	public static float totalMemoryMb() {
		return toMegabytes( Runtime.getRuntime().totalMemory() );
	}

	/**
	 * Allocated memory minus free memory.
	 * @return number of megabytes
	 */
	public static float usedMemoryMb() {
		// With total 256 and free 100 MB it returns 156.
		return toMegabytes( Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() );
	}

	/**
	 * Maximum JVM can use.
	 * @return number of megabytes
	 */
	public static float maxMemoryMb() {
		return toMegabytes( Runtime.getRuntime().maxMemory() );
	}

	/**
	 * Heuristics.
	 * Uses maximum memory allocated to JVM to calculate minimum threshold.
	 * @return minimum threshold in megabytes.
	 */
	public static double suggestedThresholdMb() {
		// Five percent of the maximum heap, but never below MIN_SAMPLE_MB: a 64 MB heap gives 3.2,
		// raised to 5.0, while 1024 MB gives 51.2.
		return Math.max(
				Runtime.getRuntime().maxMemory() * 0.05 / MemoryUnits.BYTES_PER_MB, // 5% of max memory allowed
				MIN_SAMPLE_MB );
	}

	/**
	 * Generates memory report.
	 * Gives number of megabytes of maximum, allocated and free memory.
	 */
	public static final String describeMemory() {
		return //
		"Memory:" + //
				" Max=" + maxMemoryMb() + //
				" Total=" + totalMemoryMb() + //
				" Free=" + freeMemoryMb();
	}

	// ================================= Private Methods ==================================

	/** This class does JVM short keys on memory diagnostics. */
	private static class ShortKeyProcessor implements KeyEventPostProcessor, Comparable {

		/** Only listen to Alt-Ctrl-key event combinations. */
		public boolean postProcessKeyEvent( final KeyEvent keyEvent ) {
			try {
				// Only key presses with both Alt and Control held are handled; every other event
				// returns false and is left unconsumed.
				if ( KeyEvent.KEY_PRESSED != keyEvent.getID() //
						|| true != keyEvent.isAltDown() //
						|| true != keyEvent.isControlDown() ) {
					return false;
				}

				int keyCode = keyEvent.getKeyCode();
				if ( KeyEvent.VK_G == keyCode ) { // garbage
					DebugLog.log( ">>> Before GC: " + describeMemory() );
					System.gc();
					DebugLog.log( "<<< After GC: " + describeMemory() );
					// Only the GC key returns true, marking the event consumed; the other
					// shortcuts log and let the event continue.
					return true;
				}
				if ( KeyEvent.VK_M == keyCode ) { // memory
					DebugLog.log( describeMemory() );
					return false;
				}
				if ( KeyEvent.VK_CANCEL == keyCode || KeyEvent.VK_S == keyCode ) { // stacktrace
					DebugLog.logStackTrace();
					return false;
				}
				if ( KeyEvent.VK_I == keyCode ) { // state
					DebugLog.log( DebugLog.describeSystem() );
				}
			}
			catch ( Throwable th ) {
				DebugLog.logThrowable( th, DebugLog.Level.ERROR );
			}
			return false;
		}

		/** Every instance compares as equal. */
		public int compareTo( Object arg0 ) {
			return 0;
		}

	}

	/**
	 * Installs the diagnostic short keys processor once per Java VM,
	 * if the "JVMShortKeys" setting is enabled.
	 * A system property marks that the processor has been added.
	 * 
	 * @see KeyboardFocusManager#addKeyEventPostProcessor(java.awt.KeyEventPostProcessor)
	 */
	public static final synchronized void installShortKeys() {
		// Returns at once unless the JVMShortKeys setting is true; the default is off.
		if ( false == DebugLog.getBooleanSetting( "JVMShortKeys", false ) ) {
			return; // diagnostics disabled
		}
		try {
			// The system property is shared by the whole JVM, so even separate class loaders that
			// load this class add only one processor.
			if ( null == System.getProperty( SHORTKEYS_FLAG ) ) {
				// The flag is set before the processor is added, so a failing add is not retried
				// on a later call.
				System.setProperty( SHORTKEYS_FLAG, "true" );
				ShortKeyProcessor keyProcessor = new ShortKeyProcessor();
				KeyboardFocusManager keyboardManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				keyboardManager.addKeyEventPostProcessor( keyProcessor );
			}
		}
		catch ( Exception ex ) {
			DebugLog.logThrowable( ex, DebugLog.Level.WARNING );
		}
	}
}
