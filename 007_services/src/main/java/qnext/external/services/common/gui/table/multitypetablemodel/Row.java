/*
 * Holds one table row: cell values in column order, an id the model assigns, and an attached data
 * object. The copy constructor copies the value list and id but takes new data.
 */
package qnext.external.services.common.gui.table.multitypetablemodel;

import java.util.Vector;

/*
	Encapsulates a row of a MultiTypeTableModel object
*/

public class Row {
	private Vector values;
	private long id;
	private Object data;

	public Row(Object data) {
		values = new Vector();
		this.data = data;
	}

	public Row(Row r, Object data) {
		// The value list is copied, but the cell objects are shared with r.
		values = new Vector(r.values);
		id = r.id;
		this.data = data;
	}

	public boolean addValue(Object obj) {return values.add(obj); }
	public Object getValue(int index) { return values.get(index); }
	public Object setValue(int index, Object obj) { return values.set(index, obj); }
	public int getValueCount() {return values.size(); }
	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
}
