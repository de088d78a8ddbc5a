/*
 * Checked exception raised when a criterion's operation or value type is rejected.
 */
package qnext.external.services.file.common.data.search.lib;

public class SearchException extends Exception {
	public SearchException() {
	}

	public SearchException(String s) {
		super(s);
	}
}
