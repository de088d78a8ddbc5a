/*
 * Base with three state codes for handle holders. Both methods here only print a console message,
 * with getHandleArr then returning null, and Handle overrides both.
 */
package qnext.external.services.lib.image.nipl;

public class Handlable {
    protected static final int STATE_UNDEFINED = 0;
    protected static final int STATE_VALID = 1;
    protected static final int STATE_RELEASED = 2;

    protected int[] getHandleArr() {
        System.out.println("Why did you call NativeImageProc:getHandleArr() method?");
        return null;
    }

    protected void setState(int newState) {
        System.out.println("Why did you call NativeImageProc:getHandleArr() method?");
    }
}
