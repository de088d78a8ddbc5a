/*
 * Pointer callbacks that return whether each event was consumed, plus a query for an active pan.
 */
package qnext.external.services.sphoto.view.zoom;

interface PointerListener {

	boolean onPress(int mouseX, int mouseY);
	
	boolean onDrag(int mouseX, int mouseY);
	
	boolean onRelease(int mouseX, int mouseY);
	
	boolean onMove(int mouseX, int mouseY);
	
	boolean isPanning();

}
