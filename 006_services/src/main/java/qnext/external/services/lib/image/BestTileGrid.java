/*
 * Keeps a grid of TileIds for one level of an image pyramid, each cell naming the layer whose
 * imagery now covers it, and decides which tiles are worth fetching. setLevel rebuilds the grid
 * when the level changes, spreading tiles to finer cells or merging them into coarser ones.
 * updateNeighbours, clearTilesOutside and clearLevel edit cells in place at the current level.
 * isBetter, filterReachable and findReachable judge candidate tiles, and searchLevel walks parents
 * or children through the pyramid layout. The level, size and cells live in the inherited
 * priority, rows, columns and model fields.
 */
package qnext.external.services.lib.image;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

import qnext.external.services.debuglog.DebugLog;

/**
 * Represents the current set of best tiles which exist for an associated region.
 *
 */
public class BestTileGrid extends PlacementCandidate {
    /**
     * Returned by setLevel when the level is unchanged.
     */
    public static final int NO_TILE = -1;

    /**
     * Used only for its layer count, which bounds every downward search.
     */
    private ImagePyramid tileSet;
    /**
     * Read once at construction; it gives each level's tile counts and the parent and child links
     * between tiles.
     */
    private PyramidParam layout;

    public BestTileGrid(ImagePyramid tileProvider) {
        // The grid starts as a single cell; setLevel gives it the size of a level.
        super(1, 1);
        this.tileSet = tileProvider;
        this.layout = tileProvider.getParams();
    }

    /**
     * Sets the level for future updates.
     *
     * @param level detail level for the image pyramid
     *
     * @return new level for the grid as it was set, or <code>NO_TILE</code> if the level is unchanged
     */
    public byte setLevel(byte level) {
        // priority holds the grid's current detail level.
        if (priority == level) {
            return NO_TILE;
        }

        // True when moving to a higher level number.
        boolean down = priority < level;
        // Both counts are bytes, so a level has at most 127 tiles per side.
        byte newRows = layout.getTilesY(level);
        byte newCols = layout.getTilesX(level);

        // Determine tiles that are good at the new detail level
        DefaultTableModel newTiles = new DefaultTableModel(newRows, newCols);
        Object[][] gridCopy = null;

        // Taken before the model is replaced at the end of this method.
        TileId[][] oldTiles = toTileArray(model);

        if (true == down) {
            // Copy paint tiles to proper locations on new model
            int cols = newTiles.getColumnCount();
            int rows = newTiles.getRowCount();

            TileId goodRegion = null;
            TileId childTileId;
            Collection coveredTiles;
            byte cx, cy;

            for (byte gy = 0; gy < oldTiles.length; gy++) {
                for (byte gx = 0; gx < oldTiles[gy].length; gx++) {
                    TileId tile = oldTiles[gy][gx];
                    if (null != tile) {
                        // Tile id at the new level for this grid position
                        goodRegion = TileId.create(priority, gx, gy);

                        // Extend the tile along the depth to its new location
                        coveredTiles = layout.getChildTiles(goodRegion, level);
                        for (Iterator j = coveredTiles.iterator(); j.hasNext();) {
                            childTileId = (TileId) j.next();

                            cx = childTileId.getX();
                            cy = childTileId.getY();
                            // Positions outside the new grid are only logged; the write below is
                            // still attempted.
                            if (cols <= cy || rows <= cx) {
                                DebugLog.log("Covered tile not in grid " + childTileId + " @ " + cols + " x " + rows + "   currentTileId: " + goodRegion + "  newTilesGrid: " + cols + " x " + rows, DebugLog.LogLevel.WARNING, false);
                            }
                            // Each child keeps the layer of the tile it came from, so that imagery
                            // covers the finer cells until better tiles arrive.
                            TileId childCopy = TileId.create(tile.getLayer(), cx, cy);
                            // setValueAt takes the row first, so y comes before x.
                            newTiles.setValueAt(childCopy, cy, cx);
                        }
                    }
                }
            }
        }
        else {
            // Build each coarser tile from the finer tiles it covers
            TileId[][] newGrid = toTileArray(newTiles);

            byte layer, smallestLayer, childX, childY;
            TileId bridgeTileId, childTileId;
            Collection bridgeTiles;
            for (byte ny = 0; ny < newGrid.length; ny++) {
                for (byte nx = 0; nx < newGrid[ny].length; nx++) {
                    bridgeTileId = TileId.create(level, nx, ny);

                    // The cells of the current level that this new cell covers.
                    bridgeTiles = layout.getChildTiles(bridgeTileId, priority);

                    // Byte.MAX_VALUE means the new cell is not fully covered and stays empty.
                    smallestLayer = Byte.MAX_VALUE;
                    for (Iterator i = bridgeTiles.iterator(); i.hasNext();) {
                        childTileId = (TileId) i.next();
                        childX = childTileId.getX();
                        childY = childTileId.getY();

                        // model is still the old grid here, so this reads the old cells.
                        childTileId = (TileId) model.getValueAt(childY, childX);
                        if (null == childTileId) {
                            // A missing covered tile leaves this cell empty
                            smallestLayer = Byte.MAX_VALUE;
                            break;
                        }
                        // The new cell can only be as good as its lowest-layer child.
                        smallestLayer = (byte) Math.min(smallestLayer, childTileId.getLayer());
                    }

                    // Build tile based on the best available image source
                    if (Byte.MAX_VALUE != smallestLayer) {
                        // The zoom should not go past the original layer
                        layer = (byte) Math.min(smallestLayer, level);
                        byte nyi = bridgeTileId.getY();
                        byte nxi = bridgeTileId.getX();
                        newTiles.setValueAt(TileId.create(layer, nxi, nyi), nyi, nxi);
                    }
                }
            }
        }

        // Model, size and level change together, only after the new grid is fully built.
        model = newTiles;

        rows = newRows;
        columns = newCols;
        priority = level;

        // The new level always differs from the old one here, so callers can tell a change from
        // NO_TILE.
        return level;
    }

    public void updateNeighbours(TileId tile) {
        TileId currentTile;
        // The cells at the current level under this tile; each is replaced only where the tile is
        // better.
        Collection tileRegion = layout.getChildTiles(tile, priority);
        byte x, y;
        for (Iterator i = tileRegion.iterator(); i.hasNext();) {
            currentTile = (TileId) i.next();
            y = currentTile.getY();
            x = currentTile.getX();

            if (true == isBetterAt(tile, y, x)) {
                setTileAt(tile, y, x);
            }
        }

    }
    public void clearTilesOutside(Collection included) {
        // An empty collection clears every cell, and cells that are already empty are set to null
        // again.
        TileId[][] tiles = toTileArray(model);
        for (byte i = 0; i < tiles.length; i++) {
            for (byte j = 0; j < tiles[i].length; j++) {
                // Cells are matched by TileId equality at the current level; create takes x before
                // y.
                if (false == included.contains(TileId.create(priority, j, i))) {
                    setTileAt(null, i, j);
                }
            }
        }
    }

    public void clearLevel(byte level) {
        // Tiles at the given level drop to the next lower level, or are cleared below level 0
        int lowerLevel = level - 1;
        TileId[][] tiles = toTileArray(model);

        TileId tile;
        for (byte i = 0; i < tiles.length; i++) {
            for (byte j = 0; j < tiles[i].length; j++) {
                tile = tiles[i][j];
                // Example: clearLevel(3) turns each cell holding a layer-3 tile into a layer-2
                // tile, and clearLevel(0) empties the layer-0 cells; cells at other layers are
                // left alone.
                if (null != tile && level == tile.getLayer()) {
                    if (lowerLevel < 0) {
                        setTileAt(null, i, j);
                    } else {
                        // The new id takes this cell's coordinates, not those of the tile it
                        // replaces.
                        tile = TileId.create((byte) lowerLevel, j, i);
                        setTileAt(tile, i, j);
                    }
                }
            }
        }
    }

    /**
     * Writes the grid to standard output, one line per row, with each cell's layer, or -1 where
     * the cell is empty.
     */
    public void printGrid() {
        System.out.println();
        TileId[][] tiles = toTileArray(model);
        for (byte i = 0; i < tiles.length; i++) {
            for (byte j = 0; j < tiles[i].length; j++) {
                TileId tile = tiles[i][j];
                if (null == tile) {
                    System.out.print(" -1");
                } else {
                    System.out.print("  " + tile.getLayer());
                }
            }
            System.out.println();
        }
    }

    @Override
    public boolean isBetter(TileId tile) {
        // A tile from a higher layer than the grid's level always counts as better.
        if (priority < tile.getLayer()) {
            return true;
        }

        // How a candidate is judged depends on how its layer compares with the grid's level.
        boolean better = false;
        if (tile.getLayer() == priority) {
            return super.isBetter(tile);
        }

        byte ty, tx;
        TileId at;
        // A lower-layer tile counts as better if it improves at least one cell it covers.
        Collection tileRegion = layout.getChildTiles(tile, priority);
        // An empty region leaves better false. Example: with the grid at level 2, a layer-1 tile
        // is checked against its child cells at level 2 and passes as soon as one would improve.
        for (Iterator i = tileRegion.iterator(); i.hasNext();) {
            at = (TileId) i.next();
            ty = at.getY();
            tx = at.getX();

            better = isBetterAt(tile, ty, tx);
            if (true == better) {
                break;
            }
        }
        return better;
    }

    /**
     * Gets the tiles which can be obtained from this image pyramid.
     *
     * @param tileIds target tiles which are to be filtered
     *
     * @return all of the <code>TileId</code>s which can be drawn
     * onto this grid
     */
    public Collection filterReachable(Collection tileIds) {
        // Returns a new Vector in the input's order; an empty input gives an empty result.
        Vector result = new Vector();
        TileId tile;
        for (Iterator i = tileIds.iterator(); i.hasNext();) {
            tile = (TileId) i.next();
            if (true == isBetter(tile)) {
                result.add(tile);
            }
        }
        return result;
    }

    /**
     * Finds the reachable tiles from the previous set.
     *
     * @param priorityTiles previous tile set to be replaced
     * @param tileIds tileIds for the current target region
     *
     * @return the reachable tiles (which may be coverable) from the previous set
     * which can be successfully extended to the target tile set
     */
    public Collection findReachable(Collection priorityTiles, Collection tileIds) {
        // Three steps follow. First, keep the previous tiles that would still improve the grid.
        // Next, climb from them to any target ancestors. Last, descend from each candidate to the
        // target tiles below it.
        Collection elevatedRegion = filterReachable(priorityTiles);
        // Nothing to extend when none of the previous tiles is reachable.
        if (0 == elevatedRegion.size()) {
            return elevatedRegion;
        }

        Collection ascent = filterReachable(tileIds);
        if (0 == ascent.size()) {
            // The area can only be filled from paint buffer
            return elevatedRegion;
        }

        // Determine the regions which may be promoted upon ...
        Collection searchStore = new TreeSet();

        // Determine the regions which can be directly mapped ...
        searchLevel(elevatedRegion, true, ascent, searchStore);

        // Check all of the lower levels which could be covered by replacing a higher level tile
        searchStore.addAll(elevatedRegion);

        Collection result = new TreeSet();
        Collection validTiles;
        int maxDepth;

        // Add the root tile, if it is reachable, to ensure full coverage
        TileId rootTile = TileId.getRoot();
        // Adding the root first means the result includes it whenever it is reachable.
        if (true == isBetter(rootTile)) {
            result.add(rootTile);
        }

        for (Iterator i = searchStore.iterator(); i.hasNext();) {
            TileId next = (TileId) i.next();

            validTiles = new TreeSet();
            // Going down, a candidate that is itself a target is taken whole; otherwise its
            // descendants found in ascent are gathered level by level.
            maxDepth = searchLevel(Collections.singleton(next), false, ascent, validTiles);
            // maxDepth reaches the layer count only when some branch reached the pyramid's bottom
            // without meeting a target; then the candidate itself is kept instead of its partial
            // descendants. Example: with 4 layers, a layer-1 candidate whose layer-3 descendant is
            // not a target pushes maxDepth to 4.
            if (maxDepth < tileSet.getLayerCount()) {
                result.addAll(validTiles);
            } else {
                result.add(next);
            }
        }

        return result;
    }

    /**
     * Walks one level per pass, up through parents or down through children, collecting tiles
     * found in tileIds; returns the lowest layer seen going up or the highest going down.
     */
    public int searchLevel(Collection startTiles, boolean up, Collection tileIds, Collection results) {
        // Each pass replaces search with the tiles gathered for the next level, and the loop ends
        // when a pass gathers none.
        Collection search = startTiles, current;
        Collection bridge;
        // With empty startTiles there is one empty pass, and Integer.MAX_VALUE is returned going
        // up or Integer.MIN_VALUE going down.
        int maxDepth = (true == up) ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        // Counts passes; going up, pass 0 holds the start tiles, which are never collected even
        // when they are in tileIds.
        int neighborIndex = 0;

        do {
            current = new Vector();

            for (Iterator i = search.iterator(); i.hasNext();) {
                TileId tile = (TileId) i.next();
                byte currentDepth = tile.getLayer();
                TileId currentTile;

                // Check the maximum depth of the search
                if (up == true) {
                    maxDepth = Math.min(maxDepth, currentDepth);
                } else {
                    maxDepth = Math.max(maxDepth, currentDepth);
                }

                // Determine if the results set includes the current tile
                if (true == tileIds.contains(tile) && (0 < neighborIndex || false == up)) {
                    results.add(tile);
                } else {
                    if (true == up) {
                        // Move up to the parent tile
                        currentTile = layout.getParentTile(tile);
                        // A null parent ends that branch of the climb.
                        if (null != currentTile) {
                            // Siblings climbing together add the same parent once each, so a pass
                            // can repeat tiles; a Set passed as results still stores each only
                            // once.
                            current.add(currentTile);
                        }
                    } else {
                        // Cannot proceed below the layer count
                        currentDepth++;
                        // The descent stops at the pyramid's layer count, which is then recorded
                        // as the depth.
                        if (currentDepth < tileSet.getLayerCount()) {
                            bridge = layout.getChildTiles(tile, currentDepth);
                            current.addAll(bridge);
                        } else {
                            maxDepth = currentDepth;
                        }
                    }
                }

            }
            // Go up or down one level
            search = current;
            neighborIndex++;
        } while (0 < search.size());

        return maxDepth;
    }

}
