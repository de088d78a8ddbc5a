package com.bravirel.protocol;

import java.util.TimerTask;

/**
 * Timer job that refreshes one presence once and then completes it.
 */
class RefresherTask extends TimerTask {
    private final Refresher target;
    private final Scheduler owner;

    RefresherTask(Scheduler owner, Refresher target) {
        this.owner = owner;
        this.target = target;
    }

    public void run() {
        // A failing refresh is only printed, so complete still runs.
        try {
            target.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }

        target.complete();
    }
}
