/*
 * Holds the fade settings, with defaults of four frames over 200 ms and the text included; the
 * protected setters clamp their input.
 */
package com.zalrelix.skin;

/**
 * Settings of a button's rollover fade: how many frames it takes, over how many milliseconds,
 * and whether the text fades with the image.
 */
public class Transition
{
    private int frames = 4;
    private long time = 200;
    private boolean textAnimate = true;

    public int getFrames()
    {
        return frames;
    }

    protected void setFrames(int frames)
    {
        // At least one frame, so TransitionThread.run never divides by zero.
        this.frames = Math.max(1, frames);
    }

    public long getTime()
    {
        return time;
    }

    protected void setTime(long time)
    {
        // A negative time becomes 0, which means no pause between frames.
        this.time = Math.max(0, time);
    }

    public boolean getTextAnimate()
    {
        return textAnimate;
    }

    protected void setTextAnimate(boolean textAnimate)
    {
        this.textAnimate = textAnimate;
    }
}
