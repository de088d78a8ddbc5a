/*
 * Single shared ServiceInfo for resources common to all services, with fixed names and a helper
 * that loads its skin extension into the current skin. applySkin resolves a SkinAPI from a BaseAPI
 * and passes it to loadSkin, which skips loading when the skin already has a frame named after the
 * service.
 */
package qnext.external.services.ui;

import com.zalrelix.skin.Skin;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.skin.ComponentLayouts;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

// Service representing common resources
public final class CommonService extends ServiceInfo {

	private static CommonService instance;

	private CommonService() {
		super();
	}

	/**
	 * Created lazily; synchronization keeps concurrent first calls from creating two instances.
	 */
	public synchronized static CommonService getInstance() {
		if (null == instance) {
			instance = new CommonService();
		}
		return instance;
	}

	@Override
	public String getId() {
		return "";
	}

	@Override
	public String getServiceName() {
		return "PLCOMMON";
	}

	@Override
	public String getPackageName() {
		return "common";
	}

	@Override
	public String getDisplayName() {
		return "Common";
	}

	public final void applySkin(BaseAPI baseAPI) {
		SkinAPI skinAPI = ComponentLayouts.asSkinApi(baseAPI);
		if (null != skinAPI) {
			loadSkin(skinAPI);
		} else {
			DebugLog.log("Skin API is not initialized properly!", DebugLog.LogLevel.WARNING, true);
		}
	}

	public final void loadSkin(SkinAPI skinAPI) {
		try {
			Skin skin = skinAPI.getSkin();
			if (null != skin) {
				// load skin only if its frame is not there yet
				String serviceName = getServiceName();
				if (false == skin.frameExists(serviceName)) {
					String packLocation = ServiceInfo.packagePrefix + getPackageName();
					// With the names above the resource is
					// qnext/external/services/common/PLCOMMON.xml, loaded from the common package
					// location; a null result from loadSkinExtension is only logged.
					String resourcePath = packLocation + "/" + serviceName + ".xml";
					if (null == skinAPI.loadSkinExtension(this, resourcePath, packLocation)) {
						DebugLog.log("Unable to load common skinApi extension: " + resourcePath,
								DebugLog.LogLevel.WARNING,
								true);
					}
				}
			} else {
				DebugLog.log("Skin is not initialized properly", DebugLog.LogLevel.WARNING, true);
			}
		}
		catch (RuntimeException ex) {
			// Runtime failures from the skin layer are logged at error level instead of reaching
			// the caller.
			DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
		}
	}




}
