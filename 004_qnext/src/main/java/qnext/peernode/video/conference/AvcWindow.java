/*
 * Supplies SkinnedWindow with the resource path, skin file name and window name it asks for,
 * pointing at AVCWindow.xml in the video resource folder. All other behaviour is inherited.
 */
package qnext.peernode.video.conference;

import qnext.services.api.PeerMenuAPI;

public class AvcWindow extends SkinnedWindow {

    protected static final String RESOURCE_PATH = "qnext/peernode/video/resource";
    protected static final String WINDOW_NAME = "AVCWindow";
    protected static final String SKIN_FILE_NAME = "AVCWindow.xml";

    public AvcWindow(PeerMenuAPI api) {
        super(api);
    }


    @Override
    protected String getResourcePath() {
        return RESOURCE_PATH;
    }

    @Override
    protected String getSkinFileName() {
        return SKIN_FILE_NAME;
    }

    @Override
    protected String getWindowName() {
        return WINDOW_NAME;
    }

}
