/*
 * Base for objects backed by a native instance. The static load records whether the library
 * loaded. Each constructor makes a Handle, reads the subclass's class id, creates the native side
 * under the handle's lock and throws NativeException on any error code; destroy releases the
 * native side.
 */
package qnext.external.services.lib.image.nipl;

import qnext.external.services.lib.nativeloading.NativeLibrary;

public abstract class JniClass {
    static {
        qnext.external.services.debuglog.DebugLog.register("NIPL", System.out, 0);
    }

    private static boolean libLoaded = false;
    protected Handle handle;
    private volatile int classId;

    public static boolean isLibLoaded() {
        return libLoaded;
    }


    public static void load(String libName, String libPath) {
        NativeLibrary lib = new NativeLibrary(libName, libPath);
        libLoaded = lib.load();
    }

    static native int getHandleLenNative();

    protected native int createNative(NativeParam param);

    protected native int callNative(int nativeFunctionId, NativeParam param);

    protected native int destroyNative();

    protected abstract int getClassId();

    /**
     * getClassId runs before subclass field initializers, so an override must return its value
     * without using instance fields.
     */
    protected JniClass() throws NativeException {
        this.handle = new Handle();
        this.classId = getClassId();

        int errorCode;

        synchronized (this.handle) {
            errorCode = this.createNative(null);
        }

        if (ErrorCode.NO_ERROR != errorCode) {
            throw new NativeException(errorCode);
        }
    }

    public void destroy() {
        if (null != this.handle) {
            // Nulling the handle after destroyNative makes a second destroy do nothing.
            synchronized (this.handle) {
                this.destroyNative();
                this.handle = null;
            }
        }
    }
}
