/*
 * Shows alert dialogs through BaseAPI.doAlertDialog and returns the zero-based index of the
 * pressed button. The preset methods pass resource UIDs for the icon and the button labels to the
 * UID-based showCustomDialog. That method looks up the message, title and labels through
 * CommonResourceLoader when the matching PROP_UID_* flags are set, then calls the label-based
 * overload. The label-based overload finds the emitter's window and borrows its title when none is
 * given. Then showAlertDialog validates the arguments, picks the JFrame or JDialog overload, and
 * maps out-of-range answers to -1. The three-button wrappers turn the index into the negative
 * YES/NO/... codes, and the two-button wrappers turn it into a boolean.
 */
package com.zalrelix.common.dialog.common;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.GuiUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.BaseAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;

public final class SimpleDialog {

	/**
	 * showAlertDialog rejects an empty label array or one with more entries than this.
	 */
	public static final int MAX_BUTTON_COUNT= 5;

	/**
	 * Bit flags telling showCustomDialog which string arguments are resource UIDs to look up
	 * rather than literal text; they combine with |, e.g. PROP_UID_TITLE | PROP_UID_MSG = 3.
	 */
	public static final int PROP_UID_TITLE = 0x0001;
	public static final int PROP_UID_MSG   = 0x0002;
	public static final int PROP_UID_BUTTONS = 0x0004;
	public static final int PROP_UIDS = PROP_UID_TITLE | PROP_UID_MSG | PROP_UID_BUTTONS;

	/**
	 * These codes are all negative, unlike the button indexes returned by showCustomDialog, and
	 * NONE equals the -1 that showAlertDialog returns when there is no valid answer.
	 */
	public static final int YES = -2;
	public static final int NO = -3;
	public static final int OK = -4;
	public static final int CANCEL = -5;
	public static final int RETRY = -6;
	public static final int SKIP = -7;
	public static final int NONE = -1;

	/**
	 * Only ignoreMessage reads this, and while it is false nothing is printed.
	 */
	private static final boolean debugEnabled= false;



	public static void showMessageDialog (BaseAPI baseAPI, Component emitter, String title,
		String message, int uids) {
		// The preset button labels are always UIDs, so this flag is forced on whatever the caller
		// passes in uids.
		final int buttonFlags= PROP_UID_BUTTONS;

		showCustomDialog(baseAPI, emitter, "Common.Information", null, message, title, 
						 new String[] {"IDS_DLG_COMMON_OK"}, 0, uids | buttonFlags);
	}

	public static void showWarningDialog (BaseAPI baseAPI, Component emitter, String title,
		String message, int uids) {
		final int buttonFlags= PROP_UID_BUTTONS;

		showCustomDialog(baseAPI, emitter, "Common.Warning", null, message, title, 
						 new String[] {"IDS_DLG_COMMON_OK"}, 0, uids | buttonFlags);
	}

	public static void showErrorDialog (BaseAPI baseAPI, Component emitter, String title,
		String message, int uids) {
		final int buttonFlags= PROP_UID_BUTTONS;

		showCustomDialog(baseAPI, emitter, "Common.Error", null, message, title, 
						 new String[] {"IDS_DLG_COMMON_OK"}, 0, uids | buttonFlags);
	}

	public static boolean showConfirmationDialog (BaseAPI baseAPI, Component emitter, String title,
		String message, int uids) {
		final int buttonFlags= PROP_UID_BUTTONS;

		// The default is index 1 (No), and only answer 0 (Yes) gives true; any other answer,
		// including -1, gives false.
		int intAnswer= showCustomDialog(baseAPI, emitter, "Common.Question", null, message, title,
										new String[] {"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO"}, 1, 
										uids | buttonFlags);

		return (0 == intAnswer);
	}

	public static int showYesNoCancelDialog (BaseAPI baseAPI, Component emitter, String title,
		String message, int uids) {
		final int buttonFlags= PROP_UID_BUTTONS;

		int answer= showCustomDialog(baseAPI, emitter, "Common.Question", null, message, title, 
									 new String[] {"IDS_DLG_COMMON_YES", "IDS_DLG_COMMON_NO", 
									 "IDS_DLG_COMMON_CANCEL"}, 2, uids | buttonFlags);

		int retValue;

		// Answers 0 and 1 become YES and NO, and anything else, including -1, becomes CANCEL; e.g.
		// answer 2 gives -5.
		switch (answer) {
		case 0:  retValue= YES;   break;
		case 1:  retValue= NO;    break;
		default: retValue= CANCEL;
		}

		return retValue;
	}

	public static boolean showOkCancelDialog (BaseAPI baseAPI, Component emitter, String title,
		String message, int uids) {
		final int buttonFlags= PROP_UID_BUTTONS;

		// Cancel, at index 1, is the default, so only an answer of 0 counts as OK.
		int answer= showCustomDialog(baseAPI, emitter, "Common.Information", null, message, title,
									 new String[] {"IDS_DLG_COMMON_OK", "IDS_DLG_COMMON_CANCEL"}, 1,
									 uids | buttonFlags);

		return (0 == answer);
	}

	public static int showRetrySkipCancelDialog (BaseAPI baseAPI, Component emitter, String title,
		String msg, int uids) {
		final int buttonFlags= PROP_UID_BUTTONS;

		int answer= showCustomDialog(baseAPI, emitter, "Common.Error", null, msg, title,
									 new String[] {"IDS_DLG_COMMON_RETRY", "IDS_DLG_COMMON_SKIP",
									 "IDS_DLG_COMMON_CANCEL"}, 0, uids | buttonFlags);

		int retValue;

		// The mapping is as in showYesNoCancelDialog, but Retry at index 0 is the default button
		// here.
		switch (answer) {
		case 0:  retValue= RETRY; break;
		case 1:  retValue= SKIP;  break;
		default: retValue= CANCEL;
		}

		return retValue;
	}

	/**
	 * A null iconUID means no icon, and each string argument is looked up only when its flag is
	 * set in uids. toSkinAPI runs first, so an unsupported BaseAPI throws before any lookup.
	 */
	public static int showCustomDialog (BaseAPI baseAPI, Component emitter, String iconUID,
		String header, String message, String title, String[] buttonUIDs, int defaultButtonIndex,
		int uids) {
		final SkinAPI skinAPI= toSkinAPI(baseAPI);
		final ImageIcon icon= null != iconUID ? CommonResourceLoader.getImageIcon(iconUID) : null;

		if (hasFlag(uids, PROP_UID_MSG)) {
			message= CommonResourceLoader.getString(skinAPI, message);
		}

		if (hasFlag(uids, PROP_UID_TITLE)) {
			title= CommonResourceLoader.getString(skinAPI, title);
		}

		// Labels go into a new array, so the caller's buttonUIDs array is left unchanged. A null
		// element throws NullPointerException naming its index, and a null array throws on
		// .length.
		if (hasFlag(uids, PROP_UID_BUTTONS)) {
			String[] buttonLabels= new String[buttonUIDs.length];

			for (int i= 0; i < buttonUIDs.length; i++) {
				String uid = buttonUIDs[i];

				if (null == uid) {
					throw new NullPointerException("UID of " + i + " button");
				}

				buttonLabels[i]= CommonResourceLoader.getString(skinAPI, uid);
			}

			buttonUIDs= buttonLabels;
		}

		return showCustomDialog(baseAPI, emitter, icon, header, message, title, buttonUIDs,
								defaultButtonIndex);
	}

	public static int showCustomDialog (BaseAPI baseAPI, Component emitter, ImageIcon icon,
		String header, String message, String title, String[] buttonLabels, int defaultButtonIndex) {
		final Window parent= GuiUtils.getWindowForComponent(emitter);

		// A null title falls back to the parent Dialog's or Frame's title, and it stays null for
		// other window types or when there is no parent.
		if (null == title && null != parent) {
			if (parent instanceof Dialog) {
				title= ((Dialog) parent).getTitle();
			}
			else if (parent instanceof Frame) {
				title= ((Frame) parent).getTitle();
			}
		}

		// This only logs, and the dialog is still shown without a parent.
		if (null != emitter && null == parent) {
			logError("Cannot find valid parent frame/dialog for component: " + emitter);
		}

		return showAlertDialog(baseAPI, parent, icon, header, message, title, buttonLabels,
							   defaultButtonIndex);
	}

	private static int showAlertDialog (BaseAPI baseAPI, Window parent, ImageIcon icon, 
		String header, String message, String title, String[] buttonLabels, int defaultButtonIndex) {
		// Button labels are checked before the message, so when both are null the exception names
		// "buttons".
		if (null == buttonLabels) {
			throw new NullPointerException("buttons");
		}
		else if (buttonLabels.length <= 0 || buttonLabels.length > MAX_BUTTON_COUNT) {
			throw new IllegalArgumentException("Invalid length of buttons: " + buttonLabels.length);
		}
		else if (null == message) {
			throw new NullPointerException("message");
		}

		// An invalid default index is logged and replaced, not rejected; e.g. index 3 with two
		// buttons becomes 0.
		if (defaultButtonIndex < 0 || defaultButtonIndex >= buttonLabels.length) {
			logError("Invalid index of default button: " + defaultButtonIndex);
			defaultButtonIndex= 0; // first button is default
		}

		int answer= -1;

		// doAlertDialog has JFrame and JDialog overloads, and any other Window type, or no parent,
		// goes through the JFrame overload with null.
		if (parent instanceof JFrame) {
			answer= baseAPI.doAlertDialog((JFrame) parent, icon, header, message, title, 
										  buttonLabels, defaultButtonIndex);
		}
		else if (parent instanceof JDialog) {
			answer= baseAPI.doAlertDialog((JDialog) parent, icon, header, message, title, 
										  buttonLabels, defaultButtonIndex);
		}
		else {
			if (null != parent) {
				logError("Invalid option dialog parent: " + parent);
			}

			answer= baseAPI.doAlertDialog((JFrame) null, icon, header, message, title, buttonLabels,
										  defaultButtonIndex);
		}

		if (answer < 0 || answer >= buttonLabels.length) {
			// answers outside the button range map to NONE
			answer= -1;
		}

		return answer;
	}

	/**
	 * This is true when any bit of flag is set in allUIDs.
	 */
	private static boolean hasFlag (int allUIDs, int flag) {
		return 0 != (allUIDs & flag);
	}

	/**
	 * instanceof checks run in order and the first match wins, with each supported API exposing a
	 * skin field. ServiceAPI and unknown types throw IllegalArgumentException, and a null skin
	 * field throws NullPointerException.
	 */
	private static SkinAPI toSkinAPI (BaseAPI baseAPI) {
		SkinAPI skinAPI= null;

		if (baseAPI instanceof ClientAPI) {
			skinAPI= ((ClientAPI) baseAPI).skin;
		}
		else if (baseAPI instanceof ConfigurationAPI) {
			skinAPI= ((ConfigurationAPI) baseAPI).skin;
		}
		else if (baseAPI instanceof PeerMenuAPI) {
			skinAPI= ((PeerMenuAPI) baseAPI).skin;
		}
		else if (baseAPI instanceof HTTPAPI) {
			skinAPI= ((HTTPAPI) baseAPI).skin;
		}
		else if (baseAPI instanceof LiveExtensionAPI) {
			skinAPI= ((LiveExtensionAPI) baseAPI).skin;
		}
		else if (baseAPI instanceof ServiceAPI) {
			throw new IllegalArgumentException("Cannot use dialogs in the server: " + baseAPI);
		}
		else {
			throw new IllegalArgumentException("Cannot obtain SkinAPI from baseAPI: " + baseAPI);
		}

		if (null == skinAPI) {
			throw new NullPointerException("SkinAPI is null; baseAPI: " + baseAPI);
		}

		return skinAPI;
	}



	/**
	 * This prints only when debugEnabled is set, which it is not.
	 */
	private static void ignoreMessage (String msg) {
		if (debugEnabled) {
			System.out.println(msg);
		}
	}

	/**
	 * Errors are always written to standard error, with no debug switch.
	 */
	private final static void logError (String msg) {
		System.err.println(msg);
	}

}
