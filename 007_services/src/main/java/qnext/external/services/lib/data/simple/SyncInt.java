package qnext.external.services.lib.data.simple;

/**
 * Every operation holds the shared lock object, so several instances built on the same lock update
 * as one unit.
 */
public class SyncInt  extends LockedBase implements Comparable, Cloneable
{
	protected int value;
	
	public SyncInt(int val) {
		value = val;
	}
	public SyncInt(int val, Object l) {
		super(l);
		value = val;
	}

	/** Current value */
	public final int get() {
		synchronized (lock) {
			return value;
		}
	}
	/** Atomic assignment */
	public int getAndSet(int newValue) {
		synchronized (lock) {
			int rv = value;
			value = newValue;
			return rv;
		}
	}
	
	public boolean compareAndSet(int expect, int update)
	{
		boolean rv = false;
		synchronized (lock) {
			rv = expect == value;
			if( rv ) 
				value = update;
		}
		return rv;		
	}
	
	/** Atomically swaps values with the other instance and returns the new value */
	public int swap(SyncInt other) {
		if( other == this ) {
			return get();
		}
		SyncInt me = this;
		SyncInt obj = other;
		/* To avoid deadlock -  capture in right order */
		if( System.identityHashCode(me) > System.identityHashCode(obj) ) {
			obj = this;
			me = other;
		}
		synchronized ( me.lock ) {
			synchronized ( obj.lock ) {
				// The nested get and getAndSet calls re-enter locks this thread already holds,
				// which Java monitors allow.
				int a = obj.getAndSet( me.get() );
				me.getAndSet( a );
				return get();
			}
		}
	}
	
	/** Atomic increment */
	public int incrementAndGet() {
		synchronized (lock) {
			return ++value;
		}
	}
	/** Atomic decrement */
	public int decrementAndGet() {
		synchronized (lock) {
			return --value;
		}
	}
	
	/** Atomic add */
	public int addAndGet(int add) {
		synchronized (lock) {
			int rv = value + add;
			value = rv;
			return rv;
		}
	}

	/** Atomic subtract */
	public int subtractAndGet(int subtract) {
		synchronized (lock) {
			int rv = value - subtract;
			value = rv;
			return rv;
		}
	}

	/** Atomic multiply */
	public int multiplyAndGet(int multiplicand) {
		synchronized (lock) {
			// Overflow wraps silently, as with plain int arithmetic.
			int rv = value * multiplicand;
			value = rv;
			return rv;
		}
	}

	/** Atomic divide */
	public int divideAndGet(int divisor) {
		synchronized (lock) {
			// A zero divisor throws ArithmeticException and leaves the value unchanged.
			int rv = value / divisor;
			value = rv;
			return rv;
		}
	}

	/** Atomic negate */
	public int negateAndGet() {
		synchronized (lock) {
			// Integer.MIN_VALUE stays negative after negation because of int overflow.
			value = -value;
			return value;
		}
	}

	/** Atomic logical NOT */
	public int notAndGet() {
		synchronized (lock) {
			value = ~value;
			return value;
		}
	}

	/** Atomic logical AND */
	public int andAndGet(int and) {
		synchronized (lock) {
			value = value & and;
			return value;
		}
	}

	/** Atomic logical OR */
	public int orAndGet(int or) {
		synchronized (lock) {
			value = value | or;
			return value;
		}
	}

	/** Atomic logical XOR */
	public int xorAndGet(int xor) {
		synchronized (lock) {
			value = value ^ xor;
			return value;
		}
	}

	/** Compares current value with given value */
	public int compareToValue(int other) {
		int rv = 0;
		int current = get();
		rv = ( current < other )? -1 : ((current == other )? 0 : 1);
		return rv;
	}

	public int compareWith(SyncInt other) {
		return compareToValue( other.get() );
	}

	/**
	 * Throws ClassCastException for anything other than a SyncInt.
	 */
	public int compareTo(Object other) {
		return compareWith( (SyncInt)other );
	}

	/** Compares current value with given value */
	public boolean equals(Object other) {
		boolean rv = false;
		if( other == null || !( other instanceof SyncInt ))
			return false;
		rv = get() == ((SyncInt)other).get();
		return rv;
	}
	/** Hash code is the current value */
	public int hashCode() {
		return get();
	}
	public String toString() {
		return String.valueOf( get() );
	}
}
