/*
 * Button states plus info and error output for a wizard frame. Steps write through it only while
 * they are current.
 */
package qnext.external.services.common.gui.config;

public interface WizardControls
{
	// ## public static(s) ########################################################################
	public static final int STATE_NONE = 0;
	/**
	 * ConfigurationWizardPanel passes these to setButtonState based on the step's position and its
	 * mode, or passes a step's custom int instead. 0 is passed when no step is current.
	 */
	public static final int STATE_BACK = 1;
	public static final int STATE_NEXT = 2;
	public static final int STATE_FINISH = 3;
	public static final int STATE_CANCEL = 4;
	public static final int STATE_HELP = 5;
	public static final int STATE_BACK_ONLY = 6;
	public static final int STATE_CLOSE = 7;
	
	// ## def(s) ##################################################################################
	public final static boolean BUTTON_ENABLED_TABLE[][] = {
		{ true, false, false, false },
		{ true, false, true, false },
		{ true, true, false, true },
		{ true, true, true, false },
		{ true, true, true, false }, 
		{ false, true, false, true },
		{ true, true, false, false }, 
	};
	
	public final static boolean VALID_FLAGS_TABLE[][] = { 
		{ true, false, false, true, true }, 
	};

	// ## function(s) #############################################################################
	public abstract void setButtonState(int button);
	public abstract void setInfo(String message);
	public abstract void setError(String message);
	public abstract int getButtonState();
	
}
