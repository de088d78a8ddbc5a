package qnext.external.services.lib.image;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

import java.util.Comparator;

/**
 * Represents a texture tile index in a pyramid texture
 * 
 * Pyramid structure levels will have zoom level as index and stores tiles XY indexes
 */
public class TileId implements Storable, Comparable, Comparator, Serializable {
    
    /**
     * Each coordinate is a signed byte, so indexes above 127 cannot be held.
     */
    private byte layer; //Z
    private byte x;
    private byte y;
    private static final String IMMUTABLE_MESSAGE = "TileId class is immutable by design.";
    
    /**
     * Same as any TileId created with (0, 0, 0); compare with equals, not identity.
     */
    public static final TileId ROOT = TileId.create((byte)0, (byte)0, (byte)0);

    private static final HashedKey KEY = null;

    /**
     * Immutable
     * @param layer
     * @param x
     * @param y
     */
    private TileId(byte layer, byte x, byte y){
        this.layer = layer;
        this.x = x;
        this.y = y;
    }
    
    /**
     * Factory method to create the ID
     * @param layer
     * @param x
     * @param y
     * @return
     */
    public static TileId create(byte layer, byte x, byte y){
        return new TileId(layer, x, y);
    }
    
    public byte getLayer(){
        return layer;
    }
    
    public byte getX(){
        return x;
    }
    
    public byte getY(){
        return y;
    }
    
    public boolean isValid(){
        return(layer > -1 && x > -1 && y > -1);
    }

    /**
     * Needed to make the datatype sortable in a tree map
     * Always sort based on layer, then x, then y
     * follows contract given by comparable to return
     * negative, positive, or 0
     * @param toCompare
     * @return
     */
    public int compareTo(Object toCompare) {
        if(toCompare instanceof TileId){
            TileId to = (TileId)toCompare;
            // Byte differences fit in an int without overflow, so the sign gives the order of
            // layer, then x, then y.
            int rval = layer - to.getLayer();
            if( 0 != rval) { return rval; }
            rval = x - to.getX();
            if( 0 != rval) { return rval; }
            rval = y - to.getY();
            return rval;
        }
        // A non-TileId always ranks lower, so this ordering is not symmetric for mixed types.
        return 1;
    }

    /**
     * Comparator
     * Compares the layers only; 0 if either object is not a TileId
     * @param left
     * @param right
     * @return
     */
    public int compare( Object left, Object right) {
        int retVal = 0;
        if( left instanceof TileId && right instanceof TileId) {
            TileId pLeft = (TileId)left;
            TileId pRight = (TileId)right;
            retVal = pLeft.layer - pRight.layer;
        }
        return retVal;
    }
    
    public boolean equals(Object other){
        if(other instanceof TileId){
            TileId tileOther = (TileId)other;
            if(this.layer == tileOther.getLayer() &&
               this.x == tileOther.getX() && 
               this.y == tileOther.getY()){
                return true;
            }
        }
        return false;
    }
    
    public int hashCode(){
        // Addition binds tighter than shift, so this is layer << (19 + y) << (10 + x), not a bit
        // packing of the three fields.
        return this.layer << 19 + this.y << 10 + this.x;
    }
    
    /**
     * Return a suitable a list of TileIds for specified pyramid layer
     * indices (amount of columns/rows)
     * And also check if not out of bounds layer  
     * @param startX   Indexes within layer
     * @param startY
     * @param endX
     * @param endY
     * @param layer   index of layer in which the tiles are
     * @return        Vector of TileIds
     */

    public static Vector getTilesInRange( byte startX, byte startY, byte endX, byte endY, byte layer) {
        
        if( (startX > endX) || (startY > endY) || (startX < 0) || (startY < 0)) {
            DebugLog.logMessage("Invalid input in getTileIdsForIndexes " + startX + " to " + endX + ",  " + startY + " to " + endY + "  @ layer: " + layer);
        }
        // Check if not out of bounds layer
        boolean outOfLayerBoundsError = false;
        // Tile indexes run from 0 to 2^layer - 1; layer 6 and above are always flagged, though
        // layers above 6 hit no case.
        switch(layer) {
            case 6: 
                outOfLayerBoundsError = true; 
                break;
            case 5: 
                if((31 < endX) || (31 < endY)){
                    outOfLayerBoundsError = true; 
                }
                break;
            case 4: 
                if((15 < endX) || (15 < endY)){
                    outOfLayerBoundsError = true; 
                }
                break;
            case 3: 
                if((7 < endX) || (7 < endY)){
                    outOfLayerBoundsError = true; 
                }
                break;
            case 2:
                 if((3 < endX) || (3 < endY)){
                    outOfLayerBoundsError = true; 
                }
                break;
            case 1:
                 if((1 < endX) || (1 < endY)){
                    outOfLayerBoundsError = true; 
                }
                break;
            case 0:
                 if((0 != endX) || (0 != endY)){
                    outOfLayerBoundsError = true; 
                }
                break;
                
        }
        
        // Out-of-range input is only logged; tiles are still created.
        if( true == outOfLayerBoundsError) {
            DebugLog.logMessage("Error creating tiles beyond layer bounds in getTileIdsForIndexes " + startX + " to " + endX + ",  " + startY + " to " + endY + "   @ layer: " + layer);
        }
        
        // Collect selected tiles, row by row
        Vector retVec = new Vector();
        // Row by row: all x for the first y, then the next. The counters are int so that an end
        // of 127 does not wrap.
        for( int i = startY; i <= endY; i++) {
            for( int j = startX; j <= endX; j++) {
                TileId p = TileId.create( layer, (byte)j, (byte)i);
                retVec.add( p);
            }
        }
        return retVec;
    }
    
    public static TileId getRoot(){
        return ROOT;
    }
    
    public String toString(){
        return "L = " + this.layer + "  X = " + this.x + "  Y = " + this.y; 
    }

    public void write(DataOutputStream dataout) throws IOException {
        dataout.writeByte( layer);
        dataout.writeByte( x);
        dataout.writeByte( y);
    }
    public void read(TrackingDataInput tdi) throws IOException {
        // TileId fields are fixed after creation; use readTile to read one.
        throw new IllegalStateException( IMMUTABLE_MESSAGE);
    }

    public static TileId readTile( TrackingDataInput tdi) throws IOException {
        // Order must match write(): layer, x, y.
        byte layer = tdi.readByte();
        byte x = tdi.readByte();
        byte y = tdi.readByte();
        return TileId.create( layer, x, y);
    }
}
