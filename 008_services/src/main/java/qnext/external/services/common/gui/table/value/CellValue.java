package qnext.external.services.common.gui.table.value;

/**
 * Interface for objects to be used as cell types in table classes (usually custom table models).
 * Implementing classes should provide a static method with the name given by
 * RENDER_METHOD_NAME ("newRenderObject") that returns the TableCellRenderer to use for them.
 */
public interface CellValue
{
	/**
	 * Name of the static factory looked up on each CellValue class to obtain its renderer.
	 */
	public final static String RENDER_METHOD_NAME = "newRenderObject";

	/**
	 * Implementations cast the argument to their own class, so only values of the same type may be
	 * compared.
	 */
	public int compareTo(CellValue other);

	public void setValue(Object obj);

	public Object getValue();
}
