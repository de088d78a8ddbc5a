package qnext.external.services.diagnostics.memory.shortkeys;

/**
 * Implemented by objects that can release what they hold when they are disposed.
 */
public interface Releasable 
{
	// ================================= Fields ==========================================
	
	public static final int STATE_IDLE = 0; /* idle state */
	
	public static final int STATE_ACTIVE = 1; /* active state */
	
	// ================================= Public Methods ==================================

	/**
	 * Releases the memory held by the object's contents.
	 * Does not release the object itself.
	 * 
	 * @see MemoryMonitor#disposeObject(Object)
	 * @see MemoryMonitor#disposeAll(Object[])
	 * @see MemoryMonitor#disposeCollection(java.util.Collection)
	 * @see MemoryMonitor#disposeMap(java.util.Map)
	 */
	public void release();
}
