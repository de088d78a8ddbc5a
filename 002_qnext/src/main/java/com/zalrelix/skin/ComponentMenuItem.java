/*
 * Holds the skin settings for a menu item, on top of the fields ComponentTemplate supplies. These
 * cover selection colors, a base image and a sub image that are each split into frames and picked
 * per state through four index slots, and an optional edge clip. They also cover the accelerator
 * font and color, the spacing gaps and the check images for the on and off states. Protected
 * setters fill these values, and Java opens them to this package and to subclasses; public getters
 * read them back. Image setters turn PNG bytes into an ImageIcon through Skin.findImage, and
 * output prints the inherited settings first and then these fields.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.ImageIcon;

public class
ComponentMenuItem
	extends ComponentTemplate
{
	/**
	 * Starting values for the six gap fields below; each one can be replaced through its own
	 * setter.
	 */
	private static final int	DEFAULT_LEFT_GAP = 6;
	private static final int	DEFAULT_RIGHT_GAP = 6;
	private static final int	DEFAULT_TEXT_GAP = 4;
	private static final int	DEFAULT_LEADING_GAP = 16;
	private static final int	DEFAULT_TRAILING_GAP = 4;
	private static final int	DEFAULT_ARROW_GAP = 16;
	private static final int	DEFAULT_ITEM_PADDING = 2;

    private	Color						selectForeground = Color.BLACK;
    private	Color						selectBackground = Color.WHITE;
    private	ImageIcon					baseImage = null;
    /**
     * Number of frames stacked vertically in baseImage; output divides the icon height by it to
     * get one frame's height.
     */
    private	int							baseImageCount = 0;
    /**
     * Stays false until setEdgeClip is called, so output can tell a clip that was never set from
     * one explicitly set to zeros.
     */
    private 	boolean					edgeClipSet = false;
    private	ImageIcon					subImage = null;
    private	int							subImageCount = 0;
    /**
     * Frame numbers in subImage for the normal, rollover, pushed and disabled states, in that slot
     * order, as output labels them.
     */
    private 	int[]						subImageIndices =
    {
    	0, 0, 0, 0
    };
    /**
     * Clip amounts for the left, top, right and bottom edges in slots 0 to 3, matching the L, T,
     * R, B labels in output.
     */
    private 	int[]						edgeClip =
    {
    	0, 0, 0, 0
    };
    /**
     * Frame numbers in baseImage for the four states; all zeros, so every state shows frame 0
     * until setImageIndex changes a slot.
     */
    private	int[]						imageIndices =
 	{
    	0, 0, 0, 0
    };
    private	Font					  acceleratorFont = SkinConstants.accelFont;
    private 	Color					  acceleratorColor = new Color(0, 0, 100);
    /**
     * No setter exists for this field, so callers change the margins by mutating the Insets that
     * getSelectionMargins returns.
     */
    private 	Insets 					  selectionMargins = new Insets(0, 0, 0, 0);
    private 	String						selectionBorder = null;
    private	int							leftGap = DEFAULT_LEFT_GAP;
    private	int							rightGap = DEFAULT_RIGHT_GAP;
    private	int							textGap = DEFAULT_TEXT_GAP;
    private	int							leadingGap = DEFAULT_LEADING_GAP;
    private	int							trailingGap = DEFAULT_TRAILING_GAP;
    private	int							arrowGap = DEFAULT_ARROW_GAP;
    private	ImageIcon					checkImageOn = null;
    private	ImageIcon					checkImageOff = null;
    
    public					  ComponentMenuItem()
    {
   	 super();
    }
    
    public void				  output()
    {
  	 super.output();

    System.out.println("\tImage: " + baseImage);
    if (baseImage != null)
    {    
	    System.out.println("\tImage width: " + baseImage.getIconWidth());
	    System.out.println("\tImage height: " + baseImage.getIconHeight());
	    // Integer division drops any remainder, so an icon 50 high with 3 frames prints a frame
	    // height of 16.
	    System.out.println("\tFrame height: " + (baseImage.getIconHeight() / baseImageCount));
    }
    System.out.println("\tImage Frames: " + baseImageCount);
    
    // Printed only after setEdgeClip has run at least once.
    if (edgeClipSet == true)
    {
    	System.out.println("\tImage Clip:\n\t\tL-" + edgeClip[0] + "\n\t\tT-" + edgeClip[1] +
    						"\n\t\tR-" + edgeClip[2] + "\n\t\tB-" + edgeClip[3]);
	}
    
    System.out.println("\tImage Indices:\n\t\tNormal-" + imageIndices[0] + "\n\t\tRollover-" + imageIndices[1] +
    	  						  "\n\t\tPushed-" + imageIndices[2] + "\n\t\tDisabled-" + imageIndices[3]);
    // Colors print as decimal red.green.blue; the default accelerator color, for example, prints
    // as 0.0.100.
    System.out.println("\tSelection Foreground: " + selectForeground.getRed() + "." + selectForeground.getGreen() + "." + selectForeground.getBlue());
    System.out.println("\tSelection Background: " + selectBackground.getRed() + "." + selectBackground.getGreen() + "." + selectBackground.getBlue());
    System.out.println("\tSelection Margins: " + selectionMargins);
    System.out.println("\tSelection Border: " + selectionBorder);
    System.out.println("\tLeft Gap: " + leftGap);
    System.out.println("\tRight Gap: " + rightGap);

    System.out.println("\tSub Image: " + subImage);
    if (subImage != null)
    {    
	    System.out.println("\tSub width: " + subImage.getIconWidth());
	    System.out.println("\tSub height: " + subImage.getIconHeight());
	    System.out.println("\tFrame height: " + (subImage.getIconHeight() / subImageCount));
    }
    System.out.println("\tSub Image Frames: " + subImageCount);
    
    
    System.out.println("\tSub Image Indices:\n\t\tNormal-" + subImageIndices[0] + "\n\t\tRollover-" + subImageIndices[1] +
    	  						  "\n\t\tPushed-" + subImageIndices[2] + "\n\t\tDisabled-" + subImageIndices[3]);

    // The style prints as the int from Font.getStyle: 0 plain, 1 bold, 2 italic, 3 bold italic.
    System.out.println("\tAccelerator Font: '" + acceleratorFont.getName() + "' Style: " + acceleratorFont.getStyle() + " Size: " + acceleratorFont.getSize());
    System.out.println("\tAccelerator Color: " + acceleratorColor.getRed() + "." + acceleratorColor.getGreen() + "." + acceleratorColor.getBlue());
	System.out.println("");
    }  
    
    public Font				  getAcceleratorFont()
    {
    	return acceleratorFont;
	}

    protected void			setAcceleratorFont(Font acceleratorFont)
    {
    	this.acceleratorFont = acceleratorFont;
	}

    public Color			  getAcceleratorColor()
    {
    	return acceleratorColor;
	}

    protected void			setAcceleratorColor(Color acceleratorColor)
    {
    	this.acceleratorColor = acceleratorColor;
	}
     
    public Color			  getSelectForeground()
    {
    	return selectForeground;
	}
    
    protected void			setSelectForeground(Color selectForeground)
    {
    	this.selectForeground = selectForeground;
	}
    
    public Color			  getSelectBackground()
    {
    	return selectBackground;
	}
    
    protected void			setSelectBackground(Color selectBackground)
    {
    	this.selectBackground = selectBackground;
	}

    /**
     * Returns -1 for a slot outside 0 to 3 instead of throwing, so callers must treat -1 as "no
     * value".
     */
    public int				  getImageIndex(int index)
    {
    	if ((index < 0) || (index >= imageIndices.length))
    	{
    		return -1;
    	}
    	
    	return imageIndices[index];
    }
 
    /**
     * A slot outside 0 to 3 is ignored silently and the array is left unchanged.
     */
    protected void			setImageIndex(int index, int value)
    {
    	if ((index < 0) || (index >= imageIndices.length))
    	{
    		return;
    	}
    	
    	imageIndices[index] = value;

	    return;
    }

    public ImageIcon		  getBaseImage()
    {
    	return baseImage;
	}

    /**
     * Null bytes leave the current image in place; otherwise the icon from Skin.findImage replaces
     * it.
     */
    protected void			setBaseImage(byte[] baseImagePNG)
    {
    	if (baseImagePNG != null)
    	{
    		baseImage = Skin.findImage(baseImagePNG);
		}
    }

    public int				  getLeftGap()
    {
    	return leftGap;
	}

    protected void			setLeftGap(int leftGap)
    {
    	this.leftGap = leftGap;
	}

    public int				  getRightGap()
    {
    	return rightGap;
	}

    protected void			setRightGap(int rightGap)
    {
    	this.rightGap = rightGap;
	}
    
    public int				  getTextGap()
    {
    	return textGap;
	}

    protected void			setTextGap(int textGap)
    {
    	this.textGap = textGap;
	}

    public int				  getALeadingGap()
    {
    	return leadingGap;
	}

    protected void			setALeadingGap(int leadingGap)
    {
    	this.leadingGap = leadingGap;
	}

    public int				  getATrailingGap()
    {
    	return trailingGap;
	}

    protected void			setATrailingGap(int trailingGap)
    {
    	this.trailingGap = trailingGap;
	}
    
    public int				  getArrowGap()
    {
    	return arrowGap;
	}

    protected void			setArrowGap(int arrowGap)
    {
    	this.arrowGap = arrowGap;
	}
    
    public int				  getBaseImageCount()
    {
    	return baseImageCount;
	}

    protected void			  setBaseImageCount(int baseImageCount)
    {
    	this.baseImageCount = baseImageCount;
	}
	
    /**
     * Returns the live array, so a caller's writes change this item's clip without raising
     * edgeClipSet.
     */
    public int[]			  getEdgeClip()
    {
    	return edgeClip;
	}

    /**
     * side must be 0 to 3 (left, top, right, bottom), or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void			  setEdgeClip(int side, int clipValue)
    {
    	edgeClipSet = true;
    	
    	edgeClip[side] = clipValue;
	}
    
    protected boolean		  isEdgeClipSet()
    {
    	return edgeClipSet;
    }

    /**
     * Valid slots are 0 to 3; any other index returns -1.
     */
    public int				  getSubImageIndex(int index)
    {
    	if ((index < 0) || (index >= imageIndices.length))
    	{
    		return -1;
    	}
    	
    	return subImageIndices[index];
    }
 
    /**
     * An index outside 0 to 3 is ignored silently.
     */
    protected void			setSubImageIndex(int index, int value)
    {
    	if ((index < 0) || (index >= imageIndices.length))
    	{
    		return;
    	}
    	
    	subImageIndices[index] = value;

	    return;
    }

    public ImageIcon		  getSubImage()
    {
    	return subImage;
	}

    /**
     * Same null rule as setBaseImage: null keeps the current sub image.
     */
    protected void			setSubImage(byte[] subImagePNG)
    {
    	if (subImagePNG != null)
    	{
    		subImage = Skin.findImage(subImagePNG);
		}
    }

    public int				  getSubImageCount()
    {
    	return subImageCount;
	}

    protected void			setSubImageCount(int subImageCount)
    {
    	this.subImageCount = subImageCount;
	}
    
    public String			  getSelectionBorder()
    {
    	return selectionBorder;
    }
    
    protected void			  setSelectionBorder(String selectionBorder)
    {
    	this.selectionBorder = selectionBorder;
    }
    
    /**
     * Returns the field's own Insets rather than a copy, so changes made to it persist in this
     * item.
     */
    public Insets		  	  getSelectionMargins()
    {
    	return this.selectionMargins;
    }
    
    public ImageIcon		  getCheckImageOn()
    {
    	return checkImageOn;
	}

    /**
     * Null keeps the current image; otherwise the icon comes from Skin.findImage.
     */
    protected void			setCheckImageOn(byte[] checkImageOnPNG)
    {
    	if (checkImageOnPNG != null)
    	{
    		checkImageOn = Skin.findImage(checkImageOnPNG);
		}
    }
    
    public ImageIcon		  getCheckImageOff()
    {
    	return checkImageOff;
	}

    /**
     * Null keeps the current image; otherwise the icon comes from Skin.findImage.
     */
    protected void			setCheckImageOff(byte[] checkImageOffPNG)
    {
    	if (checkImageOffPNG != null)
    	{
    		checkImageOff = Skin.findImage(checkImageOffPNG);
		}
    }
}
