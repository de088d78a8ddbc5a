package qnext.external.services.lib.external.util.worker;

/**
 * One step of the job repeatedly executed by a LoopThread.
 */
public interface Stepper {

    /**
     * Called over and over on the loop thread until a stop is requested; each call should return
     * so pause and stop requests get checked.
     */
    public void step();

}
