/*
 * Cache configuration that installs itself as the configurator of a LocalCacheManager and sizes
 * the cache area named baseRoot plus imageRoot. attach must run first: it takes baseRoot from the
 * previous configurator's key prefix. After that, any name change through setRootName or
 * setKeyPrefix sends the size hint again. A static table maps node sets to their managers.
 */
package qnext.external.services.sphoto.imageroot;

import java.util.Hashtable;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.cache.LocalCacheManager.LocalCacheConfig;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.sphoto.core.PhotoSettings;

public class ImageRootManager extends LocalCacheConfig {
	private static final int preferredWidth = 1366;
	private static final String IMAGE_ROOT_SUFFIX = "ImageRoot";
	private String imageRoot = "ImageRoot";
	private String baseRoot;
	
	private LocalCacheManager configurator;

	/**
	 * keyString reads imageRoot on every call, so the key follows later setRootName changes.
	 */
	public final CacheKey rootProvider = new CacheKey() {
		public String keyString() {
			return imageRoot;
		}

		public int compareTo(Object arg0) {
			return imageRoot.compareTo((String) arg0);
		}
	};

	private static Hashtable nodeSetCacheFactories = new Hashtable();

	/**
	 * Attach this config to the local image cache.
	 */
	public void attach(LocalCacheManager localImageCache) {
		configurator = localImageCache;
		// Read before this object is installed, so the prefix comes from the previous
		// configurator.
		baseRoot = localImageCache.getConfigurator().getKeyPrefix();
		localImageCache.setConfigurator(this);
		updateRoot();
		LocalCacheConfig config = (LocalCacheConfig) localImageCache.getConfigurator();
		
		config.setMaxHandles(preferredWidth);
	}
	

	public void setRootName(String rootString) {
		// For example, "Album" becomes "AlbumImageRoot", and the hinted key becomes baseRoot
		// followed by that.
		imageRoot = rootString + IMAGE_ROOT_SUFFIX;
		updateRoot();
	}

	@Override
	public CacheKey defaultKey() {
		return getRootProvider();
	}

	@Override
	public String getKeyPrefix() {
		return baseRoot;
	}

	@Override
	public void setKeyPrefix(String root) {
		baseRoot = root;

		updateRoot();
	}

	public CacheKey getRootProvider() {
		return rootProvider;
	}

	private void updateRoot() {
		// baseRoot stays null until attach, so a name change before then is only stored.
		if (null!=baseRoot&&null!=imageRoot) {
			configurator.setSizeHint(baseRoot + imageRoot, PhotoSettings.MAX_IMAGE_CACHE_ENTRIES);
		}
	}

	// Maintenance methods

	public static void putNodeSetCacheFactory(NodeSet node, Object cacheFactory) {
		nodeSetCacheFactories.put(node, cacheFactory);
	}
	public static void removeNodeSetCacheFactory(NodeSet node) {
		nodeSetCacheFactories.remove(node);
	}
	public static ImageRootManager getNodeSetCacheFactory(NodeSet node) {
		return (ImageRootManager)nodeSetCacheFactories.get(node);
	}
}
