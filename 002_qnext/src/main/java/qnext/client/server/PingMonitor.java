/*
 * Decides on each tick whether a peer connection should stay up. Between pings, tick counts idle
 * calls and sends a ping when the count runs out. While a ping is outstanding it stops counting
 * until setPingSent(false) clears the ping, and it returns false once that ping is more than
 * 600000 ms old. Pings and timeouts only happen while the monitor is both enabled and active.
 */
package qnext.client.server;

/**
 * Tracks the ping state of a peer connection and detects ping timeouts.
 */
public class PingMonitor 
{
    private PeerThread peerThread = null;
    private boolean pingSent = false;
    private boolean enabled = true;
    private long lastPingTime = 0;
    private boolean active = true;
    private int idleCount = 0;

    
    
    public PingMonitor(PeerThread peerThread) {
        this.peerThread = peerThread;
    }
    
    
    
    /**
     * Clears any outstanding ping only when the state actually changes, so a ping sent before the
     * switch cannot time out the connection afterwards.
     */
    public void setActive(boolean active) {
        if (this.active != active) {
            setPingSent(false);
            this.active = active;
        }
    }
    
    
    
    public boolean isActive() {
        return this.active;
    }
    
    
    
    protected void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    
    
    protected boolean isRunning() {
        return (enabled && isActive());
    }
    
    
    
    private boolean isPingSent() {
        return pingSent;
    }
    
    
    
    public void setPingSent(boolean sent) {
        pingSent = sent;
    }
    
    
    
    private boolean isTimedOut() {
        if (!isRunning()) { return false; }
        if (!isPingSent()) { return false; }
        // 600000 ms is ten minutes, measured from the lastPingTime set in sendPing.
        return ((System.currentTimeMillis() - lastPingTime) > 600000L);
    }
    
    
                
    /**
     * pingSent and lastPingTime are set before the ping goes out, so the timeout clock starts even
     * if sending throws.
     */
    private void sendPing() {
        if (!isActive()) { return; }     //  don't try to ping if the connection is closed
        pingSent = true;
        lastPingTime = System.currentTimeMillis();
        peerThread.getDataParser().sendPing();
    }
    

    
    /**
     * Returns false only on a timeout, and every other path keeps the connection. idleCount is
     * post-incremented, so calls that see 0 to 131 return at once, and the 133rd call sees 132,
     * resets the count to 0 and pings. A stopped monitor or an outstanding ping leaves the count
     * unchanged. With no data parser the count still resets but no ping goes out.
     */
    protected boolean tick() {
        if (!isRunning()) {
            return true;

        } else if (isTimedOut()) {
            if (peerThread.getContext().isDebugEnabled("connect")) {
                System.out.println("{" + peerThread.toString() + "} " + "Client pinged out");
            }
            return false;

        } else if (isPingSent()) {
            return true;

        } else if (idleCount++ < 132) {
            return true;            //  increment count, skip if ping not due
        } else {
            idleCount = 0;          //  ping is due: reset the counter and send a ping
            if (peerThread.getDataParser() != null) { sendPing(); }
            return true;
        }
    }
}
