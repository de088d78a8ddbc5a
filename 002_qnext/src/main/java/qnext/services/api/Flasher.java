package qnext.services.api;

import com.zalrelix.dependent.NativeLink;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * A class that makes windows flash...
 * 
 */
public final class Flasher implements ActionListener
{
    private Timer timer;
    private boolean flashOn = false, active = true;
    private int windowHandle;
    private NativeLink nativeLink;

    /**
     * Constructor to create a simple flasher to specified window; when
     * contacted it will flash the window state every time it is called.
     * 
     * @param nativeLink - a reference to NativeLink object
     * @param windowHandle - the window to be flashed
     * @param timeout - tells after how many milliseconds to execute the
     *            invocation
     */
    public Flasher(NativeLink nativeLink, int windowHandle, int timeout)
    {
        this.windowHandle = windowHandle;
        this.nativeLink = nativeLink;

        // A Swing Timer repeats by default, so toggleFlash runs every timeout milliseconds. For
        // example, a timeout of 500 gives two toggles per second. Coalescing merges events that
        // queue up while the event thread is busy.
        timer = new Timer(timeout, this);
        timer.setCoalesce(true);
        timer.start();
    }

    /**
     * Ends this flasher operation if it is still currently running.
     */
    public void end()
    {
        // active is cleared before the timer stops, so a tick already queued can see that the
        // flasher has ended.
        active = false;
        timer.stop();

        if (flashOn)
            toggleFlash();
    }

    /**
     * Overrided to capture event of time scheduler and invoke the content of
     * local procedure - toggleFlash
     * 
     * @param e - determines the occurence of the ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        toggleFlash();
    }

    private void toggleFlash()
    {
        //if neither flashOn or Active the user has stopped the flash
        if (!flashOn && !active)
            return;
        flashOn = !flashOn;
        // Without a NativeLink, only flashOn changes and no window is touched.
        if (this.nativeLink != null)
        {
            this.nativeLink.flashWindow(windowHandle, true);
        }
    }
}
