/*
 * Turns region-of-interest requests for one photo into tile subscriptions and into image
 * representations sent to a PhotoEventListener. ROI messages enter through ViewerListener:
 * onPhotoAction records the latest ROI and forwards it, and removeMessage clips it and calls
 * applyRoi. applyRoi fills the ImageBuffer and calls refreshSelection, which computes the needed
 * tiles, maps them to duids through convertTileIds and subscribes to them with the root duid
 * first. handleUpdate then receives the root node (checked by initRoot), the tile container or
 * single tiles. Tiles are pasted into the buffer or, in container mode, cached one representation
 * per tile, and publishRepresentation reports the current state. selectedTiles, roiPosition and
 * the soft holders are shared by these paths, and most of them synchronize on the viewer.
 */
package qnext.external.services.sphoto.client;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.reference.SoftEntry;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.client.Representer;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.listener.PhotoActionListener;
import qnext.external.services.sphoto.listener.PhotoEventListener;
import qnext.external.services.sphoto.buffer.ImageBuffer;
import qnext.external.services.sphoto.buffer.PhotoGrouper;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.buffer.ThumbnailBounds;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileContainer;
import qnext.external.services.sphoto.model.PhotoViewItem;
import qnext.external.services.sphoto.model.PhotoViewItemWithImage;
import qnext.external.services.sphoto.viewer.ViewMetrics;

public class RoiViewer extends Representer implements PhotoSettings
{
    private static final boolean DEBUG_FLAG = false;
    private static final boolean VERBOSE    = false;

    // params holders
    private ScaledRect           currentRoi = null;

    /**
     * Set once any ROI has arrived; after the root is initialized, latestImage is resent only if
     * this is true.
     */
    private boolean              hasNewImage    = false;
    private ScaledRect           latestImage    = null;
 
    /**
     * Soft holder for the root node. It is made strong while tiles for an ROI are pending and
     * weakened once selectedTiles becomes empty.
     */
    protected SoftEntry          rootHolder     = null;
    private PhotoEventListener   outRepresentation;
    /**
     * Soft holder for the viewer's ImageBuffer; getRoiParam returns null once it is cleared or was
     * never created.
     */
    protected SoftEntry          roiParamHolder = null;
    /**
     * Raised when a tile was pasted or reported an error, and cleared by publishRepresentation
     * after it sends.
     */
    private boolean              refreshNeeded  = false;
    
    /**
     * updateSelection sets start and current to the negated number of selected tiles; the start
     * becomes -1 when no tile is selected.
     */
    private Span                 roiPosition    = new Span( -10, -10, 0 );
    /**
     * updateSelection sets Y to the pyramid's top layer index and X to the layer chosen for the
     * current region.
     */
    private ThumbnailBounds      roiMetrics     = new ThumbnailBounds();
   
    /**
     * Loaded from the root's properties with load(metrics, true); a failed load stops initRoot.
     */
    private ViewMetrics          rotation;
    /**
     * Loaded from the same properties with load(metrics, false); used to map tile rectangles in
     * container mode.
     */
    private ViewMetrics          rotationBase;
    private int                  selectedCount  = 0;
    
    /**
     * Tiles of the current ROI that have not arrived yet; handleUpdate removes each tile as it
     * comes in.
     */
    private Set                  selectedTiles  = Collections.synchronizedSet( new TreeSet() ); 
    /**
     * Tiles whose duid the subscription manager already pairs with the subtree root; rebuilt only
     * outside container mode.
     */
    private Set                  visibleTiles   = Collections.synchronizedSet( new TreeSet() ); 

    private ImagePyramid         imageRoot;
    private AffineTransform      rotationTransform;
    private ViewerListener       selectRepresentation;
    private Duid                 rootDuid;
    /**
     * 2 marks a root without children; otherwise it holds the last non-zero tile error code. It is
     * sent as the order of each representation.
     */
    private int                  errorCode  = 0;

    private TileContainer        tileContainer;
    private PhotoGrouper         duidConverter = new PhotoGrouper();
    private boolean              listenerRegistered;
    /**
     * Maps a TileId to a SoftReference of the representation built for it in container mode.
     */
    private HashMap              softCache = new HashMap();
    /**
     * 0 until destroy first runs, then 1.
     */
    private int                  destroyState21 = 0;
    private boolean              redrawPending;
    /**
     * Set and cleared by BooleanPair messages; while it is true, applyRoi publishes before it
     * refreshes the selection.
     */
    private boolean              busy;
    /**
     * Switched on by a ContainerModeMarker message; nothing in this class switches it off.
     */
    private boolean              containerMode;
       
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Numbers the files written by saveRoiImage.
     */
    private static int           dumpCounter      = 0;


    /**
     * Payload with exactly one true flag, because the constructor rejects equal values. A true
     * first flag marks the viewer busy; a true second flag ends busy and resends the latest ROI.
     */
    public static class BooleanPair
    {
        private boolean first;
        private boolean second;

        public BooleanPair(boolean p_first, boolean p_second )
        {
            first = p_first;
            second = p_second;
            if( first == second )
                throw new IllegalArgumentException( "Values can't be the same" );
        }

        public boolean getFirst()
        {
            return first;
        }

        public boolean getSecond()
        {
            return second;
        }
    };
    
    /**
     * Payload whose only role is to switch the viewer into container mode.
     */
    public static class ContainerModeMarker
    {
        
    };
    
    //**************************************************************************************************************
    
    private class ViewerListener extends AbstractChannel implements PhotoActionListener
    {
        public ViewerListener( LifecycleComponent h )
        {
            super( h );
        }

        /**
         * Takes only the first ScaledRect of the payload array. It drops the ROI when no root is
         * loaded yet, when the root has no children, or when clipping finds the ROI outside the
         * image.
         */
        public void removeMessage( Message p_msg )
        {
            ScaledRect[] roiMsg;
            roiMsg = (ScaledRect[]) p_msg.getPayload();
            ScaledRect roi = roiMsg[0];
            
            synchronized( RoiViewer.this )
            {
                // With no root yet, the viewer subscribes and drops this ROI; handleUpdate resends
                // latestImage once the root arrives.
                if( null == getRootNode() )
                {
                    RoiViewer.this.subscribe();
                    return;
                }
                
                // Keeps the root strongly reachable while the tiles for this ROI are being
                // fetched.
                rootHolder.setStrongRef( true );
                if ( RoiViewer.this.errorCode == 2 )
                {
                    return;
                }
                
                // clipRoi returns 1 for a region wholly outside the image; the width and height of
                // the ROI may already have been cut in place.
                if ( 0 != clipRoi( roi ) )
                {
                    return;
                }
                
                applyRoi( roi );
            }
        }

        /**
         * Handles three payload kinds: a ContainerModeMarker, a BooleanPair busy toggle, or a
         * ScaledRect array carrying a new ROI.
         */
        public void onPhotoAction(Message msg)
        {
            if ( msg.getPayload() instanceof ContainerModeMarker )
            {
                containerMode = true;
                return;
            }
            else if ( msg.getPayload() instanceof BooleanPair )
            {
                BooleanPair boolPair = (BooleanPair) msg.getPayload();
                if ( true == boolPair.getFirst() )
                {
                    busy = true;
                }
                else if ( true == boolPair.getSecond() )
                {
                    // Ending the busy state resends the last ROI so the view catches up with
                    // requests made meanwhile.
                    busy = false;
                    redrawPending = true;
                    send( new Message( new ScaledRect[] { latestImage } ) );
                }
                return;
            }
            ScaledRect[] roiMsg;
            roiMsg = (ScaledRect[]) msg.getPayload();
            ScaledRect roi = roiMsg[0];
            
            // A scale of zero or below is only logged; the ROI is still recorded and forwarded.
            if ( roi.getScale() <= 0 )
            {
                DebugLog.logMessage( "Negative resolution: " + roi.getScale(), DebugLog.LogLevel.ERROR, true );
            }
            hasNewImage = true;
            latestImage = roi;
            // The selectRepresentation task is added to taskHandle only once, on the first ROI.
            if ( false == listenerRegistered )
            {
                taskHandle.addTask( selectRepresentation );
                listenerRegistered = true;
            }
            send( msg );
        }
        
        /**
         * A job with a duid makes that duid the subtree root this viewer expects.
         */
        public void onJob( Duid p_duid )
        {
            RoiViewer.this.setSubTreeRoot( p_duid );
        }
    };
    
    //**************************************************************************************************************
    
    protected class ViewerInputHandler extends LifecycleHandler
    {
        public ViewerInputHandler(BaseComponent f)
        {
            super(f);
        }

        @Override
        public State getStopState()
        {
            // Removes the listener task before stopping, so no further ROI work is scheduled.
            if ( null != selectRepresentation )
            {
                taskHandle.removeTask( selectRepresentation );
            }
            return super.getStopState();
        }
    }
    
    //**************************************************************************************************************

        
    @Override
    protected void registerListener()
    {
        super.registerListener();
    }

    public boolean isRefreshNeeded() { return refreshNeeded; }
    
    public void setRefreshNeeded( boolean newValue ) { refreshNeeded = newValue; }
    
    
    //**************************************************************************************************************
        
    private synchronized Collection updateSelection( ScaledRect roi )
    {
        // Gets the buffer region for the ROI, converts it to a screen rectangle, picks the layer
        // and asks the pyramid for that region's tiles. selectTiles then filters them against
        // visibleTiles, and the result replaces selectedTiles.
        byte ip = imageRoot.getTopLayerIndex();
                
        Collection tiles = null;
        
        ImageBuffer bufferRoiParam = getRoiParam();

        Rectangle2D.Double bufferRegion = bufferRoiParam.updateBufferRegion( roi ).getRect();
        
        Rectangle2D.Double rect = bufferRoiParam.toScreenRect( true, bufferRegion );
        byte tmpLayer = bufferRoiParam.getLayerForRegion( roi );
        
        roiMetrics.setY( ip );
        roiMetrics.setX( tmpLayer );

        tiles = imageRoot.getRegionTiles( rect, tmpLayer ).getTiles();
        if ( false == containerMode )
        { // visible tiles are only tracked outside container mode
            // In container mode visibleTiles is not rebuilt and keeps whatever it last held.
            collectVisibleTiles();
        }
        tiles = bufferRoiParam.selectTiles( tiles, visibleTiles );

        selectedTiles.clear();
        selectedTiles.addAll( tiles );
        selectedCount = selectedTiles.size();
        
        // Three selected tiles give start -3 and current -3; no tiles give start -1 and current 0.
        roiPosition.setStart( -selectedCount );
        if ( 0 == selectedCount )
        {
            roiPosition.setStart( -1 );
        }
        
        roiPosition.setCurrent( -selectedCount );
        return convertTileIds( tiles );
    }


    /**
     * Maps tile ids to duids through the root node and returns null for a null or empty input. If
     * some ids have no duid, it adds the tile container's duid or asks the loaded container for
     * the rest.
     */
    private synchronized Collection convertTileIds( Collection tiles )
    {
        if( ( null == tiles ) || ( 0 == tiles.size() ) )
            return null;
        // More than three tiles are first grouped by bit depth, and the later size checks use the
        // grouped collection.
        if( 3 < tiles.size() )
            tiles = duidConverter.groupByBitDepth( tiles );
        ImageRectUniTile rootNode = getRootNode();
        Collection ret = rootNode.filterTiles( tiles );
        if( ret.size() != tiles.size() ) {
            // Without a loaded container, the duid of the root's last child is added so the
            // container itself gets subscribed. A warning is logged if that child's tuid is not
            // TileContainer.tuid4.
            if( null == tileContainer ) {
                if( 2 != rootNode.getErrorCode() ) {
                    final ChildList childList = rootNode.getChildList();
                    int lastChildIndex = childList.getCount() - 1;
                    boolean isTileContainer = childList.getTuid( lastChildIndex )
                            .equals( TileContainer.tuid4 ) ? true : false;
                    if( false == isTileContainer ) {
                        DebugLog.logMessage( "Not all tileIds are converted to duids and " +
                                   "we are not in TileContainer mode. " +
                                   "lastChildIndex: " + lastChildIndex,
                                   DebugLog.LogLevel.WARNING, false );
                    }
                    Duid containerId = childList.getDuid( lastChildIndex );
                    ret.add( containerId );
                }
            }
            else {
                if( 2 != tileContainer.getErrorCode() ) {
                    // With a container present, the ids the root could not map are looked up in
                    // it; any still missing are only logged.
                    ret.addAll( tileContainer.filterDuids( tiles ) );
                    if( ret.size() != tiles.size() ) {
                        DebugLog.logMessage(
                                   "Not all tileIds are converted even after TileContainer was used",
                                   DebugLog.LogLevel.WARNING, false );
                    }
                }
            }
        }
        return ret;        
    }

    
    //**************************************************************************************************************
       
    public ImageRectUniTile getRootNode()
    {
        // Returns null when no root was set or when the soft holder has been cleared.
        if ( null == rootHolder ) { return null; }
        return (ImageRectUniTile) rootHolder.get();
    }
    
    /**
     * Accepts the node only if it is the expected subtree root. A root without children sets error
     * code 2 and publishes that state. A changed first child drops the selection, the
     * subscriptions, the buffer and the tile container, so tiles of the previous image are not
     * reused.
     */
    private boolean initRoot(TreeNode2 node)
    {
        try
        {
            Duid expected = getSubTreeRoot();
            // The node is checked against the expected subtree root, even though handleUpdate has
            // already compared it.
            if ( true == node.getDuid().equals(expected) )
            {       
                rootHolder = new SoftEntry( node );
                rootHolder.setStrongRef( true );
                ImageRectUniTile root = getRootNode();
                
                ChildList list = root.getChildList();
                if ( 0 == list.getCount() )
                {
                    errorCode = 2; // image has no children

                    publishRepresentation();
                    return false;
                }
                // The first child's duid identifies the image. A different one from before means a
                // new image, so its state must not mix with the old one.
                Duid duid = list.getDuid( 0 );
                if( ( null != rootDuid ) && ( false == rootDuid.equals( duid ) ) )
                {
                    selectedTiles.clear();
                    pendingDuids.clear();
                    subscribedDuids.clear();
                    roiParamHolder = null;
                    tileContainer = null;
                    rotation = null;
                }
                rootDuid = duid;
                imageRoot = root.getTileSet();
                PropertyBag metrics = root.getProperty();
                // A renewed root of this photo keeps the turn the viewer already shows, the one
                // its view shows; the owner's copy brings her own RotationDegree.
                if ( ( null != rotation ) && ( ViewMetrics.NO_VALUE != rotation.getRotation() ) )
                {
                    metrics = new PropertyBag();
                    metrics.mergeFrom( root.getProperty() );
                    metrics.setInt( "RotationDegree", rotation.getRotation() );
                }
                // When the load fails, false is returned; rootHolder, rootDuid and imageRoot have
                // already been replaced by then.
                rotation = new ViewMetrics();
                if ( false == rotation.load( metrics, true ) ) return false;
                rotationBase = new ViewMetrics();
                rotationBase.load( metrics, false );
                // The rotation in degrees becomes a radian rotation transform, which the buffers
                // use.
                rotationTransform = AffineTransform.getRotateInstance( Math.toRadians( rotation.getRotation() ) );
                
                // An existing buffer is kept unless the image changed above, and is pointed at the
                // new root as listener.
                ImageBuffer roiParam = getRoiParam();
                
                if ( null == roiParam )
                {
                    roiParam = createRoiParam();
                }
                roiParam.setListener( root );
              
                return true;
            }
            else
            {
                // A node other than the expected root is printed and rejected.
                System.out.println( "Unsuccessful imageRoot initialization. "
                                    + "Received " + node );
                System.out.println( "Waiting for duid: " + getSubTreeRoot() );
                return false;
            }
            
        }
        catch( Exception ex )
        {
            // Any exception during initialization is printed, and initialization counts as failed.
            ex.printStackTrace();
        }
        return false;
    }

  
    //**************************************************************************************************************
    
    @Override
    public void setOutUpdateRepresentation( Marked listener ) 
    {
        // The listener must be a PhotoEventListener; any other Marked type fails the cast.
        this.outRepresentation = (PhotoEventListener) listener; 
    }
       
    @Override
    public JobListener getInSelectRepresentation()
    {
        // Created lazily on first request and capped at one message.
        if ( null == selectRepresentation ) 
        {
            selectRepresentation = new ViewerListener( this );
            selectRepresentation.setMaxMessages( 1 );
        }
        return selectRepresentation;
    }
    
    //**************************************************************************************************************
        
    @Override
    protected ExecutionContext createStateMachine()
    {
        return new ViewerInputHandler(this);
    }
    
    //**************************************************************************************************************
    
    private synchronized int applyRoi( ScaledRect roi )
    {
       
        // The buffer is recreated when its soft holder was cleared; an existing one is made strong
        // again.
        ImageBuffer roiParam = getRoiParam();
        
        if ( null == roiParam ) 
        { 
            roiParam = createRoiParam();
        }
        else
        {
            setHolderActive( true );
        }
        
        ScaledRect bufferRegion = roiParam.getBufferRegion();
        
        // Reuse is tried only when the buffer already has a region, the scale matches the current
        // ROI, and the viewer is not in container mode.
        if ( ( null != bufferRegion ) && 
             ( roi.getScale() == currentRoi.getScale() ) &&
             ( false == containerMode ) )
        {
            boolean reUse = ImageScaling.alignTile( roi, 
                                                    ImageScaling.aspectRectangle( rotation.getScale() ), 
                                                    bufferRegion,
                                                    new ScaledRect() );
            
            // When the new ROI fits the existing buffer, the current contents are published at
            // once; the root is released if no tiles are pending.
            if ( true == reUse )
            {                
                currentRoi = roi;
                publishRepresentation();

                boolean noTile = 0 == selectedTiles.size();
                if ( true == noTile )
                {
                    rootHolder.setStrongRef( false );
                }
            }
        }
        
        if ( true == busy )
        {
            publishRepresentation();    
        }
        
        // Whether or not the buffer was reused, the ROI is stored and the selection recomputed, so
        // missing tiles still get requested.
        currentRoi = roi;
        refreshSelection();
        
        return 0;
    }
        
    /**
     * Moves the root duid to the front of the duid list and subscribes to the list; [a, root, b]
     * becomes [root, a, b]. The casts need convertTileIds to return a Vector.
     */
    private void refreshSelection()
    {
        Collection duidList = updateSelection( currentRoi );
        
        if ( null == duidList )
        {
            // A null list means no tiles were selected, so nothing is subscribed.
            return;
        }
        
        if ( false == duidList.contains( rootDuid ) )
        {
            ( (Vector) duidList ).add( 0, rootDuid );
        }
        else 
        { 
            duidList.remove( rootDuid );
            ( (Vector) duidList ).add( 0, rootDuid );
        }
        
        subscribeCollection( duidList, true );
    }
    
    /**
     * Returns 1 when the ROI lies wholly outside the unit range checked below. Otherwise it
     * returns 0, after cutting the width and height of the ROI in place to the image rectangle.
     */
    private int clipRoi(ScaledRect roi)
    {       
        Rectangle2D.Double roiRect = roi.getRect();
                
        Rectangle2D.Double imageRect = ImageScaling.aspectRectangle( rotation.getScale() );
        // One pixel of this ROI in image units: an image width of 1.0 at scale 10 gives 0.1.
        double wConst = imageRect.getWidth() / roi.getScale();
        double hConst = imageRect.getHeight() / roi.getScale();
        double left = roiRect.getX(),
               top = roiRect.getY(),
               right= roiRect.getX() + roiRect.getWidth(),
               bottom = roiRect.getY() + roiRect.getHeight();
        
        if ( left > 1 || top > 1 || right < 0 || bottom < 0 ) 
        { 
            return 1; 
        }
             
        left = ( left < wConst ) ? 0 : left;
        top = ( top < hConst ) ? 0 : top;
      
        // With width 1.0 and wConst 0.1, an ROI at x 0.5 with width 0.6 reaches 1.1, which is
        // beyond 0.9. Its width becomes 0.5, so it ends at 1.0.
        if ( ( imageRect.getWidth() - wConst < right ) ) 
        { 
            roiRect.width = imageRect.getWidth() - roiRect.getX(); 
        }
        
        if ( ( imageRect.getHeight() - hConst < bottom ) ) 
        { 
            roiRect.height = imageRect.getHeight() - roiRect.getY(); 
        }
        
        return 0;
    }

    
    //**************************************************************************************************************
    
    
    @Override
    protected synchronized void handleUpdate(Message msg)
    {
        // The payload is either the expected root node, the tile container, or a single tile of
        // the current image.
        TreeNode2 node = (TreeNode2) msg.getPayload();

        Duid expected = getSubTreeRoot();
        
        if ( true == node.getDuid().equals(expected) )
        {
            if( false == initRoot( node ) ) {
                return;
            }
            // The ROI that arrived before the root was ready is resent now that the root can be
            // used.
            if( true == hasNewImage )
            {
                selectRepresentation.send( new Message( new ScaledRect[] { latestImage } ) );
            }
            return;
        }
        else if ( node instanceof TileContainer )
        {
            tileContainer = (TileContainer) node;
            // The latest ROI is resent so convertTileIds can now resolve the tiles that only the
            // container maps.
            selectRepresentation.send( new Message( new ScaledRect[] { latestImage } ) );
            return;
        }
        if ( node instanceof BinaryTileBase ) 
        {
            BinaryTileBase tile = (BinaryTileBase) node;
            TileId tileId = tile.getTile();
            // An arrived tile is no longer pending; when none are left, the root holder is
            // weakened so it can be reclaimed.
            selectedTiles.remove( tileId );

            handleTileUpdate( tile );
            boolean noTile = 0 == selectedTiles.size();
            if ( true == noTile )
            {
                rootHolder.setStrongRef( false );
            }
        }
        
        // Only a tile that changed the buffer or reported an error leads to a new representation.
        if( isRefreshNeeded() ) {
            publishRepresentation();
        }
    }
    
    private void handleTileUpdate( final BinaryTileBase tile )
    {
        // A tile without error is cached per tile in container mode or pasted into the shared
        // buffer. A pasteTile result of 0 flags a refresh; in container mode the result stays 0,
        // so a refresh is flagged.
        if( 0 == tile.getErrorCode() ) {
            int result = 0;
            if( true == containerMode ) {
                cacheTileRoi( tile );
            }
            else {
                ImageBuffer buffer = getRoiParam();
                result = buffer.pasteTile( tile );
            }
            if( 0 == result ) {
               setRefreshNeeded( true ); 
            }
        }
        else
        {
            // A tile error is stored and flagged, so the next representation carries it as its
            // order.
            errorCode = tile.getErrorCode();
            setRefreshNeeded( true );
        }
    }

    /**
     * In container mode each tile gets its own buffer and representation, cached softly by tile
     * id. A tile already held in memory is not rebuilt, but is handed to the view again as a new
     * one would be, so that the view takes its layer after a zoom change.
     */
    private void cacheTileRoi( final BinaryTileBase tile )
    {
        final TileId tileId = tile.getTile();
        // A missing entry or a cleared soft reference both lead to a rebuild below.
        Reference ref = (Reference)softCache.get( tileId );
        Object cached = ( null != ref ) ? ref.get() : null;
        // no need to re-create representation, if it is still in memory
        if( null != cached ) {
            if ( null != outRepresentation ) {
                outRepresentation.onImageEvent( new Message( new ImageHolder[] { (ImageHolder)cached } ) );
            }
            return;
        }
        
        // Each tile gets its own buffer, sized to the tile's rectangle mapped back through
        // rotationBase.
        ImageBuffer buffer = new ImageBuffer( rotation, imageRoot, rotationTransform );
        buffer.setMaxLayer( imageRoot.getTopLayerIndex() );
        ScaledRect tileRect = imageRoot.getParams().createScaledRect( tileId );
        Rectangle2D.Double region = ImageBuffer.transformRect( false, tileRect.getRect(), rotationBase );
        ScaledRect bufferRect = new ScaledRect( region, tileRect.getScale() );
        buffer.updateBufferRegion( bufferRect );
        buffer.pasteTile( tile );
        // Building the representation also sends it to the view.
        PhotoViewItemWithImage repr = buildRoiRepresentation( buffer, tileId );
        // Held softly, so memory pressure can drop it; the next arrival of that tile then rebuilds
        // it.
        SoftReference imageRef = new SoftReference( repr );
        softCache.put( tileId, imageRef );
    }
    
    private PhotoViewItemWithImage buildRoiRepresentation
                                               ( ImageBuffer buffer, TileId tileId )
    {
        // Returns null without sending when the buffer has no region or no target image.
        ScaledRect bufferRoi = buffer.getBufferRegion();
        
        if ( null == bufferRoi ) 
        { 
            DebugLog.debug( "null == bufferRoiParam      @  " + DebugLog.describe( this ) );
            return null;
        }
        
        if ( null == buffer.getTarget() ) 
        { 
            DebugLog.debug( "image not initialized!      @  " + DebugLog.describe( this ) );
            return null;
        }
                        
        roiPosition.setCurrent( -selectedTiles.size() );
       
        qnext.external.services.lib.image.ImageBuffer bufferRepr = new qnext.external.services.lib.image.ImageBuffer();
        bufferRepr.setBuffer( buffer ); 
        
        PhotoViewItemWithImage repr = new PhotoViewItemWithImage( tileId );
        repr.setImageBuffer( bufferRepr );
        // Tiles of layer 0 also carry the pyramid as their thumbnail.
        if( 0 == tileId.getLayer() ) {
            repr.setThumbnail( imageRoot );
        }
        repr.setSource( new Span( roiPosition ) );
        repr.setTarget( roiMetrics );
        repr.setOrder( errorCode );
        repr.setLayer( bufferRoi );
        
        if ( null != outRepresentation )
        {
            outRepresentation.onImageEvent( new Message( new ImageHolder[] { repr } ) );
        } 
        return repr;
    }
    
    /**
     * Sends the current state to the view. Without a buffer, only position, metrics and error code
     * are sent, as after a root with no children. A buffer lacking a region or target sends
     * nothing and leaves refreshNeeded set.
     */
    private void publishRepresentation()
    {
        qnext.external.services.lib.image.ImageBuffer bufferRepr = null;
        PhotoViewItem repr = new PhotoViewItem();
        ImageBuffer roiParam = getRoiParam();
        
        if ( null != roiParam ) 
        {
            ScaledRect bufferRoi = roiParam.getBufferRegion();
            
            if ( null == bufferRoi ) 
            { 
                DebugLog.debug( "null == bufferRoiParam      @  " + DebugLog.describe( this ) );
                return;
            }
            
            if ( null == roiParam.getTarget() ) 
            { 
                DebugLog.debug( "image not initialized!      @  " + DebugLog.describe( this ) );
                return;
            }
                            
            roiPosition.setCurrent( -selectedTiles.size() );
           
            bufferRepr = new qnext.external.services.lib.image.ImageBuffer();
            bufferRepr.setBuffer( roiParam ); 
            
            repr.setLayer( bufferRoi );
 
            repr.setImageBuffer( bufferRepr );
            
            final boolean emptyBuffer = 0 == selectedTiles.size();
            // The buffer is held strongly only while tiles are still pending.
            setHolderActive( !emptyBuffer );
        }
        repr.setSource( new Span( roiPosition ) );
        repr.setTarget( roiMetrics );
        repr.setOrder( errorCode );
        
        if ( null != outRepresentation )
        {
            outRepresentation.onImageEvent( new Message( new ImageHolder[] { repr } ) );
        } 
        setRefreshNeeded( false ); // representation is up to date now
    }
  
    private ImageBuffer createRoiParam()
    {
        ImageBuffer roiParam;

        // The buffer is built from the current rotation, pyramid and transform, so initRoot must
        // have run first.
        roiParam = new ImageBuffer( rotation, imageRoot, rotationTransform );
        if ( true == containerMode )
        {
            roiParam.setAllowReuse( true );
        }
       
        roiParam.setMaxLayer( imageRoot.getTopLayerIndex() );
        // The new buffer starts strongly held, so it survives until setHolderActive(false).
        roiParamHolder = new SoftEntry( roiParam );
        roiParamHolder.setStrongRef( true );
        roiParam.setListener( getRootNode() );
            
        return roiParam;
    }
    
    private void setHolderActive( boolean newValue )
    {
        // Expects roiParamHolder to be non-null; both callers reach this point only when a buffer
        // exists.
        if ( true == newValue ) 
        {
            getRoiParam(); 
            roiParamHolder.setStrongRef( newValue );
        }
        else 
        {
            roiParamHolder.setStrongRef( newValue );
        }
    }
    
    protected ImageBuffer getRoiParam() 
    {
        ImageBuffer param = null;
        // Returns null when no buffer was created or its soft holder was cleared.
        if ( null != roiParamHolder )
        {
            param = (ImageBuffer) roiParamHolder.get();
        }
        return param;
    }
    
    private void collectVisibleTiles()
    {
        // Rebuilds the set from the root's children: a child counts when the subscription manager
        // pairs it with the subtree root and the root maps it to a tile id.
        visibleTiles.clear();
        
        ImageRectUniTile root = getRootNode();
        ChildList childList = root.getChildList();
        int count = childList.getCount();
        for( int i = 0; i < count; i ++ ) {
            Duid childDuid = childList.getDuid( i );
            if( true == getSubscriptionManager().matchesPair( getSubTreeRoot(), childDuid ) ) {
                final TileId tileId = root.getTileByDuid( childDuid );
                if( null != tileId ) {
                    visibleTiles.add( tileId );
                }
            }
        }
    }

    
    //**************************************************************************************************************
    
    @Override
    public void destroy()
    {
        // guards against running the teardown more than once
        if ( destroyState21 == 0 )
        {
            synchronized( this )
            {
                // The first call sets the state to 1 and carries on with the teardown; later calls
                // return here.
                if ( destroyState21 == 0 ) 
                {
                    destroyState21 = 1;
                }
            }
        }
        else if ( destroyState21 == 1 ) 
        {
            return;
        }

        // The parent teardown runs first, then the viewer's own objects are released and cleared.
        super.destroy();
                
        MemoryUtil.releaseAll( new Object[] { selectedTiles, 
                                              duidConverter, 
                                              roiMetrics,
                                              roiPosition,
                                              selectRepresentation } );
        
        selectedTiles        = null;
        duidConverter        = null;
        roiMetrics           = null;
        roiPosition          = null;
        selectRepresentation = null;
        imageRoot            = null;
        outRepresentation    = null;
        rootHolder           = null;
        currentRoi           = null;
    }
    
    //**************************************************************************************************************
    
    private void saveRoiImage( BinaryTileBase tile )
    {
        // Writes the tile's data as a JPEG numbered by dumpCounter; the counter advances even when
        // the write fails.
        BufferedImage img = tile.getDataBuffer().toBufferedImage();
        try {
            ImageIO.write( img, "jpeg", new File( "s:\\test\\roi" + dumpCounter + ".jpg" ) );
        } 
        catch( IOException ioe ) {
            DebugLog.logError( ioe );
        }
        dumpCounter++;
    }
}
