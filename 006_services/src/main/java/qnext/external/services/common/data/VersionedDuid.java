/*
 * Identifies one version of a node as a Duid plus a DataVersion. Equality, hashing and ordering
 * use both parts, ordering by Duid first and by version second. It is written as the Duid followed
 * by the version, and read back in the same order by read3, read or peek.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * Provides a derivation of duid, which also contains the version of the node.
 */
public class VersionedDuid
    implements Storable, Serializable, Comparable, Cloneable
{
  private Duid                   duid;
  private DataVersion                version;

  /**
   * Create instance based on a newly generated
   * Duid and a version which is zero by default.
   */
  public VersionedDuid()
  { this( DuidGenerator.generate(), DataVersion.getZero() ); }

  public VersionedDuid( Duid duid )
  { this( duid, DataVersion.getZero() ); }

  public VersionedDuid( Duid duid, DataVersion objectVersion )
  {
    this.duid = duid;
    this.version = objectVersion;
  }

  /**
   * Copy constructor.
   */
  public VersionedDuid( VersionedDuid src )
  {
    // Shares the Duid and DataVersion objects of src rather than copying them.
    this.duid = src.duid;
    this.version = src.version;
  }

  public Duid getDuid()
  {
    return this.duid;
  }

  public DataVersion getVersion()
  {
    return this.version;
  }

  public void setVersion( DataVersion version )
  {
    // Changing the version changes equals and hashCode, so do not call this while the object is a
    // key in a hash collection.
    this.version = version;
  }

  public String toString()
  {
    return( "DUID=" + duid.toString() +
            " Version=" + version.toString());
  }

  public int hashCode()
  {
    return( this.duid.hashCode() ^ this.version.hashCode() );
  }

  public boolean equals( Object object )
  {
    VersionedDuid suid = (VersionedDuid) object;
    Duid theirDuid = suid.getDuid();
    DataVersion theirVersion = suid.getVersion();

    return
      this.duid.equals( theirDuid ) &&
      this.version.equals( theirVersion );
  }

  public int compareTo( Object object )
  {
    VersionedDuid suid = (VersionedDuid) object;
    Duid theirDuid = suid.getDuid();
    int result = this.duid.compareTo( theirDuid );

    // Example: same Duid with versions 1 and 3, so the result comes from the version comparison
    // alone.
    if( 0 == result )
    {
      DataVersion theirVersion = suid.getVersion();
      result = this.version.compareTo( theirVersion );
    }

    return( result );
  }

  public Object clone()
      throws CloneNotSupportedException
  {
    // Object.clone copies fields shallowly, so the clone shares duid and version with this object.
    return( (VersionedDuid) super.clone());
  }

  public void write(DataOutputStream out) throws IOException
  {
    duid.write(out);
    version.write(out);
  }

  public void read(TrackingDataInput in) throws IOException
  {
    Duid tmpDuid = Duid.readDuid( in );
    // read only refreshes the version of an already known Duid; a stream holding another Duid
    // throws IllegalStateException after the Duid has been consumed.
    if( !tmpDuid.equals(this.duid) )
      throw( new IllegalStateException(
               "Deserialized Duid differs from the one before." ));
    version = DataVersion.read2( in );
  }

  public static VersionedDuid read3( TrackingDataInput in )
      throws IOException
  {
    Duid readDuid = Duid.readDuid( in );
    DataVersion readVersion = DataVersion.read2( in );

    return( new VersionedDuid( readDuid, readVersion ));
  }

  public static VersionedDuid peek( TrackingDataInput in )
      throws IOException
  {
    // mark and reset return the stream to where it was, so the caller can look at the next
    // identifier and still read it afterwards.
    in.mark( 0 );
    VersionedDuid object = read3( in );
    in.reset();
    return( object );
  }

  private static final HashedKey NULL_TYPE
    = null;
}
