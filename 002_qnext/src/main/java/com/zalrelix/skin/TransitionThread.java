/*
 * Runs one daemon thread per fade and keeps each button's running fade in a shared static map,
 * guarded by locking on the map. startTransition registers the thread after the first capture;
 * captureAfter or captureBefore takes the second image and starts the thread. The thread then
 * raises progress frame by frame and queues repaints on the event thread. paintTransition, called
 * while painting, reads the map, the images and the progress. endTransition, or a new
 * startTransition for the same button, removes the entry and interrupts the thread.
 */
package com.zalrelix.skin;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Fades a button between its normal and its rollover look, as its Transition says. The two looks
 * are captured as images: startTransition captures the look before the state change (the normal
 * look when the mouse enters, the rollover look when it leaves), the caller changes the state and
 * captures the other look, which starts the fade. While it runs, paintTransition paints the blend
 * in place of the button.
 */
public class TransitionThread extends Thread
{
    /**
     * The running transition of each button.
     */
    private static final Map running = new HashMap();

    private final InstanceButton button;
    private final Transition transition;
    private final boolean entering;
    private BufferedImage normal = null;
    private BufferedImage rollover = null;
    /**
     * The fade thread writes progress and it is read while painting; stopped is written by
     * endTransition's caller and read by the fade thread, so both are volatile.
     */
    private volatile float progress = 0f;
    private volatile boolean stopped = false;
    /**
     * True only while capture paints the button into an image; paintTransition then returns false,
     * so the image holds the button's own look rather than the blend.
     */
    private boolean capturing = false;

    private TransitionThread(InstanceButton button, Transition transition, boolean entering)
    {
        super("Skin transition");
        setDaemon(true);
        this.button = button;
        this.transition = transition;
        this.entering = entering;
    }

    /**
     * Captures the button's present look and returns the transition, or null when the button has
     * no transition or is not on screen. Any transition already running for it ends.
     */
    public static TransitionThread startTransition(InstanceButton button, boolean entering)
    {
        endTransition(button);
        Transition transition = findTransition(button);
        // A button with zero width or height would make BufferedImage throw, and a button that is
        // not showing has nothing to fade.
        if ((transition == null) || !button.isShowing() || (button.getWidth() <= 0) || (button.getHeight() <= 0))
        {
            return null;
        }
        TransitionThread thread = new TransitionThread(button, transition, entering);
        BufferedImage present = thread.capture();
        if (entering)
            thread.normal = present;
        else
            thread.rollover = present;
        // Until the second capture, paintTransition finds this entry with one image still null and
        // returns false, so the button paints itself.
        synchronized (running)
        {
            running.put(button, thread);
        }
        return thread;
    }

    private static Transition findTransition(InstanceButton button)
    {
        Transition transition = null;
        // The frame's own transition wins; the component template's transition is only the
        // fallback.
        if (button.getFrameComponent() instanceof FrameButton)
            transition = ((FrameButton)button.getFrameComponent()).getTransition();
        if ((transition == null) && (button.getComponentTemplate() instanceof ComponentButton))
            transition = ((ComponentButton)button.getComponentTemplate()).getTransition();
        return transition;
    }

    /**
     * Captures the rollover look (the mouse has entered) and starts the fade.
     */
    public void captureAfter()
    {
        rollover = capture();
        begin();
    }

    /**
     * Captures the normal look (the mouse has left) and starts the fade.
     */
    public void captureBefore()
    {
        normal = capture();
        begin();
    }

    private BufferedImage capture()
    {
        BufferedImage image = new BufferedImage(button.getWidth(), button.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        capturing = true;
        try
        {
            button.paintButton(g, SkinWindow.getSkinFrame(button));
        }
        finally
        {
            capturing = false;
            g.dispose();
        }
        return image;
    }

    private void begin()
    {
        // Calling the capture method that does not match entering, such as captureAfter on a
        // leaving thread, overwrites the image already taken and leaves the other null, so the
        // fade ends without starting.
        if ((normal == null) || (rollover == null))
        {
            endTransition(button);
            return;
        }
        start();
    }

    public void run()
    {
        int frames = transition.getFrames();
        // With the defaults, 200 ms over 4 frames gives 50 ms steps and progress 0.25, 0.5, 0.75
        // and 1.0; integer division drops remainders, so 10 ms over 4 frames sleeps 2 ms per step.
        long step = transition.getTime() / frames;
        for (int i = 1; (i <= frames) && !stopped; i++)
        {
            progress = (float)i / frames;
            // The repaint is queued on the event dispatch thread, and that redraw picks up the new
            // progress.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    button.repaint();
                }
            });
            try
            {
                Thread.sleep(step);
            }
            catch (InterruptedException e)
            {
                // endTransition interrupts the sleep; the loop ends early, but the cleanup below
                // still runs.
                break;
            }
        }
        synchronized (running)
        {
            // endTransition may already have removed this thread and a newer fade may have taken
            // its place, so the thread removes only its own entry.
            if (running.get(button) == this)
                running.remove(button);
        }
        // One more repaint after the entry is gone lets the button draw its final look itself.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                button.repaint();
            }
        });
    }

    /**
     * Ends the button's running transition, if any.
     */
    public static void endTransition(InstanceButton button)
    {
        TransitionThread thread;
        synchronized (running)
        {
            thread = (TransitionThread)running.remove(button);
        }
        // stopped is set as well as the interrupt, so a thread that is between sleeps still leaves
        // the loop at its next test.
        if (thread != null)
        {
            thread.stopped = true;
            thread.interrupt();
        }
    }

    /**
     * Paints the present blend of the button's running transition and returns true; returns false
     * (the button paints itself) when none is running.
     */
    public static boolean paintTransition(InstanceButton button, Graphics g)
    {
        TransitionThread thread;
        synchronized (running)
        {
            thread = (TransitionThread)running.get(button);
        }
        if ((thread == null) || thread.capturing || (thread.normal == null) || (thread.rollover == null))
        {
            return false;
        }
        // The rollover alpha rises with progress when entering and falls when leaving; for
        // example, leaving at progress 0.25 draws the rollover image at alpha 0.75 over the normal
        // one.
        float toRollover = thread.entering ? thread.progress : 1f - thread.progress;
        // Drawing on a copy of g keeps the composite set below from carrying over to the caller's
        // Graphics.
        Graphics2D g2 = (Graphics2D)g.create();
        try
        {
            g2.drawImage(thread.normal, 0, 0, null);
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, toRollover));
            g2.drawImage(thread.rollover, 0, 0, null);
        }
        finally
        {
            g2.dispose();
        }
        return true;
    }
}
