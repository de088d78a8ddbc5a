/*
 * Controls the sending speed of a set of peers, each tracked by a PeerTracker keyed by id.
 * StatsReports and local control samples feed the trackers, and at most once per interval analyse
 * compares their averaged rates. A peer whose upload clearly exceeds what the controller measured
 * is told to slow down, and each peer's download shortfall marks the other peers as failed.
 * applyAdjustments then sends every remaining peer either a decrease, if it failed, or a boost, if
 * it is below its limit and under the boost cap. Every tracker access runs under the peerStats
 * lock.
 */
package qnext.peernode.video.congestion;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import qnext.peernode.video.PeerNode;
import qnext.peernode.video.PeerNodeRegistry;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.BaseMessage;
import qnext.peernode.video.protocol.ManipulateMessage;
import qnext.peernode.video.protocol.StatsReport;
import qnext.peernode.video.settings.AvcSettings;
import qnext.services.api.BroadcastNode;

public class SpeedController implements RateListener
{
    private final int localId;
    private final int ownId;
    private final PeerNodeRegistry nodeManager;
    private final int rangeWindow;
    private final int queueCapacity;
    private final long intervalMs;
    private final float deltaBwRatio;
    private final float changeFactor;
    private final int maxFailedBoosts;
    private final Map peerStats = new HashMap();
    private long lastAnalysisTime = 0;

    public SpeedController(int id, int ownId, PeerNodeRegistry nodeManager, AvcSettings settings)
    {
        this.localId = id;
        this.ownId = ownId;
        this.nodeManager = nodeManager;
        this.rangeWindow = settings.readInt("avc.manage.range.data.analysis");
        this.queueCapacity = settings.readInt("avc.manage.capacity.data.queue");
        this.intervalMs = settings.readInt("avc.manage.interval.process");
        // Percent settings become fractions, e.g. 80 becomes 0.8.
        this.deltaBwRatio = (float)settings.readInt("avc.manage.percent.delta.bw") / 100.0f;
        float ratio = (float)settings.readInt("avc.manage.percent.change.bw") / 100.0f;
        // changeFactor must lie strictly between 0 and 1, otherwise 0.5 is used. Decreases send
        // 1-f and boosts send 1+f, so 0.25 gives 0.75 and 1.25.
        this.changeFactor = ((ratio > 0 && ratio < 1.0f) ? ratio : 0.5f);
        this.maxFailedBoosts = settings.readInt("avc.manage.num.failed.boosts.max");
    }

    public void addPeer(int id)
    {
        synchronized(peerStats)
        {
            // Adding an id that already exists replaces its tracker and discards its history.
            peerStats.put(id, new PeerTracker(rangeWindow, queueCapacity));
        }
    }

    public void removePeer(int id)
    {
        synchronized(peerStats)
        {
            peerStats.remove(id);
        }
    }

    public void reset()
    {
        synchronized(peerStats)
        {
            Iterator pit = peerStats.values().iterator();
            while(pit.hasNext()) ((PeerTracker)pit.next()).reset();
            peerStats.clear();
        }
    }

    private void maybeAnalyse()
    {
        long now = System.currentTimeMillis();
        // The first call only records the time; later calls analyse once strictly more than
        // intervalMs has passed. Both callers hold the peerStats lock, so lastAnalysisTime is not
        // updated concurrently.
        if(lastAnalysisTime == 0) lastAnalysisTime = now;
        else if(now - lastAnalysisTime > intervalMs)
        {
            lastAnalysisTime = now;
            analyse();
        }
    }

    private void analyse()
    {
        PeerHistory hist = new PeerHistory();
        // Sums the averaged control rate of every peer that has at least three control samples.
        Rate cumRate = new Rate(0);
        synchronized(peerStats)
        {
            Set keys = peerStats.keySet();
            Iterator uit = keys.iterator();
            while(uit.hasNext())
            {
                Integer uid = (Integer)uit.next();
                PeerTracker stats = (PeerTracker)peerStats.get(uid);
                Rate peerControlDl = stats.analyzeControl();
                Rate peerUploadDl = stats.analyzeUpload();
                // A peer with no control average is left out of hist entirely, so neither pass nor
                // applyAdjustments acts on it.
                if(null == peerControlDl) continue;
                hist.setRate(uid, peerControlDl);
                cumRate = cumRate.plus(peerControlDl);
                if(null == peerUploadDl) continue;
                PeerNode handler = nodeManager.findNode(uid);
                if(null == handler) continue;
                AvcLog.logMessageDirect(0, "============== Analyse upload (" + uid + "): Upload = " + peerUploadDl + ", ControllerDownload = " + peerControlDl);
                BroadcastNode node = handler.getNode();
                // check for speed decrease
                if((peerUploadDl.compareWith(peerControlDl) == 1) && (peerControlDl.ratioTo(peerUploadDl) < deltaBwRatio))
                {
                    // Reached when upload exceeds the control average by more than the delta ratio
                    // allows. Example: upload 1000, control 600 and delta 0.8 give a ratio of 0.6,
                    // which is below 0.8. Marking the peer keeps applyAdjustments from sending it
                    // anything else this round.
                    AvcMessageUtil.broadcast(node, new ManipulateMessage(localId, (1.0f - changeFactor)));
                    stats.recordMode(PeerTracker.MODE_DOWNLOAD);
                    hist.markDecreased(uid);
                    AvcLog.logMessageDirect(0, "----------- Request speed decrease for " + uid);
                }
            }
            
            uit = keys.iterator();
            while(uit.hasNext())
            {
                Integer uid = (Integer)uit.next();
                PeerTracker stats = (PeerTracker)peerStats.get(uid);
                Rate forCtrlUploadDl = hist.getRate(uid);
                Rate peerDownloadDl = stats.analyzeDownload();
                if(null == peerDownloadDl || null == forCtrlUploadDl) continue;
                // Estimates the controller's upload to this peer as the total control rate minus
                // this peer's own share. Example: a total of 1500 and a share of 500 give 1000; a
                // download of 700 with delta 0.8 gives 0.7, so the others are penalized.
                Rate ctrlUploadDl = cumRate.minus(forCtrlUploadDl);
                AvcLog.logMessageDirect(0, "============== Analyse download (" + uid + "): ControllerUpload = " + ctrlUploadDl + ", Download = " + peerDownloadDl);
                if((ctrlUploadDl.compareWith(peerDownloadDl) == 1) && (peerDownloadDl.ratioTo(ctrlUploadDl) < deltaBwRatio))
                    hist.penalizeOthers(uid);
            }
            
            // Still runs under the lock, because applyAdjustments reads peerStats.
            applyAdjustments(hist.getRates(), nodeManager, localId);
        }
    }

    private void applyAdjustments(Map adjustments, PeerNodeRegistry nodeManager, int senderId)
    {
        Set keys = adjustments.keySet();
        Iterator uit = keys.iterator();
        while(uit.hasNext())
        {
            int uid = ((Integer)uit.next()).intValue();
            PeerHistory.PeerEntry entry = (PeerHistory.PeerEntry)adjustments.get(uid);
            // Peers already told to decrease in the first pass get no second message.
            if(entry.decreased) continue;
            PeerNode handler = nodeManager.findNode(uid);
            if(null == handler) continue;
            BroadcastNode node = handler.getNode();
            PeerTracker stats = (PeerTracker)peerStats.get(uid);
            // Any penalty from the download pass turns into a decrease request.
            if(entry.failCount > 0)
            {
                stats.recordMode(PeerTracker.MODE_DOWNLOAD);
                AvcMessageUtil.broadcast(node, new ManipulateMessage(senderId, (1.0f - changeFactor)));
                AvcLog.logMessageDirect(0, "----------- Request speed decrease for " + uid);
            }
            else if(stats.getBoostCount() <= maxFailedBoosts)
            {
                // Boosts stop once boostCount exceeds maxFailedBoosts. For ownId the control
                // average stands in for the upload average.
                Rate limit = stats.getLimit();
                Rate currentRate;
                if(uid == ownId) currentRate = stats.analyzeControl();
                else currentRate = stats.analyzeUpload();
                // Boosts when the rate or the limit is unknown, or when the rate is at most 95% of
                // the limit. For example, 960 against a limit of 1000 is 0.96, so no boost is
                // sent.
                if(null == currentRate || null == limit || !(currentRate.ratioTo(limit) > 0.95))
                {
                    stats.recordMode(PeerTracker.MODE_UPLOAD);
                    AvcMessageUtil.broadcast(node, new ManipulateMessage(senderId, (1.0f + changeFactor)));
                    AvcLog.logMessageDirect(0, "+++++++++++ Request speed boost for " + uid);
                }
                else
                {
                    AvcLog.logMessageDirect(0, "~~~~~~~~~~~ Speed limit reached for " + uid);
                }
            }
        }
    }

    /**
     * Reports for ids that have no tracker are ignored; the method always returns true.
     */
    public boolean handleMessage(BaseMessage msg)
    {
        if(msg instanceof StatsReport)
        {
            synchronized(peerStats)
            {
                StatsReport sr = (StatsReport)msg;
                Integer uid = sr.getUid();
                PeerTracker stats = (PeerTracker)peerStats.get(uid);
                if(null != stats)
                {
                    stats.handleMessage(sr);
                    maybeAnalyse();
                }
            }
        }
        return true;
    }

    public boolean onSample(int id, Rate rate)
    {
        synchronized(peerStats)
        {
            Integer uid = id;
            PeerTracker stats = (PeerTracker)peerStats.get(uid);
            if(null != stats)
            {
                stats.addControlSample(rate);
                maybeAnalyse();
            }
        }
        return true;
    }

    private class PeerHistory
    {
        /**
         * Maps peer id to PeerEntry. markDecreased is only called after setRate for the same id,
         * so in analyse it updates an existing entry.
         */
        final Map rates = new java.util.HashMap();

        public final Map getRates() { return rates; }

        public void setRate(Integer uid, Rate rate)
        {
            PeerEntry entry = (PeerEntry)rates.get(uid);
            if(null == entry) entry = new PeerEntry();
            entry.rate = rate;
            rates.put(uid, entry);
        }

        public Rate getRate(Integer uid)
        {
            PeerEntry entry = (PeerEntry)rates.get(uid);
            if(null == entry) return null;
            return entry.rate;
        }

        public void penalizeOthers(Integer uid)
        {
            Iterator hit = rates.keySet().iterator();
            while(hit.hasNext())
            {
                Integer key = (Integer)hit.next();
                if(key != uid) ((PeerEntry)rates.get(key)).failCount++;
            }
        }

        public void markDecreased(Integer uid)
        {
            PeerEntry entry = (PeerEntry)rates.get(uid);
            if(null == entry) entry = new PeerEntry();
            entry.decreased = true;
            rates.put(uid, entry);
        }

        /**
         * rate is the peer's averaged control rate, failCount counts penalties from other peers'
         * download shortfalls, and decreased marks a decrease already sent.
         */
        private class PeerEntry
        {
            public Rate rate = null;
            public int failCount = 0;
            public boolean decreased = false;
        }
    }
}
