/*
 * Builds the album tree's popup menu from skin items and sends their actions to the AlbumView. One
 * shared listener compares the event source with each stored item and calls the matching view
 * method. Rename and remove are enabled only if a node was selected when the menu was built, so a
 * menu object reflects the selection at the moment of its construction.
 */
package qnext.external.services.sphoto.album.tree;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The album tree's popup menu: add, rename and remove an album and the sharing settings.
 */
public class AlbumShareMenu extends SkinPopupMenu {

    private final AlbumView view;
    private InstanceMenuItem addItem;
    private InstanceMenuItem renameItem;
    private InstanceMenuItem removeItem;
    private InstanceMenuItem settingsItem;

    /**
     * Field initializers run before the constructor body, so the listener already exists when the
     * items below are built with it. Sources are compared by identity, which matches only the four
     * items stored in these fields.
     */
    private final ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Object source = e.getSource();
            if (source == addItem) {
                view.addAlbum();
            } else if (source == renameItem) {
                view.editSelectedAlbum();
            } else if (source == removeItem) {
                view.removeAlbum();
            } else if (source == settingsItem) {
                view.showSettingsDialog();
            }
        }
    };

    public AlbumShareMenu(AlbumView view) {
        this.view = view;
        SkinMenu skinMenu = view.getSkinApi().getUtility().getSkinMenu();
        // The popup is initialized before any item is added to it.
        skinMenu.initializePopup(this);
        addItem = skinMenu.constructMenuItem("Photo.MenuItem.AddAlbum", null, listener, this, 0);
        renameItem = skinMenu.constructMenuItem("Photo.MenuItem.RenameAlbum", null, listener, this, 0);
        removeItem = skinMenu.constructMenuItem("Photo.MenuItem.RemoveAlbum", null, listener, this, 0);
        settingsItem = skinMenu.constructMenuItem("Photo.MenuItem.AlbumSettings", null, listener, this, 0);
        // only a selected album can be renamed or removed
        boolean selected = null != view.getSelectedNode();
        // The enabled state is read once here and does not follow later changes of selection.
        renameItem.setEnabled(selected);
        removeItem.setEnabled(selected);
    }

    /**
     * Both index methods delegate to the popup's selection model.
     */
    public int getSelectedIndex() {
        return getSelectionModel().getSelectedIndex();
    }

    public void setSelectedIndex(int index) {
        getSelectionModel().setSelectedIndex(index);
    }
}
