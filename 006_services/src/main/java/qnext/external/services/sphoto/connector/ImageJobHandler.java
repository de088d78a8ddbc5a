/*
 * Decides, for each incoming tree node, which processing graph to build and then runs it. accepts
 * builds an AlbumItemProvider for album and root nodes, and an ImageItemConnector with a node
 * sender, tile loader and property graph for an image rectangle. For combined and binary tiles it
 * reuses the session and binding listeners taken from the parent image, building a connector and
 * tile loader only when they are missing. Every new provider or connector is added to children and
 * dispatched on a fresh DataRouter, and a node counts as accepted only if the router's forward run
 * ends in State.running. After destroy, accepts refuses every node.
 */
package qnext.external.services.sphoto.connector;

import java.util.Collection;
import java.util.LinkedList;

import qnext.external.services.common.data.DataRouter;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.FilterManager;
import qnext.external.services.common.data.send.NodeListSender;
import qnext.external.services.common.data.send.PropertyNodeGraph;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.State;
import qnext.external.services.sphoto.transfer2.TileImageLoader;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.ImageLoaderThread;
import qnext.external.services.sphoto.tile.AlbumNode;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileContainer;

public class ImageJobHandler extends FilterManager implements DynamicFilter, Destroyable {

	/**
	 * Shared by every provider and connector built here; cleared by destroy.
	 */
	private Album context;  

	private ImageLoaderThread loader; 
	
	private final WatermarkSettings options;
	
	/**
	 * Read by accepts without locking; only destroy moves it from 0 to 1.
	 */
	private int state = 0; // 0: created, 1: destroyed
	
 	public ImageJobHandler(ImageLoaderThread loader, Album context, WatermarkSettings options) {
		this.loader = loader;
		this.context = context; 
		this.options = options;
	}

	/**
	 * The argument is cast to TreeNode2. A node of none of the handled types leaves flag at 0, so
	 * the router is never run and the result is false.
	 */
	@Override
	public boolean accepts(Object uuid) {
		
		if(1 == state) 
			return false; 
		
		boolean success = false;
		TreeNode2 node = (TreeNode2) uuid;		 
		DataRouter router = new DataRouter();
		
		int flag = 0; // 0 = not applied, 1 = handled
		
		// Runs on every call, before any new graph is built.
		releaseUnreachable();
				
		// TODO what's the better api design? 
		// All the same? 
		
		Collection list; 
		if(node instanceof AlbumNode || node instanceof RootNode) {
			
			AlbumItemProvider provider = new AlbumItemProvider(context);
			children.add(provider); 
			router.dispatch(provider);
			// Both kinds get a node list sender, but only album nodes also get a property graph.
			attachNode(node, new NodeListSender(), provider, router);
			
			if(node instanceof AlbumNode)
				attachNode(node, new PropertyNodeGraph(), provider, router);		
			
			flag = 1;
		
		} else if(node instanceof ImageRectBase) {

			// create image job item 
			ImageRectBase image = (ImageRectBase) node;
			// The connector feeds three consumers: the sender returns tile references, the tile
			// loader pushes tile data, and the graph delivers properties; all four are registered
			// together under the image.
			ImageItemConnector connector = new ImageItemConnector(loader, context, options);		 
			children.add(connector);  
			router.dispatch(connector);
			NodeListSender nodeSender = new NodeListSender(); // push tiles back
			attachNode(image, nodeSender, connector, router);
			TileImageLoader tileLoader = new TileImageLoader(); 
			tileLoader.setNodeSet(image.getDataTree()); // push tiles down
			attachNode(image, tileLoader, connector, router);
			PropertyNodeGraph graph = new PropertyNodeGraph(); 
			attachNode(image, graph, connector, router);
			list = new LinkedList(); 
			list.add(connector); list.add(nodeSender); 
			list.add(tileLoader); list.add(graph); 
			registerCollection(image, list);
			
			flag = 1;
			
		} else if(node instanceof TileContainer) { 
			
			ImageRectUniTile image = ((TileContainer) node).getParent();		
			NodeSetListener session = image.getSession(); 
			NodeSetListener binding = image.getBinding(); 
			// A null session is taken as the first sub tile for this image; the new sender and
			// tile loader then supply the session and binding listeners used below.
			if(null == session) {
				// first time a sub tile is received 
		 
				// create image job item 
				ImageItemConnector connector = new ImageItemConnector(loader, context, options);
				children.add(connector);  
				router.dispatch(connector);
				NodeListSender nodeSender = new NodeListSender(); // push tiles back
				attachNode(image, nodeSender, connector, router);
				session = nodeSender.getSender(); // set NodeSetListener created by the AbstractNodeSender to place sub tiles into
				
				// create tile loader
				
				TileImageLoader tileLoader = new TileImageLoader();
				tileLoader.setNodeSet(image.getDataTree()); // push tiles down
				attachNode(image, tileLoader, connector, router);
				binding = tileLoader.getSender();
				
				// do not forget the filter 
				
				list = new LinkedList(); 
				list.add(connector); list.add(nodeSender);
				registerCollection(image, list);  
			} 
			
			// connect tile to sender to receive responce 						
			node.setSendListener(session);
			node.setSendListener(binding); 
			
			flag = 1;			
		} else if(node instanceof BinaryTileBase) {
			
			ImageRectUniTile image = ((BinaryTileBase) node).getParent();
			NodeSetListener binding = image.getBinding();
			// A binary tile needs only a connector and a tile loader, with no node sender; binding
			// is read back from the image after the loader is attached.
			if(null == binding) {
				// first time a binary tile is received 
								
				ImageItemConnector connector = new ImageItemConnector(loader, context, options);
				children.add(connector); 				
				router.dispatch(connector);				
				
				// create tile loader
				
				TileImageLoader tileLoader = new TileImageLoader();
				tileLoader.setNodeSet(node.getDataTree()); // push tiles down
				attachNode(image, tileLoader, connector, router);
				binding = image.getBinding();
			}
			
			node.setSendListener(binding);
			
			flag = 1;
		}
		
		// The router runs only when one of the branches above built or reused a graph.
		if(1 == flag) {
			State state = router.runForward();
			success = State.running == state;
		}					
		
		return success;
	}
	
	/**
	 * The unlocked check lets later calls return at once, and the locked recheck lets just one
	 * caller move state to 1 and go on to super.destroy and clearing context.
	 */
	@Override
	public void destroy() { // TODO kill all the children as well???
			
		// safe double destroy 
		// A classic barrier is required 
		if(0 == state) { 
			synchronized(this) {				
				if( 0 == state )				
					state = 1;
				else
					return;
			}
		} else if(1 == state)
			return; 
		
		super.destroy();
		context = null; 
	}
}
