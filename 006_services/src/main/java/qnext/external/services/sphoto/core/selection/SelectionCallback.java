/*
 * Declares the one notification, carrying the new bounds, sent when the shown part of an item's
 * image changes.
 */
package qnext.external.services.sphoto.core.selection;

import qnext.external.services.sphoto.buffer.ThumbnailBounds;

/**
 * Told when the shown part of an item's image changes.
 */
public interface SelectionCallback {

	public void onChanged(ThumbnailBounds bounds);
}
