/*
 * Daemon thread that plays the ring and busy tones of a video session. playTone sets the sound and
 * repeat count and wakes the run loop; run waits RING_WAIT_MS between plays while repeats remain,
 * or indefinitely otherwise, and playSound plays once per wake and counts down. stopTone zeroes
 * the repeats and marks the ringer silent, and shutdown ends the loop. When a ring has used up its
 * repeats without media becoming available, run ends the call with code 5.
 */
package qnext.peernode.video;

import com.zalrelix.audio.SoundEffects;

import qnext.peernode.video.log.AvcLog;

/**
 * Audio player for various events in the Video Conference session
 */
public final class VideoRinger extends Thread
{

    public static final int TONE_RING_ID = 1;

    public static final int TONE_BUSY_ID = 2;

    private static final String SOUND_PREFIX = "AVC.Sound.";

    private static final String SOUND_RING = SOUND_PREFIX + "Ring";

    private static final String SOUND_BUSY = SOUND_PREFIX + "Busy";

    /**
     * A ring plays six times with 4300 ms waits between plays, so five waits, about 21.5 s, pass
     * before the unanswered-ring check fires.
     */
    private static final int RING_REPEAT_COUNT = 6;

    private static final int BUSY_REPEAT_COUNT = 1;

    private static final int RING_WAIT_MS = 4300;

    private boolean stopped = false;

    private int repeatsLeft = 0;

    /**
     * Stays true until a sound plays; stopTone sets it back so a stopped ring is not treated as
     * unanswered.
     */
    private boolean silent = true;

    private String soundName = null;


    final VideoPlugin controller;

    public VideoRinger(final VideoPlugin controller)
    {
        // A daemon in VideoPlugin's thread group, so it does not keep the JVM alive.
        super(VideoPlugin.threadGroup, "Video Ringer");
        this.controller = controller;
        this.setDaemon(true);
    }

    synchronized void shutdown()
    {
        this.stopped = true;
        notifyAll();
    }

    private void playSound()
    {
        // playSound runs after every wake, including those from stopTone or shutdown; with no
        // repeats left it does nothing.
        if(this.repeatsLeft > 0)
        {
            this.silent = false;
            if(false == SoundEffects.play(this.soundName))
            {
                AvcLog.logDirect(12, "Cannot find sound: " + this.soundName);
            }
            synchronized(this)
            {
                // Rechecked under the lock because stopTone may have zeroed the count while the
                // sound played.
                if(this.repeatsLeft > 0) this.repeatsLeft--;
            }
        }
    }

    public synchronized void playTone(final int tone)
    {
        if(tone == TONE_RING_ID)
            setTone(SOUND_RING, RING_REPEAT_COUNT);
        else if(tone == TONE_BUSY_ID)
            setTone(SOUND_BUSY, BUSY_REPEAT_COUNT);
        else
            throw new IllegalArgumentException("Invalid ringer tone ID:" + tone);
    }

    private synchronized void setTone(final String sound, final int count)
    {
        this.soundName = sound;
        this.repeatsLeft = count;
        notifyAll();
    }

    public synchronized void stopTone()
    {
        this.silent = true;
        this.repeatsLeft = 0;
        notifyAll();
    }


    public void run()
    {
        while(!this.stopped)
        {
            try
            {
                final boolean availableMedia = this.controller.getPeerMenu().isMediaAvailable();
                // The ring finished without an answer and no media stream is available
                if(this.repeatsLeft == 0 && !this.silent && !availableMedia && SOUND_RING.equals(this.soundName))
                {
                    this.controller.getSessionListener().endCall(5);
                }

                // Waits with a timeout while repeats remain so plays are spaced out; otherwise it
                // sleeps until playTone, stopTone or shutdown notifies. An interrupt is swallowed
                // and the loop carries on.
                synchronized(this)
                {
                    if(this.repeatsLeft > 0)
                        wait(RING_WAIT_MS);
                    else
                        wait();
                }
            }
            catch(final InterruptedException ie)
            {
            }
            playSound();
        }
    }


    public boolean isSilent()
    {
        return this.silent;
    }
}
