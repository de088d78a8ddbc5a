/*
 * Lets a caller read the code a closed dialog answered with.
 */
package com.zalrelix.common.dialog.overwrite;

public interface IAnsweringDialog {

	public int getAnswerCode();
	
}
