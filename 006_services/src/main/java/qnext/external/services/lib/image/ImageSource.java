package qnext.external.services.lib.image;

/**
 * Supplies a render target holding the image.
 */
public interface ImageSource {
    /**
     * ImageBuffer asks for this target when converting a source to an image or a render target.
     */
    RenderTarget getTarget();
}
