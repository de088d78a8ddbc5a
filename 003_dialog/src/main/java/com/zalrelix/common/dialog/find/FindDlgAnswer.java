package com.zalrelix.common.dialog.find;

/**
 * The user's answer when returning from the Find Dialog
 */
public class FindDlgAnswer {
	
	/**
	 * Find Next was pressed or the Enter key was received
	 */
	public static final int ANSWER_FIND_NEXT = 0;
	/**
	 * The find was cancelled
	 */
	public static final int ANSWER_CANCEL = 1;
	
	/**
	 * Immutable; instances are only created inside this package.
	 */
	private final String findString;
	private final int    answerCode;
	
	/**
	 * answerCode is ANSWER_FIND_NEXT or ANSWER_CANCEL; findString can be null.
	 */
	FindDlgAnswer(int answerCode, String findString) {
		this.answerCode = answerCode;
		this.findString = findString;
	}

	/**
	 * Get the String to find
	 * @return the String to find
	 */
	public String getFindString() {
		return findString;
	}

	/**
	 * Get the find answer code
	 * @return the find answer code
	 */
	public int getFindAnswerCode() {
		return answerCode;
	}
}
