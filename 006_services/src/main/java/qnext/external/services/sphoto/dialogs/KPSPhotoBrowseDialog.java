/*
 * Runs a skinned dialog for browsing photos and rotating the selected ones. createDialog builds a
 * PhotoBrowseViewImpl layout, sets its API, frame and name-providing callback, creates the dialog
 * through that layout and stores the image loader thread. initialize must run next: it takes the
 * layout back from the context, makes a PhotoRotator the callback handler, makes the OK button
 * hide the dialog and watches for the hide. Each hide then schedules destroy(), and
 * doDisposeInSwingThread undoes the listener wiring and clears the references. The GraphOwner
 * methods all delegate to a private BaseComponent.
 */
package qnext.external.services.sphoto.dialogs;

import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.imageloader.ImageLoaderThreadProvider;
import qnext.external.services.sphoto.browser.AbstractPhotoPanel;
import qnext.external.services.sphoto.browser.PhotoMenuComponent;
import qnext.external.services.sphoto.browse.view.impl.PhotoBrowseSkin;
import qnext.external.services.sphoto.browse.view.impl.PhotoBrowseViewImpl;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.skin.PhotoActionDispatcher;
import qnext.external.services.sphoto.skin.PhotoCommands;
import qnext.services.api.SkinAPI;

public class KPSPhotoBrowseDialog extends SkinDialogBase implements GraphOwner, ImageLoaderThreadProvider {
    /**
     * Backs every GraphOwner method below: the debug name, build graph and dynamic filter are
     * stored on this object, not on the dialog.
     */
    private GraphItem graphItem = new GraphItem();
    private PhotoBrowseViewImpl skin;
    private CloseActionListener closeListener;
    private PhotoRotator rotator;
    private ImageLoaderThread imageLoader;
    private GuiConfiguration guiConfiguration;

    private ComponentListener componentListener = new ComponentListener() {
        public void componentShown(ComponentEvent e) {
        }

        public void componentResized(ComponentEvent e) {
        }

        public void componentMoved(ComponentEvent e) {
        }

        // destroy() is posted with invokeLater, so it runs on a later turn of the event queue,
        // after this hide event has been dispatched.
        public void componentHidden(ComponentEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    destroy();
                }});
        }
    };

    /**
     * Set to null each time the dialog is shown and again on dispose; getSelectedPhotos returns
     * the field as it stands.
     */
    private List selectedPhotos;
    public KPSPhotoBrowseDialog(SkinPanelParams params) throws SkinException {
        super(params);
    }


    /**
     * klass must be this class or a subclass, because the created child dialog is cast to it. The
     * loader thread is stored as given and returned by getImageLoaderThread.
     */
    public static KPSPhotoBrowseDialog createDialog(SkinAPI api, JFrame frame, Class klass, ImageLoaderThread loaderThread) {
        PhotoBrowseViewImpl skinLayout = new PhotoBrowseViewImpl();
        skinLayout.getContext().setSkinApi( api );
        skinLayout.getContext().setFrame( frame );
        PhotoNameProvider nameProvider = new PhotoNameProvider();
        skinLayout.getContext().setCallback(nameProvider);
        KPSPhotoBrowseDialog dialog = (KPSPhotoBrowseDialog) skinLayout.createChildDialog(klass);
        dialog.imageLoader = loaderThread;
        return dialog;
    }

    /**
     * The context layout must be a PhotoBrowseViewImpl. This must run before
     * doDisposeInSwingThread, which dereferences skin, rotator and closeListener and would fail if
     * they were still null.
     */
    public void initialize() {
        skin = (PhotoBrowseViewImpl) context.getLayout();
        skin.getSkinFrame().getSkinContentPane().resizeComponents();
        rotator = new PhotoRotator();
        skin.getCallback().setHandler( rotator );
        closeListener = new CloseActionListener();
        skin.getOkButton().addActionListener( closeListener );
        addComponentListener( componentListener );
    }

    public ImageLoaderThread getImageLoaderThread() {
        return imageLoader;
    }


    @Override
    public GuiConfiguration getGuiConfiguration() {
        return guiConfiguration;
    }

    @Override
    public void setGuiConfiguration(GuiConfiguration guiConfiguration) {
        this.guiConfiguration = guiConfiguration;
    }

    public void initConfig() throws Exception {
    }

    public PhotoMenuComponent getVirutalPhotoView() {
        return null;
    }

    @Override
    public void setVisible(boolean visible) {
        // Showing the dialog again clears any earlier selection, so a reopened dialog does not
        // report stale photos.
        if ( true == visible ) {
            selectedPhotos = null;
        }
        super.setVisible(visible);
    }

    /**
     * Listeners are removed first so that no hide or OK event reaches a half-torn-down dialog. The
     * rotator is destroyed before the base dispose, and the references are cleared afterwards.
     */
    @Override
    protected void doDisposeInSwingThread() {
        removeComponentListener( componentListener );
        skin.getOkButton().removeActionListener( closeListener );
        rotator.destroy();
        super.doDisposeInSwingThread();
        selectedPhotos = null;
        guiConfiguration = null;
        rotator = null;
        skin = null;
    }

    protected BaseComponent getGraphItem() {
        return graphItem;
    }

    public String getDbgName() {
        return getGraphItem().getDbgName();
    }

    public BuildGraph getBuildGraph() {
        return getGraphItem().getBuildGraph();
    }

    public void setBuildGraph(BuildGraph buildGraph) {
        getGraphItem().setBuildGraph( buildGraph );
    }

    public DynamicFilter getDynamicFilter() {
        return getGraphItem().getDynamicFilter();
    }

    public void setDynamicFilter(DynamicFilter dynamicFilter) {
        getGraphItem().setDynamicFilter( dynamicFilter );
    }

    public List getSelectedPhotos() {
        return selectedPhotos;
    }

    private static class GraphItem extends BaseComponent {

    }

    /**
     * Callback used as the layout's handler target; it takes the application name from the
     * PhotoBrowseSkin singleton's base prefix.
     */
    private static class PhotoNameProvider extends PhotoActionDispatcher {
        @Override
        protected String getApplicationName() {
            return PhotoBrowseSkin.getInstance().getBasePrefix();
        }
    }

    /**
     * Turns every photo in items' current selection by +90 degrees (clockwise) or -90 degrees
     * (counter-clockwise). items must be assigned before either rotate method runs.
     */
    private static class PhotoRotator extends PhotoCommands {
        public AbstractPhotoPanel items;

        // 0 until the first destroy call, 1 afterwards
        private int destroyState = 0;

        @Override
        public void rotateClockwise() {
            for (Iterator i = items.getSelectedPhotos().iterator(); i.hasNext();) {
                Photo photo = (Photo) i.next();
                photo.rotate( 90 );
            }
        }

        @Override
        public void rotateCounterClockwise() {
            for (Iterator i = items.getSelectedPhotos().iterator(); i.hasNext();) {
                Photo photo = (Photo) i.next();
                photo.rotate( -90 );
            }
        }

        /**
         * The first call moves destroyState from 0 to 1 under the lock, then runs the base destroy
         * and drops items. Any later call sees 1 and returns at once. For example, call one goes 0
         * to 1 and tears down; call two does nothing.
         */
        @Override
        public void destroy() {
            if ( destroyState == 0 ) {
                synchronized (this) {
                    if ( destroyState == 0 ) {
                        destroyState = 1;
                    }
                }
            } else if ( destroyState == 1 ) {
                return;
            }
            super.destroy();
            items = null;
        }
    }

    /**
     * Hiding the dialog here fires componentHidden, which in turn schedules destroy().
     */
    private class CloseActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            setVisible( false );
        }
    }


}
