package qnext.external.services.sphoto.album.tree;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;

import java.awt.Container;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.folder.FolderChooserPanel;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.wizard.ConfigurationException;
import qnext.external.services.common.gui.wizard.WizardStep;
import qnext.external.services.lib.f.a.clipboard.ListTransferable;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.sphoto.browser.AbstractPhotoPanel;
import qnext.external.services.sphoto.browser.DualPhotoView;
import qnext.external.services.sphoto.browser.PhotoMenuComponent;
import qnext.external.services.sphoto.browser.PhotoViewHost;
import qnext.external.services.sphoto.connector.PhotoBrowseConfig;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.imageloader.ImageLoaderThreadProvider;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.skin.PhotoActionDispatcher;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.transfer.LocalTransferHandler;
import qnext.external.services.sphoto.dialogs.WatermarkDialog;
import qnext.services.api.SkinAPI;

/**
 * Wizard step that shows the photo albums as a tree, next to a folder
 * browser and the thumbnails of the current album.
 */
public class AlbumView extends WizardStep implements GraphOwner, PhotoViewHost, ImageLoaderThreadProvider  {

	/**
	 * The instance exists only to obtain the class object used as the service lookup key in
	 * initializeContent.
	 */
	private static Class serviceClass = new PhotoBrowseConfig(null).getClass();
	
	private AlbumViewBase delegate = new AlbumViewBase();

	/** The skin layout of this step. */
	private AlbumTreeView layout;

	/** 
	 * Thumbnail view for the current album.
	 */
	private PhotoMenuComponent thumbnailPanel;
	
	/** Album node mapping by album name. */
	private Hashtable nodesByName = new Hashtable<>();

	/** The global album collection, all albums stored there. */
	private Album albumCollection;

	/** The currently selected album. */
	private Album currentAlbum;

	/** Per album global properties. */
	private PhotoBrowseConfig projectData;

	/** Tree model which has information about the nodes within. */
	private DefaultTreeModel treeModel;

	/** Album tree control. The tree model is associated with this view. */
	private InstanceTree tree;

	/** Root node for the tree. */
	private AlbumTreeNode rootNode;

	/** Listener class for tree selection. */
	private SelectionHandler selectionListener;

	/** Listener class for the tree mouse event. */
	private TreeMouseListener mouseListener;

	/** Listener class for the drag drop action in the tree control. */
	private DropHandler dropListener;

	/** Popup menu with shared album options. */	
	private AlbumShareMenu popupMenu;

	/** Listener created for this view. */
	private AlbumShareListener menuBinder;

	/** Renderer for the album tree cells. */
	private AlbumTreeCellRenderer cellRenderer;

	/** Folder browser next to the album tree. */
	private FolderChooserPanel fileBrowser;

	/** Photo panel of the dual photo view. */
	private AbstractPhotoPanel photoPanel;

	private DualPhotoView toolbar;
	
	/** Watermark flag edited in the settings dialog. */
	private boolean watermarkEnabled;
	
	/** Watermark text edited in the settings dialog. */
	private String watermarkText;
	
	/** Number edited in the settings dialog. */
	private int sizeSetting;

	/** Content size at the last resize. */
	private int lastWidth, lastHeight;

	/** Set until the first resize event. */ 
	private boolean firstResize = true;	

	/** Container watched for resizes. */
	private Container resizeTarget;	

	/** Min and max width of the detail pane. */
	private static final int minWidth = 92, maxWidth = 184;

	/** Keep the folder where the user selected something last. */
	public static File selectedFolder;

	private ImageLoaderThread imageLoader;

	/** Becomes 1 once destroy has started. */
	private int disposeState = 0;

	/**
	 * Builds the skin layout and attaches the skin API and a photo action dispatcher to its
	 * context; tree, browser and thumbnails are created later in initializeContent.
	 */
	public AlbumView (SkinAPI skinApi) {
		super(skinApi);

		layout = new AlbumTreeView();
		panel = layout;

		menuBinder = new AlbumShareListener(this);

		// Attach the skin API to the layout's skin context
		context = layout.getContext();
		context.setSkinApi(skinApi);

		// Create photo action dispatchers
		PhotoActionDispatcher dispatcher = new PhotoActionDispatcher(panel) {
			@Override
			protected String getApplicationName() {
				return AlbumShareSkin.getInstance().getBasePrefix();
			}
		};

		// Attach all photo actions to the panel
		context.setCallback(dispatcher);
	}



	/** Initialize the album tree, the folder browser and the thumbnails. */
	@Override
	public void initializeContent() throws Exception {
		super.initializeContent();

		// The dual photo view must exist before initComponents and before any album is shown,
		// because setCurrentAlbum writes into its thumbnail panel.
		toolbar = new DualPhotoView(this);
		thumbnailPanel = toolbar.getThumbnailPanel();
		photoPanel = toolbar.getPhotoPanel();

		// Creates the tree model and root node that the album loop below inserts into.
		initComponents();

		layout.getSkinFrame().getSkinContentPane().resizeComponents();

		AlbumShareListener b1 = new AlbumShareListener(this);
		b1.setPhotoView(toolbar);

		// Register listener to the list of events maintained by the layout.
		layout.getCallback().setHandler(b1);

		// Look up the project data service.
		projectData = (PhotoBrowseConfig) getBuildGraph().getForwardServices()
				.getService(serviceClass);

		projectData.getGuiConfiguration().setHost(this);

		// Set WizardStep to use projectData's GuiConfiguration.
		this.setGuiConfiguration(projectData.getGuiConfiguration());

		projectData.getGuiConfiguration().update(false);

		projectData.getGraph().update(false);

		// Get the album from the projectData. It holds all other albums
		albumCollection = projectData.getAlbum();

		// If no album exists yet, then create a default one.
		List list = albumCollection.getSubAlbums();
		// An empty collection gets one default album so the tree, the album count and
		// setCurrentAlbum always have at least one entry.
		if (0 == list.size()) {
			// Create a new default album, and insert it into albumCollection
			String s1 = getLocalizedText(SkinLocalePhoto.defaultAlbumNameKey);
			Album a1 = new Album(s1);
			a1.setCurrent(true);

			albumCollection.addItem(a1);
			list = albumCollection.getSubAlbums();
		}

		// Enumerate all subalbums. Store them as subnodes of the tree model.
		AlbumTreeNode f1 = null;
		// A node whose album is flagged current replaces the pick, so the last current album wins;
		// with none flagged, the first node stays selected.
		for (Album a1 : (List<Album>) list) {
			// The image loader field is still null here unless setImageLoaderThread was called
			// earlier, and each node keeps the value it gets now.
			AlbumTreeNode f2 = new AlbumTreeNode(imageLoader, a1);

			// The last current album is selected, else the first one.
			if (true == a1.isCurrent() || null == f1) {
				f1 = f2;
			}

			// The node pool holds reference by name
			nodesByName.put(a1.getName(), f2);

			treeModel.insertNodeInto(f2, rootNode, rootNode.getChildCount());
		}

		if (null != f1) {
			// Selecting fires SelectionHandler, which already switches the thumbnails to that
			// album.
			selectNode(f1);
		}

		// Update the total count of albums
		layout.setAlbumCount(nodesByName.size());

		// Attach the file browser to the layout's folder panel.
		InstancePanel folderPanel = layout.getSourcePanel();
		fileBrowser = new FolderChooserPanel(getSkinApi(), folderPanel);
		fileBrowser.setFileSystemActions(0);
		fileBrowser.setDragEnabled(false);

		// Forward the transfer handler of the root pane to the thumbnail view
		LocalTransferHandler transferHandler = new LocalTransferHandler(
				thumbnailPanel);
		LocalTransferHandler.installHandler(folderPanel.getRootPane(),
				transferHandler);

		// Show the photos of the folder selected in the file browser.
		fileBrowser.setSelectionChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent chggE) {
				File f1 = fileBrowser.getSelectedFolder();

				// Remember this folder for later.
				AlbumView.selectedFolder = f1;

				if (null == f1) {					
					photoPanel.clearPhotos();					
				}
				else {
					photoPanel.setFolder(f1);

					AlbumView.selectedFolder = f1;

					// Enable multiple image selection for choose operation.
					photoPanel.getCurrentView().setMultiSelectMode(true);
				}
			}
		});

		// Make the selected node current.
		setCurrentAlbum(f1.getAlbum());

		// Select the folder which was previously selected.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				if (null != fileBrowser) {
					// The folder last chosen in any view wins, since the field is static;
					// otherwise the first stored folder path is tried, else the selection is
					// reset.
					if (null != selectedFolder
							&& false != selectedFolder.exists()) {
						fileBrowser.setSelectedFolder(selectedFolder);
					} else {
						String[] ss = projectData.getGuiConfiguration()
                                .getSelection();

						if (null != ss && 0 != ss.length) {
							File f1 = new File(ss[0]);

							if (true == f1.exists()) {
								fileBrowser.setSelectedFolder(f1);
							} else {
								fileBrowser.resetSelection();
							}
						} else {
							fileBrowser.resetSelection();
						}
					}
				}
			}
		});

		// Make tree and file browser stay half and half on resize.
		layout.getSplitter().setResizeWeight(0.5);

		// Set a listener to resize the detail pane
		final InstancePanel detailPane = layout.getQcastPanel();

		// The resize logic keeps the detail pane on the right edge with a width that grows freely
		// up to maxWidth and only by one fifth beyond it.
		resizeTarget = getContentPanel();
		resizeTarget.addComponentListener(new ComponentListener() {

			public void componentHidden(ComponentEvent arg0) {
			}

			public void componentMoved(ComponentEvent arg0) {
			}

			public void componentShown(ComponentEvent arg0) {
			}

			public void componentResized (ComponentEvent cE) {
				int deltaW = 0, deltaH = 0;
				int newW = 0, newH = 0;
				int newX = 0;

				int w1 = resizeTarget.getWidth();
				int h1 = resizeTarget.getHeight();

				int w2 = detailPane.getWidth();

				// The first event only records the size; deltas are meaningful only against a
				// previous size.
				if (true == firstResize) {
					// Re-set the location to adjust upon the parent space.
					SkinUtils.setBoundsFromInsets(detailPane, detailPane.getX(),
							detailPane.getY(), detailPane.getWidth(),
							detailPane.getHeight());

					panel.getSkinFrame().getSkinContentPane().resizeComponents();

					firstResize = false;
				}
				else {
					deltaW = w1 - lastWidth;
					deltaH = h1 - lastHeight;

					if (0 < deltaW) {
						// Above the maximum width the pane grows by 1/5 of the delta.
						if (w2 > maxWidth) {
							// Example: w2 = 200 and the window grows by 50, so newW = 200 + 10 =
							// 210.
							newW = w2 + (deltaW / 5);
						}
						else {
							// Example: w2 = 170, deltaW = 44 gives 214, which is 30 past maxWidth;
							// 30 / 5 * 4 = 24 is removed, giving 190.
							newW = w2 + deltaW;

							if (newW > maxWidth) {
								// Only 1/5 of the growth past maxWidth is kept.
								int dwAbs = newW - maxWidth;
								int dwMax = dwAbs / 5 * 4;
								newW = newW - dwMax;
							}
 						}
					}
					else {
						// A shrinking window reaches this branch too, including deltaW of 0, which
						// leaves the width unchanged.
						if (w2 <= maxWidth) {
							// the delta is negative !!! 
							newW = w2 + deltaW;
						}
						else {
							// Example: w2 = 190 and deltaW = -50 gives 180; that is 4 below
							// maxWidth, multiplied by 5 to 20, giving 164, the same as shrinking
							// fully beyond the limit.
							newW = w2 + (deltaW / 5);

							if (newW <= maxWidth) {
								int dwNeg = maxWidth - newW;
								int dwMax = dwNeg * 5;
								newW = maxWidth - dwMax;
							}
						}

						// Never shrink below the minimum width.
						newW = Math.max(newW, minWidth);
					}

					// The height follows the window delta one to one, with no clamp.
					newH = detailPane.getHeight() + deltaH;

					// Keep the pane at the right edge of its parent
					newX = detailPane.getParent().getWidth() - newW;
					SkinUtils.setBoundsFromInsets(detailPane, newX, detailPane.getY(), newW, newH);

					panel.getSkinFrame().getSkinContentPane().resizeComponents();
				}

				// Store w1 and h1 for the next resize.
				lastWidth = w1;
				lastHeight = h1;
			} // componentResized
		});
	}



	@Override
	public void applyConfiguration () throws Exception {
	}



	public AlbumTreeView getLayout () {
		return layout;
	}



	/**
	 * Must run before the album nodes are inserted; the tree model, root and listeners it creates
	 * are used from initializeContent on.
	 */
	protected void initComponents () {
		// Create everything
		tree = layout.getPhotoTree();
		rootNode = new AlbumTreeNode(imageLoader);
		treeModel = new DefaultTreeModel (rootNode) {
			// A name typed over an album of the tree (Rename Album) renames the album.
			@Override
			public void valueForPathChanged (TreePath path, Object newValue) {
				renameAlbum((String) newValue);
				nodeChanged((TreeNode) path.getLastPathComponent());
			}
		};
		tree.setModel (treeModel);
		tree.setEditable(true);

		cellRenderer = new AlbumTreeCellRenderer(layout);

		// Set a listener to notify for changes.
		selectionListener = new SelectionHandler();
		tree.addTreeSelectionListener(selectionListener);

		mouseListener	= new TreeMouseListener();
		tree.addMouseListener(mouseListener);

		// The binder is kept only by whatever it registers itself with; this view holds no
		// reference.
		new TreeViewBinder(this);

		dropListener = new DropHandler();
	}



	public AlbumTreeCellRenderer getCellRenderer () {
		return cellRenderer;
	}



	/** Add a new album into the album collection. */
	public void addAlbum () {
		String s1 = getLocalizedText(SkinLocalePhoto.defaultAlbumNameKey);
		// Numbering starts at 2 because the plain default name belongs to the first album; the
		// loop ends at the first free number, for example the default name followed by 3 if 2 is
		// taken.
		int i1 = 2;

		// Append a number until the name is unused.
		String s2;
		boolean b1;
		do {
			s2 = s1 + i1;
			b1 = nodesByName.containsKey(s2);
			i1++;
		} while (true == b1);

		// Create a new album by that name
		Album a1 = new Album(s2);
		albumCollection.addItem(a1);

		// Create a node in the tree model at the root level
		AlbumTreeNode f1 = new AlbumTreeNode(imageLoader, a1);
		treeModel.insertNodeInto (f1, rootNode, rootNode.getChildCount());

		nodesByName.put (s2, f1);

		// Now activate that node
		selectNode(f1);

		// Update count
		layout.setAlbumCount(nodesByName.size());
	}



	/** Select a node of the treeModel. */
	private void selectNode (AlbumTreeNode node) {
		TreeNode[] parentPath = treeModel.getPathToRoot(node);
		TreePath path = new TreePath (parentPath);
		tree.setSelectionPath(path);
	}



	/** Show the current album photos on the album controls. */
	protected void setCurrentAlbum (Album album) {
		if (null == album) {
			return;
		}

		ThumbnailPanel thumbnails = thumbnailPanel.getThumbnailView();

		// Ignore the repaint requests until the albums are switched to the new ones
		thumbnails.container.setIgnoreRepaint(true);

		// Save the photos of the previous album
		if (null != currentAlbum) {
			// The thumbnails may have been edited, so they are written back into the outgoing
			// album before being cleared.
			detachCurrentAlbum();
			thumbnailPanel.clearPhotos();

			currentAlbum.setCurrent(false);
		}

		currentAlbum = album;
		currentAlbum.setCurrent(true);

		// Copy photos from the album to thumbnailPanel
		List list = currentAlbum.getPhotos();
		// The shown photos are copies whose rotation may differ, so copyRotations aligns them with
		// the album afterwards.
		thumbnailPanel.addPhotos(list, -1);

		copyRotations();

		// Make the thumbnails display again.
		thumbnails.container.setIgnoreRepaint(false);

		thumbnails.container.repaint();
	}



	/** Get parent folders from the photos. */
	protected Collection getParentFolders (Album album) 
	{
		Collection col = new LinkedList<>();

		// A photo with no parent directory adds null once, and that null is kept in the result.
		for (Image2 ptm : (List<Image2>) album.getPhotos()) 
		{
			String path = ptm.getPath();
			File file = new File(path);
			File folder = file.getParentFile();

			// Make sure we add a folder only once.
			if (false == col.contains(folder)) {
				col.add(folder);
			}
		}

		return col;
	}



	/**	Remove the currently selected album. */
	public void removeAlbum () {
		// Editing is cancelled first so a pending rename is not applied to an album about to be
		// removed.
		if (true == tree.isEditing()) {
			// Discard changes to the node
			tree.cancelEditing();
		}

		// Keep at least one album.
		if (nodesByName.size() <= 1) {
			return;
		}

		String s1 = currentAlbum.getName();
		AlbumTreeNode f1 = (AlbumTreeNode) nodesByName.remove(s1);

		albumCollection.removeItem(currentAlbum);

		// Remove from the model and choose the previous node.
		int ix = treeModel.getIndexOfChild(rootNode, f1);
		// The previous sibling is chosen, clamped to row 0, so removing the first album selects
		// the new first one.
		ix = Math.max(ix - 1, 0);
		treeModel.removeNodeFromParent (f1);
		// Changing the selection fires SelectionHandler, which makes the selected album current.
		tree.setSelectionRow(ix);

		layout.setAlbumCount(nodesByName.size());
	}



	/** Start editing the selected path. */
	public void editSelectedAlbum () {
		TreePath f1 = tree.getSelectionPath();
		tree.startEditingAtPath(f1);
	}



	/** Callback for tree name editing. */
	public void renameAlbum (String newName) {
		if (null == currentAlbum) {
			return;
		}

		String oldName = currentAlbum.getName();
		boolean b1;

		// Ignore unchanged and empty names
		b1 = oldName.equals(newName);
		// A null name throws here; an empty or unchanged name is ignored.
		if (true != b1 && 0 < newName.length()) {
			// Prevent a collision between named albums.
			if (false == newName.equals("Search Results")) {
				b1 = nodesByName.containsKey(newName);
				if (false == b1) {
					currentAlbum.setName(newName);

					// Update the mapping information
					AlbumTreeNode f1 = (AlbumTreeNode) nodesByName.remove(oldName);
					nodesByName.put(newName, f1);
				}
			}
		}
	}



	/**	Get the currently selected node of the tree. */
	public AlbumTreeNode getSelectedNode () {
		// Throws a NullPointerException when nothing is selected.
		return (AlbumTreeNode) tree.getSelectionPath().getLastPathComponent();
	}



	/**	Get the album tree control which is used to visualize the album tree. */
	public InstanceTree getTree () {
		return this.tree;
	}



	/** Notify the tree model that the selected node has changed. */
	public void refreshSelectedNode () {
		AlbumTreeNode f1 = getSelectedNode();
		DefaultTreeModel f2 = (DefaultTreeModel) getTree().getModel();

		f2.nodeChanged(f1);
	}



	/** Copy the rotation of the album photos to the shown photos. */
	private void copyRotations () {
		List list = thumbnailPanel.getPhotos();
		List list2 = currentAlbum.getPhotos();

		for (Image2 ptm : (List <Image2>) list) {
			// Matching uses Image2.equals, so the album entry found may be a different object from
			// the shown one.
			int i1 = list2.indexOf(ptm);

			if (-1 != i1) {
				Image2 ptm2 = (Image2) list2.get(i1);

				if (null != ptm2) {
					int i2 = ptm.getInt("RotationDegree", 0);
					int i3 = ptm2.getInt("RotationDegree", 0);

					if (i3 != i2) {
						// Copy it to the other list
						ptm.setInt("RotationDegree", i3);
					}
				}
			}
		}
	}



	/** Show the settings dialog and keep its values when confirmed. */
	public void showSettingsDialog()
    {
		WatermarkDialog dialog = WatermarkDialog.createWatermarkDialog(
                this.skinApi, this.context.getFrame(), 
				this.getSkinDialog(), 
				WatermarkDialog.class);
		
		// Populate current values
		dialog.configure(watermarkEnabled, watermarkText, sizeSetting);
		dialog.setVisible(true);

		// Save the values
		if (dialog.isConfirmed()) {
			watermarkEnabled = dialog.isWatermarkEnabled();
			watermarkText = dialog.getWatermarkText();
			sizeSetting = dialog.getSizeIndex();
		}
	}



	/** Read the "ForbidDownloads" property of the panel. */
	public boolean isDownloadForbidden() {
		String s1 = panel.getProperty2("ForbidDownloads");
		return Boolean.valueOf(s1);
	}



	public boolean isWatermarkEnabled() {
		return this.watermarkEnabled;
	}

	/** Write the "ForbidDownloads" property of the panel. */
	public boolean setDownloadForbidden (boolean forbidden) {
		return panel.updateProperty("ForbidDownloads", String.valueOf(forbidden));
	}


	public boolean setWatermarkEnabled(boolean b) {
		this.watermarkEnabled = b;
		return b;
	}



	public int getSizeIndex() {
		return this.sizeSetting;
	}

	
	public void setSizeIndex(int index) {
		this.sizeSetting = index;
	}

	
	public String getWatermarkText() {
		return this.watermarkText;
	}
	
	
	public void setWatermarkText(String text) {
		this.watermarkText = text;
	}

	public void refreshView () {
		panel.fireUpdate();
	}



	public ImageLoaderThread getImageLoaderThread() {
		return imageLoader;
	}



	public void setImageLoaderThread(ImageLoaderThread imageLoaderThread) {
		imageLoader = imageLoaderThread;
	}

	/** Copy the shown photos back into the current album. */
	protected void detachCurrentAlbum() {
		thumbnailPanel.copyPhotosTo(currentAlbum);
	}
	
	/**
	 * Save the current album and store the folder paths selected
	 * in the file browser.
	 */
	public void applyFolderSelection () {
		detachCurrentAlbum();
		// The album is set back to itself, which gives the service a chance to act on the updated
		// albums.
		projectData.setAlbum(projectData.getAlbum());
		
		// Storing all folder paths selected by the user.
		String[] folderPaths = fileBrowser.getSelectedFolderPaths();
		
		// Null leaves the stored paths as they were, so the next initialization still finds them.
		if (folderPaths != null)
			projectData.getGuiConfiguration().setSelection(folderPaths);
	}



	public Album getCurrentAlbum () {
		return currentAlbum;
	}



	/** Refresh the tree node of the current album. */
	public void refreshCurrentNode () {
		// Uses the name as key, so it relies on renameAlbum having kept the map in step with the
		// album name.
		AlbumTreeNode f1 = (AlbumTreeNode) nodesByName.get(currentAlbum.getName());
		updateNode(f1);
	}



	public void updateNode (final AlbumTreeNode node) {
		
		// Checked again inside the task because destroy may start between queuing and running.
		if (1 == disposeState) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() { 
			public void run() {
				if (1 == disposeState) {
					return;
				}

				detachCurrentAlbum();

				Album album = node.getAlbum();
				Duid cover = album.getCover();

				// A cover that was removed from the album falls back to the first photo, or null
				// when the album is empty.
				if (null == cover || null == album.findPhotoByDuid(cover)) {         	
					// Reset the cover image to the first photo
					List list = album.getAllPhotos();
					Duid duid = null;

					if (null != list && false == list.isEmpty()) {
						Image2 p2 = (Image2) list.get(0);
						duid = p2.getDuid();
					}

					album.setCover(duid);

					// Reset the loaded state so the icon gets rebuilt.
					node.setLoaded(false);
				}

				// Update the node and reflect changes to the view
				treeModel.nodeChanged(node);
			}
		} );
	}



	/** Reset the loaded state of the selected node and repaint it. */
	public void resetSelectedNode () {
		AlbumTreeNode f1 = getSelectedNode();
		f1.setLoaded(false);
		refreshSelectedNode();
	}



	public BaseComponent getDelegate () {
		return delegate;
	}



	@Override
	public void updateSize() {
	}



	public AbstractPhotoPanel getPrimaryPanel () {
		return photoPanel;
	}



	/** Get the thumbnail component of the current album. */
	public PhotoMenuComponent getSecondaryPanel () {
		return thumbnailPanel;
	}



	public PhotoBrowseConfig getDataService() {
		return this.projectData;
	}



	/** Release resources attached to this view. */
	@Override
	protected void releaseResources () {
		nodesByName.clear();

		tree.setCellRenderer(null);
		tree.removeMouseListener(mouseListener);
		tree.setModel(null);
		treeModel = null;

		thumbnailPanel.destroy();
		thumbnailPanel = null;

		layout.dispose();

		fileBrowser.setSelectionChangeListener(null);
		fileBrowser = null;
		photoPanel = null;
	}



	public String getDbgName() {
		return getDelegate().getDbgName();
	}



	public BuildGraph getBuildGraph() {
		return getDelegate().getBuildGraph();
	}



	public void setBuildGraph(BuildGraph buildGraph) {
		getDelegate().setBuildGraph(buildGraph);
	}



	public DynamicFilter getDynamicFilter() {
		return getDelegate().getDynamicFilter();
	}



	public void setDynamicFilter(DynamicFilter dynamicFilter) {
		getDelegate().setDynamicFilter(dynamicFilter);
	}



	/**
	 * Store the selection and check that the albums contain photos.
	 */
	@Override
	public int getResult () throws ConfigurationException {

		applyFolderSelection();

		// Returned only when at least one album holds photos; otherwise the step fails with a
		// localized message.
		int result = 50;

		// Reject when the albums hold no photos
		if (0 == getDataService().getAlbum().getAllPhotos().size()) {
            String str1 = SkinLocalePhoto.getString (skinApi.getSkin(), SkinLocalePhoto.noSharedImagesErrorKey);
			throw new ConfigurationException(str1);
		}

		clearState();
		return result;
	}



	@Override
	public void onClose() {
		super.onClose();
		clearState();
	}


	@Override
	public void onCancel() {
		super.onCancel();
		clearState();
	}



	private void clearState() {
	}



    public void copySelectedPhotos() {
		toolbar.copySelectedPhotos();
    }



	public void removeSelectedPhotos() {
		toolbar.removeSelectedPhotos();
	}



	public void resetView()
    {
		ThumbnailPanel p1 = photoPanel.getThumbnailView();
		
        p1.getThumbModel().reset();
        p1.refreshAll();
		toolbar.repaintAll();
	}



	/** Final destroy to clear the skin related resources. */
	@Override
	public void destroy () {
		// Only the first call proceeds to super.destroy; later calls see state 1 and return.
		if (disposeState == 0) {
			synchronized(this) {
				if (disposeState == 0) {
					disposeState = 1;
				}
			}
		} else if (disposeState == 1) {
			return;
		}

		super.destroy();
	}



	/** Listener class for tree selection. */
	private class SelectionHandler implements TreeSelectionListener {

		/**	Show the album of the newly selected node. */
		public void valueChanged(TreeSelectionEvent tE) {
			// Ignore tree change events during drag'n'drop
			if (true == dropListener.isDragging()) {
				return;
			}

			TreePath f1 = tE.getNewLeadSelectionPath();
			if (null == f1) {
				return;
			}

			AlbumTreeNode node = (AlbumTreeNode) f1.getLastPathComponent();

			// The root node has no album, and setCurrentAlbum would ignore null anyway.
			if (true == node.isRoot()) {
				return;
			}

			setCurrentAlbum(node.getAlbum());
		}
	} // Selection handler



	/** Event dispatcher class for the tree mouse handling. */
	private class TreeMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent mE) {
			// -1 means no row at the location.
			int i1 = tree.getRowForLocation(mE.getX(), mE.getY());

			if (-1 == i1) {
				return;
			}
		}



		public void mouseEntered(MouseEvent mE) {
		}



		public void mouseExited(MouseEvent mE) {
		}



		public void mousePressed(MouseEvent mE) {
			// -1 means no row at the location.
			int i1 = tree.getRowForLocation(mE.getX(), mE.getY());

			// Pressing selects the row under the cursor first, so the popup acts on the clicked
			// album.
			if (-1 != i1) {
				tree.setSelectionRow(i1);
			}

			if (true == mE.isPopupTrigger()) {
				// Checked on both press and release because platforms differ on which one triggers
				// the popup.
				showPopup(mE);
			}
		}



		public void mouseReleased (MouseEvent mE) {
			if (true == mE.isPopupTrigger()) {
				showPopup(mE);
			}
		}



		/** Show the album popup menu at the event location. */
		private void showPopup (MouseEvent mE) {
			popupMenu = new AlbumShareMenu(AlbumView.this);
			int index = popupMenu.getSelectedIndex();
			popupMenu.setSelectedIndex(index);

			popupMenu.show (tree, mE.getX(), mE.getY());
		}
	} // Tree mouse handler



	public class DropHandler implements DropTargetListener {

		private TreePath dragPath;
		private boolean dragging;



		public void dragEnter(DropTargetDragEvent dtDE) {
			// Save the current path
			dragPath = tree.getSelectionPath();
			dragging = true;
		}



		public void dragOver(DropTargetDragEvent dtDE) {
			tree.getSelectionPath();
			dtDE.isDataFlavorSupported(ListTransferable.LIST_FLAVOR);

			// Both copy and move are accepted whatever flavor is offered.
			dtDE.acceptDrag (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
		}



		public void dropActionChanged(DropTargetDragEvent dtDE) {
		}



		public void drop(DropTargetDropEvent dtDE) {
			tree.setSelectionPath(dragPath);
			dragging = false;
		}



		public void dragExit(DropTargetEvent dtE) {
			dragging = false;
		} 



		public boolean isDragging () {
			return dragging;
		}



		public TreePath getDragPath () {
			return dragPath;
		}
	} // Drop listener

	private static class AlbumViewBase extends BaseComponent {
	}
}
