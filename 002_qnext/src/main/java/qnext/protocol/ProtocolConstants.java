/*
 * Collects the byte flags, message key strings, numbered command codes and error value strings
 * used in protocol message bodies. Every member is a static final constant initialised with a
 * literal, so Java copies these values into the classes that use them when those classes are
 * compiled. Changing a value therefore needs those classes rebuilt too.
 */
package qnext.protocol;

/**
 * Contains constants used in protocol message bodies.
 * 
 */
public class ProtocolConstants
{
	/**
	 * Declared as byte rather than int, so they can be assigned to a byte variable without a cast.
	 */
	public static final byte FLAG_OFF = (byte)0x00;
	public static final byte FLAG_ON = (byte)0x01;

	public static final String ACTION_KEY = "ACTION";

	/**
	 * Each command name holds a distinct int. The codes run without gaps from 0 to 28; above that
	 * only 100, 101, 200 and 500 are defined.
	 */
	public static final int CMD_0 = 0;
	public static final int CMD_1 = 1;
	public static final int CMD_2 = 2;
	public static final int CMD_3 = 3;
	public static final int CMD_4 = 4;
	public static final int CMD_5 = 5;
	public static final int CMD_6 = 6;
	public static final int CMD_7 = 7;
	public static final int CMD_8 = 8;
	public static final int CMD_9 = 9;
	public static final int CMD_10 = 10;
	public static final int CMD_11 = 11;
	public static final int CMD_12 = 12;
	public static final int CMD_13 = 13;
	public static final int CMD_14 = 14;
	public static final int CMD_15 = 15;
	public static final int CMD_16 = 16;
	public static final int CMD_17 = 17;
	public static final int CMD_18 = 18;
	public static final int CMD_19 = 19;
	public static final int CMD_20 = 20;
	public static final int CMD_21 = 21;
	public static final int CMD_22 = 22;
	public static final int CMD_23 = 23;
	public static final int CMD_24 = 24;
	public static final int CMD_25 = 25;
	public static final int CMD_26 = 26;
	public static final int CMD_27 = 27;
	public static final int CMD_28 = 28;

	public static final int CMD_100 = 100;
	public static final int CMD_101 = 101;

	public static final int CMD_200 = 200;
	
	public static final int CMD_500 = 500;
	
	/**
	 * The three error values share the E_ prefix, which sets them apart from the upper-case key
	 * names that follow.
	 */
	public static final String ERROR_NONE_VALUE = "E_NONE";
	public static final String ERROR_ASYMMETRIC_VALUE = "E_ASYMMETRIC";
	public static final String ERROR_SYMMETRIC_VALUE = "E_SYMMETRIC";

	/**
	 * SECRET_KEY_KEY and KEYS_KEY carry KEY twice because the key text itself contains that word.
	 */
	public static final String PAR_KEY = "PAR";
	public static final String P_KEY = "P";
	public static final String ERROR_KEY = "ERROR";

	public static final String ENCRYPTION_KEY = "ENCRYPTION";
	public static final String REMOTE_KEY = "REMOTE";

	public static final String SECRET_KEY_KEY = "SECRETKEY";

	public static final String ATTRIBUTES_KEY = "ATTRIBUTES";
	
	public static final String KEYS_KEY = "KEYS";
	public static final String VALUES_KEY = "VALUES";
	
	public static final String UID_KEY = "UID";

	//Special session data keys.
	public static final String SESSION_ID_KEY = "SESSIONID";
	/**
	 * As with SESSION_ID_KEY, the stored text drops the underscore that the constant name has.
	 */
	public static final String PRIVATE_ID_KEY = "PRIVATEID";

}
