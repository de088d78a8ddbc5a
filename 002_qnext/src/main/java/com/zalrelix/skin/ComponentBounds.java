/*
 * Keeps a component's x, y, width and height as expression strings, each held in a
 * ComponentBoundsValue, and turns them into a Rectangle. resolve gives the first numbers, and
 * update later refines the same rectangle in place. The bounds count as resolved once all four
 * values report themselves cacheable.
 */
package com.zalrelix.skin;

import java.awt.Rectangle;

public final class ComponentBounds
{
    private ComponentBoundsValue x      = new ComponentBoundsValue ();
    private ComponentBoundsValue y      = new ComponentBoundsValue ();
    private ComponentBoundsValue width  = new ComponentBoundsValue ();
    private ComponentBoundsValue height = new ComponentBoundsValue ();
    /**
     * Zero-adjust flags default to true and are carried over by copy.
     */
    private boolean adjustZeroWidth  = true;
    private boolean adjustZeroHeight = true;

    /**
     * Lists the four expressions, not computed numbers, separated by commas.
     */
    public String toString  ()
    {
        return (getX () + "," + getY () + "," + getWidth () + "," + getHeight ());
    }

   protected ComponentBoundsValue getXValue ()
   {
   	return x;
   }
   protected ComponentBoundsValue getYValue ()
   {
   	return y;
   }
   protected ComponentBoundsValue getWidthValue ()
   {
   	return width;
   }
   protected ComponentBoundsValue getHeightValue ()
   {
   	return height;
   }

   public boolean getAdjustZeroWidth ()
   {
   	return adjustZeroWidth;
   }
   public void setAdjustZeroWidth (boolean flag)
   {
   	adjustZeroWidth = flag;
   }

   public boolean getAdjustZeroHeight ()
   {
   	return adjustZeroHeight;
   }
   public void setAdjustZeroHeight (boolean flag)
   {
   	adjustZeroHeight = flag;
   }

   public String getX  ()
   {
      return x.getExpression ();
   }
   public void setX (String expression)
   {
      x.setExpression (expression);
   }

   public String getY  ()
   {
      return y.getExpression ();
   }
   public void setY (String expression)
   {
      y.setExpression (expression);
   }

   public String getWidth  ()
   {
      return width.getExpression ();
   }
   public void setWidth (String expression)
   {
      width.setExpression (expression);
   }

   public String getHeight  ()
   {
      return height.getExpression ();
   }
   public void setHeight (String expression)
   {
      height.setExpression (expression);
   }

	/**
	 * Copies expression strings and zero-adjust flags into this object's own value holders, so the
	 * two bounds do not share ComponentBoundsValue instances.
	 */
	public void copy (ComponentBounds newBounds)
	{
		setX (newBounds.getX());
		setY (newBounds.getY());
		setWidth (newBounds.getWidth());
		setHeight (newBounds.getHeight());
		setAdjustZeroWidth (newBounds.getAdjustZeroWidth());
		setAdjustZeroHeight (newBounds.getAdjustZeroHeight());
	}

	protected boolean isResolved ()
	{
		return x.isCacheable () &&
			   y.isCacheable () &&
			   width.isCacheable () &&
			   height.isCacheable ();
	}

	/**
	 * Returns a new Rectangle from a pass in which no value sees the component's current bounds;
	 * update refines it afterwards.
	 */
	protected Rectangle resolve (InstanceQuery query, SkinFrame frame)
	{
		Rectangle r;

		r = new Rectangle (0,0,0,0);

		// First pass, without a reference rectangle
		r.x      = x.update(query,frame,null,false);
		r.y      = y.update(query,frame,null,false);
		r.width  = width.update(query,frame,null,false);
		r.height = height.update(query,frame,null,false);

		return r;
	}

	// Re-evaluates the self-referencing values; a zero width or height keeps the previous size
	protected void update (InstanceQuery query, SkinFrame frame, Rectangle bounds)
	{
		int oldWidth;
		int oldHeight;

		// Steps run in order x, y, width, height on the same rectangle, so a later expression sees
		// values already updated by earlier ones.
		if (x.isReferencesSelf())
			bounds.x = x.update (query, frame, bounds, true);

		if (y.isReferencesSelf())
			bounds.y = y.update (query, frame, bounds, true);

		if (width.isReferencesSelf())
		{
			oldWidth = bounds.width;
			bounds.width = width.update (query, frame, bounds, true);
			// E.g. an old width of 120 whose expression now evaluates to 0 stays 120.
			if (bounds.width == 0)
				bounds.width = oldWidth;
		}

		if (height.isReferencesSelf())
		{
			oldHeight = bounds.height;
			bounds.height = height.update (query, frame, bounds, true);
			if (bounds.height == 0)
				bounds.height = oldHeight;
		}

		// Report bounds that are still unresolved
		if (!isResolved ())
			System.err.println ("Unresolved bounds: " + query.getFrameComponent ().getTag ());
	}
}
