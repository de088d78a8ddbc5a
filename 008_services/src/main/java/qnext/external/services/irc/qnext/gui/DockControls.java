package qnext.external.services.irc.qnext.gui;

/**
 * Callbacks a dock view gets for connection, channel and user state changes, plus mute and away
 * toggles.
 */
public interface DockControls {
	void onConnect();

	void onDisconnect();

	void onJoin();

	void onPart();

	void onQuit();

	void onNickChange();

	void onTopicChange();
	
	void setMuted(boolean mute);
	
	void setAway(boolean away);
}
