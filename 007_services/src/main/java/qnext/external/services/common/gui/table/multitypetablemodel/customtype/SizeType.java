/*
 * Holds a byte count as a table cell value, where -1 means an empty cell. toString formats the
 * count through Toolbox.bytesToDisplay with B, KB and MB suffixes, and compareTo orders cells by
 * the raw long. newRenderObject returns a SizeRenderer, which puts that text into the cell,
 * aligned right.
 */
package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

import com.zalrelix.utility.Toolbox;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.multitypetablemodel.renderer.SizeRenderer;

/**
 * ファイルサイズなどの容量データ型。
 * 
 */
public class SizeType implements RenderType, Alignable {
    /**
     * A single shared instance, so calling setSize on it changes every cell that holds EMPTY.
     */
    public static final SizeType EMPTY = new SizeType(-1L);
    
    private long size;

    public SizeType(long _size) {
        size = _size;
    }
    
    public long getSize() {
    	return size;
    }
    
    public void setSize( long size ) {
    	this.size = size;
    }
    
    public String toString() {
    	// Only exactly -1 gives a blank cell; every other value, negatives included, goes to the
    	// formatter.
    	if(-1 == size)
    	{
    		return "";
    	}
    	
    	return Toolbox.bytesToDisplay(size, " B", " KB", " MB");
    }
    
    public int compareTo( RenderType other ) {
        // Explicit branches return only 1, -1 or 0 and stay correct where subtracting two longs
        // would overflow an int result.
        if( size > ((SizeType)other).size ) return 1;
        else if( size < ((SizeType)other).size ) return -1;
        else return 0;
    }
    
    /**
     * RenderType
     * 実装を行わないダミーメソッド。
     * @param data 不定
     */
    public void setExternalData( Object data ) {}
    
    /**
     * RenderType
     * 実装を行わないダミーメソッド。
     * @return null
     */
    public Object getExternalData() { return null;}
    
    public static TableCellRenderer newRenderObject()
    {
    	return new SizeRenderer();
    }
    
    public int getHorizontalAlignment( JTable table )
    {
        return SwingConstants.RIGHT;
    }
    
    public int getVerticalAlignment( JTable table )
    {
        return -1;
    }
}
