/*
 * Photo-service client that plugs a PhotoClient into the shared client-service base and adds
 * photo-specific settings. After the base initialization, the peer's client version is compared
 * with this client's version, and a skinned error dialog is shown on a mismatch. Missing stored
 * settings are filled with a WatermarkSettings as secondary data and a ViewerConfig as client
 * data, and the viewer settings are updated before each save. Two ClassRef methods give the base
 * class the settings classes and the names under which they are loaded.
 */
package qnext.external.services.sphoto;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import javax.swing.JPanel;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.base.AbstractClientService;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.config.ClassRef;
import qnext.external.services.common.data.VersionChecker;
import qnext.external.services.sphoto.client.PhotoClient;
import qnext.external.services.sphoto.viewer.ViewerConfig;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class KPSClient extends AbstractClientService {
    /**
     * defined class references for constructors loadings.
     */
    private static Class drmConfigClass;
    private static Class viewerConfigClass;

    static {
        // Each settings class is instantiated once, at class load, only to take its Class object;
        // the ClassRef methods at the end of the class return these.
        drmConfigClass = (new WatermarkSettings()).getClass();
        viewerConfigClass = (new ViewerConfig()).getClass();
    }

    @Override
    public BaseService getConstant() {
        return PhotoConfig.getInstance();
    }

    public KBaseClient newClientObject(CommonAPI api,
                                       BroadcastNode node,
                                       Object guiContext) {
        return new PhotoClient(api, node, guiContext);
    }

    @Override
    public boolean initializeClient(BroadcastNode node,
                                    JPanel clientPanel,
                                    PeerServiceDescriptor descriptor) {
        // The base result is returned unchanged, so a version mismatch only shows a dialog and
        // never fails initialization.
        boolean result = super.initializeClient(node, clientPanel, descriptor);
        checkVersionCompatibility();
        return result;
    }

    @Override
    protected void performSearch(String searchData) {
        // The client of the remote thread receives the search text as a command; the cast relies
        // on newClientObject having built a PhotoClient.
        PhotoClient client = (PhotoClient)clientManager.getClient(remoteThreadID);
        client.postCommand(searchData);
    }

    /**
     * add some configurations to store
     */
    @Override
    protected void initConfiguration() {
        super.initConfiguration();
        // Only empty slots are filled, so settings already loaded from storage are kept.
        if (null == configuration.getSecondaryData()) {
            configuration.setSecondaryData(new WatermarkSettings());
        }
        /**
         * configuration for client GUI
         */
        if (null == configuration.getClientData()) {
            configuration.setClientData(new ViewerConfig());
        }
    }

    @Override
    protected void saveConfiguration() {
        // Client data must be a ViewerConfig, as initConfiguration puts there; update(true) runs
        // before the base class persists the configuration.
        ViewerConfig viewer = (ViewerConfig)configuration.getClientData();
        viewer.update(true);

        super.saveConfiguration();
    }

    protected void checkVersionCompatibility() {
        // Rows of four-part version numbers that VersionChecker uses when comparing this client's
        // version with the peer's.
        int[][] version_check = {
            {0, 0, 0, 0},
            {2, 1, 0, 15},
            {2, 1, 0, 16},
        };
        VersionChecker version = new VersionChecker(version_check);

        if (false == version.isSameVersion(getVersion(), descriptor.getClientVersion())) {
            // On a mismatch, the dialog names the service by location name 2 and is parented to
            // the skin frame that contains this component.
            String   service = PhotoConfig.getInstance().getLocationName(2);
            SkinFrame frame   = SkinWindow.getSkinFrame(component);
            version.showErrorDialog(api.skin, frame.getFrame(), service);
        }
    }

    @Override
    protected ClassRef getClientServerConfigParams() {
        // KPSConfiguration and KPSService use the same name for the watermark settings class.
        return new ClassRef(KPSClient.drmConfigClass, "DRMConfiguration");
    }

    @Override
    protected ClassRef getCookieConfigParams() {
        return new ClassRef(KPSClient.viewerConfigClass, "ViewerGuiConfiguration");
    }

}
