/*
 * Loads the native image-processing library from the native directory through JniClass, but only
 * if it is not already loaded. If the library is still missing after the attempt, it prints a
 * console notice and the code carries on without native code.
 */
package qnext.external.services.sphoto.core;

import qnext.external.services.common.nativeload.NativeLibrary;
import qnext.external.services.lib.image.nipl.JniClass;

/**
 * Класс загружает необходимую библиотеку для работы с изображениями поддержкой нативного кода.
 *
 */
public class ImageProcLoader {
    private static final String LIBRARY_NAME = "JavaImageProc";

    private ImageProcLoader() {}

    public static void load() {
        if( false == JniClass.isLibLoaded() ) {
            JniClass.load(NativeLibrary.getNativeDirectory(), LIBRARY_NAME);
            // The library is checked a second time because load itself gives no result; only this
            // check tells whether native code is now available.
            if( false == JniClass.isLibLoaded() ) {
                String name = PhotoConfig.getInstance().getLocationName(3);
                System.out.println(name + " runs without native code.");
            }
        }
    }
}
