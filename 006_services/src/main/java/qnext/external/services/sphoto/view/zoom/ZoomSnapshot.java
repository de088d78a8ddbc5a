package qnext.external.services.sphoto.view.zoom;

import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * Saves the essentials of a viewport
 */
public class ZoomSnapshot implements Destroyable, Cloneable
{
	/** invalid zoom */
    public static final double UNSET_ZOOM = -1.0;

    /** Base level */
	protected int level;
	/** Scale relative to image */
	protected double zoom = UNSET_ZOOM;

	/** View left */
	public double panX = 0.0;
	/** View top */
	public double panY = 0.0;

	/**
	 * @return The nesting level for this snapshot
	 */
	public int getLevel()
	{
		// Not set in this class; stays 0 unless a subclass or package code assigns it.
		return level;
	}

	/**
	 * @return scale factor to apply to image dimensions
	 */
	public double getZoom()
	{
		// UNSET_ZOOM (-1.0) until assigned.
		return zoom;
	}

	/** 
     * @see java.lang.Object#clone()
     */
	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		// Shallow copy; all fields are primitives, so the copy shares nothing.
		return (ZoomSnapshot) super.clone();
	}

	/**
	 * @see qnext.external.services.lib.f.a.util.Destroyable#destroy()
	 */
	public void destroy()
	{
	}
}
