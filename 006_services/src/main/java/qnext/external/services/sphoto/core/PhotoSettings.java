package qnext.external.services.sphoto.core;

import qnext.external.services.common.ServiceConstants;
import qnext.external.services.debuglog.DebugLog;

public interface PhotoSettings extends ServiceConstants {

	boolean FLAG_D = false;
	
	boolean FLAG_R = false;

    /**
     * Выводить ли на консоль улучшаемые тайлы.
     * 
     */
    boolean PRINT_IMPROVING_TILES = DebugLog.getBoolean("PrintImprovingTiles", false);

    /**
     * Показывать ли тайлы сплошной заливкой.
     *
     */
    boolean VIEW_SOLID_TILES = DebugLog.getBoolean("ViewSolidTiles", false);

    String FIELD_F = null;

    String FIELD_H = null;

	String FIELD_C = null;

    boolean FLAG_O = false;

    boolean FLAG_J = false;

    boolean FLAG_L = false;

    /**
     * Число записей кэша изображений по умолчанию.
     *
     */
    int DEFAULT_CACHE_ENTRIES = 20000;

    /**
     * Максимальное число записей кэша изображений; задаётся свойством MaxImageCacheEntries.
     */
    int MAX_IMAGE_CACHE_ENTRIES = DebugLog.getInt("MaxImageCacheEntries", DEFAULT_CACHE_ENTRIES);

	boolean FLAG_P = false;

    String SYNC_MODE_ROI_AND_RESOLUTION = "RoiAndResolution";
    String SYNC_MODE_ROI_ONLY = "RoiOnly";
    /**
     * Set by the PhotoSynchMode property, defaulting to SYNC_MODE_ROI_ONLY. Other strings are
     * accepted as they are.
     */
    String PHOTO_SYNC_MODE
            = DebugLog.getString("PhotoSynchMode", SYNC_MODE_ROI_ONLY);

    boolean FLAG_I = true;

	boolean FLAG_S = false;

	boolean FLAG_U = false;
}
