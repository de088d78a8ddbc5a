/*
 * Contract to check an input widget's value against the index of the pressed button.
 */
package com.zalrelix.common.dialog.common;

public interface IInputVerifier {

	public boolean verify (int buttonIndex, IInputUI inputUI);

}
