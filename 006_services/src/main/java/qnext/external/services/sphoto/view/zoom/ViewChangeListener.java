/*
 * Callback interface through which listeners receive each new ZoomSnapshot viewport state.
 */
package qnext.external.services.sphoto.view.zoom;

/**
 * Receives viewport states.
 */
public interface ViewChangeListener
{
	public void onChanged( final ZoomSnapshot state );
}
