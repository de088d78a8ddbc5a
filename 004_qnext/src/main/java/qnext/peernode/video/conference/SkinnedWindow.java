/*
 * Sets up a skinned window for a subclass that names its resource path, skin file and window name.
 * The constructor loads the skin extension first. It then builds the skin and registers window
 * controls, either directly on the event thread or later through invokeLater. Skin actions reach
 * the window as its own ApplicationCallback and are forwarded to the callback set through
 * setCallback.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import qnext.services.api.PeerMenuAPI;

/**
 * Base window that loads its skin extension once and builds the skin on the event thread.
 */
public abstract class SkinnedWindow extends SkinApplication implements ApplicationCallback {

    private ApplicationCallback callback;

    public SkinnedWindow(final PeerMenuAPI api) {
        // Called from the constructor, so the subclass's getResourcePath, getSkinFileName and
        // getWindowName run before its own field initializers and must not depend on them.
        loadSkinFile(api);
        // Skin setup must run on the event thread; from other threads it is queued and runs after
        // construction returns.
        if (SwingUtilities.isEventDispatchThread()) {
            initSkin(api);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    initSkin(api);
                }
            });
        }
    }

    private void initSkin(PeerMenuAPI api) {


        try {
            // Passes this window as the skin's callback, so skin actions end up in parseAction.
            initializeSkin(api.skin.getSkin(), this, getWindowName(), true, true);
        } catch (SkinException exception) {
            // A skin failure is printed, and window controls are still registered.
            exception.printStackTrace();
        }
        // Registered under getTitle, which is read after initializeSkin, even when that failed.
        api.registerWindowControls(getTitle(), new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // window control commands switch the window to the matching state
                switch(evt.getID()) {
                    case 40010:
                        // The state is set only when getWindowState does not already return the
                        // value tested here.
                        if (2 != getWindowState()) {
                            setWindowState(SkinFrame.WINDOW_MAXIMIZE);
                        }
                        break;
                    case 40011:
                        if (3 != getWindowState()) {
                            setWindowState(SkinFrame.WINDOW_NORMAL);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, true, true);
    }

    /**
     * Skin actions are dropped until a callback is set.
     */
    public void setCallback(ApplicationCallback callback) {
        this.callback = callback;
    }

    public void parseAction(InstanceQuery query, String[] details, int instanceId) {
        if (callback != null) {
            callback.parseAction(query, details, instanceId);
        }
    }

    protected void loadSkinFile(PeerMenuAPI api) {
        // The skin extension is loaded only if no frame with this name exists yet, so windows of
        // one kind share it.
        if (!api.skin.getUtility().frameExists(getWindowName())) {
            // Adds a separator only when the resource path lacks a trailing slash.
            String path = getResourcePath() + (getResourcePath().endsWith("/") ? "" : "/") + getSkinFileName();
            if (api.skin.loadSkinExtension(this, path, getResourcePath()) == null) {
                // Failing here aborts construction, before any skin setup is queued.
                throw new IllegalStateException("Cannot load skin file: " + path);
            }
        }
    }

    protected abstract String getResourcePath();
    protected abstract String getSkinFileName();
    protected abstract String getWindowName();
}
