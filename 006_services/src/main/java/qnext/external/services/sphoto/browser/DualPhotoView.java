/*
 * Pairs a primary photo panel with a secondary PhotoMenuComponent built on top of it inside an
 * album tree frame, and keeps the frame's toolbar buttons enabled to match both panels'
 * selections. Both panels route refreshDisplay back to repaintAll and, on gaining focus, become
 * the inherited active panel. Photos go from the primary panel's selection into the secondary
 * panel by copySelectedPhotos and leave it by removeSelectedPhotos. destroy tears down the
 * inherited part, then releases both panels.
 */
package qnext.external.services.sphoto.browser;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.core.selection.ToolbarButtons;
import qnext.external.services.sphoto.album.tree.AlbumTreeView;
import qnext.external.services.sphoto.album.tree.AlbumView;

public class DualPhotoView extends ToolbarButtons implements Destroyable
{
    private AbstractPhotoPanel photoPanel;
    private PhotoMenuComponent thumbnailPanel;
    private int destroyedState = 0;

    private AbstractButton primaryButton;
    private AbstractButton secondaryButton;
    private AbstractButton firstFilterButton;
    private AbstractButton secondFilterButton;
    private JToggleButton viewToggle;

    public DualPhotoView(GuiHost skin)
    {
        super(skin);
        try
        {
            // Any failure while binding, such as a frame that is not an AlbumTreeView, is printed
            // and swallowed, leaving the fields not yet assigned null.
            bindButtons();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindButtons() throws Exception
    {
        super.bindButtons();

        AlbumTreeView dualView=(AlbumTreeView)skin.getSkinFrame();


        primaryButton = dualView.getRotateButton();
        secondaryButton = dualView.getSortButton();

        firstFilterButton = dualView.getUnCheckAllButton();
        secondFilterButton = dualView.getCheckAllButton();
        viewToggle=dualView.getToggleButton();


        if(skin.getSkinFrame() instanceof AlbumTreeView)
        {

        }

        photoPanel = new AbstractPhotoPanel(skin,viewToggle)
        {
            @Override
            public void onFocusGained()
            {
                // update the active panel
                DualPhotoView.this.panel = this;

                super.onFocusGained();
            }

            @Override
            public void refreshDisplay()
            {
                DualPhotoView.this.repaintAll();
            }
        };
        // bindPopupButton runs while panel refers to photoPanel; panel is then moved to
        // thumbnailPanel, which stays the active panel until one of the two gains focus.
        panel = photoPanel;
        bindPopupButton();

        thumbnailPanel = new PhotoMenuComponent(skin, photoPanel)
        {
            @Override
            public void onFocusGained()
            {
                // update the active panel
                DualPhotoView.this.panel = this;
                super.onFocusGained();
            }

            @Override
            public void refreshDisplay()
            {
                DualPhotoView.this.repaintAll();
            }
        };
        panel = thumbnailPanel;
    }

    @Override
    public void repaintAll()
    {

        super.repaintAll();
        List selectedImages = photoPanel.getSelectedPhotos();
        int selectedCount = selectedImages != null ? selectedImages.size() : 0;
        List otherSelec = thumbnailPanel.getSelectedPhotos();
        int otherCount = otherSelec != null ? otherSelec.size() : 0;

        // Each filter button follows one panel: the first is enabled when the primary panel has a
        // selection, the second when the secondary one does; a null selection list counts as zero.
        if (null != firstFilterButton)
            firstFilterButton.setEnabled(0 < selectedCount);
        if (null != secondFilterButton)
            secondFilterButton.setEnabled(0 < otherCount);
        // The view toggle needs photos in the primary panel and its thumbnail view showing.
        viewToggle.setEnabled(photoPanel.getPhotos().size()>0 && photoPanel.getCurrentView() instanceof ThumbnailPanel);

        // The primary and secondary buttons depend only on the secondary panel: at least one
        // selected photo and its thumbnail view showing.
        boolean primaryActive = 0 < thumbnailPanel.getSelectedPhotos().size()
                && thumbnailPanel.getCurrentView() instanceof ThumbnailPanel;

        if (null != primaryButton)
            primaryButton.setEnabled(primaryActive);
        if (null != secondaryButton)
            secondaryButton.setEnabled(primaryActive);
    }

    public AbstractPhotoPanel getPhotoPanel()
    {
        return photoPanel;
    }

    public PhotoMenuComponent getThumbnailPanel()
    {
        return thumbnailPanel;
    }

    public void destroy()
    {
        // a second call after the state was set returns early
        if (0 == destroyedState)
        {
            synchronized (this)
            {
                if (0 == destroyedState)
                {
                    destroyedState = 1;
                }
            }
        }
        else if (1 == destroyedState)
            return;

        // Teardown order: the inherited part first, then both panels are released together.
        super.destroy();

        // destroy subcomponents
        MemoryUtil.releaseAll(new Object[]{photoPanel, thumbnailPanel});
    }

    //copies the selected photo cells of photoPanel to thumbnailPanel
    public void copySelectedPhotos()
    {
        // The selected items are copied to the end of thumbnailPanel, with -1 meaning append.
        List selectedPictures = photoPanel.getCurrentView().getSelectedItems();
        thumbnailPanel.addCopies(selectedPictures, -1);
    }

    public void removeSelectedPhotos()
    {
        // After removal, the host, which must be an AlbumView, refreshes its current node.
        thumbnailPanel.removeSelectedPhotos();
        ((AlbumView)skin).refreshCurrentNode();
    }
}
