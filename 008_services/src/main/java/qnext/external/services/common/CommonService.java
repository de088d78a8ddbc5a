/*
 * Singleton description of the shared "common" service, used to load the common skin definitions
 * into the current skin once. Callers pass either a BaseAPI, which ComponentLayout resolves to a
 * SkinAPI, or a SkinAPI directly, and both routes end in the same load.
 */
package qnext.external.services.common;

import com.zalrelix.skin.Skin;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class CommonService extends BaseService
{
	private static CommonService instance;
	
	private CommonService()
	{
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized CommonService getInstance()
	{
		if(null == instance)
		{
			instance = new CommonService();
		}
		
		return instance;
	}
	
	@Override
	public String getSubName()
	{
		return "";
	}

	@Override
	public String getServiceTag()
	{
		return "PLCOMMON";
	}

	@Override
	public String getDirectoryName()
	{
		return "common";
	}

	@Override
	public String getDisplayName()
	{
		return "Common";
	}

	/**
	 * Initializes skin with common definitions.
	 * 
	 * @param api currently loaded api
	 */
	public final void initializeSkin(BaseAPI api)
	{
		SkinAPI skinApi = ComponentLayout.getSkinApi(api);
		if(null != skinApi)
		{
			initializeSkin(skinApi);
		}
		else
		{
			DebugLog.log("Skin API is not initialized properly!",
				LogLevel.WARNING, true);
		}
	}
	
	/**
	 * Initializes skin with common definitions, unless the common frame already exists.
	 * 
	 * @param skinApi currently loaded skin API
	 */
	public final void initializeSkin(SkinAPI skinApi)
	{
		try
		{
			Skin skin = skinApi.getSkin();
			if(null != skin)
			{
				String commonFrameName = getServiceTag();
				// The frame is named by the service tag "PLCOMMON". If that frame is already in
				// the skin, nothing is loaded again.
				if(false == skin.frameExists(commonFrameName))
				{
					// For example, the directory "common" gives the package path
					// "qnext/external/services/common" and the skin file
					// "qnext/external/services/common/PLCOMMON.xml".
					String pkgPath = BASE_PACKAGE_PATH + getDirectoryName();
					String skinFile = pkgPath + "/" + commonFrameName + ".xml";

					if(null == skinApi.loadSkinExtension(this, skinFile, pkgPath))
					{
						DebugLog.log("Unable to load common skinApi extension: " + skinFile,
							LogLevel.WARNING, true);
					}
				}
			}
			else
			{
				DebugLog.log("Skin is not initialized properly", LogLevel.WARNING, true);
			}
		}
		catch(RuntimeException ex)
		{
			DebugLog.log(ex, LogLevel.ERROR);
		}
	}
}
