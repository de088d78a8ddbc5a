package qnext.external.services.file;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.data.config.ConfigContainer;
import qnext.external.services.file.configurator.KFSConfigStorage;

public class ConfigStorageFactory {

	/**
	 * The snapshot string is passed through unchanged; this factory does no validation.
	 */
	public KFSConfigStorage createStorage( String strSnapshot ) {
		return new KFSConfigStorage( strSnapshot );
	}

	/** 
	 * Method serializes configuration storage and saves it in the form of
	 * snapshot string. 
	 * 
	 * @return snapshot representation of the storage, or an empty string
	 *         if the container is missing or empty.
	 */
	public String serialize( KFSConfigStorage storage ) {
		ConfigContainer container = storage.getContainer();
		
		// A null container or one with zero items counts as nothing to save.
		if( null != container && container.size() > 0 ) {
			return container.toXmlString();
		}
		
		DebugLog.log( "FSS: Cannot save configuration. Empty container!", DebugLog.LogLevel.SEVERE, false );

		// The empty string marks a failed save; callers have to check for it rather than expect an
		// exception.
		return "";
	}
	
}
