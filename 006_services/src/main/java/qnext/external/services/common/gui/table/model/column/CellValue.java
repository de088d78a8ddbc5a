/*
 * Common contract for table cell values: an ordering plus a data slot.
 */
package qnext.external.services.common.gui.table.model.column;

public interface CellValue {

	String RENDERER_METHOD_NAME = "newRenderObject";

	int compareTo(CellValue object);

	void setData(Object obj);

	Object getData();
}
