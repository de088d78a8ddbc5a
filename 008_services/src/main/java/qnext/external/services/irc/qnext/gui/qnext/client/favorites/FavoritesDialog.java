package qnext.external.services.irc.qnext.gui.qnext.client.favorites;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.chat.FavouritesPanel;
import qnext.external.services.irc.qnext.gui.qnext.chat.JoinCancelListener;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesEditor;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoritesPanel;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Favorites dialog whose skin content is created on the first open or addPreset call, not in the
 * constructor.
 */
public class FavoritesDialog extends AbstractSkinDialogView implements SkinStateListener {

	// reference to the SAPI
	private final SkinAPI skinApi;

	// panel is displayed in the dialog
	private FavoritesPanel favoritesPanel;

	// flag for init
	private boolean initialized = false;

	/**
	 * Instantiates a new favorites dialog.
	 * 
	 * @param skinApi
	 *            SkinAPI
	 */
	public FavoritesDialog(SkinAPI skinApi) {
		super();
		this.skinApi = skinApi;
		favoritesPanel = new FavoritesPanel(skinApi);
	}

	/**
	 * Creates and initializes the dialog the first time
	 */
	private void createDialog() {
		try {
			FavouritesPanel instance = new FavouritesPanel();
			model = instance.getContext();

			model.setSkinApi(skinApi);
			model.setFrame(skinApi.getFrame(0));
			model.setCallback(new JoinCancelListener());

			// Registers this dialog for onActivate and onDeactivate from the skin configuration.
			model.getCallback().setHandler(this);

			// load the panel unless it is already loaded
			if (false == instance.isLoaded())
				instance.createSkinDialog();

			getSkinDialog().getSkinContentPane().add(favoritesPanel.getPanel());

			favoritesPanel.setCloseDialogOnDispose(false);
			// The mode must be set before initializeView, which builds the view on top of it.
			favoritesPanel.getSkinHolder().setMode(2);
			favoritesPanel.initializeView();
			favoritesPanel.setJoinMode(true);
			instance.setContent(favoritesPanel.getPanel());
			initialized = true;
		} catch (Exception e) {
			DebugLog.log("KIRCFavoritesDialog not initialized", DebugLog.LogLevel.ERROR, true);
		}
	}

	@Override
	public void dispose() {
		if (initialized) {
			ComponentLayout.invokeLater(new Runnable() {
				public void run() {
					favoritesPanel.dispose();
				}
			});
			super.dispose();
		}
	}

	/**
	 * The panel's skin holder has to be an options FavouritesPanel, or the cast fails.
	 */
	public void attachEditor(FavoritesEditor editor) {
		favoritesPanel.setConfiguration(editor);
		editor.setSecondaryPanel((qnext.external.services.irc.qnext.gui.qnext.options.FavouritesPanel) favoritesPanel.getSkinHolder());
	}

	public void addListener(FavoritesPanel.FavoritesListener listener) {
		favoritesPanel.addListener(listener);
	}

	public void removeListener(FavoritesPanel.FavoritesListener listener) {
		favoritesPanel.removeListener(listener);
	}

	public void setStore(IrcServerList store) {
		favoritesPanel.setStore(store);
	}

	/**
	 * Shows the dialog, creating it on first use.
	 */
	public void open() {
		if (false == initialized) {
			createDialog();
		}
		favoritesPanel.refreshState(false);

		setDialogVisible(true);
		resize();
	}

	/**
	 * Adds a preset, creating the dialog first if necessary.
	 */
	public void addPreset(String network, String host, String ssl) {
		if (false == initialized) {
			createDialog();
		}
		favoritesPanel.addPreset(network, host, ssl);
	}

	/**
	 * Unlike open and addPreset, this does not create the dialog first.
	 */
	public void addChannel(String channel) {
		favoritesPanel.addChannelName(channel);
	}

	/**
	 * Resizes the skincomponents.
	 */
	public void resize() {
		if (initialized) {
			getSkinDialog().getSkinContentPane().resizeComponents();
		}
	}

	/*
	 * SkinStateListener interface
	 */

	public void onActivate() {
		favoritesPanel.refreshState(true);
		try {
			favoritesPanel.checkActive();
		} catch (IllegalStateException e) {
			DebugLog.log(e, DebugLog.LogLevel.WARNING);
		}
	}

	public void onDeactivate() {
		favoritesPanel.refreshState(false);
	}

}
