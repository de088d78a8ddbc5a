/*
 * Holds the skin settings for a scroll bar. These are the names of its four arrow buttons and two
 * thumbs, stored as plain strings, and, for each orientation, an image with a frame count, a delay
 * and an optional edge clip. Protected setters fill the values and public getters read them. Image
 * setters convert PNG bytes through Skin.findImage and ignore null input. output prints the
 * inherited template fields, then these, showing each clip only after it has been set.
 */
package com.zalrelix.skin;

import javax.swing.ImageIcon;

public class
ComponentScrollBar
	extends ComponentTemplate
{
    /**
     * Button and thumb fields hold names only; nothing here resolves them, and null means the name
     * was never set.
     */
    private	String				upButton = null;
    private	String				downButton = null;
    private	String				rightButton = null;
    private	String				leftButton = null;
    private	String				  verticalThumb = null;
    private	String				  horizontalThumb = null;
    private	ImageIcon			  verticalImage = null;
    /**
     * Frame count starts at 1 and delay at 1000 until their setters replace them; the setters
     * accept any int.
     */
    private	int					  verticalFrames = 1;
    private	int					  verticalDelay = 1000;
    /**
     * Slots 0 to 3 hold the left, top, right and bottom clip, as the L, T, R, B labels in output
     * show.
     */
    private	int [] 				  verticalEdgeClip = { 0, 0, 0, 0 };
    /**
     * Raised only by setVerticalEdgeClip; output checks it before printing the vertical clip.
     */
    private 	boolean				  verticalEdgeClipSet = false;
    private	ImageIcon			  horizontalImage = null;
    private	int					  horizontalFrames = 1;
    private	int					  horizontalDelay = 1000;
    private	int [] 				  horizontalEdgeClip = { 0, 0, 0, 0 };
    private 	boolean				  horizontalEdgeClipSet = false;

    public					  ComponentScrollBar()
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
    	
    	System.out.println("\tVertical Thumb: " + verticalThumb);
    	System.out.println("\tHorizontal Thumb: " + horizontalThumb);
    	
    	System.out.println("\tVertical Image: " + verticalImage);
    	System.out.println("\tVertical Frames: " + verticalFrames);
    	System.out.println("\tVertical Delay: " + verticalDelay);
        
        // An unset clip is skipped, so its all-zero default never appears in the printout.
        if (verticalEdgeClipSet == true)
        {
        	System.out.println("\tVertical Image Clip:\n\t\tL-" + verticalEdgeClip[0] + "\n\t\tT-" + verticalEdgeClip[1] +
        						"\n\t\tR-" + verticalEdgeClip[2] + "\n\t\tB-" + verticalEdgeClip[3]);
    	}
        
    	System.out.println("\tHorizontal Image: " + horizontalImage);
    	System.out.println("\tHorizontal Frames: " + horizontalFrames);
    	System.out.println("\tHorizontal Delay: " + horizontalDelay);
        
        if (horizontalEdgeClipSet == true)
        {
        	System.out.println("\tHorizontal Image Clip:\n\t\tL-" + horizontalEdgeClip[0] + "\n\t\tT-" + horizontalEdgeClip[1] +
        						"\n\t\tR-" + horizontalEdgeClip[2] + "\n\t\tB-" + horizontalEdgeClip[3]);
    	}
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
    
    public String			  getVerticalThumb()
    {
    	return verticalThumb;
	}
    
    protected void			  setVerticalThumb(String verticalThumb)
    {
    	this.verticalThumb = verticalThumb;
	}

    public String			  getHorizontalThumb()
    {
    	return horizontalThumb;
	}
    
    protected void			  setHorizontalThumb(String horizontalThumb)
    {
    	this.horizontalThumb = horizontalThumb;
	}
    /**
     * Returns the live array, so a caller's writes take effect without raising
     * verticalEdgeClipSet.
     */
    public int[]			  getVerticalEdgeClip()
    {
    	return verticalEdgeClip;
	}

    /**
     * side must be 0 to 3, or the array access throws ArrayIndexOutOfBoundsException.
     */
    protected void			  setVerticalEdgeClip(int side, int clipValue)
    {
    	verticalEdgeClipSet = true;
    	
    	verticalEdgeClip[side] = clipValue;
	}
    
    protected boolean		  isVerticalEdgeClipSet()
    {
    	return verticalEdgeClipSet;
    }
    
    public int				  getVerticalFrames()
    {
    	return verticalFrames;
	}
    
    protected void			  setVerticalFrames(int verticalFrames)
    {
    	this.verticalFrames = verticalFrames;
	}

    public int				  getVerticalDelay()
    {
    	return verticalDelay;
	}
    
    protected void			  setVerticalDelay(int verticalDelay)
    {
    	this.verticalDelay = verticalDelay;
	}

    public ImageIcon		  getVerticalImage()
    {
    	return verticalImage;
	}

    /**
     * Null bytes keep the current image; otherwise the icon from Skin.findImage replaces it.
     */
    protected void			setVerticalImage(byte[] verticalImagePNG)
    {
    	if (verticalImagePNG != null)
    	{
    		verticalImage = Skin.findImage(verticalImagePNG);
		}
    }
    
    /**
     * Returns the live array, so a caller's writes take effect without raising
     * horizontalEdgeClipSet.
     */
    public int[]			  getHorizontalEdgeClip()
    {
    	return horizontalEdgeClip;
	}

    /**
     * side must be 0 to 3 (left, top, right, bottom), or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void			  setHorizontalEdgeClip(int side, int clipValue)
    {
    	horizontalEdgeClipSet = true;
    	
    	horizontalEdgeClip[side] = clipValue;
	}
    
    protected boolean		  isHorizontalEdgeClipSet()
    {
    	return horizontalEdgeClipSet;
    }
    
    public int				  getHorizontalFrames()
    {
    	return horizontalFrames;
	}
    
    protected void			  setHorizontalFrames(int horizontalFrames)
    {
    	this.horizontalFrames = horizontalFrames;
	}

    public int				  getHorizontalDelay()
    {
    	return horizontalDelay;
	}
    
    protected void			  setHorizontalDelay(int horizontalDelay)
    {
    	this.horizontalDelay = horizontalDelay;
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
}
