/*
 * Registers every key of its table with the inherited registerString when the class is
 * initialized, and keeps each returned Integer as a public constant. It resolves those ids to text
 * through the inherited getStringFromApi. Static initializers run from top to bottom, so the keys
 * array already exists when the constants below are built from it.
 */
package qnext.external.services.common.gui.skin;

import qnext.services.api.SkinAPI;

/**
 * The shared services' own skin strings: the transfer states and the transfer table's column
 * labels, registered in the SkinStrings table and looked up in the skin's string table.
 */
public class CommandBuilder extends SkinStrings {

	/**
	 * A key's position here is the index passed to registerString below, so inserting or
	 * reordering entries shifts every later constant. The two lists must change together. The
	 * constant names follow the key suffixes, not the index, and the state numbers skip 4, 5, 8
	 * and 9: STATE_TEXT_6 uses index 4.
	 */
	private static String[] keys = {
			"IDS_TRANSFER_STATE_0",
			"IDS_TRANSFER_STATE_1",
			"IDS_TRANSFER_STATE_2",
			"IDS_TRANSFER_STATE_3",
			"IDS_TRANSFER_STATE_6",
			"IDS_TRANSFER_STATE_7",
			"IDS_TRANSFER_STATE_10",
			"IDS_TRANSFER_STATE_11",
			"IDS_TRANSFER_STATE_12",
			"IDS_TRANSFER_STATE_13",
			"IDS_TRANSFER_STATE_14",
			"IDS_TRANSFER_STATE_MINUS_101",
			"IDS_TRANSFER_STATE_MINUS_102",
			"IDS_TRANSFER_STATE_INVALID",
			"IDS_TRANSFER_LABEL_TYPE",
			"IDS_TRANSFER_LABEL_NAME",
			"IDS_TRANSFER_LABEL_SIZE",
			"IDS_TRANSFER_LABEL_REMAINING",
			"IDS_TRANSFER_LABEL_SPEED",
			"IDS_TRANSFER_LABEL_PROGRESS"
	};

	/**
	 * Each constant holds whatever registerString returns for keys[i]. For example, LABEL_TYPE
	 * passes index 14, "IDS_TRANSFER_LABEL_TYPE".
	 */
	public static final Integer STATE_TEXT_0 = registerString(keys, 0),
			STATE_TEXT_1 = registerString(keys, 1),
			STATE_TEXT_2 = registerString(keys, 2),
			STATE_TEXT_3 = registerString(keys, 3),
			STATE_TEXT_6 = registerString(keys, 4),
			STATE_TEXT_7 = registerString(keys, 5),
			STATE_TEXT_10 = registerString(keys, 6),
			STATE_TEXT_11 = registerString(keys, 7),
			STATE_TEXT_12 = registerString(keys, 8),
			STATE_TEXT_13 = registerString(keys, 9),
			STATE_TEXT_14 = registerString(keys, 10),
			STATE_TEXT_MINUS_101 = registerString(keys, 11),
			STATE_TEXT_MINUS_102 = registerString(keys, 12),
			STATE_TEXT_INVALID = registerString(keys, 13),
			LABEL_TYPE = registerString(keys, 14),
			LABEL_NAME = registerString(keys, 15),
			LABEL_SIZE = registerString(keys, 16),
			LABEL_REMAINING = registerString(keys, 17),
			LABEL_SPEED = registerString(keys, 18),
			LABEL_PROGRESS = registerString(keys, 19);

	/**
	 * The text of a registered id in the skin of the API; "***" without an API or an entry.
	 */
	public static String getText(SkinAPI api, Integer id) {
		// Delegates entirely to the inherited lookup, so ids should be the constants above.
		return getStringFromApi(api, id);
	}
}
