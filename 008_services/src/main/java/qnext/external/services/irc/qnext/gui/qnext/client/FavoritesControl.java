package qnext.external.services.irc.qnext.gui.qnext.client;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * The main window's commands that its chat window's menu raises (see SourceCommandListener).
 */
public interface FavoritesControl extends SkinActionHandler {

	/**
	 * Connects the current server, or disconnects it when connected.
	 */
	public void connectDisconnect();

	/**
	 * Retrieves the channel list of the current server.
	 */
	public void retrieveChanlist();

	/**
	 * Shows the options.
	 */
	public void showOptions();

	/**
	 * Shows the identity (connection) options.
	 */
	public void showIdentity();
	
	/**
	 * Shows the channel management of the current channel.
	 */
	public void showChannelManage();

	/**
	 * Shows the display options.
	 */
	public void showDisplayOptions();
	
	/**
	 * Shows the aliases.
	 */
	public void showAliases();

	/**
	 * Shows the favourites.
	 */
	public void showFavorites();

	/**
	 * Shows the notify list.
	 */
	public void showNotifyList();

	/**
	 * Shows the DCC transfers.
	 */
	public void showDCCDialog();

	/**
	 * Closes the current source.
	 */
	public void closeSource();

	/**
	 * Asks for a new topic of the current channel.
	 */
	public void changeTopic();
	
	/**
	 * Shows the topic of the current channel.
	 *
	 * @param text String
	 */
	public void setTopic(String text);

}
