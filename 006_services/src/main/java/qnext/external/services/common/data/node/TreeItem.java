package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * A Tuid plus a versioned Duid; equality uses both, while hashCode and ordering use only the
 * versioned Duid.
 */
public class TreeItem implements Storable, Serializable, Comparable, Cloneable
{

	/** The type id of this item. */
	protected Tuid tuid;
	/** The duid and version of this item. */
	protected VersionedDuid data;

	private static final HashedKey NULL_SERIALIZER = null;


	public TreeItem( Tuid tuid )
	{
		this.tuid = tuid;
		data = new VersionedDuid();
	}


	protected TreeItem( Duid duid )
	{
		// Calls the overridable getTuid before this.tuid is set, so subclasses must not rely on
		// their own fields there.
		this.tuid = getTuid();
		data = new VersionedDuid( duid );

	}

	private TreeItem(Tuid tuid, VersionedDuid data) {
		this.tuid = tuid;
		this.data = data;
	}


	/** clone! */
	public TreeItem( TreeItem item )
	{
		try {
			// Copies the versioned duid so changing this item's version does not affect the source
			// item.
			this.data = (VersionedDuid)item.data.clone();
			this.tuid = item.tuid;
		}
		catch( CloneNotSupportedException e ) {
			e.printStackTrace();
		}
	}


	/**
	 * Create a reference by a Tuid, a Duid and a version
	 *
	 * @param tuid
	 *            the tuid
	 * @param duid
	 *            the duid
	 * @param version
	 *            the version
	 */
	public TreeItem (Tuid tuid, Duid duid, DataVersion version) {
		this(tuid, new VersionedDuid( duid, version ) );
	}


	public VersionedDuid getData2(){
		return this.data;
	}

	public Tuid getTuid() {
		return this.tuid;
	}

	/**
	* @return the duid
	*/
	public Duid getDuid() {
	    return data.getDuid();
	}

	/**
	* @return the version
	*/
	public DataVersion getVersion() {
	    return data.getVersion();
	}

	@Override
	public boolean equals( Object obj ) {
		TreeItem treeItem = (TreeItem) obj;
		VersionedDuid vd =  treeItem.getData2() ;
		Tuid tpTuid = treeItem.getTuid();
		// Casts without a type check, so comparing with a non-TreeItem throws ClassCastException
		// rather than returning false.
		return data.equals( vd ) && tuid.equals( tpTuid );
	}


	/**
	* Returns a string-dump representation of this object.
	*
	* @return the string dump
	*/
	@Override
	public String toString() {
		return "TUID=" + tuid.toString() + " " + data.toString();
	}


	@Override
	public int hashCode() {
		return this.data.hashCode();
	}


	public int compareTo( Object o )
	{
		TreeItem  pd = (TreeItem) o;
		VersionedDuid vd = pd.getData2();
		return data.compareTo( vd );
	}


	public void setVersion( DataVersion version )
	{
		data.setVersion( version );
	}



	public void write(  DataOutputStream out  ) throws IOException {
		data.write(  out );

		// write the tuid
		tuid.write(  out  );
	}


	public void read(  TrackingDataInput in  ) throws IOException {
		data.read(  in );

		// read the tuid
		Tuid check = Tuid.readTuid(  in  );
		// Compared by identity, so this relies on readTuid returning the same shared instance for
		// equal Tuids.
		if( check != tuid ) {
			throw new IllegalStateException( "Deserialized Tuid differs from the one before.");
		}
	}


	/**
	 *
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static TreeItem readItem(  TrackingDataInput in  ) throws IOException {
		VersionedDuid data = VersionedDuid.read3(  in  );
		Tuid tuid = Tuid.readTuid(  in  );
		return new TreeItem( tuid, data );
	}


	/**
	 * reads the item from the stream and then resets
	 *
	 * @param in
	 * @return
	 * @throws IOException
	 */
	public static TreeItem peekItem(  TrackingDataInput in  ) throws IOException {
		// Mark and reset let consumeBytes inspect the header and then read the whole item again
		// from the start.
		in.mark( 0 );
		TreeItem res = TreeItem.readItem(  in );
		in.reset();

		return res;
	}

}
