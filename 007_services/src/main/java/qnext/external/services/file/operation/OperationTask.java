/*
 * Wraps one Operation and its OperationContext as a Runnable. run() marks the task as running,
 * executes the operation with the context, and then reports the request's packet UID to the
 * LongListener. Callers can poll isRunning and the operation's readiness through the task.
 */
package qnext.external.services.file.operation;

import qnext.external.services.file.common.callback.LongListener;
import qnext.external.services.file.common.data.message.KFSTransferData;

/**
 * Runs a single operation and notifies the listener with the packet id when it has finished.
 */
public class OperationTask implements Runnable {

    private OperationContext context;

    private Operation operation;

    private LongListener listener;

    /**
     * Set once run() begins and never reset. It is volatile so that other threads polling
     * isRunning see the change.
     */
    private volatile boolean running;

    /**
     * CONSTRUCTOR(S)
     */
    public OperationTask(OperationContext context, Operation operation, LongListener listener) {
        this.context = context;
        this.operation = operation;
        this.listener = listener;
        this.running = false;
    }

    public void run() {

        running = true;

        KFSTransferData data = context.getData();

        Long packetUID = data.getPacketUID();

        ServerPool.logDebug("KFSOperationTask - operation started ; requestID = " + packetUID);

        // Any Throwable is caught and printed, so the listener below is still notified when the
        // operation fails.
        try {
            operation.execute(context);
        } catch (Throwable error) {
            error.printStackTrace();
        }

        ServerPool.logDebug("KFSOperationTask - operation finished ; requestID = " + packetUID);

        listener.onChanged(data.getPacketUID());
    }

    /**
     * ACCESOR METHODS
     */
    public OperationContext getContext() {
        return context;
    }

    public Operation getOperation() {
        return operation;
    }

    /**
     * STATE METHODS
     */
    public boolean isRunning() {
        return running;
    }

    public boolean isOperationReady() {
        return operation.isReady();
    }
}
