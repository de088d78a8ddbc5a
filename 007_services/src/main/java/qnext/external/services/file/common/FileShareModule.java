/*
 * Describes the file-sharing service to BaseService through a lazily created singleton: fixed tag
 * and names, a skin-based size for location 1, a name for location 6, and a fixed dialog size.
 */
package qnext.external.services.file.common;

import com.zalrelix.skin.Skin;

import java.awt.Dimension;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;

/**	
 *	File module descriptor.
 *	
 */
public final class FileShareModule extends BaseService {
	/**
	 * Returned by getPreferredSize; separate from the 580 by 380 fallback in getSkinSize.
	 */
	private static final Dimension dialogSize = new Dimension( 350, 200 );

	private static final String configFileName = "FileShare.Config.Properties";

	private static FileShareModule instance;

	private FileShareModule() {
	}

	public synchronized static FileShareModule getInstance() {
		if( null == instance ) {
			instance = new FileShareModule();
		}

		return instance;
	}

	@Override
	public String getServiceTag() {
		return "PLFT";
	}

	@Override
	public String getSubName() {
		return "filetransfer";
	}

	@Override
	public String getDirectoryName() {
		return "file";
	}

	@Override
	public String getDisplayName() {
		return "File";
	}

	@Override
	public Dimension getSkinSize( Skin jskin, int location, int size ) {
		Dimension retVal = new Dimension( 580, 380 );

		// Only location 1 looks up a size from the skin's config file, with 580 by 380 passed as
		// the default; any other location logs an error and gets that default.
		if( location == 1 )
			retVal = SkinUtils.findDimensionFromDefault( jskin, FileShareModule.configFileName, size, retVal );
		else
			DebugLog.log( "Invalid location id: " + location, DebugLog.LogLevel.ERROR, true );

		return retVal;
	}

	@Override
	public String getLocationBase() {
		return "Files";
	}

	@Override
	public String getLocationName( int location ) {
		// Location 6 gets "File" with the location suffix appended; every other id falls back to
		// BaseService.
		switch( location ) {
		case 6:
			return appendLocationSuffix( "File", location );
		default:
			return super.getLocationName( location );
		}
	}

	@Override
	public Dimension getPreferredSize() {
		// The same mutable Dimension object is returned on every call, so a caller that changes it
		// changes later results.
		return dialogSize;
	}

    @Override
    public boolean isSkinRequired() {
        return true;
    }
}
