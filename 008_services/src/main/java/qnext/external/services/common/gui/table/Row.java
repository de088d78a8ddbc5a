/*
 * Holds one table row as an ordered list of cell values read by column index, together with an id
 * that the table model assigns and an arbitrary user object.
 */
package qnext.external.services.common.gui.table;

import java.util.Vector;

public class Row 
{
    private Vector values;
    private long rowId;
    private Object userData;

    public Row (Object userData)
    {
       values = new Vector();
       this.userData = userData;
    }

    /**
     * Copies the value list and the id into a new Vector, so adding values to either row leaves
     * the other unchanged, while the cell objects stay shared.
     */
    public Row (Row existingRow, Object userData)
    {
       values = new Vector(existingRow.values);
       rowId = existingRow.rowId;
       this.userData = userData;
    }

    public boolean addValue (Object value)
    {
       return values.add(value);
    }

    public Object getValue (int index)
    {
       return values.get(index);
    }

    public Object setValue (int index, Object value)
    {
       return values.set(index, value);
    }

    public int size()
    {
       return values.size();
    }

    public long getRowId()
    {
       return rowId;
    }

    public void setRowId(long rowId)
    {
       this.rowId = rowId;
    }

    public Object getUserData()
    {
       return userData;
    }

   public void setUserData(Object obj)
   {
       userData = obj;
   }

}
