/*
 * Holds one table row as an ordered list of cell values, a numeric id and an arbitrary attached
 * object; cell access forwards to the backing Vector by column index.
 */
package qnext.external.services.common.gui.table.model;

import java.util.Vector;

public class RowData {
    
    private Vector  values;
    private long    id;
    private Object  userObject;
    
    
    public RowData(Object userObject) {
        values = new Vector();
        this.userObject = userObject;
    }
    
    /**
     * Copies the value list into a new Vector and keeps the source id, but takes the attached
     * object from the argument, not from the source row.
     */
    public RowData(RowData copy, Object userObject) {
        values = new Vector(copy.values);
        id = copy.id;
        this.userObject = userObject;
    }
    
    public boolean add(Object obj) {
        return values.add(obj);
    }
    
    public Object get(int index) {
        return values.get(index);
    }
    
    public Object set(int index, Object o) {
        return values.set(index, o);
    }
    
    public int size() {
        return values.size();
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public Object getUserObject() {
        return userObject;
    }
    
    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

}
