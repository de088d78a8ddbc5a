/*
 * A TileGrid for one pyramid layer that decides whether a tile would improve a cell or may be
 * painted on it, by comparing the tile's layer with that of the tile the cell holds. A higher
 * layer number counts as finer detail.
 */
package qnext.external.services.lib.image;

/**
 * Tile grid of one detail level (priority) that tells where a tile would improve the grid: a
 * cell improves when it is empty or holds a tile of a coarser (lower) layer.
 */
public class PlacementCandidate extends TileGrid {

    /**
     * The detail level (pyramid layer) the grid's cells stand for.
     */
    protected byte priority;

    public PlacementCandidate(int cols, int rows) {
        super(cols, rows);
    }

    /**
     * True when the cell at row y, column x is empty or holds a coarser tile than the given one;
     * false outside the grid.
     */
    public boolean isBetterAt(TileId tile, byte y, byte x) {
        // Coordinates outside the model's rows and columns never qualify.
        if (false == inGrid(y, x)) {
            return false;
        }
        TileId current = getTileAt(y, x);
        // Strictly finer only: with a cell at layer 2, a layer 3 tile is better, but another layer
        // 2 tile is not.
        return (null == current) || (current.getLayer() < tile.getLayer());
    }

    /**
     * True when the tile may be painted on the cell at row y, column x: the cell is empty or holds
     * a tile no finer than the given one.
     */
    public boolean isCandidate(TileId tile, byte y, byte x) {
        if (false == inGrid(y, x)) {
            return false;
        }
        TileId current = getTileAt(y, x);
        // Unlike isBetterAt, equal layers pass, so a tile may repaint a cell that its own layer
        // already holds.
        return (null == current) || (current.getLayer() <= tile.getLayer());
    }

    /**
     * A tile of the grid's own level is better when it improves its own cell.
     */
    public boolean isBetter(TileId tile) {
        // The tile is tested against its own cell, given by its own row and column.
        return isBetterAt(tile, tile.getY(), tile.getX());
    }

    private boolean inGrid(int y, int x) {
        // The byte arguments widen to int; bounds come from the grid's model.
        return y >= 0 && x >= 0 && y < model.getRowCount() && x < model.getColumnCount();
    }
}
