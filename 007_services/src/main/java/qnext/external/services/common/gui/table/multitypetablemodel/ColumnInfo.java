/*
 * Holds a column's header name and the class that its cell values are checked against.
 */
package qnext.external.services.common.gui.table.multitypetablemodel;

public class ColumnInfo {
	protected String name;
	protected Class type;
	
	public ColumnInfo(String name, Class type) {
		this.name = name;
		this.type = type;
	}

	public String getName() { return name; }
	public Class getType() { return type; }
}
