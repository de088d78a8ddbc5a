package com.zalrelix.common.dialog.find;

/**
 * Find Dialog answer listener
 */
public interface IFindDlgAnswerListener {
	
	/**
	 * This method is called when a Find Dialog answer is available.
	 * @param answer the answer of the Find Dialog
	 */
	public void performFindDlgAnswer(FindDlgAnswer answer);

}
