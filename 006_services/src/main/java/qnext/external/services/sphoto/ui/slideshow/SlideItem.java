package qnext.external.services.sphoto.ui.slideshow;

import qnext.external.services.lib.f.a.util.Destroyable;

/**
 * Abstraction for an item inside the slideshow. Used to build a slideshow on different services.
 */
public interface SlideItem extends Destroyable{}
