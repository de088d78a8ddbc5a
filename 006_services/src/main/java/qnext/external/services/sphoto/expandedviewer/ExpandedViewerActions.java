/*
 * Sends a skin action on to the expanded viewer's controller. The base dispatcher handles the
 * action first. Then only the first key in the collection is matched against fixed action names,
 * and each match calls one controller method. NextPhoto, PreviousPhoto, PlayPause and PrintPhoto
 * are kept out of the inner chain, so they get no controller call here.
 */
package qnext.external.services.sphoto.expandedviewer;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.sphoto.skin.PhotoActionDispatcher;

public class ExpandedViewerActions extends PhotoActionDispatcher {

	private static final boolean verbose = false;

	@Override
	protected void onAction( InstanceQuery query, Collection keys ) {
		super.onAction( query, keys );
		// Without a registered handler there is no controller to act on, so the action ends after
		// the base dispatcher has seen it.
		if(this.handler == null){
			return;
		}
		// The handler must be an ExpandedViewerController; any other type throws
		// ClassCastException here.
		ExpandedViewerController view = ( ExpandedViewerController )this.handler;
		String controlDump = "";

		Iterator it = keys.iterator();
		try {
			// Only the first key is read. An empty collection makes next() throw
			// NoSuchElementException, which the catch below swallows, so an empty key set does
			// nothing.
			Object key = it.next();

			if (key.equals( "SaveView" )) {
				view.saveView();
			} else if (key.equals( "ExitSearch" )) {
				view.exitSearch();
			} else if (key.equals( "ShowInZoomView" )) {
				view.showInZoomView();
			} else if (key.equals( "InstantZoomIn" )) {
				// Passing -1 for both coordinates makes the controller zoom around the centre of
				// the photo component.
				view.instantZoomIn( -1, -1 );
			} else if (key.equals( "InstantZoomOut" )) {
				view.instantZoomOut( -1, -1 );
			} else if (key.equals( "PreviewView" )) {
				view.previewView();
			} else if ((!key.equals( "NextPhoto" ))
					&& (!key.equals( "PreviousPhoto" ))
					&& (!key.equals( "PlayPause" ))
					&& (!key.equals( "PrintPhoto" )))
			{
				if (key.equals( "ActualSize" )) {
					// A scale of 1.0 asks for the photo at its own pixel resolution.
					view.zoomToActualSize( 1.0D );
				} else if (key.equals( "BestFit" )) {
					view.bestFit();
				} else if (key.equals( "Rotate.Clockwise" )) {
					view.rotateClockwise();
				} else if (key.equals( "Rotate.CounterClockwise" )) {
					view.rotateCounterClockwise();
				} else if (key.equals( "TakeControl" )) {
					view.takeControl();
				}
			}
		} catch (NoSuchElementException ignored) {
		}

	}

	@Override
	protected String getApplicationName() {
		// The service tag from PhotoConfig serves as the application name, the same string the
		// skin uses as its root key.
		return ExpandedViewerIds.ROOT;
	}
}
