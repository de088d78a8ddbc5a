/*
 * Create and rename checks on a candidate name held in a StringBuffer.
 */
package com.zalrelix.common.dialog.overwrite;

public interface INameVerifier {

	public String canCreate(StringBuffer newName);
	
	public String canRename(StringBuffer newName, String originalName);

}
