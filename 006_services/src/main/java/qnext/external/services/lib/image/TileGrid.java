/*
 * Holds a rows-by-columns table of TileIds in a DefaultTableModel, which can show a window onto a
 * larger tile layer. setTile places a tile by subtracting the row and column offsets from its y
 * and x. getTileAt and setTileAt use table coordinates directly. The selected row and column are
 * kept alongside the table, with -1 meaning none.
 */
package qnext.external.services.lib.image;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class TileGrid{
    
    protected int rows;
    protected int columns;
    
    // A table model with TileIds
    protected DefaultTableModel model;
    
    // Coordinates are always row/col
    protected int selectedRow = -1;
    protected int selectedCol = -1;
    
    // When offset is passes the actual grid data,
    // row 0 and col 0 are still updated but not stored
    // E.g. ... , 5, 6, |7 8 9
    //      ... , 3, 4, |1 2 3
    // Set row offset >= 2 and col offset >= 2
    // and index 7 is shown at row 0 col 0
    // whereas 1 is shown at row 0 col 2
    protected int rowOffset = 0;
    protected int colOffset = 0;
    
    /**
     * Arguments come as columns then rows, the reverse of the DefaultTableModel constructor; every
     * cell starts null.
     */
    public TileGrid(int cols, int rows){
        this.columns = cols;
        this.rows = rows;
        model = new DefaultTableModel(rows, cols);
    }
    
    public int getRows(){
        return this.rows;
    }
    
    public int getColumns(){
        return this.columns;
    }
    
    public TileId getTileAt(int row, int col){
        Object obj = model.getValueAt(row, col);
        if(obj == null) return null;
        return (TileId)obj;
    }
    
    public void setTileAt(TileId tileId, int row, int col){
        model.setValueAt(tileId, row, col);
    }
    
    public void setTile(TileId tileId){
        // A tile at x=5, y=4 with row offset 2 and column offset 3 lands in row 2, column 2; a
        // position outside the table makes the model's Vector access throw
        // ArrayIndexOutOfBoundsException.
        setTileAt(tileId, tileId.getY() - rowOffset, tileId.getX() - colOffset);
    }
    
    /**
     * Copies the model's cells into a new array indexed [row][column]; unset cells stay null, and
     * any cell holding something other than a TileId makes the cast fail.
     */
    public static TileId[][] toTileArray(DefaultTableModel model){
        TileId[][] tiles = new TileId[model.getRowCount()][model.getColumnCount()];
        Vector rows = model.getDataVector();
        for(int i = 0; i < rows.size(); i++){
            Vector row = (Vector)rows.get(i);
            for(int j = 0; j < row.size(); j++){
                tiles[i][j] = (TileId)row.get(j);
            }
        }
        return tiles;
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(int selectedRowIdx) {
        this.selectedRow = selectedRowIdx;
    }

    public int getSelectedCol() {
        return selectedCol;
    }

    public void setSelectedCol(int selectedColIdx) {
        this.selectedCol = selectedColIdx;
    }

    public int getRowOffset() {
        return rowOffset;
    }

    public void setRowOffset(int rowOffset) {
        this.rowOffset = rowOffset;
    }

    public int getColOffset() {
        return colOffset;
    }

    public void setColOffset(int colOffset) {
        this.colOffset = colOffset;
    }
    
}
