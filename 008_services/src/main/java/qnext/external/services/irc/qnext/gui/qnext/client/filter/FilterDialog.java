/*
 * Shows a skinned dialog for editing a DefaultFilter and tells registered listeners whether the
 * user applied or cancelled it. The skin dialog is built on the first showDialog call, and each
 * show first copies the current settings into the panel's controls. Applying copies the controls
 * back into the same settings object and then hides the dialog, while cancelling only hides it. A
 * frame listener ties these steps together: showing resets the state to shown, applying sets it to
 * applied, and the hide event reports onApplied or onCancelled to every listener based on that
 * state.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.filter;

import com.zalrelix.skin.SkinFrameAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.irc.qnext.cache.CacheItem;
import qnext.external.services.irc.qnext.cache.ChannelCache;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChannelSearchPanel;
import qnext.external.services.irc.qnext.gui.qnext.chat.OkCancelHandler;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class FilterDialog extends AbstractSkinDialogView implements SkinStateListener {
	private final SkinAPI skinApi;
	private SkinFrameAdapter frameListener;

    private static final int STATE_SHOWN = 0;
    private static final int STATE_APPLIED = 1;
    private int state = STATE_SHOWN;

    private DefaultFilter settings = DefaultFilter.createDefault();
    /**
     * Keeps the user's cache checkbox choice apart from settings.enabled, so the choice survives
     * while the checkbox is disabled for a channel with no cache entry.
     */
    private boolean enabledChecked = settings.enabled;
    private final ChannelCache channelProvider;
    private List listeners;
    /**
     * Set only after initDialog finishes without an exception; dispose and onUninstall touch the
     * skin dialog only when it is true.
     */
    private boolean initialized = false;

    public FilterDialog(SkinAPI skinApi, ChannelCache channelProvider) {
    	this.skinApi = skinApi;
		this.channelProvider = channelProvider;
        listeners = new ArrayList();
    }

    /**
     * Wires the panel model to the skin API, its first frame and an OK/Cancel handler that calls
     * back into this dialog, then registers the frame listener. On any exception it logs and
     * leaves initialized false, so the next showDialog tries again.
     */
    private void initDialog() {

		try {
			ChannelSearchPanel panel = new ChannelSearchPanel();
			this.model = panel.getContext();
			this.model.setSkinApi(skinApi);
			this.model.setFrame(skinApi.getFrame(0));
			this.model.setCallback(new OkCancelHandler());
			this.model.getCallback().setHandler(this);
	        if(false == panel.isLoaded()) {
	            panel.createSkinDialog();
	        }

            frameListener = new SkinFrameAdapter() {
                @Override
                public boolean windowShow() {
                    state = STATE_SHOWN;
                    return super.windowShow();
                }

                // Fires on every hide, so listeners learn the outcome from state rather than from
                // the button pressed.
                public void windowHidden() {
                    notifyListeners();
                }
            };
            getSkinDialog().addSkinFrameListener(frameListener);
			initialized = true;
		} catch (Exception e) {
			DebugLog.log("KIRCRetrieveChannelsDialog not initialized",
					DebugLog.LogLevel.ERROR, true);
		}
	}
	
	@Override
	public void dispose() {
        // Listeners are dropped even if the dialog was never built; the frame listener is removed
        // later through ComponentLayout.invokeLater rather than inline.
        listeners.clear();
		if (initialized) {
			ComponentLayout.invokeLater(new Runnable() {
				public void run() {
					getSkinDialog().removeSkinFrameListener(frameListener);
				}
			});
			super.dispose();
		}
	}
	
	public void setSettings(DefaultFilter settings) {
		this.settings = settings;
	}

	public DefaultFilter getSettings() {
		return settings;
	}
	
	public void onUninstall() {
		if (initialized)
			getSkinDialog().getSkinContentPane().resizeComponents();
	}

	public String getChannelText(String name) {
		return channelProvider.readChannels(name);
	}
	
	public CacheItem getChannelInfo(String name) {
		return channelProvider.open(name);
	}

	public void showDialog(String channelName) {
		if (false == initialized)
			initDialog();
		
		updateControls(channelName);
		setDialogVisible(true);
	}

    /**
     * The cache checkbox is enabled only if the channel exists in the cache, the match-text field
     * and topic checkbox follow textEnabled, and both people fields follow lengthEnabled.
     */
    private void updateControls(String channelName) {
        ChannelSearchPanel panel = (ChannelSearchPanel) model.getLayout();

        panel.getCacheCheckBox().setEnabled(channelProvider.exists(channelName));
        panel.getCacheCheckBox().setSelected(enabledChecked);

        panel.getMatchTextCheckBox().setSelected(settings.textEnabled);
        panel.getMatchTextField().setEnabled(settings.textEnabled);
        panel.getMatchTextField().setText(settings.text);

        panel.getMatchTopicsCheckBox().setEnabled(settings.textEnabled);
        panel.getMatchTopicsCheckBox().setSelected(settings.useAlt);
        panel.getMatchPeopleCheckBox().setSelected(settings.lengthEnabled);

        panel.getPeopleMoreField().setEnabled(settings.lengthEnabled);
        panel.getPeopleLessField().setEnabled(settings.lengthEnabled);

        panel.getPeopleMoreField().setText(Integer.toString(settings.minLength));
        panel.getPeopleLessField().setText(Integer.toString(settings.maxLength));

        panel.getHideChannelsCheckBox().setSelected(settings.containsEnabled);
        panel.getHideChannelsField().setText(settings.altText);
        panel.getHideCharsCheckBox().setSelected(settings.symbolEnabled);
    }

	/**
	 * Apply path: stores enabled and useAlt as true only when their checkbox is both selected and
	 * enabled, then hides the dialog, which triggers onApplied.
	 */
	public void onActivate() {
		state = STATE_APPLIED;
        ChannelSearchPanel panel = (ChannelSearchPanel) model.getLayout();
        enabledChecked = panel.getCacheCheckBox().isSelected();
        settings.enabled = panel.getCacheCheckBox().isEnabled() && enabledChecked;
        settings.textEnabled = panel.getMatchTextCheckBox().isSelected();
        settings.text = panel.getMatchTextField().getText();
        settings.useAlt = panel.getMatchTopicsCheckBox().isSelected() && panel.getMatchTopicsCheckBox().isEnabled();
        settings.lengthEnabled = panel.getMatchPeopleCheckBox().isSelected();

        // Unparseable text falls back to the defaults, so entering abc in both fields gives
        // minLength 3 and maxLength 999.
        try {
            settings.minLength = Integer.parseInt(panel.getPeopleMoreField().getText());
        } catch (NumberFormatException e) {
            settings.minLength = MessageFilter.DEFAULT_MIN_LENGTH;
        }
        try {
            settings.maxLength = Integer.parseInt(panel.getPeopleLessField().getText());
        } catch (NumberFormatException e) {
            settings.maxLength = MessageFilter.DEFAULT_MAX_LENGTH;
        }
        settings.containsEnabled = panel.getHideChannelsCheckBox().isSelected();
        settings.altText = panel.getHideChannelsField().getText();
        settings.symbolEnabled = panel.getHideCharsCheckBox().isSelected();
        super.setDialogVisible(false);
    }

    /**
     * Cancel path: settings stay untouched and the hide reports onCancelled.
     */
    public void onDeactivate() {
        state = STATE_SHOWN;
        super.setDialogVisible(false);
    }

    public void addListener(Listener listener) {
        // Null is ignored; a listener added twice is notified twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    private void notifyListeners() {
        if (!listeners.isEmpty()) {
            for (Iterator it = listeners.listIterator(); it.hasNext();) {
                Listener listener = (Listener) it.next();
                // Each listener gets exactly one callback per hide, chosen by the state at that
                // moment.
                if (state == STATE_APPLIED) {
                    listener.onApplied();
                } else if (state == STATE_SHOWN) {
                    listener.onCancelled();
                }
            }
        }
    }


    public interface Listener {
        void onApplied();

        void onCancelled();
    }
    
}
