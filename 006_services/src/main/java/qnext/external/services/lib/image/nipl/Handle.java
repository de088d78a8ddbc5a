/*
 * Keeps a native handle as an int array, plus a state code that starts out undefined.
 */
package qnext.external.services.lib.image.nipl;

public class Handle extends Handlable {
    /**
     * Runs the native length query when the class is first used, so the library must already be
     * loaded by then. Every Handle gets an array of that length.
     */
    private static int handleLength = JniClass.getHandleLenNative();
    private int state = STATE_UNDEFINED;
    private int[] handleArr = new int[handleLength];

    protected int[] getHandleArr() {
        return handleArr;
    }

    protected void setState(int newState) {
        // The value is stored before the check, so a rejected state is still recorded. Releasing
        // drops the array, which toString then shows as handleArr=null.
        this.state = newState;

        switch (newState) {
        case STATE_UNDEFINED:
            throw new IllegalStateException("Do not set the state of a Handle to " + newState);

        case STATE_VALID:
            break;

        case STATE_RELEASED:
            this.handleArr = null;

            break;

        default:

            throw new IllegalStateException("The state of a Handle could not be " + newState);
        }
    }

    public boolean isValid() {
        return (STATE_VALID == this.state);
    }

    public boolean isReleased() {
        return (STATE_RELEASED == this.state);
    }

    public String toString() {
        String str = "state=" + this.state + "; ";

        if (null != this.handleArr) {
            for (int cnt = 0; cnt < handleArr.length; cnt++) {
                str += (this.handleArr[cnt] + "; ");
            }
        } else{
            str += "handleArr=null";
        }

        return str;
    }
}
