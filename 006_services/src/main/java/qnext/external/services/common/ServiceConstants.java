package qnext.external.services.common;

import qnext.external.services.debuglog.DebugLog;

/**
 * The Interface ServiceConstants.
 */
public interface ServiceConstants {

	/** The Constant FEATURE_ONE_ENABLED. */
	public static final boolean FEATURE_ONE_ENABLED = true;

	/** The Constant FEATURE_TWO_ENABLED. */
	public static final boolean FEATURE_TWO_ENABLED = false;

	/** The Constant FEATURE_THREE_ENABLED. */
	public static final boolean FEATURE_THREE_ENABLED = false;

	/** The Constant FEATURE_FOUR_ENABLED. */
	public static final boolean FEATURE_FOUR_ENABLED = false;

	/** The Constant FEATURE_FIVE_ENABLED. */
	public static final boolean FEATURE_FIVE_ENABLED = false;

	/** The Constant LOOSE_NODE_RESPONSE_BY_TUID. */
	public static final int LOOSE_NODE_RESPONSE_BY_TUID = DebugLog.getIntSetting("LooseNodeResponseByTuid", 0);

	/** The Constant LOOSE_NODE_RESPONSE_ON_EVERY. */
	public static final int LOOSE_NODE_RESPONSE_ON_EVERY = DebugLog.getIntSetting("LooseNodeResponseOnEvery", 50);

	/** The Constant FEATURE_SIX_ENABLED. */
	public static final boolean FEATURE_SIX_ENABLED = false;

	/** The Constant FEATURE_SEVEN_ENABLED. */
	public static final boolean FEATURE_SEVEN_ENABLED = false;

	/** The Constant FEATURE_EIGHT_ENABLED. */
	public static final boolean FEATURE_EIGHT_ENABLED = false;

	/** The Constant FEATURE_NINE_ENABLED. */
	public static final boolean FEATURE_NINE_ENABLED = false;

	/** The Constant RUN_TEST. */
	public static final boolean RUN_TEST = DebugLog.getBooleanSetting("ServiceTest", false);

	/** The Constant LOGGING_LEVEL. */
	public final static String LOGGING_LEVEL = DebugLog.getStringSetting("LoggerLevel_TreeModel", "OFF");

	/** The Constant FEATURE_TEN_ENABLED. */
	public static final boolean FEATURE_TEN_ENABLED = false;

	/** The Constant FEATURE_ELEVEN_ENABLED. */
	public static final boolean FEATURE_ELEVEN_ENABLED = false;

	/** The Constant FEATURE_TWELVE_ENABLED. */
	public static final boolean FEATURE_TWELVE_ENABLED = false;

	/** The Constant FEATURE_THIRTEEN_ENABLED. */
	public static final boolean FEATURE_THIRTEEN_ENABLED = false;

	/** The Constant OPTIONAL_OVERRIDE. */
	public static final String OPTIONAL_OVERRIDE = null;

	/** The Constant FEATURE_FOURTEEN_ENABLED. */
	public static final boolean FEATURE_FOURTEEN_ENABLED = false;

	/** The Constant FEATURE_FIFTEEN_ENABLED. */
	public static final boolean FEATURE_FIFTEEN_ENABLED = false;

}
