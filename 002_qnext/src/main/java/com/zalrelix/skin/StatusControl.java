/*
 * Keeps a lasting status text for a label and lets short-lived messages override it.
 * setTimedStatus shows a message in its identity's colour and starts a one-shot Swing timer. When
 * that timer fires, expire puts the lasting text back in the label's original foreground colour.
 * Every label update goes through show, which makes sure it runs on the event dispatch thread.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Status line of a dialog, shown in a skin label. setStatus sets the lasting status; setTimedStatus
 * shows a message for a while in the colour of its identity (registered with registerIdentity,
 * e.g. 2 for errors), after which the lasting status comes back. Identity 0 is the plain status
 * and lasts TIMED_STATUS_MS; messages of a registered identity last twice as long.
 */
public class StatusControl
{
    public static final int TIMED_STATUS_MS = 4000;

    private final InstanceLabel label;
    private final Color normalColor;
    /**
     * Registered identities keyed by Integer; a registration only changes how long a timed message
     * lasts and its colour.
     */
    private final Map identities = new HashMap();
    private String status = "";
    /**
     * Non-null while a timed message is showing; setStatus then only stores the text, and the
     * message stays until its timer expires.
     */
    private Timer timer = null;

    private static class Identity
    {
        String name;
        Color color;
    }

    /**
     * A null label is allowed: the control then keeps the status without showing it.
     */
    public StatusControl(InstanceLabel label)
    {
        this.label = label;
        this.normalColor = (label != null) ? label.getForeground() : null;
    }

    public synchronized void registerIdentity(int identity, String name, Color color)
    {
        Identity entry = new Identity();
        entry.name = name;
        entry.color = color;
        identities.put(new Integer(identity), entry);
    }

    /**
     * Sets the lasting status; it shows at once unless a timed message is showing.
     */
    public synchronized void setStatus(String text)
    {
        status = (text == null) ? "" : text;
        if (timer == null)
            show(status, normalColor);
    }

    /**
     * Shows a message for a while in the identity's colour, replacing any timed message before it.
     */
    public synchronized void setTimedStatus(int identity, String text)
    {
        Identity entry = (Identity)identities.get(new Integer(identity));
        if (timer != null)
            timer.stop();
        // An unregistered identity, 0 included unless it was registered, lasts TIMED_STATUS_MS
        // (4000 ms); a registered one lasts 8000 ms. A registered identity without a colour shows
        // in the normal colour.
        timer = new Timer((entry != null) ? 2 * TIMED_STATUS_MS : TIMED_STATUS_MS, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                expire((Timer)e.getSource());
            }
        });
        timer.setRepeats(false);
        timer.start();
        show((text == null) ? "" : text, ((entry != null) && (entry.color != null)) ? entry.color : normalColor);
    }

    private synchronized void expire(Timer source)
    {
        // Ignores any timer other than the current one, so an older timer cannot end a newer
        // message early.
        if (source != timer)
            return;
        timer = null;
        show(status, normalColor);
    }

    private void show(final String text, final Color color)
    {
        if (label == null)
            return;
        Runnable update = new Runnable()
        {
            public void run()
            {
                // A null colour, which happens when the label had no foreground at construction,
                // leaves the current foreground as it is.
                if (color != null)
                    label.setForeground(color);
                label.setText(text);
            }
        };
        // Off the event thread the update is queued rather than run, because setStatus and
        // setTimedStatus may be called from any thread.
        if (SwingUtilities.isEventDispatchThread())
            update.run();
        else
            SwingUtilities.invokeLater(update);
    }
}
