/*
 * Holds the skin settings for a splitter. These are the names of its four arrow buttons and, for
 * each orientation, an image with a frame count, a tiled flag and four state indices that pick
 * which frame each state shows. Protected setters fill the values and public getters read them.
 * Index accessors check bounds instead of throwing, and image setters convert PNG bytes through
 * Skin.findImage while ignoring null. output prints the inherited template fields, then these.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

public class
ComponentSplitter
	extends ComponentTemplate
{
    /**
     * Button names as plain strings, null until set.
     */
    private	String				upButton = null;
    private	String				downButton = null;
    private	String				rightButton = null;
    private	String				leftButton = null;
    /**
     * Kept apart from verticalTiled: only setVerticalTileSet changes it, setVerticalTile leaves it
     * alone, and output does not print it.
     */
    private	boolean				verticalTileSet = false;
    private	ImageIcon			verticalImage = null;
    /**
     * Frame count starts at 1; setVerticalFrames stores any int.
     */
    private	int					verticalFrames = 1;
    private	boolean				verticalTiled = false;
    /**
     * Slots hold the frames for normal, rollover, pushed and disabled; the defaults 0, 1, 2, 3
     * give each state its own frame.
     */
    private	int [] 				verticalImageIndices = { 0, 1, 2, 3 };
    private	ImageIcon			horizontalImage = null;
    private	int					horizontalFrames = 1;
    private	boolean				horizontalTiled = false;
    private	int [] 				horizontalImageIndices = { 0, 1, 2, 3 };

    public					  ComponentSplitter()
    {
    	super();
	}
    
    public void				  output()
    {
  	 	super.output();
      
    	System.out.println("\tUp Button: " + upButton);
    	System.out.println("\tDown Button: " + downButton);
    	System.out.println("\tRight Button: " + rightButton);
    	System.out.println("\tLeft Button: " + leftButton);
    	
    	System.out.println("\tVertical Image: " + verticalImage);
    	System.out.println("\tVertical Frames: " + verticalFrames);
    	System.out.println("\tVertical Tiled: " + verticalTiled);
    	
    	// Each slot prints under its state label, so the defaults show Normal-0 through
    	// Disabled-3.
    	System.out.println("\tVertical Image Indices:\n\t\tNormal-" + verticalImageIndices[0] + "\n\t\tRollover-" + verticalImageIndices[1] +
				  						  "\n\t\tPushed-" + verticalImageIndices[2] + "\n\t\tDisabled-" + verticalImageIndices[3]);
    	
    	System.out.println("\tHorizontal Image: " + horizontalImage);
    	System.out.println("\tHorizontal Frames: " + horizontalFrames);
    	System.out.println("\tHorizontal Tiled: " + horizontalTiled);
  
    	System.out.println("\tHorizontal Image Indices:\n\t\tNormal-" + horizontalImageIndices[0] + "\n\t\tRollover-" + horizontalImageIndices[1] +
				  						  "\n\t\tPushed-" + horizontalImageIndices[2] + "\n\t\tDisabled-" + horizontalImageIndices[3]);
       
		System.out.println("");
    }  

    public String			  getUp()
    {
    	return upButton;
    }
 
    protected void			  setUp(String upButton)
    {
    	this.upButton = upButton;
    }
 
    public String			  getDown()
    {
    	return downButton;
    }
 
    protected void			  setDown(String downButton)
    {
    	this.downButton = downButton;
    }
 
    public String			  getLeft()
    {
    	return leftButton;
    }
 
    protected void			  setLeft(String leftButton)
    {
    	this.leftButton = leftButton;
    }
 
    public String			  getRight()
    {
    	return rightButton;
    }
 
    protected void			  setRight(String rightButton)
    {
    	this.rightButton = rightButton;
    }
 
    /**
     * Returns -1 for an index outside 0 to 3 instead of throwing.
     */
    public int				  getVerticalImageIndex(int index)
    {
    	if ((index < 0) || (index >= verticalImageIndices.length))
    	{
    		return -1;
    	}
    	
    	return verticalImageIndices[index];
    }
 
    /**
     * An index outside 0 to 3 is ignored silently.
     */
    protected void			  setVerticalImageIndex(int index, int value)
    {
    	if ((index < 0) || (index >= verticalImageIndices.length))
    	{
    		return;
    	}
    	
    	verticalImageIndices[index] = value;
    }
    
    public int				  getVerticalFrames()
    {
    	return verticalFrames;
    }
 
    protected void			  setVerticalFrames(int verticalFrames)
    {
    	this.verticalFrames = verticalFrames;
    }

    public ImageIcon		  getVerticalImage()
    {
    	return verticalImage;
	}

    /**
     * Null bytes keep the current image; otherwise the icon from Skin.findImage replaces it.
     */
    protected void			  setVerticalImage(byte[] verticalImagePNG)
    {
    	if (verticalImagePNG != null)
    	{
    		verticalImage = Skin.findImage(verticalImagePNG);
		}
    }
    
    /**
     * Reports only the value last given to setVerticalTileSet, independent of the tiled flag
     * itself.
     */
    protected boolean	  	  isVerticalTileSet()
    {
    	return verticalTileSet;
    }
 
    protected void			  setVerticalTileSet(boolean verticalTileSet)
    {
    	this.verticalTileSet = verticalTileSet;
    }
    
    /**
     * Returns verticalTiled, which only setVerticalTile changes.
     */
    public boolean			  getVerticalTile()
    {
    	return verticalTiled;
    }
 
    protected void			  setVerticalTile(boolean verticalTiled)
    {
    	this.verticalTiled = verticalTiled;
    }
    
    /**
     * Returns -1 for an index outside 0 to 3, using the same four state slots as the vertical
     * indices.
     */
    public int				  getHorizontalImageIndex(int index)
    {
    	if ((index < 0) || (index >= horizontalImageIndices.length))
    	{
    		return -1;
    	}
    	
    	return horizontalImageIndices[index];
    }
 
    /**
     * An index outside 0 to 3 is ignored silently.
     */
    protected void			  setHorizontalImageIndex(int index, int value)
    {
    	if ((index < 0) || (index >= horizontalImageIndices.length))
    	{
    		return;
    	}
    	
    	horizontalImageIndices[index] = value;
    }
    
    public int				  getHorizontalFrames()
    {
    	return horizontalFrames;
	}
    
    protected void			  setHorizontalFrames(int horizontalFrames)
    {
    	this.horizontalFrames = horizontalFrames;
	}

    public ImageIcon		  getHorizontalImage()
    {
    	return horizontalImage;
	}

    /**
     * Null bytes keep the current image; otherwise the icon from Skin.findImage replaces it.
     */
    protected void			  setHorizontalImage(byte[] horizontalImagePNG)
    {
    	if (horizontalImagePNG != null)
    	{
    		horizontalImage = Skin.findImage(horizontalImagePNG);
		}
    }

    public boolean			  getHorizontalTile()
    {
    	return horizontalTiled;
    }
 
    /**
     * Writes the flag that getHorizontalTile returns.
     */
    protected void			  setHorizontalTiled(boolean horizontalTiled)
    {
    	this.horizontalTiled = horizontalTiled;
    }
}
