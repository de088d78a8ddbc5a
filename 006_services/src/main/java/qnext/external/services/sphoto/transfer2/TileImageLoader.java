/*
 * Loads image tiles for the nodes of one photo subtree and fills each node with image bytes. Load
 * requests pass from NodeListener.dispatch into the nodeLoadListener channel, which the
 * LoadSession adds to the sample processor while running; its removeMessage checks the node and
 * calls loadTileImage. A cache miss registers the node as pending and asks tileRequester for every
 * tile of that layer; the results arrive in ImageResultListener, which fills pending nodes and
 * keeps the rest as soft-referenced cache entries. The image pyramid comes from the first subtree
 * message received by subtreeListener, and destroy moves state to 1, after which every handler
 * returns early.
 */
package qnext.external.services.sphoto.transfer2;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.interf.JobListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.AbstractExtractor;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.listener.PhotoActionListener;
import qnext.external.services.sphoto.listener.PhotoEventListener;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;

public class TileImageLoader extends AbstractExtractor {

	/**
	 * Set once by subtreeListener from the subtree root; loadTileImage reads its params, so a tile
	 * must not be loaded before that message arrives.
	 */
	private ImagePyramid imageStore;
	/**
	 * Maps a ScaledRect to the node waiting for it; cachedImages maps a ScaledRect to a
	 * SoftReference of an image that arrived with no node waiting. Both are accessed under the
	 * lock on this.
	 */
	private HashMap pendingNodes = new HashMap();
	private HashMap cachedImages = new HashMap();
	private PhotoActionListener tileRequester;
	private ImageResultListener dataSource = new ImageResultListener();;

	private NodeListener loadNotifier = new NodeListener();
	private NodeSet nodeSet;

	public final static boolean measureImageLoad;
	public final static String measureKey = "MeasurePhotoImageLoad";
	public final static String SEPARATOR = ", ";

	/**
	 * Duid to start time in milliseconds; created and used only when measureImageLoad is on.
	 */
	private HashMap loadStartTimes;
	
	private Map placeholderMap = null;

	private static HashMap sharedCache;
	
	static {
		measureImageLoad = DebugLog.isEnabled(measureKey, false);
		if (true == measureImageLoad) {
			DebugLog.openLog(measureKey,
					"./services/KDbg_MeasurePhotoImageLoad.log",
					0);
		}
		sharedCache = null;
	}
	public void setNodeSet(NodeSet nodeSet) {
		this.nodeSet = nodeSet;
	}

	public TileImageLoader() {
		loadStartTimes = measureImageLoad ? new HashMap() : null;
	}

	@Override
	protected ExecutionContext createStateMachine() {
		return new LoadSession(this);
	}

	protected void loadTileImage(BinaryTileBase node) {
		TileId tile = node.getTile();

		PyramidParam params = imageStore.getParams();
		ScaledRect rect = params.createScaledRect(tile);

		// A hit removes the cache entry, so each cached image fills at most one node.
		Reference reference;
		synchronized (this) {
			reference = (Reference) cachedImages.remove(rect);
		}
		ImageHolder image = null;
		// The soft reference may already have been cleared under memory pressure, which leads to a
		// fresh request just like a miss.
		if (null != reference)
			image = (ImageHolder) reference.get();

		if (null != image) {
			applyLoadedImage(image, node);
		} else {
			if (false == tile.isValid())
				return;

			Duid duid = node.getDuid();

			// Requests the whole layer at once: for a layer of 4 tiles, 4 rects are sent but only
			// the one equal to this tile is marked pending; the other 3 land in cachedImages when
			// they arrive, so later requests for them can hit the cache.
			Collection allRects = params.getAllTilesInLayer(tile.getLayer());
			ScaledRect[] rects = new ScaledRect[allRects.size()];
			int index = 0;
			for (Iterator iter = allRects.iterator(); iter.hasNext();) {
				TileId nextTile = (TileId) iter.next();
				rects[index] = params.createScaledRect(nextTile);
				if (true == tile.equals(nextTile)) {
					synchronized (this) {
						pendingNodes.put(rects[index], node);
					}
				}
				index++;
			}
			/**
			 * Send this message to load images for the scaledRect
			 */
			tileRequester.onPhotoAction(new Message(rects));
		}
	}

	/**
	 * Logs duid, start time and end time when measuring; a missing start time prints as null.
	 */
	private void applyLoadedImage(ImageHolder image, BinaryTileBase node) {
		Duid duid = node.getDuid();

		if (true == measureImageLoad) {
			Long startTime = (Long) loadStartTimes.remove(duid);
			DebugLog.write(measureKey, "" + duid + SEPARATOR + startTime
					+ SEPARATOR + NativeCpuMeasure.currentTicksMillis());
		}

		node.setData(image.getImageBuffer().toBytes());
		node.notifyChanged(getSender(), true);
	}

	@Override
	public void initialize(JobListener listener) {
		this.tileRequester = (PhotoActionListener) listener;
	}

	@Override
	public Marked getInterface() {
		return dataSource;
	}

	@Override
	public NodeSetListener getSender() {
		return loadNotifier;
	}

	private class NodeListener implements NodeSetListener {
		/**
		 * Drops messages after destroy, records the load start time when measuring, then queues
		 * the message on nodeLoadListener.
		 */
		public void dispatch(Message msg) {
			if (1 == state)
				return;

			if (true == measureImageLoad) {
				TreeNode2 node = (TreeNode2) msg.getData();
				Duid duid = node.getDuid();
				loadStartTimes.put(duid, new Long(NativeCpuMeasure
						.currentTicksMillis()));
			}
			nodeLoadListener.send(msg);
		}
		
		/**
		 * Stores the subtree root duid, which removeMessage and the LoadSession subscription use,
		 * and starts the requester's job for it.
		 */
		public void setSubTreeRoot(Duid duid) {
			TileImageLoader.this.duid = duid;
			tileRequester.onJob(duid);
		}

	}

	private AbstractChannel nodeLoadListener = new AbstractChannel(this) {
		// Loads only BinaryTileBase nodes whose parent duid equals the current subtree root; other
		// nodes are reported and skipped, and exceptions are printed so the channel keeps running.
		public void removeMessage(Message msg) {
			TreeNode2 node = (TreeNode2) msg.getData();
			if (false == node instanceof BinaryTileBase) {
				// ERROR in cast
				System.out.println("Error in " + getClass().getName()
						+ ":addNode : node:" + node
						+ " is not an instance of BinaryTileBase.");
				return;
			}

			try {
				BinaryTileBase uniTile = (BinaryTileBase) node;
				if (false == uniTile.getParent().getDuid().equals(duid)) {
					System.out.println("Error in "
							+ getClass().getName()
							+ ":addNode : node:"
							+ node
							+ " is not part of the sub Tree.");
					return;
				}
				loadTileImage(uniTile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/*
	 * Picks up the image pyramid from the subtree root.
	 */
	private CancelListener subtreeListener = new CancelListener() {

		public void onCancel(Message msg) {
			synchronized (TileImageLoader.this) {
				if (1 == state)
					return;

				// Only the first message sets the pyramid; later ones leave it unchanged.
				if (null == imageStore) {
					ImageRectUniTile node = (ImageRectUniTile) msg.getData();
					imageStore = node.getTileSet();
				}
			}
		}
	};

	/**
	 * Start subscribes to the subtree root and begins processing queued load requests; stop
	 * removes the channel task before the superclass stops.
	 */
	private class LoadSession extends ExtractorTask {

		public LoadSession(BaseComponent component) {
			super(component);
		}

		@Override
		public State getStartState() {
			State state = super.getStartState();
			// subscribe to subscription manager
			Subscription subscription = new Subscription(duid, subtreeListener,
					true);
			nodeSet.updateSubscription(subscription);

			sampleProcessor.addTask(nodeLoadListener);
			return state;
		}

		@Override
		public State getStopState() {
			sampleProcessor.removeTask(nodeLoadListener);
			return super.getStopState();
		}

	}

	/**
	 * 0 while active, 1 after destroy; the handlers check it and return early once it is 1.
	 */
	private int state = 0;

	class ImageResultListener implements PhotoEventListener {

		/**
		 * Holds the lock while filling nodes, so loadTileImage's cache and pending-map updates
		 * cannot interleave with a batch of results.
		 */
		public void onImageEvent(Message msg) {
			synchronized (TileImageLoader.this) {
				if (1 == state)
					return;

				if (null == msg)
					return;

				ImageHolder[] images = (ImageHolder[]) msg.getData();

				if (null == images)
					return;

				for (int i = 0; i < images.length; i++) {
					ImageHolder image = images[i];
					ScaledRect rect = image.getLayer();

					TreeNode2 node = (TreeNode2) pendingNodes.remove(rect);
					if (null != node)
						applyLoadedImage(image, (BinaryTileBase) node);
					else
						cachedImages.put(rect, new SoftReference(image));
				}
			}
		}
	}

	@Override
	public synchronized void destroy() {
		synchronized (this) {
			if (state == 0)
				state = 1;
			else if (state == 1)
				return;
		}

		super.destroy();

		MemoryUtil.releaseAll(new Object[] { pendingNodes, dataSource,
				subtreeListener, nodeLoadListener, loadNotifier });

		pendingNodes = null;
		dataSource = null;
		subtreeListener = null;
		nodeLoadListener = null;
		loadNotifier = null;
		tileRequester = null;
		imageStore = null;
		nodeSet = null;
			}
	
}
