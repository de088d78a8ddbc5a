/*
 * Checked exception raised when a cell value is not an instance of its column's class.
 */
package qnext.external.services.common.gui.table.multitypetablemodel;

public class TypeMismatchException extends Exception {

	TypeMismatchException(String type) {
		super("The column type is " + type);
	}
	
	TypeMismatchException(String type, int row, int column) {	
		super("The type of [raw,column] = [" + row + "," + column + "] is " + type);
	}
}
