/*
 * Provides one lazily created shared service with a fixed prefix, directory and display name. Its
 * job is to register a skin extension: initialize looks up the skin API and hands it to
 * loadSkinExtension, which loads an XML file from the common resource path unless the skin already
 * has a frame for the prefix.
 */
package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * The Class CommonService.
 */
public final class CommonService extends BaseService {

	/** The instance. */
	private static CommonService instance;

	/**
	 * Gets the single instance of CommonService.
	 * 
	 * @return single instance of CommonService
	 */
	public static synchronized CommonService getInstance() {
		// Synchronized on the class, so racing callers still share one instance.
		if (null == instance) {
			instance = new CommonService();
		}
		return instance;
	}

	/**
	 * Instantiates a new common service.
	 */
	private CommonService() {
		super();
	}

	@Override
	public String getServiceName() {
		return "";
	}

	@Override
	public String getPrefix() {
		return "PLCOMMON";
	}

	@Override
	public String getDirectoryName() {
		return "common";
	}

	@Override
	public String getDisplayName() {
		return "Common";
	}

	/**
	 * Initialize.
	 * 
	 * @param api
	 *            the api
	 */
	public final void initialize(BaseAPI api) {
		SkinAPI skinApi = SkinUtils.findSkinApi(api);
		if (null != skinApi) {
			loadSkinExtension(skinApi);
		} else {
			DebugLog.log("Skin API is not initialized properly!", DebugLog.Level.INFO, true);
		}
	}

	/**
	 * Load skin extension.
	 * 
	 * @param skinApi
	 *            the skin api
	 */
	public final void loadSkinExtension(SkinAPI skinApi) {
		try {
			Skin skin = skinApi.getSkin();
			if (null != skin) {
				String prefix = getPrefix();
				// An existing frame for the prefix means the extension is already loaded, so
				// repeated calls do nothing.
				if (false == skin.frameExists(prefix)) {
					String skinPath = SERVICES_PACKAGE_PATH + getDirectoryName();
					// With this class's values the file is
					// qnext/external/services/common/PLCOMMON.xml, resolved against skinPath
					// qnext/external/services/common.
					String skinName = skinPath + "/" + prefix + ".xml";
					if (null == skinApi.loadSkinExtension(this, skinName, skinPath)) {
						DebugLog.log("Unable to load common skinApi extension: " + skinName, DebugLog.Level.INFO, true);
					}

				}
			} else {
				DebugLog.log("Skin is not initialized properly", DebugLog.Level.INFO, true);
			}
		} catch (RuntimeException ex) {
			// Skin failures are logged, not rethrown, so initialize returns normally.
			DebugLog.logException(ex, DebugLog.Level.ERROR);
		}
	}
}
