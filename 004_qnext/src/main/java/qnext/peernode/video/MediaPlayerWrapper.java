/*
 * Pairs a JMF MediaPlayer with the DataSource it plays, and passes lifecycle calls and listener
 * registration straight to the player. Volume uses a 0–100 scale, mapped linearly to the gain
 * control's 0.0–1.0 level. setVolumeChecked gets the player's gain control and may put a
 * GainControlAdapter in front of it. It then calls applyVolume once, or repeatedly one unit at a
 * time. Once the adapter exists, every later change is set on it, and its dB value is copied onto
 * the real control.
 */
package qnext.peernode.video;

import com.sun.media.controls.GainControlAdapter;

import java.awt.Component;

import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.bean.playerbean.MediaPlayer;
import javax.media.protocol.DataSource;

import qnext.peernode.video.log.AvcLog;

public class MediaPlayerWrapper
{
    private final MediaPlayer player;
    private final DataSource dataSource; // this source is used in player
    /**
     * -1 means no participant id has been stored through setParticipantId yet.
     */
    private int participantId = -1;

    private static final int MIN_VOLUME = 0;
    private static final int MAX_VOLUME = 100;

    private static final int MAX_LEVEL = 100;

    // workaround for the gain control bug of
    // com.sun.media.renderer.audio.JavaSoundRenderer
    private GainControl wrapperControl = null;

    protected MediaPlayerWrapper(MediaPlayer player, DataSource dataSource)
    {
        this.player = player;
        this.dataSource = dataSource;
    }

    protected DataSource getDataSource()
    {
        return dataSource;
    }

    protected void addControllerListener(ControllerListener listener)
    {
        player.addControllerListener(listener);
    }

    public Component getVisualComponent()
    {
        return player.getVisualComponent();
    }

    // true - if the player is realized and has no visual component
    protected boolean hasNoVisual()
    {
        // Before Realized the player cannot report its visual component, so this answers false.
        if (player.getState() < MediaPlayer.Realized)
            return false; // controller is not realized yet
        return player.getVisualComponent() == null;
    }

    protected void close()
    {
        player.close();
    }

    protected void realize()
    {
        player.realize();
    }

    protected void prefetch()
    {
        player.prefetch();
    }

    protected void start()
    {
        player.start();
    }

    protected void stop()
    {
        player.stop();
    }

    protected void setParticipantId(int value)
    {
        participantId = value;
    }

    public int getParticipantId()
    {
        return participantId;
    }

    private static int clampVolume(int original_volume)
    {
        int new_volume = original_volume;
        if (new_volume > MAX_VOLUME)
        {
            AvcLog.logDirect(7, "Volume is too high: " + new_volume);
            new_volume = MAX_VOLUME;
        }
        else if (new_volume < MIN_VOLUME)
        {
            AvcLog.logDirect(7, "Volume is too low: " + new_volume);
            new_volume = MIN_VOLUME;
        }
        return new_volume;
    }

    private static float volumeToLevel(int volume)
    {
        volume = clampVolume(volume);
        // A clamped volume of 75 gives level 0.75, and 150 is clamped to 100, giving 1.0.
        return (volume - MIN_VOLUME) / (float) MAX_VOLUME;
    }

    private static int levelToVolume(float level)
    {
        // The cast truncates toward zero, so a level of 0.759 gives 75, not 76.
        int volume = (int) (MIN_VOLUME + MAX_VOLUME * level);
        volume = clampVolume(volume);
        return volume;
    }

    private int applyVolume(GainControl gainControl, int value, boolean logit)
    {
        // Stays -1 if setting fails, which the stepping loop in setVolumeChecked counts as a
        // failed attempt.
        int new_volume = -1;
        try
        {
            float db1 = gainControl.getDB();
            float lev1 = gainControl.getLevel();
            float new_level = volumeToLevel(value);

            // With the adapter, the level is set on the adapter and only its resulting dB gain is
            // copied to the real control, so the real control's level setter is bypassed.
            if (null != wrapperControl)
            {
                wrapperControl.setLevel(new_level);
                gainControl.setDB(wrapperControl.getDB()); // setting gain
                new_volume = levelToVolume(wrapperControl.getLevel());
            }
            else
            {
                gainControl.setLevel(new_level);
                new_volume = levelToVolume(gainControl.getLevel());
            }

            if (logit)
                AvcLog.logMessageDirect(7, "Change volume [UID="
                        + participantId + "]: " + value + "->" + new_volume
                        + " (level: " + lev1 + "->" + gainControl.getLevel()
                        + "); " + "(dB: " + db1 + "->" + gainControl.getDB()
                        + ")");
        }
        // the gain control rejected the level, so a wrapper control is used from now on
        catch (IllegalArgumentException ex)
        {
            AvcLog.logMessage(7,
                    "Cannot set volume to: " + value
                            + "(" + ex.getMessage() + "). Wrapper will be used.");
            // This attempt still returns -1; only later calls go through the new adapter.
            if (null == wrapperControl)
                wrapperControl = new GainControlAdapter(1.0F);
        }
        catch (Throwable t)
        {
            AvcLog.logDirect(7, "Cannot set volume to: " + value
                    + "(" + t.getMessage() + ")");
        }
        return new_volume;
    }

    // with force the volume is moved one step at a time, giving up after 3 failures
    protected synchronized int setVolumeChecked(int value, boolean force)
    {
        // A player without a gain control reports volume 0 and nothing is changed.
        final GainControl gainControl = player.getGainControl();

        if (gainControl == null)
            return MediaPlayerWrapper.MIN_VOLUME;

        // The control is recognised by its toString prefix, and only while no adapter exists, so
        // the adapter is created here at most once per wrapper.
        if (null == wrapperControl && (true == (gainControl.toString()
                .startsWith("com.sun.media.renderer.audio.JavaSoundRenderer"))))
        {
            AvcLog.logMessageDirect(7, "Workaround bug (gain level to > 80) for control " + gainControl.toString());
            wrapperControl = new GainControlAdapter(1.0F);
        }

        if (!force)
            return applyVolume(gainControl, value, true);

        int counter = 0;

        // Starts from the current volume and moves one unit toward the target per pass; from 40 to
        // 43 it applies 41, 42, 43.
        int new_vol = levelToVolume(gainControl.getLevel());
        float step = value - new_vol >= 0 ? 1 : -1;
        for (; new_vol != value;)
        {
            new_vol += step;
            // log only the final step
            if ((applyVolume(gainControl, new_vol, new_vol == value) >= 0)
                    || (++counter < 3))
            {
                // A success, or either of the first two failures, pauses 2 ms (wait releases this
                // object's lock) and continues; counter is never reset, so the third failure
                // overall ends the loop.
                try
                {
                    wait(2);
                }
                catch (InterruptedException ie)
                {
                }
                continue;
            }
            AvcLog.logDirect(7,
                    "3 failed attempts to set volume to: " + value
                            + " current: " + gainControl.getLevel());
            break;
        }
        // Reports the volume read back from the real control, not new_vol.
        return levelToVolume(gainControl.getLevel());
    }
}
