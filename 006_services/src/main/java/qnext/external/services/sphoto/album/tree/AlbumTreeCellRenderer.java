/*
 * Renders album tree rows by letting the default renderer set colors and the icon, then replacing
 * the text and, where one exists, the icon with the album's own.
 */
package qnext.external.services.sphoto.album.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws an album of the album tree with its cover thumbnail and name and photo count.
 */
public class AlbumTreeCellRenderer extends DefaultTreeCellRenderer {

    private final AlbumTreeView layout;

    public AlbumTreeCellRenderer(AlbumTreeView layout) {
        this.layout = layout;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // Called first so that selection colors, font and the default leaf or folder icon are
        // already in place.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof AlbumTreeNode) {
            AlbumTreeNode node = (AlbumTreeNode) value;
            // An album named Trip with 12 photos shows as "Trip (12)".
            setText(node.getAlbumName() + " (" + node.getPhotoCount() + ")");
            // Without a thumbnail, the default icon set by the call above stays.
            if (null != node.getThumbnail()) {
                setIcon(node.getThumbnail());
            }
        }
        // The same component is returned for every row, so each call must set everything it shows.
        return this;
    }
}
