/*
 * Builds a skinned Swing photo viewer and drives it from an inner lifecycle state machine. The
 * init state reads the viewer config and builds the view on the event thread. The start state
 * attaches an album selector that fills the album combo box, and the stop state removes filters
 * and unloads the photo. Choosing an album creates a SearchResults selector for it, and a sync
 * sender broadcasts selection, rotation and scale to peers. Incoming pending values (combo index,
 * album, rotation, viewport) are held until they can be applied. Two splitters can be resized from
 * drag panels, embedded mode freezes all interaction, and destroy tears everything down once.
 */
package qnext.external.services.sphoto.viewer;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;

import qnext.external.services.common.base.AbstractClientService;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidRecord;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.client.NodeRef;
import qnext.external.services.common.gui.FileTransferController;
import qnext.external.services.common.gui.SkinSplitPaneUI;
import qnext.external.services.common.gui.skin.SkinDecoratorPanel;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.sphoto.core.selection.RotatableThumbnail;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.album.model.Album;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.model.LabelHolder;
import qnext.external.services.sphoto.imagesave.ImageSaveManager;
import qnext.external.services.sphoto.view.zoom.PhotoView;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerActions;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerController;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * Lifecycle work is handed to the inner Lifecycle component returned by getDelegate, whose state
 * callbacks build, start and stop the view.
 */
public class PhotoPanel extends qnext.external.services.common.delegate.GraphDelegate {
    private Lifecycle lifecycleHolder = new Lifecycle();
    /**
     * Only MODE_EMBEDDED is tested anywhere; any other value takes the standard path. mode is read
     * while the view is built and in each state callback, so setMode should be called before
     * startLayer.
     */
    public static final int MODE_STANDARD = 1;
    public static final int MODE_EMBEDDED = 4;
    private int mode = MODE_STANDARD;

    /**
     * albumSelector feeds the combo from the root node, and its placeholder's sub-albums are
     * indexed with the same positions as the combo items.
     */
    private SearchResults albumSelector;
    /**
     * Assigned only by refreshCover; once set, later refreshCover calls take the combo-refresh
     * branch instead of requesting the cover again.
     */
    private SearchResults pendingSelector;
    private LabelHolder coverSource;
    private SearchResults currentSelector;
    private PhotoViewerPanel layer;
    private ViewerConfig guiConfiguration2;
    private JComboBox albumCombo;
    /**
     * Stays -1 until CoverSelectionListener reports an index; refreshCover defers while it is -1.
     */
    private int coverIndex = -1;

    private JPanel contentPanel;
    private InstanceSplitter mainSplitter;
    private InstanceSplitter sideSplitter;    

    PhotoBrowserView view;
    protected PhotoMenuController controller;

    private Point dragOrigin;
    private ExpandedViewerActions sizeObserver;
    private ExpandedViewerController eventRouter;
    private DividerChangeListener dividerListener;
    private ActionHandler actionHandler;
    private KeyListener keyHandler;

    private ExpandedViewerSkin uiBuilder;
    private ImageSaveManager sizePanel;
    private FileTransferController popupHelper;
    private SkinDecoratorPanel skinDecorator;
    
    private qnext.external.services.sphoto.sync2.PhotoSyncSender selectionSync;
    
    /**
     * The pending fields use -1 or null to mean nothing is waiting to be applied.
     */
    private int pendingIndex = -1;
    private TreeItem pendingAlbum;
    private int pendingPosition = -1;
    private ScaledRect pendingImage = null;    
    private CommonDialog messageDialog;
    /**
     * Passed to setOneTouchExpandable, so neither splitter shows one-touch expand arrows.
     */
    private final boolean enabledFlag = false;
    private boolean interactive = true; 

    /**
     * Whenever items are added to the combo model, a pending index is retried. For example,
     * setPendingIndex(3) on a two-item combo stays pending until the list grows to at least four
     * items.
     */
    private ListDataListener albumListListener = new ListDataListener() {
        public void intervalAdded(ListDataEvent e) {
            applyPendingIndex();
        }
        
        public void intervalRemoved(ListDataEvent e) {
        }
        
        public void contentsChanged(ListDataEvent e) {
        }
    };
    private PhotoItem overlaySelector;
    /**
     * Moves from 0 to 1 on the first destroy call; any later call returns at once.
     */
    private int destroyState24 = 0;
    /**
     * Set when refreshCover runs before the cover index or the album selector is ready;
     * CoverSelectionListener clears it and calls refreshCover again.
     */
    private boolean deferredOpen;

    private void createActionHandler() {
        actionHandler = new ActionHandler();
    }
    private void initView() {
        // Off the event thread, the method re-enters itself through invokeAndWait, so the caller
        // blocks until the view is built. Exceptions from either level are printed and swallowed.
        if(false == SwingUtilities.isEventDispatchThread()) {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            initView();
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        ServiceLocator locator = lifecycleHolder.getServiceLocator();
        contentPanel = (JPanel) locator.getService(JPanel.class);
        SkinAPI api = (SkinAPI) locator.getService(SkinAPI.class);
        // In embedded mode no ExpandedViewerActions or ExpandedViewerController is created, so
        // sizeObserver and eventRouter stay null. The skin callback is then null, and the embedded
        // branches below never touch eventRouter.
        if(mode == MODE_EMBEDDED) {
            contentPanel.setOpaque(false);
        }
        else {
	        sizeObserver = new ExpandedViewerActions();
	        eventRouter = new ExpandedViewerController();
	        sizeObserver.setHandler(eventRouter);
        }
        SkinFrame skinFrame = SkinWindow.getSkinFrame(contentPanel);

        // Message listener used to send/receive sync state broadcasts
        qnext.external.services.common.message.MessageListener 
            listener = (qnext.external.services.common.message.MessageListener) 
            locator.getService(qnext.external.services.common.message.MessageListener.class);
        selectionSync = new qnext.external.services.sphoto.sync2.PhotoSyncSender(listener);

        uiBuilder = new ExpandedViewerSkin();
        uiBuilder.setMode(2);
        SkinPanelParams skinLoader = uiBuilder.getContext();
        // context is an inherited field, assigned here so the rest of the class shares the skin
        // parameters.
        context = skinLoader;
        skinLoader.setSkinApi(api);
        skinLoader.setCallback(sizeObserver);

        if(mode == MODE_EMBEDDED) {
            // Embedded mode wraps the content panel in a decorator, which becomes the skin's
            // content pane.
            skinDecorator = SkinDecoratorPanel.create(contentPanel, api, skinFrame);
            skinLoader.setContentPane(skinDecorator);
        }
        else {
            skinLoader.setContentPane(contentPanel);
        }

        // If the skin layout fails, the method returns early, leaving the splitters, controller,
        // view and combo unset.
        try {
            uiBuilder.addToFrame();
        }
        catch(SkinLayout.SkinLayoutException se) {
            return;
        }        

        KBaseClient client = (KBaseClient) locator.getService(KBaseClient.class);
    	// The take-control button stays visible only when a client exists and reports initial
    	// mode.
    	if(null == client || false == client.isInitialMode()) {
            uiBuilder.getTakeControlButton().setVisible(false);
    	}
    	
        if(mode == MODE_EMBEDDED) {
            skinDecorator.setLogo(((ExpandedViewerSkin) getSkinFrame()).
                    getPhotoSharingLogo());
        }
        setupSideSplitter();
        setupMainSplitter();
    	controller = new PhotoMenuController(this);
    	view = controller.getPhotoView();
        albumCombo = view.getZoomCombo();    	

        // Embedded mode empties the image panel, disables the album controls and freezes both
        // splitters. The side divider sits 90 pixels short of its maximum (for example, a maximum
        // of 600 gives 510). The main divider sits at its maximum with resize weight 1, so extra
        // space goes to the first component.
        if(mode == MODE_EMBEDDED) {
            uiBuilder.getImagePanel().removeAll();
            lockAlbums();
            sideSplitter.setEnabled(false);
            mainSplitter.setEnabled(false);
            sideSplitter.setDividerLocation(sideSplitter.
                    getMaximumDividerLocation() - 90);
            // Lays the main splitter out in the side splitter's part, so its maximum below is
            // taken from its real size.
            skinDecorator.validate();
            mainSplitter.setDividerLocation(mainSplitter.
                    getMaximumDividerLocation());
            mainSplitter.setResizeWeight(1.f);
        }
        else {
            // Configure the controller
            eventRouter.setView(controller);
            
            // From here on, standard mode wires the controller, routes combo selections to
            // applyAlbumSelection, forwards combo keys to the skin accelerators and hooks the
            // resize panels.
            eventRouter.setHost(this);
    	    // Attach action handlers
            albumCombo.getModel().addListDataListener(albumListListener);
    	    albumCombo.addActionListener(actionHandler);
    	    
            keyHandler = new KeyForwarder();
            albumCombo.addKeyListener(keyHandler);
            attachSideDragListeners();
            attachMainDragListeners();
    	    
    	    // End of controller configuration
    		
    	    if(null != guiConfiguration2) {
    	        guiConfiguration2.update(false);
    	    }
    	    
    	    // The listener keeps the resize weight in step with every divider move. It is applied
    	    // once here for the starting location, and then both dividers are pulled inside their
    	    // valid ranges.
    	    dividerListener = new DividerChangeListener();
    	    mainSplitter.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);
    	    updateResizeWeight(mainSplitter.getDividerLocation());
    	    clampDividerLocation(mainSplitter);
    	    clampDividerLocation(sideSplitter);
    	    
    	    qnext.external.services.sphoto.view.watermark.WatermarkSettings browser = 
    	            (qnext.external.services.sphoto.view.watermark.WatermarkSettings) locator.
    	            getService((new qnext.external.services.sphoto.view.watermark.WatermarkSettings()).getClass());
            // Downloading is allowed only when watermarking is not enabled.
            uiBuilder.setDownloadAllowed(Boolean.valueOf(!browser.isEnabled()).booleanValue());
            getSkinFrame().getSkinFrame().getSkinContentPane().resizeComponents();
    	}	
    }
    public qnext.external.services.sphoto.sync2.PhotoSyncSender getSelectionSync() {
        return selectionSync;
    }
    /**
     * Builds the viewer layer on the skin and shares this component's build graph and dynamic
     * filter with it. It uses eventRouter, which exists only in standard mode, and startLayer
     * calls it only there.
     */
    private void initLayer() {
        ExpandedViewerSkin skin = (ExpandedViewerSkin) 
            getSkinFrame();
        layer = new PhotoViewerPanel(skin);
        layer.setBuildGraph(lifecycleHolder.getBuildGraph());
        DynamicFilter dynamicFilter = lifecycleHolder.getDynamicFilter();
        layer.setDynamicFilter(dynamicFilter);

    	eventRouter.setModel(layer);
    	// Start the layer
        layer.init();
    }    
    private void lockAlbums() {
        controller.disableButtons();
        albumCombo.setEnabled(false);
    }
    /**
     * The side splitter gets a zero-width divider, so it is resized only through the bottom-right
     * resize panel or code.
     */
    private void setupSideSplitter() {
    	sideSplitter = ((ExpandedViewerSkin) 
    			getSkinFrame()).getMainSplitter();
    	SkinSplitPaneUI splitUi = new SkinSplitPaneUI();
    	sideSplitter.setUI(splitUi);
    	sideSplitter.setDividerSize(0);
    	BasicSplitPaneDivider div = splitUi.getDivider();
    	div.setBorder(null);
    	sideSplitter.setBorder(null);
    	sideSplitter.setOneTouchExpandable(enabledFlag);
    }
    /**
     * The main splitter keeps a 3-pixel divider, so it can also be dragged directly.
     */
    private void setupMainSplitter() {
        mainSplitter = ((ExpandedViewerSkin) 
                getSkinFrame()).getLeftSplitter();
    	SkinSplitPaneUI splitUi = new SkinSplitPaneUI();
    	mainSplitter.setUI(splitUi);
    	mainSplitter.setDividerSize(3);
    	BasicSplitPaneDivider div = splitUi.getDivider();
    	div.setBorder(null);
    	mainSplitter.setBorder(null);
    	mainSplitter.setOneTouchExpandable(enabledFlag);
    }    
    /**
     * Pulls an out-of-range divider back to the nearest bound and revalidates. For example, with a
     * minimum of 50 a location of 20 becomes 50, while a location inside the range is left
     * untouched with no revalidate.
     */
    private void clampDividerLocation(JSplitPane splitter) {
        int minDividerLocation = splitter.getMinimumDividerLocation();
        int maxDividerLocation = splitter.getMaximumDividerLocation();
        if(splitter.getDividerLocation() < minDividerLocation) {
            splitter.setDividerLocation(minDividerLocation);
            splitter.revalidate();
        }
        else if(splitter.getDividerLocation() > 
            maxDividerLocation) {
            splitter.setDividerLocation(maxDividerLocation);
            splitter.revalidate();
        }
    }
    public void updateSize() {
        if(null != view) {
            view.refreshView();
        }
    }
    /**
     * The bottom-right corner panel drives both dividers: horizontal pointer movement moves the
     * side divider, and vertical movement moves the main divider, but only while the layer is not
     * busy.
     */
    private void attachSideDragListeners() {
        final JPanel rightBottomResizePanel = ((ExpandedViewerSkin) 
                getSkinFrame()).getRightBottomResizePanel();
    	if(null != rightBottomResizePanel) {
    		rightBottomResizePanel.addMouseListener(new MouseListener() {
    			public void mouseClicked(MouseEvent e) {
    			}
    			
    			public void mousePressed(MouseEvent e) {
                    // The press point is the reference for every drag and release step that
                    // follows.
                    dragOrigin = e.getPoint();
    			}			
    			public void mouseReleased(MouseEvent e) {
    				Point currentPt = e.getPoint();
    				int sideDivLoc = sideSplitter.getDividerLocation();
    				// The new location adds the pointer's offset from the press point to the
    				// current divider location. For example, divider 400, pressed at x=5 and now
    				// at x=12, gives 407, clamped by moveSideDivider.
    				moveSideDivider(sideDivLoc + currentPt.x - dragOrigin.x);
    				
    				if(false == layer.isBusy()) {
                        int mainDivLoc = mainSplitter.getDividerLocation();
                        moveMainDivider(mainDivLoc + currentPt.y - dragOrigin.y);
    				}
    			}			
    			public void mouseEntered(MouseEvent e) {
    				// The cursor is changed only when button 1 is not held, so entering or leaving
    				// the panel during a drag does not swap the cursor.
    				if((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK) {
    					rightBottomResizePanel.setCursor(Cursor
                            .getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
    				}
    			}			
    			public void mouseExited(MouseEvent e) {
    				if((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK) {
    					rightBottomResizePanel.setCursor(Cursor.getDefaultCursor());
    				}
    			}			
    		});
    		rightBottomResizePanel.addMouseMotionListener(new MouseMotionListener() {
    			public void mouseDragged(MouseEvent e) {
    				Point currentPt = e.getPoint();
    				int sideDivLoc = sideSplitter.getDividerLocation();
    				moveSideDivider(sideDivLoc + currentPt.x - dragOrigin.x);
    				
    				if(false == layer.isBusy()) {
                        int mainDivLoc = mainSplitter.getDividerLocation();
                        moveMainDivider(mainDivLoc + currentPt.y - dragOrigin.y);
    				}
    			}			
    			public void mouseMoved(MouseEvent e) {
    			}			
    		});
    	}
    }
    /**
     * The bottom panel moves only the main divider, by the pointer's vertical offset from the
     * press point, and does not check whether the layer is busy.
     */
    private void attachMainDragListeners() {
        final JPanel bottomResizePanel = ((ExpandedViewerSkin) 
                getSkinFrame()).getBottomResizePanel();
    	if(null != bottomResizePanel) {
    		bottomResizePanel.addMouseListener(new MouseListener() {
    			public void mouseClicked(MouseEvent e) {
    			}
    			
    			public void mousePressed(MouseEvent e) {
                    dragOrigin = e.getPoint();
    			}			
    			public void mouseReleased(MouseEvent e) {
    				Point currentPt = e.getPoint();                    
                    int mainDivLoc = mainSplitter.getDividerLocation();
                    moveMainDivider(mainDivLoc + currentPt.y - dragOrigin.y);
    			}			
    			public void mouseEntered(MouseEvent e) {
    				if((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK) {
    					bottomResizePanel.setCursor(Cursor
                            .getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
    				}
    			}			
    			public void mouseExited(MouseEvent e) {
    				if((e.getModifiers() & MouseEvent.BUTTON1_MASK) != MouseEvent.BUTTON1_MASK) {
    					bottomResizePanel.setCursor(Cursor.getDefaultCursor());
    				}
    			}			
    		});
    		bottomResizePanel.addMouseMotionListener(new MouseMotionListener() {
    			public void mouseDragged(MouseEvent e) {
    				Point currentPt = e.getPoint();
                    int mainDivLoc = mainSplitter.getDividerLocation();
                    moveMainDivider(mainDivLoc + currentPt.y - dragOrigin.y);
    			}			
    			public void mouseMoved(MouseEvent e) {
    			}			
    		});
    	}
    }
    /**
     * Clamps to the splitter's current minimum and maximum before setting the location. Unlike
     * clampDividerLocation, it does not revalidate.
     */
    private void moveSideDivider(int newLocation) {
        int maxDividerLocation = sideSplitter.getMaximumDividerLocation();
        int minDividerLocation = sideSplitter.getMinimumDividerLocation();
    	if(newLocation < minDividerLocation) {
    		newLocation = minDividerLocation;
    	}
    	else if(newLocation > maxDividerLocation) {
    		newLocation = maxDividerLocation;
    	}
    	sideSplitter.setDividerLocation(newLocation);        
    }
    private void moveMainDivider(int newLocation) {
        int maxDividerLocation = mainSplitter.getMaximumDividerLocation();
        int minDividerLocation = mainSplitter.getMinimumDividerLocation();
    	if(newLocation < minDividerLocation) {
    		newLocation = minDividerLocation;
    	}
    	else if(newLocation > maxDividerLocation) {
    		newLocation = maxDividerLocation;
    	}
    	mainSplitter.setDividerLocation(newLocation);        
    }
    /**
     * A location within 5 pixels of the maximum snaps to the maximum and sets weight 1, so the
     * divider stays pinned to the end when the pane grows. Otherwise weight 0 keeps the divider's
     * position. For example, with a maximum of 500, location 496 snaps (501 >= 500), and 494 does
     * not (499 < 500).
     */
    private void updateResizeWeight(int location) {
        int maxDividerLocation = mainSplitter.getMaximumDividerLocation();
        if(((location + 5) >= maxDividerLocation)) {
            moveMainDivider(maxDividerLocation);
            mainSplitter.setResizeWeight(1.f);
        }
        else {
        	mainSplitter.setResizeWeight(0.f);
        }
    }
    public PhotoViewerPanel getLayer() {
        return layer;
    }
    @Override
    public JComponent getSkinComponent() {
        return contentPanel;
    }
               
    
    protected class DividerChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            // The divider-location property carries an Integer, which is unboxed to recompute the
            // resize weight.
            int newDividerLocation = ((Integer) evt.getNewValue()).
                intValue();
            updateResizeWeight(newDividerLocation);
        }
    }
    private class ActionHandler implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    	    applyAlbumSelection();
    	}
    }   
    /**
     * Runs under the state machine's lock. The combo index is broadcast when sync is enabled, then
     * used to pick the sub-album at the same position in the album selector's placeholder.
     */
    private void applyAlbumSelection() {
        synchronized(lifecycleHolder.getStateMachine()) {
    		int index = albumCombo.getSelectedIndex();
    		
    		if(selectionSync.getEnabled()) {
                selectionSync.sendInt(-1,index);
    		}
            Album albumList = albumSelector.
                    getPlaceholderItem();
            Album album = (Album) albumList.getSubAlbums().
                    get(index);

            TreeItem albumDUID = album.getData();

            // The root key means show all photos, which is built from coverSource instead of a
            // single album.
            boolean showAll = albumDUID.equals(RootNode.rootNodeKey);

    		if(null != currentSelector) {
    		    // Re-choosing the album already shown does nothing, except for the root, which is
    		    // always rebuilt. Otherwise the old selector's filter is removed before it is
    		    // replaced.
    		    if(true == albumDUID.equals(currentSelector.
    		    		getPlaceholderItem().getData())) {
                    
    		        // Same album again: nothing to do unless showing all
                    if(false == showAll) {
                        return;
                    }
    		    }
    			currentSelector.removeFilter();
    		}   					
    		if(true == showAll) {
    		    currentSelector = new SearchResults(view, coverSource, albumDUID);
    		    currentSelector.setController(layer);
    		    releaseOverlaySelector();
    		}
    		else {
                // Any overlay is released before a single-album selector is built. If the album
                // carries an AlbumCover string, it is parsed into a Duid and set as the selector's
                // filter.
                releaseOverlaySelector();
                currentSelector = new SearchResults(view, albumDUID);
                currentSelector.setController(layer);
                
                // Apply the album cover property, if present
                String duidBitStr = album.getString("AlbumCover");
                if(null != duidBitStr) {
                    Duid duid = Duid.fromString(duidBitStr);
                    currentSelector.setFilterDuid(duid);
                }
    		}
    		
            // The new selector needs the build graph and dynamic filter before attachFilters
            // starts its data flow.
            currentSelector.setBuildGraph(getBuildGraph());
            currentSelector.setDynamicFilter(getDynamicFilter());
            currentSelector.attachFilters();
        }    	
    }
    /** Release the overlay selector, if any.
     */
    private void releaseOverlaySelector() {
        // Undoes the accepts calls made in showOverlay, rejecting the image view before the
        // selector, and then forgets the overlay.
        if(null == overlaySelector) {
            return;
        }
        DynamicFilter dynamicFilter = getDynamicFilter();
        
        // Release the inner update view
        dynamicFilter.rejects(overlaySelector.getImageView());
        
        // Release the data selector
        dynamicFilter.rejects(overlaySelector);
    
        overlaySelector = null;
    }
    /**     
     *  Display a single overlay image in the album cover panel.
     */
    public void showOverlay(TreeItem item) {   
        // Any previous overlay is released first, so at most one overlay selector is registered
        // with the dynamic filter at a time.
        DynamicFilter dynamicFilter = getDynamicFilter();
        
        releaseOverlaySelector( );

        // Prepare an overlay selector
        overlaySelector = new PhotoItem(0, item);
        
        // Dynamic part, flows updates to inner view
        overlaySelector.setBuildGraph(getBuildGraph());
        overlaySelector.setDynamicFilter(dynamicFilter);
        // Promote the inner in update frame property to become an outer one
        dynamicFilter.annotate(overlaySelector,
            "getInUpdateProperty", "setOutSelectProperty");            
        // The selector is annotated to expose its inner update property as an outer select
        // property, then accepted and started before its view is used.
        dynamicFilter.accepts(overlaySelector);
        overlaySelector.start();

        // Next, the static part, flows to destination
        PhotoItemView itemView = overlaySelector.getImageView();
        ((RotatableThumbnail) itemView).setCheckBoxShown(false);
        InstancePanel instancePanel = (InstancePanel) 
            itemView.getComponent();
        // The thumbnail view's bounds are set to fill its parent (origin 0,0, parent width and
        // height), and it replaces whatever the album cover panel held.
        ComponentBounds componentBounds = instancePanel.getFrameComponent().getBounds();
        componentBounds.setX("0");
        componentBounds.setY("0");
        componentBounds.setWidth("parent.width");
        componentBounds.setHeight("parent.height");
        
        instancePanel.getFrameComponent().setSkinBounded(true);

        InstancePanel albumCoverPanel = uiBuilder.getAlbumCoverPanel();
        albumCoverPanel.removeAll();
        albumCoverPanel.add(instancePanel);
        instancePanel.setPreferredSize(albumCoverPanel.getSize());
        uiBuilder.getSkinFrame().getSkinContentPane().resizeComponents(albumCoverPanel);
        
        // Promote the inner update view frame to be an outer one
        dynamicFilter.annotate(itemView,
            "getInUpdateView", "setOutSelectView");            
        // The view is promoted and accepted only after it is placed in the cover panel, then
        // started.
        dynamicFilter.accepts(itemView);        
        itemView.start();
    }
    public FileTransferController getPopupHelper() {
        // Created on first request and reused afterwards.
        if(null == popupHelper) {
            popupHelper = new FileTransferController(this);
        }
        return popupHelper;
    }    
    /**
     * Created lazily. The build graph must be set before start().
     */
    public ImageSaveManager getSizePanel() {
        // Created on first request; the build graph is set before start, and later calls return
        // the same started instance.
        if(null == sizePanel) {
            sizePanel = new ImageSaveManager(this);
            sizePanel.setBuildGraph(getBuildGraph());
            sizePanel.start();
        }
        return sizePanel;
    }    
    public InstanceSplitter getSideSplitter() {
        return sideSplitter;
    }
    public JSplitPane getMainSplitter() {
        return mainSplitter;
    }
    public int getMode() {
        return mode;
    }
    public void setMode(int mode) {
        this.mode = mode;
    }
    
    /**
     * Initializes the lifecycle component, then builds the viewer layer only in standard mode, so
     * getLayer stays null when embedded.
     */
    public void startLayer() {
        lifecycleHolder.init();
        if(mode != MODE_EMBEDDED) {
        	initLayer();
        }
    }
    
	@Override
	protected BaseComponent getDelegate() {
		return lifecycleHolder;
	}
        
    /**
     * Its state callbacks do the panel's real setup and teardown against the outer PhotoPanel's
     * fields.
     */
    private class Lifecycle extends LifecycleComponent {
        private int destroyed = 0;
        
        @Override
        protected ExecutionContext createStateMachine() {
            return new StateMachine(this) {
                @Override
                public State getInitState() {
                    if(mode != MODE_EMBEDDED) {
                        // The action handler must exist before initView registers it on the combo.
                        createActionHandler();
                    }
                    ServiceLocator locator = Lifecycle.this.getServiceLocator();

                    // The viewer config is looked up and bound to this panel before initView,
                    // which calls its update(false) when present.
                    guiConfiguration2 = (ViewerConfig) locator.getService(ViewerConfig.class);
                    if(null != guiConfiguration2) {
                        guiConfiguration2.setOwner(PhotoPanel.this);
                        PhotoPanel.this.setGuiConfiguration(guiConfiguration2);
                    }
                    initView();
                    return super.getInitState();
                }
                
                @Override
                public State getStartState() {
                    // In standard mode the album selector is bound to the combo at the root key,
                    // with CoverSelectionListener receiving its index reports. Its filters are
                    // attached later on the event thread.
                    if(mode != MODE_EMBEDDED) {
                	    albumSelector = new SearchResults(albumCombo,  
                            RootNode.rootNodeKey);
        
            			albumSelector.setDynamicFilter(Lifecycle.this.getDynamicFilter());
            			albumSelector.setBuildGraph(Lifecycle.this.getBuildGraph());
                        albumSelector.setIndexListener(new CoverSelectionListener());
                        
            		    SwingUtilities.invokeLater(new Runnable() {
            		        public void run() {
            		            albumSelector.attachFilters();
            		        }
            		    });
        
                    }
                    return super.getStartState();
                }
                
                @Override
                public State getStopState() {
                    // The album selector's filter is removed only when an album selector is also
                    // active; the layer unloads its photo if it was built.
                    if(null != currentSelector) {
                        currentSelector.removeFilter();
                        albumSelector.removeFilter();
                    }
                    if(null != layer) {
                        layer.unloadPhoto();
                    }
                    return super.getStopState();
                }
            };
        }
        
        @Override
        public void destroy() {
            // Guards against repeated destruction: the first call sets the flag under the lock and
            // proceeds, and later calls return. After its own teardown it destroys the outer panel
            // too.
            if(destroyed == 0) {
                synchronized(this) {
                    if(destroyed == 0) {
                        destroyed = 1;
                    }
                }
            }
            else if(destroyed == 1) {
                return;
            }
            super.destroy();
            PhotoPanel.this.destroy();
        }        
    }

    private class CoverSelectionListener implements qnext.external.services.sphoto.viewer.SearchResults.IndexListener {
        
        /**
         * An index of 0 opens the client's error page, and a malformed URL is only printed. The
         * index is stored in either case, and a refreshCover deferred earlier is rerun now.
         */
        public void onIndex(int index) {
            if(0 == index) {
                ClientAPI api = (ClientAPI) lifecycleHolder.
                    getServiceLocator().getService(ClientAPI.class);
                try {
                    URL errorPageURL = AbstractClientService.getErrorPageURL(api);
                    AbstractClientService.showErrorPage(contentPanel, uiBuilder.getSkinApi(), errorPageURL);
                }
                catch(MalformedURLException ex) {
                    ex.printStackTrace();
                }
            }
            coverIndex = index;
            if(true == deferredOpen) {
                deferredOpen = false;
                refreshCover();
            }
        }
    }
    
    
    
	@Override
	public void destroy() {
		// Same one-shot guard as Lifecycle.destroy. Teardown hides dialogs, detaches every
		// listener added in initView, releases the owned helpers through MemoryUtil and nulls the
		// references before the base destroy.
		if(destroyState24 == 0) {
			synchronized(this) {
				if(destroyState24 == 0) {
					destroyState24 = 1;
				}
			}
		}
		else if(destroyState24 == 1)
		{
			return;
		}
		
        if(mode == MODE_EMBEDDED) {
            // The embedded decorator is detached from the content panel before that panel
            // reference is dropped.
            contentPanel.remove(skinDecorator);
        }
        hideDialog();
        AbstractShowable.hideAll(
        	getSkinFrame().getFrame());
        mainSplitter.removePropertyChangeListener(
        	JSplitPane.DIVIDER_LOCATION_PROPERTY, dividerListener);     
        albumCombo.getModel().removeListDataListener(albumListListener);
        albumCombo.removeActionListener(actionHandler);
        albumCombo.removeKeyListener(keyHandler);
        albumCombo.removeAllItems();
        albumCombo.removeActionListener(actionHandler);
        albumCombo = null;
        MemoryUtil.releaseAll(new Object [] {
    		sizePanel,
    		popupHelper,
    		layer,
    		mainSplitter,
    		actionHandler,
            controller,
            albumSelector,
            eventRouter
        });
        contentPanel = null;
        mainSplitter = null;
    	popupHelper = null;
    	actionHandler = null;
    	layer = null;
    	albumSelector = null;
        controller = null;
        sizeObserver = null;
        eventRouter = null;
        currentSelector = null;
    	sideSplitter = null;
    	view = null;
    	dragOrigin = null;
        selectionSync = null;
        albumListListener = null;
        super.destroy();
	}
    public void refreshCover() {
    	// Disabled by setInteractive
    	if(false ==	interactive) {
    		return;
    	}
       	coverSource = (LabelHolder) lifecycleHolder.
    			getServiceLocator().getService(new LabelHolder(null).getClass());
    			
        if(null != coverSource) {
            if(null == pendingSelector) {
            	// On the first call, the cover request is deferred until a cover index is known
            	// and the album selector is running or halted.
            	if(-1 == coverIndex || null == albumSelector || false == albumSelector.isRunningOrHalted()) {
                	deferredOpen = true;
                	return;
                }
            	// Request the cover item
                pendingSelector = new SearchResults(view, coverSource, RootNode.rootNodeKey);

                Album album = pendingSelector.getPlaceholderItem();
                NodeRef nodeRef = new NodeRef(album,
                    RootNode.rootNodeKey, coverIndex, coverIndex + 1);
                NodeRef [] nodeRefs = new NodeRef [] {
                    nodeRef
                };
                DuidRecord record = new DuidRecord(qnext.external.services.common.data.node.RootNode.ROOT_DUID,
                    nodeRefs);

                albumSelector.getInUpdateList().onClose(
                    new Message(record));
            }
            else {
                // Move the combo box to the last slot to refresh it.
                Runnable runnable = new Runnable() {
                
                    public void run() {
                        // Selecting the last combo item triggers the action handler, but if it is
                        // already selected no change occurs, so applyAlbumSelection is called
                        // directly instead.
                        int index = albumCombo.getSelectedIndex();
                        int lastIndex = albumCombo.getItemCount() - 1;
                        
                        if(index != lastIndex) {
                            albumCombo.setSelectedIndex(lastIndex);
                        }
                        else {
                            applyAlbumSelection();
                        }
                    }
                };
                // Runs inline on the event thread, otherwise queued on it, since it touches the
                // combo.
                if(true == SwingUtilities.isEventDispatchThread()) {
                    runnable.run();
                }
                else {
                    SwingUtilities.invokeLater(runnable);
                }
            }
            uiBuilder.setSearch(true);
            
            // View mode 3 is switched to 1 after a cover refresh; other modes are left as they
            // are.
            if(view.getViewMode() == 3) {
                view.setViewMode(1);
            }
        }
    }
    
    public void setNavigationVisible(boolean visible) {
        uiBuilder.getSynchStatusLabel().setVisible(visible);
    }

    public void selectIndex(int newIndex) {
    	// Does nothing unless selection sync is enabled; otherwise a flag for the index is sent
    	// before the full selection state.
    	if(false == selectionSync.getEnabled()) {
    		return;
    	}
    	
        selectionSync.sendFlag(newIndex,true);
        syncSelection(newIndex);
    }
    /* Called by selectIndex */
    public void syncSelection(int newIndex) {
        // The album index goes out with the photo index only when an album is selected. Image,
        // rotation and scale follow only when the current photo is rotated.
        int albumIndex = albumCombo.getSelectedIndex();
        if(albumIndex != -1) {
            selectionSync.sendInt(newIndex, albumIndex);
        }
        PhotoView photoView = layer.getPhotoView();
        if((photoView != null) && (0 != photoView.getImageSettings().getRotation())) {
            selectionSync.sendImageData(-1, layer.getCurrentItem());
            selectionSync.sendRotation(-1, 
                photoView.getImageSettings().getRotation());
            selectionSync.sendInt(-1,
                photoView.getViewport().getState().getScreenScale());
        }        
    }
    private void applyPendingIndex() {
        // Applies only an index inside the current item range and then clears it. For example, 5
        // with three items stays pending for albumListListener to retry.
        if ((pendingIndex >= 0) && (pendingIndex < albumCombo.getItemCount())) {
            albumCombo.setSelectedIndex(pendingIndex);
            pendingIndex = -1;
        }
    }
    public void setPendingIndex(int index) {
        pendingIndex = index;
        applyPendingIndex();
    }
    private void applyPendingAlbum() {
        if (pendingAlbum != null) {
            eventRouter.restoreSplitter();
            layer.loadItem(pendingAlbum);
            pendingAlbum = null;
        }
    }
    public void setPendingAlbum(TreeItem pendingAlbumDuid) {
        // A new album discards any pending rotation and viewport, which belong to the previous
        // photo, and loads right away.
        pendingAlbum = pendingAlbumDuid;
        pendingPosition = -1;
        pendingImage = null;
        applyPendingAlbum();
    }
    private void applyPendingPosition() {
    	// Waits until the layer has a photo loaded, then rotates by the difference from the
    	// current angle. For example, pending 90 with current 270 rotates by -180, and a zero
    	// difference skips rotating.
    	if(pendingPosition != -1 && layer.isLoaded()) {
    		eventRouter.restoreSplitter();
            int angle = layer.getPhotoView().getImageSettings().getRotation();
            int delta = pendingPosition - angle;
            if(delta != 0) {
                layer.rotateView(delta, true);
            }
    		pendingPosition = -1;	
    	}    	
    }
    private void applyPendingImage() {
    	// Applied only once a photo is loaded; the viewport is fitted to the stored scaled
    	// rectangle.
    	if(pendingImage != null && layer.isLoaded()) {
    		eventRouter.restoreSplitter();
            layer.getPhotoView().getViewport().fitImage(
                pendingImage);
            pendingImage = null;
    	}    	
    }
    public void setPendingPosition(int position) {
        pendingPosition = position;
        // A new rotation target clears any pending viewport.
        pendingImage = null;
        applyPendingPosition();
    }
    public void setPendingImage(ScaledRect image) {
        pendingImage = image;
        applyPendingImage();
    }
    public void refreshSelection() {
    	// Resend the current photo state
    	if(selectionSync.getEnabled()) {
    		PhotoView photoView = layer.getPhotoView();
            selectionSync.sendImageData(-1, layer.getCurrentItem());
            selectionSync.sendRotation(-1, 
                    photoView.getImageSettings().getRotation());
            selectionSync.sendInt(-1,
                    photoView.getViewport().getState().getScreenScale());
    	}
        applyPendingPosition();
        applyPendingImage();
    }
        
	private void hideDialog() {
		if(messageDialog != null) {
			messageDialog.hide();
		}
	}

    public void showFirstError() {
        showMessage(SkinLocalePhoto.msgInControlKey);
	}
    private class HideListenerChain implements IHideListener {
        /**
         * May be null, in which case only the dialog bookkeeping below runs.
         */
        private final IHideListener delegate;
        
        public HideListenerChain(final IHideListener delegate) {
            this.delegate=delegate;
        }
        
        public void hidden(final AbstractShowable showable) {
            if(delegate != null) {
                delegate.hidden(showable);
            }
            // Clears the reference only when the dialog that closed is the current one, so
            // hideDialog never hides a stale dialog.
            if(showable == messageDialog) {
                messageDialog = null;
            }
        }
    }
	public void showSecondError() {
        showMessage(SkinLocalePhoto.msgUnderControlKey);
	}

	public void showThirdError() {
        showMessage(SkinLocalePhoto.msgNoControlKey);
	}

    private final void showMessage(Integer bodyKey) {
        // Hides any open message first, so at most one message dialog is shown. The body text
        // comes from the given key and the caption from the shared title key.
        hideDialog();
        
        SkinAPI api = getSkinApi();
        String body = SkinLocalePhoto.
            getStringFromApi(api, bodyKey);
        String caption = SkinLocalePhoto.
            getStringFromApi(api, SkinLocalePhoto.msgTitleControlKey);
        
        messageDialog = CommonDialog.createMessageDialog(api,
            uiBuilder.getFrame(), caption, body);
        messageDialog.show(0,
            new HideListenerChain(null));
    }
    public void setInteractive(boolean interactive) {
    	// Repeated calls with the same value do nothing. Otherwise the combo, controller, browser
    	// popup and layer are switched together.
    	if(interactive == this.interactive) {
            return;
        }
    	this.interactive = interactive;
    	albumCombo.setEnabled(interactive);
        controller.setActive(interactive);
    	view.setPopupEnabled(interactive);
        layer.setInteractive(interactive);
    }
    public boolean isInteractive() {
    	return 	interactive;
    }
    public SearchResults getCurrentSelector() {
        return currentSelector;
    }
    public void publishSelectedItems() {
        // Collects the data item of each photo in the browser view, in view order, and hands the
        // list to the layer.
        List photoList = new LinkedList();
        PhotoBrowserView browserView = controller.getPhotoView();
        for(PhotoItem item : (List<PhotoItem>) browserView.getPhotos()) {
            TreeItem duid = item.getProperties().getData();
            photoList.add(duid);
        }
        layer.setPhotoList(photoList);
    }    
    public void selectFirst() {
        // Selecting index 0 relies on the combo firing an action, which reaches
        // applyAlbumSelection through actionHandler in standard mode.
        if(albumCombo != null && albumCombo.getItemCount() > 0) {
            albumCombo.setSelectedIndex(0);
        }
    }
    private class KeyForwarder implements KeyListener {
        /**
         * Key presses on the combo are passed to the skin's accelerators, so shortcuts keep
         * working while the combo has focus.
         */
        public void keyPressed(KeyEvent e) {
            uiBuilder.getAccelerators().dispatchKeyEvent(e);
        } 
        public void keyReleased(KeyEvent e) {
        } 
        public void keyTyped(KeyEvent e) {
        }
    }
}
