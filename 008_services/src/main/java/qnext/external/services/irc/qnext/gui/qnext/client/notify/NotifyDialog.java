/*
 * Shows the notify manager's tree of groups and users in a skinned dialog and passes popup-menu
 * choices on to registered listeners. The dialog is built lazily on the first showDialog;
 * buildTree then sets up the skin's tree, installs NotifyTreeRenderer and a right-click handler
 * whose NotifyPopupMenu calls back into fireListChanged or fireTreeChanged. Those methods notify
 * each ListListener or TreeListener in the order it was added. A tree model reaches the tree only
 * if it is handed in through setTreeModel before the first showDialog.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.notify;

import com.zalrelix.skin.InstanceTree;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.LinkedList;

import javax.swing.ToolTipManager;
import javax.swing.tree.TreeModel;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.irc.qnext.gui.qnext.chat.NotifyListPanel;
import qnext.external.services.irc.qnext.gui.qnext.chat.UpdateOptionsListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class NotifyDialog extends AbstractSkinDialogView implements NotifyListener,
		NotifyPopupMenu.Callbacks {

	/** SkinAPI reference */
	private final SkinAPI skin;

	/** Tree visual component */
	private InstanceTree tree;

	/** model for the tree */
	private TreeModel treeModel;

	/** Mouselistener for the tree */
	private MouseListener mouseListener;

	/** Listener, that must be notified if options or update is called */
	private LinkedList listListeners;
	/**
	 * Raw lists holding ListListener and TreeListener objects; the fire methods cast them back
	 * when iterating.
	 */
	private LinkedList treeListeners;

	/** flag for init */
	private boolean initialized = false;

	/**
	 * Instantiates a NotifyDialog for the tree view of the Notifymanager.
	 * 
	 * @param skin
	 *            Skin Api
	 */
	public NotifyDialog(SkinAPI skin) {
		super();
		this.skin = skin;
		treeListeners = new LinkedList();
		listListeners = new LinkedList();
	}

	/**
	 * Initialize the dialog
	 */
	private void initDialog() {
		try {
			NotifyListPanel instance = new NotifyListPanel();
			model = instance.getContext();
			model.setSkinApi(skin);
			model.setFrame(skin.getFrame(0));
			model.setCallback(new UpdateOptionsListener());

			model.getCallback().setHandler(this);

			// initialize the panel in any case
			model.getLayout().createSkinDialog();
			// initialized is set only after buildTree returns; if an IllegalStateException is
			// caught it stays false, so the next showDialog runs the whole setup again.
			buildTree(instance);
			initialized = true;
		} catch (IllegalStateException e) {
			DebugLog.log("KIRCNotifyListDialog not initialized", DebugLog.LogLevel.ERROR, true);
		}
	}

	/**
	 * Configuration of the Tree.
	 */
	private void buildTree(final NotifyListPanel instance) {
		tree = instance.getTree();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCursor(Cursor.getDefaultCursor());
		tree.putClientProperty("JTree.lineStyle", "None");
		tree.setEditable(false);

		NotifyTreeRenderer.install(tree);
		mouseListener = new MouseAdapter() {
			NotifyPopupMenu popupMenu;

			@Override
			public void mousePressed(MouseEvent event) {
				// The popup trigger is checked on both press and release because platforms signal
				// it on different events.
				if (event.isPopupTrigger()) {
					showPopup(event);
				}
			}

			@Override
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {
					showPopup(event);
				}
			}

			private void showPopup(MouseEvent event) {
				if (popupMenu == null) {
					popupMenu = new NotifyPopupMenu(instance.getSkinApi(), NotifyDialog.this);
				}
				popupMenu.showPopup(event);
			}

		};
		tree.addMouseListener(mouseListener);
		// A null selection model makes JTree use its empty selection model, so rows can't be
		// selected.
		tree.setSelectionModel(null);
		// This is the only place treeModel is passed to the tree, so setTreeModel after the dialog
		// is built has no effect on it.
		if (treeModel != null) {
			tree.setModel(treeModel);
		}

		// Registering lets the tooltips set by NotifyTreeRenderer appear; dispose unregisters the
		// tree again.
		ToolTipManager.sharedInstance().registerComponent(tree);
	}

	@Override
	public void dispose() {
		// Listeners are cleared even when the dialog was never built, because the tree steps below
		// need initialization.
		listListeners.clear();
		treeListeners.clear();
		if (initialized) {
			tree.removeMouseListener(mouseListener);
			tree.getUI().uninstallUI(tree);
			ToolTipManager.sharedInstance().unregisterComponent(tree);
			super.dispose();
		}
	}

	public void setTreeModel(TreeModel treeModel) {
		this.treeModel = treeModel;
	}

	public void addListListener(ListListener listener) {
		if (listener != null) {
			listListeners.add(listener);
		}
	}

	public void removeListListener(ListListener listener) {
		if (listener != null) {
			listListeners.remove(listener);
		}
	}

	public void addTreeListener(TreeListener listener) {
		if (listener != null) {
			treeListeners.add(listener);
		}
	}

	public void removeTreeListener(TreeListener listener) {
		if (listener != null) {
			treeListeners.remove(listener);
		}
	}

	public void showDialog() {
		if (false == initialized) {
			initDialog();
		}
		setDialogVisible(true);
	}

	public void resize() {
	}

	public void expandAll() {
		if (initialized) {
			// getRowCount is read again on each pass, so rows revealed by an expansion are visited
			// too: with two groups of three users the count grows from 2 to 5 after row 0, then
			// row 4, the second group, is expanded, ending with 8 rows.
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
		}
	}

	/*
	 * Callbacks for NotifyPopupMenu
	 */

	public void onListAction() {
		fireListChanged();
	}

	public void onTreeAction() {
		fireTreeChanged();
	}

	public void fireListChanged() {
		if (! listListeners.isEmpty()) {
			for (ListListener listener : (LinkedList<ListListener>) listListeners) {
				listener.onListChanged();
			}
		}
	}

	public void fireTreeChanged() {
		if (! treeListeners.isEmpty()) {
			for (TreeListener listener : (LinkedList<TreeListener>) treeListeners) {
				listener.onTreeChanged();
			}
		}
	}

	public interface ListListener {
		public void onListChanged();
	}

	public interface TreeListener {
		public void onTreeChanged();
	}

}
