/*
 * Destroyable base type for every parameter object handed to callNative.
 */
package qnext.external.services.lib.image.nipl;

import qnext.external.services.lib.f.a.util.Destroyable;

public abstract class NativeParam implements Destroyable {
    public NativeParam() {

    }
}
