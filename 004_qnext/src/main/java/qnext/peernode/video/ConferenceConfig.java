/*
 * Holds a conference's tuning settings: mixers, auto-answer, do-not-disturb, encode profile,
 * broadcast switches, hold and mute state. It also holds a StateTable of per-id levels and mute
 * flags. Instances come from create() or fromXml(). toXml() writes a subset of the fields into a
 * conference element tree, and fromXml() reads the same tree back, falling back to a default
 * instance on any failure. Per-id calls pass straight to the table, and allMuted overrides every
 * effective level. Flag changes leave allMuted alone until updateAllMuted() is called.
 */
package qnext.peernode.video;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.xml.XmlUtil;
import qnext.peernode.video.log.AvcLog;

/**
 * Container for various external tuning parameters
 */
public final class ConferenceConfig {
	/**
	 * LEVEL_UNSET also serves as an id that StateTable ignores on writes and reads as MIN_LEVEL;
	 * LEVEL_OFF equals StateTable.MIN_LEVEL, which is 0.
	 */
	public static final int LEVEL_UNSET = -1;
	public static final int LEVEL_OFF = 0;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MID = 2;
	public static final int LEVEL_HIGH = 3;
	
	/**
	 * These values index into KEY_NAMES, so each must match the position of its element name
	 * there; for example, KEY_LOCAL_VIDEO_POS 9 selects the tenth name.
	 */
	private static final int KEY_MIXER = 0;
	private static final int KEY_AUTOANSWER = 1;
	private static final int KEY_DND = 2;
	private static final int KEY_ENCODE = 3;
	private static final int KEY_VIDEO = 4;
	private static final int KEY_AUDIO = 5;
	private static final int KEY_RECORD = 6;
	private static final int KEY_BROADCAST = 7;
	private static final int KEY_CONFERENCE = 8;
	private static final int KEY_LOCAL_VIDEO_POS = 9;
	/**
	 * Element names shared by writeXml and readXml; writing uses them as spelled here, while
	 * reading compares them case-insensitively.
	 */
	private static String[] KEY_NAMES = {
		"mixer",
		"autoanswer",
		"dnd",
		"encode",
		"video",
		"audio",
		"record",
		"broadcast",
		"conference",
		"local_video_pos"
	};
	
	/**
	 * These defaults are what create() and a failed fromXml() return; the getters report a null
	 * mixer as an empty string.
	 */
	private String videoMixer = null;
	private String recordMixer = null;
	private boolean autoAnswer = false;
	private boolean doNotDisturb = false;
	/**
	 * The default of 1 matches the fallback that readXml passes for the encode element.
	 */
	private int encodeMode = 1;
	private boolean broadcastVideo = true;
	private boolean broadcastAudio = true;
	private boolean allMuted = false;
	private boolean onHold = false;
	private boolean defaultEnabled = true;
	private int localVideoPos = 0;
	
	/**
	 * The per-id levels and mute flags. allMuted is true only when every entry's flag is set.
	 */
	private StateTable levels;
	
	private ConferenceConfig() {
		levels = new StateTable();
	}
	
	public static ConferenceConfig create() {
		return new ConferenceConfig();
	}
	
	public String getVideoMixer() {
		return videoMixer != null ? videoMixer : "";
	}
	
	public void setVideoMixer(String videoMixer) {
		this.videoMixer = videoMixer;
	}
	
	public String getRecordMixer() {
		return recordMixer != null ? recordMixer : "";
	}
	
	public void setRecordMixer(String recordMixer) {
		this.recordMixer = recordMixer;
	}
	
	public boolean isAllMuted() {
		return allMuted;
	}
	
	public void setAllMuted(boolean allMuted) {
		this.allMuted = allMuted;
		// Switching mute-all on or off forces every existing entry's flag to match.
		levels.setAllFlags(allMuted);
	}
	
	/**
	 * Recomputes allMuted from the flags. Returns true only if the value changed; an empty table
	 * counts as all set.
	 */
	public boolean updateAllMuted() {
		// Example: flags {true, true} with allMuted false set allMuted to true and return true,
		// while flags {true, false} with allMuted false change nothing and return false.
		boolean isAllMuted = levels.allFlagsSet();
		if (allMuted != levels.allFlagsSet()) {
			// The assignment is always carried out, and "|| true" makes the result true whenever
			// allMuted changed.
			return ((allMuted = isAllMuted) || true);
		}
		return false;
	}
	
	public boolean isOnHold() {
		return onHold;
	}
	
	public void setOnHold(boolean onHold) {
		this.onHold = onHold;
	}
	
	public boolean isBroadcastVideo() {
		return broadcastVideo;
	}
	
	public void setBroadcastVideo(boolean broadcastVideo) {
		this.broadcastVideo = broadcastVideo;
	}
	
	public boolean isBroadcastAudio() {
		return broadcastAudio;
	}
	
	public void setBroadcastAudio(boolean broadcastAudio) {
		this.broadcastAudio = broadcastAudio;
	}
	
	public boolean isAutoAnswer() {
		return autoAnswer;
	}
	
	public void setAutoAnswer(boolean autoAnswer) {
		this.autoAnswer = autoAnswer;
	}
	
	public boolean isDoNotDisturb() {
		return doNotDisturb;
	}
	
	public void setDoNotDisturb(boolean doNotDisturb) {
		this.doNotDisturb = doNotDisturb;
	}
	
	public int getEncodeMode() {
		return encodeMode;
	}
	
	public void setEncodeMode(int encodeMode) {
		// Clamps the value into the PROFILES index range, since StreamProcessor uses it to index
		// VideoPlugin.PROFILES; with N profiles, -3 becomes 0 and N + 5 becomes N - 1.
		this.encodeMode = Math.min(Math.max(encodeMode, 0), VideoPlugin.PROFILES.length - 1);
	}
	
	public boolean isDefaultEnabled() {
		return defaultEnabled;
	}
	
	public void setDefaultEnabled(boolean defaultEnabled) {
		this.defaultEnabled = defaultEnabled;
	}
	
	public int getLocalVideoPos() {
		return localVideoPos;
	}
	
	public void setLocalVideoPos(int localVideoPos) {
		this.localVideoPos = localVideoPos;
	}
	
	public int getLevel(int key) {
		// Returns the stored level even while the entry is flagged or allMuted is set; an id with
		// no entry reads as 0.
		return levels.getLevel(key);
	}
	
	public int getEffectiveLevel(int key) {
		// While all are muted, every key reports LEVEL_OFF whatever its stored level is.
		return (allMuted) ? LEVEL_OFF : levels.getEffectiveLevel(key);
	}
	
	public void setLevel(int key, int level) {
		// An unknown id gets a new entry with this level and its flag clear.
		levels.setLevel(key, level);
	}
	
	public void setFlag(int key, boolean flag) {
		// An unknown id gets a new entry at StateTable.DEFAULT_LEVEL; allMuted stays as it is
		// until updateAllMuted() recomputes it.
		levels.setFlag(key, flag);
	}
	
	public boolean isFlagSet(int key) {
		return levels.isFlagSet(key);
	}
	
	public void removeState(int id) {
		levels.removeEntry(id);
	}

	public void clearStates() {
		levels.clearEntries();
	}
	
	/**
	 * Builds a fresh conference root element, fills it, and serializes its owner document; any
	 * Throwable is logged and yields an empty string.
	 */
	public String toXml() {
		try {
			Element config = XmlUtil.createElement(KEY_NAMES[KEY_CONFERENCE]);
			writeXml(config);
			return XmlUtil.serialize(config.getOwnerDocument(), false);
		}catch (Throwable eccezione) {
			AvcLog.logMessage(14, "Cannot serialize config parameters:  (" + eccezione.getClass() + ": " + eccezione.getMessage() + ")");
		}
		return "";
	}
	
	/**
	 * Stores only auto-answer, do-not-disturb, encode, local video position, broadcast and mixer
	 * values; onHold, allMuted, defaultEnabled and the level table are not written. The resulting
	 * shape is conference with autoanswer, dnd, encode, local_video_pos, broadcast/video,
	 * broadcast/audio, video/mixer and audio/record/mixer.
	 */
	private void writeXml(Element config) {
		XmlUtil.setValue(config, KEY_NAMES[KEY_AUTOANSWER], String.valueOf(isAutoAnswer()));
		XmlUtil.setValue(config, KEY_NAMES[KEY_DND], String.valueOf(isDoNotDisturb()));
		XmlUtil.setValue(config, KEY_NAMES[KEY_ENCODE], String.valueOf(getEncodeMode()));
		XmlUtil.setValue(config, KEY_NAMES[KEY_LOCAL_VIDEO_POS], String.valueOf(getLocalVideoPos()));
		Element broadcast = XmlUtil.getOrCreateChild(config, KEY_NAMES[KEY_BROADCAST]);
		{
			XmlUtil.setValue(broadcast, KEY_NAMES[KEY_VIDEO], String.valueOf(isBroadcastVideo()));
			XmlUtil.setValue(broadcast, KEY_NAMES[KEY_AUDIO], String.valueOf(isBroadcastAudio()));
		}
		Element video = XmlUtil.getOrCreateChild(config, KEY_NAMES[KEY_VIDEO]);
		// The getter turns a null mixer into an empty string, so an unset mixer is written as
		// empty text.
		XmlUtil.setValue(video, KEY_NAMES[KEY_MIXER], getVideoMixer());
		Element audio = XmlUtil.getOrCreateChild(config, KEY_NAMES[KEY_AUDIO]);
		Element record = XmlUtil.getOrCreateChild(audio, KEY_NAMES[KEY_RECORD]);
		XmlUtil.setValue(record, KEY_NAMES[KEY_MIXER], getRecordMixer());
	}
	
	/**
	 * Null, empty or unparsable input, and any Throwable from readXml, all yield a default
	 * instance; a partly filled instance from a failed read is dropped and never returned.
	 */
	public static ConferenceConfig fromXml(String config) {
		if (null != config && config.length() > 0) {
			Document document = XmlUtil.parseDocument(config);
			if (null != document) {
				try {
					ConferenceConfig conferenceConfig = new ConferenceConfig();
					conferenceConfig.readXml(document.getDocumentElement());
					return conferenceConfig;
				}catch (Throwable eccezione) {
					AvcLog.logMessage(14, "Cannot parse: " + config + " (" + eccezione.getClass() + ": " + eccezione.getMessage() + ")");
				}
			}
		}
		return new ConferenceConfig();
	}
	
	private void readXml(Element configNode) {
		// The root must be an element named conference in any letter case; otherwise the
		// IllegalArgumentException below is caught in fromXml.
		if (configNode.getNodeType() == Node.ELEMENT_NODE &&
				false != configNode.getNodeName().equalsIgnoreCase(KEY_NAMES[KEY_CONFERENCE])) {
			NodeList children = configNode.getChildNodes();
			// Non-element children such as text are skipped, a repeated element overwrites the
			// value from an earlier one, and unknown names are logged and ignored.
			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					if (KEY_NAMES[KEY_AUTOANSWER].equalsIgnoreCase(name)) {
						autoAnswer = XmlUtil.getBooleanValue(node, false);
					}else if (KEY_NAMES[KEY_DND].equalsIgnoreCase(name)) {
						doNotDisturb = XmlUtil.getBooleanValue(node, false);
					}else if (KEY_NAMES[KEY_ENCODE].equalsIgnoreCase(name)) {
						encodeMode = XmlUtil.getIntValue(node, 1);
					}else if (KEY_NAMES[KEY_LOCAL_VIDEO_POS].equalsIgnoreCase(name)) {
						localVideoPos = XmlUtil.getIntValue(node, 0);
					}else if (KEY_NAMES[KEY_BROADCAST].equalsIgnoreCase(name)) {
						broadcastVideo = XmlUtil.getBooleanValue(XmlUtil.findChild(node, KEY_NAMES[KEY_VIDEO]), true);
						broadcastAudio = XmlUtil.getBooleanValue(XmlUtil.findChild(node, KEY_NAMES[KEY_AUDIO]), true);
					}else if (KEY_NAMES[KEY_VIDEO].equalsIgnoreCase(name)) {
						videoMixer = XmlUtil.getStringValue(XmlUtil.findChild(node, KEY_NAMES[KEY_MIXER]), null);
					}else if (KEY_NAMES[KEY_AUDIO].equalsIgnoreCase(name)) {
						// An audio element with no record child leaves recordMixer as it was.
						Node record = XmlUtil.findChild(node, KEY_NAMES[KEY_RECORD]);
						if (null != record) {
							recordMixer = XmlUtil.getStringValue(XmlUtil.findChild(record, KEY_NAMES[KEY_MIXER]), null);
						}
					}else {
						AvcLog.logMessageDirect(14, "Unknown xml node: " + name);
					}
				}
			}
		}else {
			throw new IllegalArgumentException("Not valid XML conference configuration");
		}
	}
	
}
