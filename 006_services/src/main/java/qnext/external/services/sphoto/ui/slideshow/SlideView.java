package qnext.external.services.sphoto.ui.slideshow;

import javax.swing.plaf.PanelUI;

import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * Abstraction for a view inside the slideshow. Used to build a slideshow on different services.
 */
public abstract class SlideView implements Destroyable{
    /**
     * Set once by the constructor; subclasses reach the host's size, model and refresh through it.
     */
    protected ViewHost host = null;

    /**
     * Constructor for the superclass.
     */
    public SlideView( ViewHost host ) {
        this.host = host;
    }

    /**
     * Retrieve the UI associated with the view.
     *
     * @return The UI for the view.
     */
    public abstract PanelUI getPanelUI();

    /**
     * Retrieve the object associated with the view.
     *
     * @return The item associated with the view.
     */
    public abstract SlideItem getItem();

    /**
     * Associate an object with this view. This method should update the panel returned by
     * getPanelUI() with data from the object.
     *
     * @param item The item to use.
     */
    public abstract void bindItem( SlideItem item );
}
