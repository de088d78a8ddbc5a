/*
 * Lets an implementer supply the ImageLoaderThread that callers use to schedule image loads.
 */
package qnext.external.services.sphoto.imageloader;

public interface ImageLoaderThreadProvider {
    ImageLoaderThread getImageLoaderThread();
}
