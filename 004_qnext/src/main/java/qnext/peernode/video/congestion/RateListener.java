/*
 * Callback receiving one rate sample for a numeric id.
 */
package qnext.peernode.video.congestion;

public interface RateListener
{
    public abstract boolean onSample(int id, Rate rate);
}
