/*
 * Sets up the video conference plugin. The constructor builds the API, window controller, UDP
 * event router and ringer around the given menu API, video node and configuration. It also starts
 * the ringer and sets the log level from the menu's debug token. Other classes reach these parts
 * through the getters. The class maps the configuration to capture response parameters through
 * fixed capture profiles and builds protocol packets. It passes ringing, mode changes and window
 * actions to the window controller, and a static initializer records whether the JMF Manager class
 * can be loaded.
 */
package qnext.peernode.video;

import java.awt.Dimension;

import qnext.external.services.debuglog.DebugLog;
import qnext.peernode.video.congestion.BitRateManager;
import qnext.peernode.video.congestion.SpeedController;
import qnext.peernode.video.conference.AudioControls;
import qnext.peernode.video.log.AvcLog;
import qnext.peernode.video.protocol.CaptureResponse;
import qnext.peernode.video.protocol.ProtocolRequest;
import qnext.services.api.PeerMenuAPI;

public final class VideoPlugin
{
    protected static final int PERCENT = 100;

    public static final int MODE_OFF = 0;
    public static final int MODE_SEND = 1;
    public static final int MODE_BOTH = 2;

    private final ConferenceConfig config;
    private final PeerMenuAPI menuApi;
    private final VideoAPI videoApi;
    private final VideoWindowController conference;
    private final VideoNode videoNode;

    private final ConferenceController peerMenu = new ConferenceController(this);
    private final VideoCallSession sessionListener = new VideoCallSession(this);
    private final UdpSessionRouter peerEvents;
    protected static ThreadGroup threadGroup = new ThreadGroup(
            "Qnext Video Conference - Plugin");;

    private VideoRinger scheduler = new VideoRinger(this);
    /**
     * Static, so the most recently constructed plugin sets the debug state for every instance.
     */
    private static boolean debugEnabled = false;

    // initialize default capture settings.
    public final static CaptureSettings[] PROFILES =
        { new CaptureSettings(new Dimension(176, 144), "g723/rtp", "h263/rtp", 5),
         new CaptureSettings(new Dimension(176, 144), "g723/rtp", "h263/rtp", 15),
         new CaptureSettings(new Dimension(352, 288), "gsm/rtp", "h263/rtp", 30) };

    /**
     * A null config fails at once with NullPointerException; menu is not checked but is
     * dereferenced for the debug token.
     */
    VideoPlugin(PeerMenuAPI menu, VideoNode node, ConferenceConfig config) {

        if(null == config) throw new NullPointerException("Invalid config params");
        this.config = config;
        this.videoNode = node;
        this.menuApi = menu;
        videoApi = new VideoAPI(videoNode);
        conference = new VideoWindowController(menuApi, peerMenu, sessionListener, config);
        scheduler.start();

        debugEnabled = menu.hasDebugToken("video");
        // A "video" debug token sets logging to INFO; otherwise the level is WARN.
        AvcLog.log(isDebug() ? DebugLog.Level.INFO : DebugLog.Level.WARN);

        peerEvents = new UdpSessionRouter(menuApi, sessionListener);
    }

    protected static boolean isDebug() {
        return debugEnabled;
    }

    protected VideoRinger getScheduler()
    {
        return scheduler;
    }

    public ConferenceController getPeerMenu()
    {
        return peerMenu;
    }

    public VideoCallSession getSessionListener()
    {
        return sessionListener;
    }

    protected VideoNode getVideoNode()
    {
        return videoNode;
    }

    protected UdpSessionRouter getPeerEvents()
    {
        return peerEvents;
    }

    protected int getPerformFlags(String cap)
    {
        // Maps a capability name to a flag value; unknown names give 0, and a null cap throws
        // NullPointerException.
        if (cap.equals("perform.video"))
            return 4;
        if (cap.equals("perform.audio"))
            return 8;
        return 0;
    }

    public PeerMenuAPI getMenuApi()
    {
        return menuApi;
    }

    protected VideoAPI getVideoApi()
    {
        return videoApi;
    }

    public AudioControls getConference()
    {
        return conference;
    }

    protected ConferenceConfig getConfig()
    {
        if(null == config) AvcLog.logDirectWithStackTrace(14, "Try to use configuration parameters before initialization!");
        return config;
    }

    private static boolean mediaAvailable;
    /**
     * Runs once at class initialization: if the system class loader can load javax.media.Manager,
     * media counts as available; any Throwable, including NoClassDefFoundError, makes it
     * unavailable.
     */
    static
    {
        try
        {
            ClassLoader syscl = ClassLoader.getSystemClassLoader();
            syscl.loadClass("javax.media.Manager");
            mediaAvailable = true;
        }
        catch (Throwable t)
        { // catch reference to the not-existing class
            mediaAvailable = false;
        }
    }

    public static boolean isMediaAvailable()
    {
        return mediaAvailable;
    }

    protected ProtocolRequest newPacket(int cType)
    {
        // The conference mode is read from VideoNode each time a packet is built.
        return new ProtocolRequest(100,
                cType,
                VideoNode.getConferenceMode());
    }

    protected CaptureResponse createProtocolParams(int conferenceMode)
    {
        // The encode mode indexes PROFILES directly, so it must be 0, 1 or 2; mode 1 selects
        // 176x144, g723/rtp, h263/rtp at 15.
        final CaptureSettings settings = PROFILES[config.getEncodeMode()];
        // Each medium is announced only when a matching capture device exists and the
        // configuration allows broadcasting it.
        final boolean video = CaptureDevices.hasVideoDevices() && config.isBroadcastVideo();
        final boolean audio = CaptureDevices.hasAudioDevices() && config.isBroadcastAudio();
        return new CaptureResponse(video, audio,
                settings.size,
                settings.name,
                settings.encoding,
                settings.frameRate,
                conferenceMode);
    }

    // true if either side captures audio or video
    protected static boolean needsTranscoding(CaptureResponse params1, CaptureResponse params2)
    {
        return (params1.isCaptureAudio() || params1.isCaptureVideo() || params2
                .isCaptureAudio() || params2.isCaptureVideo());
    }

    // Video protocol Send logic
    public void startRinging(boolean ring)
    {
        // Passing false does nothing here; the tone and the flashing answer stop only in
        // stopRinging().
        if (ring)
        {
            scheduler.playTone(1);
            conference.flashAnswer(true);
        }
    }

    public void stopRinging()
    {
        // Stops the tone and the flashing answer whether or not ringing was started.
        scheduler.stopTone();
        conference.flashAnswer(false);
    }

    public SpeedController getStatistics()
    {
        return peerMenu.getMonitor();
    }

    public BitRateManager getSessionStats()
    {
        return sessionListener.getCaptureThread();
    }

    public void close()
    {
        // Closing shuts the ringer down, then resets and releases the window.
        scheduler.shutdown();
        conference.resetWindow(true);
    }

    public void setMode(final int mode)
    {
        // Passes the mode, together with this plugin's video node, to the window controller.
        conference.selectMode(mode, videoNode);
    }

    public void showWindow()
    {
        conference.showWindow();
    }

    public boolean isSessionActive()
    {
        // Whether a session is active is decided entirely by the window controller's call state.
        return conference.hasActiveCall();
    }

    public void showProperties()
    {
        conference.showProperties();
    }
}
