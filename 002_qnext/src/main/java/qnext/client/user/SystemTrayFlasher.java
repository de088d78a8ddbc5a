package qnext.client.user;

/**
 * Background thread that repaints its owner node through childList.refreshNode every 220 ms and
 * steps a frame counter, which getFrame exposes, until requestStop is called.
 */
public final class SystemTrayFlasher extends Thread {
    private final static int FLASH_FRAMES = 6;
    private final static int FLASH_DELAY_MS = 220;

    private int frame = 0;
    private ClientTreeNode owner = null;

    private boolean stopRequested = false;

    protected SystemTrayFlasher(ClientTreeNode client) {
        this.owner = client;
        this.setName("Event flasher: " + owner.getNodeId());
    }

    /**
     * Request the flasher to terminate
     */
    protected void requestStop() {
        stopRequested = true;
    }

    protected int getFrame() {
        return frame;
    }

    public void run() {
        // A stop request is seen only at the next loop check, after the current sleep of up to 220
        // ms.
        while (!stopRequested) {
            // Update the current image
            owner.childList.refreshNode();

            // Once the increment reaches 6 the counter resets to 0, so frames run 1, 2, 3, 4, 5,
            // 0.
            if (++frame == FLASH_FRAMES) frame = 0;

            synchronized (this) {
                try {
                    sleep(FLASH_DELAY_MS);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
