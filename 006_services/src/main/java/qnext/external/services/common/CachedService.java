package qnext.external.services.common;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.hashing.AbstractSlotMapper;
import qnext.external.services.lib.hashing.StringSlotMapper;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

/**
 * The Class CachedService.
 */
public class CachedService extends BaseService implements Destroyable {

	public static final int MAX_PAGES = 256;

	/**
	 * Slot width for the shared mapper, derived from MAX_PAGES: ceilLog2(256) is 8.
	 */
	public static final int CACHE_BYTES = AbstractSlotMapper.ceilLog2(MAX_PAGES);

	/**
	 * Runs during construction, before any subclass constructor body, so getPrefix() must not
	 * depend on subclass fields.
	 */
	private final CacheContext context = createContext();

	private static CachedService instance = null;

	/**
	 * Lazily creates the single instance; the method is synchronized so only one instance is
	 * built.
	 */
	public static synchronized CachedService getInstance() {
		if (null == instance) {
			instance = new CachedService();
		}
		return instance;
	}

	protected CachedService() {
	}
	
	@Override
	public String getServiceTag() {
		return "";
	}

	@Override
	public String getSubName() {
		return "";
	}

	/**
	 * Creates the context.
	 * 
	 * @return the cache context
	 */
	protected final CacheContext createContext() {
		return ContextFactory.create(getServiceTag());
	}

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	public CacheContext getContext() {
		return context;
	}

	private Tuid.TuidFactory pageStore;

	/**
	 * Gets the page store.
	 * 
	 * @return the page store
	 */
	public Tuid.TuidFactory getPageStore() {
		// Lazy creation is guarded by this object's lock, so concurrent callers get one store;
		// destroy() takes the same lock.
		synchronized (this) {
			if (null == pageStore) {
				pageStore = createPageStore();
			}
		}
		return pageStore;
	}

	/**
	 * Creates the page store.
	 * 
	 * @return the page store
	 */
	protected Tuid.TuidFactory createPageStore() {
		CacheContext context = getContext();
		return new Tuid.TuidFactory(context);
	}

	@Override
	public void destroy() {
		// After destroy the field is null, so a later getPageStore() builds a fresh store.
		synchronized (this) {
			MemoryUtil.release(pageStore);
			pageStore = null;
		}
	}

	/**
	 * The Class ContextFactory.
	 */
	private static class ContextFactory {

		/**
		 * Creates a cache context for the given prefix.
		 *
		 * @param prefix
		 *            the prefix
		 * @return the new context
		 */
		public static synchronized CacheContext create(String prefix) {
			return new CacheContext(prefix);
		}
	}

	/**
	 * The Class CacheContext.
	 */
	public static class CacheContext {

		/** Slot mapper shared by all cache contexts. */
		private static StringSlotMapper SHARED_CACHE = new StringSlotMapper(CACHE_BYTES);

		/** The handle. */
		private final AbstractSlotMapper.HashSlot handle;

		/**
		 * Instantiates a new cache context.
		 * 
		 * @param seed
		 *            the seed
		 */
		public CacheContext(String seed) {
			// Contexts with the same seed resolve through the one static mapper, so they may share
			// a slot.
			this.handle = SHARED_CACHE.findSlot(seed);
		}

		/**
		 * Gets the handle.
		 * 
		 * @return the handle
		 */
		public AbstractSlotMapper.HashSlot getHandle() {
			return handle;
		}
	}
}
