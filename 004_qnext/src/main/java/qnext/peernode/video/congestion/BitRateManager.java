/*
 * Keeps a list of media controls and drives the first BitRateControl in it. Adding such a control
 * applies a starting rate. setTargetBitRate clamps a requested rate and applies it, and the query
 * methods read that control's current, minimum and maximum rates. An incoming ManipulateMessage
 * scales the current rate by its change factor. When AvcLog.logManipulator is set, each requested
 * rate is logged to a control logger that is opened in the constructor and closed by reset.
 */
package qnext.peernode.video.congestion;

import java.util.ArrayList;
import java.util.List;

import javax.media.Control;
import javax.media.control.BitRateControl;

import qnext.external.services.debuglog.DebugLog;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.log.AvcLogger;
import qnext.peernode.video.protocol.BaseMessage;
import qnext.peernode.video.protocol.ManipulateMessage;
import qnext.services.api.BroadcastNode;

public class BitRateManager
{
    // return values
    public static final int UNSUPPORTED = -1;

    /**
     * Selectors passed to queryBitRate to choose which value to read.
     */
    private static final int TYPE_BITRATE = 1;
    private static final int TYPE_MIN = 2;
    private static final int TYPE_MAX = 3;

    private final List controls = new ArrayList(2);
    private final AvcLogger statsLog;

    public BitRateManager()
    {
        AvcLogger tmp = null;
        // statsLog is created only when logManipulator is set, and both later uses check the same
        // flag before touching it.
        if(AvcLog.logManipulator) tmp = AvcLogger.controlLogger(false, true);
        statsLog = tmp;
    }

    public void addControl(Control ctrl)
    {
        controls.add(ctrl);
        // The starting rate comes from the "h263BitRate" property and defaults to the control's
        // own current rate. setTargetBitRate applies it to the first BitRateControl in the list,
        // which need not be the control just added.
        if(ctrl instanceof BitRateControl)
            setTargetBitRate(DebugLog.getIntProperty("h263BitRate", ((BitRateControl)ctrl).getBitRate()));
    }

    public void reset()
    {
        controls.clear();
        if(AvcLog.logManipulator) statsLog.close2();
    }

    public final int setTargetBitRate(int bps)
    {
        if(AvcLog.logManipulator) statsLog.log(AvcLogger.controlMessage(bps));
        int res = UNSUPPORTED;
        // Only the first BitRateControl found receives the rate; res stays UNSUPPORTED if there is
        // none.
        for(int i = 0; i < controls.size(); i++)
        {
            Control ctrl = (Control)controls.get(i);
            if(ctrl instanceof BitRateControl)
            {
                res = applyBitRate(((BitRateControl)ctrl), bps);
                break;
            }
        }
        return res;
    }
    
    private static int applyBitRate(BitRateControl ctrl, int bps)
    {
        if(null == ctrl)
            throw new IllegalArgumentException("Invalid bit rate control: null");
        int minBps = ctrl.getMinSupportedBitRate();
        int maxBps = ctrl.getMaxSupportedBitRate();
        // Clamps into the supported range, so 500000 with a range of 64000..384000 becomes 384000;
        // the result is whatever setBitRate reports.
        if(bps < minBps) bps = minBps;
        if(bps > maxBps) bps = maxBps;
        return ctrl.setBitRate(bps);
    }

    public final int getBitRate2()
    {
        return queryBitRate(TYPE_BITRATE);
    }
    
    public final int getMinBitRate()
    {
        return queryBitRate(TYPE_MIN);
    }
    
    public final int getMaxBitRate()
    {
        return queryBitRate(TYPE_MAX);
    }

    private int queryBitRate(int type)
    {
        int res = UNSUPPORTED;
        for(int i = 0; i < controls.size(); i++)
        {
            Control ctrl = (Control)controls.get(i);
            if(ctrl instanceof BitRateControl)
            {
                // Uses the same first-match rule as setTargetBitRate, so reads and writes refer to
                // the same control.
                if(type == TYPE_BITRATE) res = ((BitRateControl)ctrl).getBitRate();
                else if(type == TYPE_MIN) res = ((BitRateControl)ctrl).getMinSupportedBitRate();
                else if(type == TYPE_MAX) res = ((BitRateControl)ctrl).getMaxSupportedBitRate();
                else throw new IllegalArgumentException("Invalid type: " + type);
                break;
            }
        }
        return res;
    }
    
    public boolean onProtocolMessage(BroadcastNode node, BaseMessage msg)
    {
        if(msg instanceof ManipulateMessage)
        {
            ManipulateMessage tm = (ManipulateMessage)msg;
            int target = this.getBitRate2();
            // Example: a current rate of 200000 with a change of 0.5 requests 100000, which is
            // then clamped. The method returns true whether or not the message was a
            // ManipulateMessage.
            this.setTargetBitRate((int)((float)target * tm.getChange()));
        }
        return true;
    }
}
