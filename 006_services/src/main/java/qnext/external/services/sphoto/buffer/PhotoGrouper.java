/*
 * Orders image tiles: groupByBitDepth sorts tiles into one ImageGroup per layer, then joins the
 * groups in ascending layer order. Each ImageGroup tracks the largest x and y it has seen. On the
 * first read after a change, it reorders its tiles along a spiral walk that starts at the centre
 * of the grid. The dirty flag is the only state linking addImage and getOrderedImages: each add
 * clears it and each rearrangement sets it.
 */
package qnext.external.services.sphoto.buffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import qnext.external.services.lib.image.TileId;

import java.util.Arrays;
import java.util.Comparator;

public class PhotoGrouper
{
	
	class ImageGroup
	{
		private byte bitDepth;
		/**
		 * Bounds start at the opposite byte extremes so the first added tile sets all four.
		 */
		private byte minX = 127, maxX = -128, minY = 127, maxY = -128;
		private Collection images = new LinkedHashSet();
		private boolean dirty;
		
		public ImageGroup( byte bitDepth )
		{
			this.bitDepth = bitDepth;
		}
		
		/**
		 * Walks width*height cells from (maxX/2, maxY/2) and keeps each visited tile that images
		 * contains, so any tile the walk never reaches is dropped. For maxX=maxY=2 the walk visits
		 * (1,1),(1,2),(2,2),(2,1),(2,0),(1,0),(0,0),(0,1),(0,2).
		 */
		private void arrangeSpiral()
		{
			Collection newSet = new LinkedHashSet(images.size());
			
			int width = ( int ) maxX + 1;
			int height = ( int ) maxY + 1;
			byte x = ( byte ) ( maxX / 2 );
			byte y = ( byte ) ( maxY / 2 );
			int size = width * height;
			
			// runs alternate between y and x, each with its own direction, step count and length
			boolean vertical = true;
			boolean forwardY = true;
			boolean forwardX = true;
			int offsetScale =0;
			int moveY = 0;
			int runY = 1;
			int moveX = 0;
			int runX = 1;
			TileId t;
			
			for(int i=0;i<size;i++) {
				t = TileId.create( bitDepth, x, y );
				
				if ( images.contains( t ) )
				{
					newSet.add( t );
				}
				
				// move
				if ( vertical )
				{
					y = forwardY ? (byte)(y+1) : (byte)(y-1);
					moveY++;
					if(moveY>=runY) {
						moveY = 0;
						
						// A run that already spans the full height shifts x sideways instead of
						// growing.
						if(runY==height) {
							x = forwardY ? (byte)(x+runX+offsetScale) : (byte)(x-runX-offsetScale);
							y = forwardY ? (byte)(y-1) : (byte)(y+1);
							offsetScale++;
						} else {
							runY++;
							vertical = false;
						}
						
						forwardY = !forwardY;
					}
				} else {
					x = forwardX ? (byte)(x+1) : (byte)(x-1);
					moveX++;
					if(moveX>=runX) {
						moveX = 0;
						
						if(runX==width) {
							y = forwardX ? (byte)(y-runY-offsetScale) : (byte)(y+runY+offsetScale);
							x = forwardX ? (byte)(x-1) : (byte)(x+1);
							offsetScale++;
						} else {
							runX++;
							vertical = true;
						}
						
						forwardX = !forwardX;
					}
				}
			}
			
			images = newSet;
			dirty = true;
		}
		
		/**
		 * Get OrderedImages
		 * 
		 * @return the images in spiral order
		 */
		public Collection getOrderedImages()
		{
			// true means the set is already in spiral order, so repeated reads skip the walk until
			// the next add.
			if(!dirty) {
				arrangeSpiral();
			}
			
			return images;
		}

		/**
		 * @param tile
		 */
		public boolean addImage( TileId tile )
		{
			// A tile from another layer returns false and leaves the group unchanged.
			if( tile.getLayer() == bitDepth )
			{
				images.add( tile );

				byte x = tile.getX(), y = tile.getY();
				minX= (byte)Math.min( minX, x ); 
				maxX= (byte)Math.max( maxX, x ); 
				minY= (byte)Math.min( minY, y ); 
				maxY= (byte)Math.max( maxY, y ); 
				
				dirty = false;
				
				return true;
			}

			return false;
			
		}		
	};
	

	/**
	 * @param images
	 */
	public Vector groupByBitDepth( Collection images )
	{
		int s = images.size();
		Vector groupedImages = new Vector(s);
		if ( s<1 )
		{
			return groupedImages;
		}

		HashMap bitDepths = new HashMap();
		Integer activeBits = new Integer( -100 );
		ImageGroup activeGroup = null;

		for( Iterator i = images.iterator(); i.hasNext(); )
		{
			TileId tile = ( TileId ) i.next();
			byte bits = tile.getLayer();

			// Consecutive tiles of the same layer reuse the current group without a map lookup.
			if( activeBits.intValue() == bits )
			{
				activeGroup.addImage( tile );
			}
			else
			{
				activeBits = new Integer( tile.getLayer() );
				activeGroup = ( ImageGroup ) bitDepths.get( activeBits );

				if ( activeGroup == null )
				{
					activeGroup = new ImageGroup( tile.getLayer() );
					bitDepths.put( activeBits, activeGroup );
				}

				activeGroup.addImage( tile );
			}
		}

		// Layers are emitted in ascending numeric order, each as one spiral-ordered block.
		Object[] vals = bitDepths.keySet().toArray();
		Arrays.sort( vals, new Comparator()
				{
					public int compare(Object arg0, Object arg1) {
						return ((Integer)arg0).compareTo(((Integer)arg1));
					}

				});

		for(int i=0;i<vals.length;i++){
			groupedImages.addAll(((ImageGroup)bitDepths.get((Integer)vals[i])).getOrderedImages());
		}

		return groupedImages;
	}
	
}
