package qnext.external.services.common.data.node;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import qnext.external.services.common.cache.CacheAccessor;
import qnext.external.services.common.cache.CacheItem;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.LocalCacheManager;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.send.SendNodeFactory;
import qnext.external.services.common.data.send.listener.ItemCallback;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.storage.buffer.BufferException;
import qnext.external.services.lib.serial.ByteArrayInputStreamX;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * A node of a NodeSet that can be filled by extractors, cached through the data tree's cache and
 * serialized; its side, position, state and data tree are transient and are not written.
 */
public class TreeNode2 extends TreeItem implements ItemCallback, Storable, CacheItem, Destroyable{

	
	public static final boolean measureCacheSet;

	public static final String measureCacheSetKey = "MeasureServerNodeCacheSet";

	static {
		// Read once at class load; changing the flag later has no effect until restart.
		measureCacheSet = DebugLog.getFlag(measureCacheSetKey, false);
	}

	private static final String SEPARATOR = ", ";

	public static final boolean measureCacheGet;

	public static final String measureCacheGetKey = "MeasureServerNodeCacheGet";

	static {
		measureCacheGet = DebugLog.getFlag(measureCacheGetKey, false);

        // The log files are opened only for enabled flags, so this block must run after both flags
        // are set above.
        if( true == measureCacheGet ) {
        	DebugLog.initLogFile( measureCacheGetKey, "./services/KDbg_MeasureServerNodeCacheGet.log", 0 );
        }

        if( true == measureCacheSet ) {
        	DebugLog.initLogFile( measureCacheSetKey, "./services/KDbg_MeasureServerNodeCacheSet.log", 0 );
        }
	}

	public static final String listSeparator = ", ";

	private static Logger logger = Logger.getLogger("qnext.external.services.common.data.treemodel");

	private transient final NodeSide nodeType;
	private transient int position;
	private transient boolean initialized = false;
	private transient boolean cacheLoaded = false;
	/** Extractors that are currently filling this node */
	private transient Set extractors;


	public static final int DEFAULT_CODE = 0;

	private int errorCode = DEFAULT_CODE;

	public static final transient int UNSET_CODE = -1;

	private transient NodeSet dataTree;


	/**
	 * 0 means live, 1 means destroyed; destroy() moves it from 0 to 1 only once.
	 */
	private transient int destroyState = 0;

	private static final HashedKey nullLookup = null;




	public TreeNode2( RelationRecord relation )
	{
		// The Tuid is taken from getTuid() in the TreeItem constructor, so a subclass override
		// decides the type, not the relation.
		super( relation.getDuid() );

		// store the type
		nodeType = relation.getSide();

		//store the dataTree reference
		setDataTree( relation.getOwner() );
	}




	public Object getKind()
	{
		return "Node";
	}


	protected final boolean isSender()
	{
		return nodeType == NodeSide.SENDER;
	}


	protected final boolean isReceiver()
	{
		return nodeType == NodeSide.RECEIVER;
	}

	public final boolean isReceiverOnly()
	{
		return nodeType == NodeSide.RECEIVER_ONLY;
	}

	protected final boolean isNotNode()
	{
		return nodeType == NodeSide.NOT_NODE;
	}

	protected final NodeSide getNodeType()
	{
		return nodeType;
	}


	public final boolean isInitialized()
	{
		return initialized;
	}


	/**
	 * @return whether the node data has been loaded from the cache
	 */
	public boolean isCacheLoaded()
	{
        return cacheLoaded;
	}


	/**
	 *
	 * @param value which must be true. It can't be set to false, nor set twice.
	 */
	public void setInitialized( boolean value )
	{
		// check whether the value is false
		if(  false == value ) {
            // this is an error
            throw new IllegalStateException( "Node setInitialized to false!" );
		}

		// Initialization is one way: the first true call wins and every later call throws.
		if(  true == initialized ) {
			throw new IllegalStateException( "Node setInitialized to true is called twice!" );
		}

		initialized = value;

		// a node that was not loaded from the cache gets stored there
		if( false == cacheLoaded ) {
			// A node filled from the cache is not written back; only freshly extracted data is
			// stored.
			storeInCache();
		}

		/** only at this point, when we know that the node has been loaded for sure,
		 * can we call onInitialize.
		 */
		if( true == value ) {
			// onInitialize runs before the listener and inform calls so that subclasses are ready
			// when others see the node.
			onInitialize();
		}

        dataTree.notifyListener( this );

		dataTree.inform( this );
	}

	public int getErrorCode()
	{
		return errorCode;
	}


	public void setErrorCode( int errorCode )
	{
		this.errorCode = errorCode;
	}


	/** called once the node is initialized; derived classes can override this */
	protected void onInitialize()
	{

	}


	public final NodeSet getDataTree()
	{
        return dataTree;
	}


	protected final void setDataTree( NodeSet dataTree )
	{
		// The reference is set once; a second call is ignored and only printed, never replaced.
		if(  null == this.dataTree ) {
			this.dataTree = dataTree;
		}
		else {
			System.out.println( "The node has dataTree reference already." );
		}
	}


	public final java.util.Collection getParentRelations() throws DataException
	{
		// use the dataTree reference
		return dataTree.getDuidParentNodeRelation().getRelated( getDuid() );
	}


	public final TreeNode2 getParentNode() throws DataException
	{
		// Takes an arbitrary first parent; with no parent this throws NoSuchElementException, so
		// use getSingleParent where zero parents is possible.
		Duid duidParent = (Duid) getParentRelations().iterator().next();
		return dataTree.duidToNode( duidParent );
	}


	public final TreeNode2 getSingleParent() throws DataException
	{
		java.util.Collection col = getParentRelations();

		// Zero parents yields null and more than one throws, so a non-null result is the only
		// parent.
		if( null == col ) {
			return null;
		}

		int size = col.size();

		if( 0 == size ) {
			return null;
		}
		else if( 1 < size ) {
			throw new DataException( "More than one parent." );
		}

		return getParentNode();
	}


	protected void onAttached()
	{
	}


	@Override
	public Tuid getTuid()
	{
		// Subclasses must override this to give their type, as the TreeItem constructor stores
		// whatever this returns.
		return Tuid.DEFAULT;
	}

	public void onUpdated()
	{

	}


	public void destroy()
	{
        // The double check lets only one caller flip the state under the lock; a repeat call after
        // that returns early.
        if( 0 == destroyState ) {
            synchronized( this )
            {
                if( 0 == destroyState ) {
                    destroyState = 1;
                }
            }
        }
        else if( 1 == destroyState ) {
            return;
        }

        // The data tree is dropped, so any later cache or parent call on this node fails with a
        // null reference.
        dataTree = null;
	}


	/**
	 * Does nothing by default.
	 *
	 * @param extr
	 */
	public void setSendListener( NodeSetListener extr )
	{

	}



	/**
	 * Registers an extractor that starts filling this node.
	 *
	 * @param extr
	 * @return whether the data tree could be acquired
	 */
	public boolean accept( Object extr )
	{
		if( true == initialized ) {
			throw new IllegalStateException( "Can't start extraction of an already initialized node: " + this );
		}

		boolean res = false;
		// The data tree must be a SendNodeFactory; accept is only meaningful on the sending side.
		SendNodeFactory dt = (SendNodeFactory)dataTree;

		synchronized( dataTree ) {
			// Each successful acquire must be matched by one notifyChanged call, which releases
			// it.
			res = dt.tryAcquire();

			if( true == res ) {
				if(  null == extractors ) {
					extractors = new HashSet();
				}

				// A duplicate extractor still holds an acquire, so it must still be matched by a
				// release.
				if( false == extractors.add( extr ) ) {
					DebugLog.logWarning( "An extractor is already started " + extr );
				}
			}
		}

		return res;
	}

    /**
     * Unregisters an extractor; when the last one has finished the node
     * gets initialized and the data tree is released.
     *
     * @param extr
     * @param status
     */
    public void notifyChanged( Object extr, boolean status )
    {
    	// Misuse on the receiving side is only logged, not refused; processing continues.
    	if( true == isReceiver() ) {
    		try {
    			throw new IllegalStateException( "updateStarted and updateFinished are designed to be used only in the server side!" );
    		} catch( Exception e1 ) {
    			e1.printStackTrace();
    		}
    	}

    	if( true == initialized ) {
    		throw new IllegalStateException( "Can't finish extraction of an already initialized node: " + this );
    	}

    	if(  null != extractors ) {
			synchronized( dataTree ) {
				SendNodeFactory dt = (SendNodeFactory)dataTree;
				try {
					if( true == extractors.remove( extr ) ) {
						// Only when the last registered extractor finishes does the node become
						// initialized; e.g. with two extractors, the first call only releases.
						if( 0 == extractors.size() ) {
							// now set the initialized to true...
							setInitialized( status );

							extractors = null;
						}
					}
					else {
						DebugLog.logWarning( "An unknown extractor has finished " + extr );
					}
				} finally {
					// Released for every call, including an unknown extractor and a failing
					// setInitialized.
					dt.release();
				}
			}
    	}
    	else {
    		throw new IllegalStateException( "updateFinished called without corresponding succesful updateStarted." );
    	}
    }

    /**
	 * Indicates whether extending classes want to be cached
	 *
	 * @return
	 */
	public boolean isCacheable()
	{
		return false;
	}


	/**
	 * Writes this node into the cache of the data tree, if it is cacheable.
	 */
	public void storeInCache()
	{
        // check whether the node is to be cached first
        if( false == isCacheable() ) {
            return;
        }

    	// only an initialized node is to be cached
        if( false == initialized ) {
        	// Cached data must be complete, so storing requires initialized to be true.
        	throw new IllegalStateException( "Can't cache an un-initialized node: " + this );
        }


		CacheAccessor mc = getDataTree().getCache();
		if( null == mc ) {
			return;
		}

		CacheKey cKey = getCustomCacheKey();

		long timeStartTicks = 0;

		if( true == measureCacheSet ) {
			timeStartTicks = NativeCpuMeasure.currentTicksMillis();
		}

		// Without a custom key the node is stored under getKey(), its duid; a custom key requires
		// the cache to be a LocalCacheManager.
		if( null == cKey ) {
			mc.writeAsset( this );
		}
		else {
			try {
				((LocalCacheManager)mc).writeLocalAsset( cKey, this );
			} catch( java.io.IOException e ) {
				e.printStackTrace();

				return;
			} catch (BufferException e) {
				e.printStackTrace();

				return;
			}
		}


		if( true == measureCacheSet ) {
			long timeEndTicks = NativeCpuMeasure.currentTicksMillis();

			DebugLog.logMeasure( measureCacheSetKey,
					""
					+ getDuid()
					+ SEPARATOR + timeStartTicks
					+ SEPARATOR + timeEndTicks
				);
		}

	}


	/**
	 * Reads this node from the cache of the data tree, if it is cacheable.
	 *
	 * @return whether the node has been found in the cache
	 */
	public boolean loadFromCache()
	{
        logger.entering( "Node", "loadFromCache", new Object[] { dataTree, this } );

        // check whether the node is to be cached first
        if( false == isCacheable() ) {
            return false;
        }

		// only an uninitialized node can be loaded from cache
        if( true == initialized ) {
        	throw new IllegalStateException( "Can't load an already initialized node: " + this );
        }


		CacheAccessor mc = getDataTree().getCache();

		if( null == mc ) {
			return false;
		}

		CacheKey cKey = getCustomCacheKey();

		boolean cacheHit = false;


		Duid duid = getDuid();
		Tuid tuid = getTuid();


		long timeStartTicks = 0;

		// to measure the time spent reading the cache
		if( true == measureCacheGet ) {
			timeStartTicks = NativeCpuMeasure.currentTicksMillis();
		}

		try {
			if( null != cKey ) {
				try {
					cacheHit = ((LocalCacheManager)mc).readAssetInto( cKey, this );
				} catch( java.io.IOException e ) {
					e.printStackTrace();

					return false;
				} catch (BufferException e) {
					e.printStackTrace();

					return false;
				}
			}
			else {
				cacheHit = mc.readAsset( this );
			}
		}
		catch( IllegalStateException exc ) {

			// Only this specific message triggers the dump; other IllegalStateExceptions are
			// swallowed and count as a miss.
			if( exc.getMessage().equals( "Invalid bit check" ) ) {
				String reason = mc.dumpAsset( this );
				DebugLog.logWarning( "Error reading cache item for : " + duid + " " + tuid + "       dump: " + reason );
			}
		}

		if( true == measureCacheGet ) {
			long timeEndTicks = NativeCpuMeasure.currentTicksMillis();

			DebugLog.logMeasure( measureCacheGetKey,
					""
					+ getDuid()
					+ SEPARATOR + timeStartTicks
					+ SEPARATOR + timeEndTicks
				);
		}

		// A miss or a swallowed error leaves cacheLoaded false, so setInitialized will then store
		// the node.
		cacheLoaded = cacheHit;

        logger.exiting( "Node", "loadFromCache", new Object[] { dataTree, this } );

        return cacheHit;
	}

	/**
	 * Return the key identifying the cache-item of this node: its duid.
	 *
	 * @return
	 */
	public CacheKey getKey()
	{
		return getDuid();
	}


	/**
	 * Return the custom cache key if customized by derived classes; null by default.
	 *
	 * @return
	 */
	public CacheKey getCustomCacheKey()
	{

		return null;
	}


	/**
	 *
	 * @param bytes byte array containing the serialized data of this node
	 * @return true if the data has been successfully consumed. False otherwise.
	 */
	public final boolean consumeBytes( byte[] bytes )
	{
		if( true == initialized ) {
			throw new IllegalStateException( "Can't deserialize an already initialized node: " + this );
		}

		TrackingDataInput in = null;
		try {
			in = new TrackingDataInput( new ByteArrayInputStreamX( bytes ) );

			// read the item
			TreeItem item = null;
			try {
				item = peekItem( in );
			}
			catch( IOException e ) {
				e.printStackTrace();
			}

			boolean res = (null != item);
			if( true == res ) {
				// for a start check here the tuids:
				res = getTuid().equals( item.getTuid() );
				if( true == res ) {
					// now check the versions to be matching
					res = (0 >= getVersion().compareTo( item.getVersion() ));
					if( true == res ) {
						try {
							// peekItem reset the stream, so read starts again at the item header.
							read( in );
							res = true;
						}
						catch( IOException e ) {
							e.printStackTrace();

							res = false;
						}
					}
				}
			}

			return res;
		}
		finally {
			if( null != in ) {
				try {
					in.close();
				}
				catch( IOException e ) {
					DebugLog.logException( e );
				}
			}
		}
	}

	/**
	 *
	 * @return the serialized data of this node, or null on a write error
	 */
	public final byte[] getData()
	{
		if( false == initialized ) {
			throw new IllegalStateException( "Can't serialize an un-initialized node: " + this );
		}


		ByteArrayOutputStream out = null;
		DataOutputStream dout = null;
		try {
			try {
				out = new ByteArrayOutputStream();
				dout = new DataOutputStream( out );

				// write the node data
				write( dout );

				return out.toByteArray();
			}
			catch( IOException e ) {
				e.printStackTrace();
			}

			return null;
		}
		finally {
			if( null != dout ) {
				try {
					// Closing the data stream closes out too; the second close is harmless for a
					// byte array stream.
					dout.close(); // this one closes the underlying stream as well!
				}
				catch( IOException e ) {
					DebugLog.logException( e );
				}
			}

			// close the output
			if( null != out ) {
				try {
					out.close();
				}
				catch( IOException e ) {
					DebugLog.logException( e );
				}
			}

		}

	}


	private void logStream( Object convertible )
	{
		String op;
		if( convertible instanceof DataInputStream ) {
			op = "read ";
		}
		else if( convertible instanceof DataOutputStream ) {
			op = "write";
		}
		else {
			new IllegalArgumentException( "convertible = " + convertible ).printStackTrace();
			op = "";
		}


		TreeItem item = new TreeItem( this );

		System.out.println( op + " " + nodeType + " " + item );

	}


	@Override
	public final void write(  DataOutputStream out  ) throws IOException
	{
		if( false == initialized ) {
			throw new IllegalStateException( "Can't serialize an un-initialized node: " + this );
		}

		writeContent( out );
	}


	@Override
	public final void read( TrackingDataInput in ) throws IOException
	{
		readContent( in );
	}


	/**
	 *
	 * @param out
	 */
	protected void writeContent( DataOutputStream out ) throws IOException
	{
		super.write( out );

		// write the error code
		out.writeInt( errorCode );
	}


	/**
	 *
	 * @param in
	 * @throws IOException
	 */
	protected void readContent( TrackingDataInput in ) throws IOException
	{
		if( true == initialized ) {
			throw new IllegalStateException( "Can't deserialize an already initialized node: " + this );
		}

		// get the item
		super.read( in );

		// the read error code replaces only the default one
		int potentialReplacementErrorCode = in.readInt();
		// An error code already set on this node is kept; only the default 0 is replaced by the
		// stored value.
		if( DEFAULT_CODE == errorCode ) {
			errorCode = potentialReplacementErrorCode;
		}
	}


    /**
	 *
	 * @param value
	 */
	public final void setPosition( int value )
	{
		position = value;
	}


	public final int getPosition()
	{
		return position;
	}


	/**
	 * Returns the cache keys of the children of this node.
	 *
	 * Default implementation returns null.
	 *
	 * @return
	 */
	public CacheKey[] getChildCacheKeys()
	{
		return null;
	}


	/**
	 *
	 * @return the positions of the parent nodes, or null if there is more than one parent
	 */
	public final int[] getChildPositions()
	{
		int[] res = null;

		java.util.Collection col;
		try {
			col = getParentRelations();
		}
		catch( DataException e1 ) {
			return res;
		}
		int len = col.size();

		// if there is a single parent
		if( 1 >= len ) {
			res = new int[len];

			Iterator it = col.iterator();
			for(  int i=0; i < len; ++i ) {
				Duid childDuid = (Duid) it.next();
				// Each parent must be a NodeContainer, otherwise the cast throws.
				NodeContainer dup = (NodeContainer) dataTree.duidToNode( childDuid );
				res[i] = dup.getPosition();

			}
		}

	    return res;
	}


}
