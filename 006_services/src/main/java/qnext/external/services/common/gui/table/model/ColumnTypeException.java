/*
 * Checked exception whose message names a class, optionally with the row and column of the cell
 * concerned.
 */
package qnext.external.services.common.gui.table.model;

public class ColumnTypeException extends Exception {

	ColumnTypeException(String fromClass) {
		super("The column type is " + fromClass);
	}

	ColumnTypeException(String fromClass, int row, int column) {
		super("The type of [raw,column] = [" + row + "," + column + "] is " + fromClass);
	}

}
