package qnext.external.services.common.gui.wizard;

/**
 *	Controller which manages the buttons and messages of a wizard
 */
public interface WizardController {
  
  
	/**
	 *	Values for button state
	 */
	public static final int BUTTONS_NONE 		= 0;
	/**
	 * Each state value is a row index into BUTTON_ENABLED_MATRIX, so values must stay within its
	 * seven rows.
	 */
	public static final int BUTTONS_BACK 		= 1;
	public static final int BUTTONS_NEXT 		= 2;
	public static final int BUTTONS_FINISH 		= 3;
	public static final int BUTTONS_ACTIVE 		= 4;
	public static final int BUTTONS_CANCEL		= 5;
	public static final int BUTTONS_ALL			= 6;
  	/**
  	 * BUTTONS_EXTRA is 7 while the enabled matrix has only rows 0 to 6, so it cannot be used as a
  	 * row index there.
  	 */
  	public static final int BUTTONS_EXTRA		= 7;
  
  
	/**
	 *	Rows represent the button state
	 */	
	public static final boolean[][] BUTTON_ENABLED_MATRIX = {
	{ true, false, false, false},
	{ true, false, true, false },
	{ true, true, false, true  },
	{ true, true, true, false  },
	{ true, true, true, false  },
	{ false, true, false, true  },
	{ true, true, false, false  }
	};


	/**
	 *	Rows represent the button state
	 */	
	public static final boolean[][] BUTTON_VISIBLE_MATRIX = {
	{ true, false, false, true, true }
	};


	/**
	 *	Set the state of the buttons
	 */
	public void setButtonState(int newState);


	/**
	 *	Set the message on the frame
	 */
	public void setMessage(String message);


	/**
	 *	Set the error on the frame
	 */
	public void showError(String error);
	
	
	/**
	 *	Retrieve the current button state
	 */
	public int getButtonState();

  
  } // class WizardController
