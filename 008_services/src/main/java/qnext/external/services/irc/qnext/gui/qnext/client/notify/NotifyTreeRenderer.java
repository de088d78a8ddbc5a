/*
 * Draws each notify tree row with an icon chosen by the node's type and uses the node's label as
 * its tooltip. install creates one renderer per tree and copies the tree's colors, font and
 * orientation onto it. The icons are looked up once from the skin when the class loads.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notify;

import com.zalrelix.skin.Skin;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import qnext.external.services.irc.qnext.notify.NotifyManager.LabelledNode;
import qnext.external.services.irc.qnext.notify.NotifyManager.NotifyTreeNode;
import qnext.external.services.debuglog.DebugLog;

public class NotifyTreeRenderer extends DefaultTreeCellRenderer {

	private static final Icon emptyIcon;
	private static final Icon unknownIcon;
	private static final Icon groupIcon;
	private static final Icon onlineIcon;
	private static final Icon offlineIcon;

	static {
		emptyIcon = null;
		unknownIcon = null;
		groupIcon = Skin.findImage("Image.Share.Group");
		onlineIcon = Skin.findImage("Image.User.Online");
		offlineIcon = Skin.findImage("Image.User.Offline");
	}

	public static void install(JTree tree) {
		DefaultTreeCellRenderer rn = new NotifyTreeRenderer();
		rn.setOpaque(true);
		rn.setForeground(tree.getForeground());
		rn.setBackground(tree.getBackground());
		rn.setFont(tree.getFont());
		rn.setComponentOrientation(tree.getComponentOrientation());
		tree.setCellRenderer(rn);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		if (value instanceof NotifyTreeNode) {
			// A type 3 row takes the offline icon when its parent is type 1 and the online icon
			// otherwise, so a type 3 node's parent must itself be a NotifyTreeNode; types 0 and 1
			// map to null icons and show text only.
			int type = ((NotifyTreeNode) value).getType();
			Icon icon = null;
			// users below a node of type 1 are shown as offline
			if (type == 3) {
				if (((NotifyTreeNode) ((NotifyTreeNode) value).getParent())
						.getType() == 1) {
					icon = offlineIcon;
				} else {
					icon = onlineIcon;
				}
			} else if (type == 2) {
				icon = groupIcon;
			} else if (type == 0) {
				icon = emptyIcon;
			} else if (type == 1) {
				icon = unknownIcon;
			} else {
				// Unknown types are logged and drawn with no icon.
				DebugLog.log("Illegal type of a node in the notify dialog : " + value, DebugLog.LogLevel.INFO, false);
			}
			setIcon(icon);
			if (value instanceof LabelledNode) {
				setToolTipText(((LabelledNode) value).getLabel());
			}
		}
		setText(String.valueOf(value));
		return this;
	}

}
