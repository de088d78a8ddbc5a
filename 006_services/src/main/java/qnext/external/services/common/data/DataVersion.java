/*
 * Interned int version numbers: of returns one shared instance per value, kept in a static map, so
 * equal versions are normally the same object. Cached instances are not meant to change, so read
 * and setFromString throw, and new values come from of, parse, read2 or plus. Example: plus(2) on
 * version 5 returns the cached instance for 7; int addition wraps past Integer.MAX_VALUE to
 * negative values.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.bits.BitNumberType;
import qnext.external.services.lib.bits.SizedBitNumber;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

/**
 * Data version is integer specifying version
 * of an object.
 */
public class DataVersion
    extends SizedBitNumber
{
  private static final String IMMUTABLE_MESSAGE =
    "DataVersion class is Immutable by design." ;

  private static final BitNumber.FixedLayout TYPE_INFO =
    new BitNumber.FixedLayout( 31 );

  private static final HashMap INSTANCES =
    new HashMap();
  
  private static final DataVersion LOOKUP_KEY =
    new DataVersion( 0 );
  
  /**
   * Retrieve the zero instance
   */
  public static DataVersion getZero(){ return ZERO; }

  /**
   * Retrieve a copy of the zero instance
   */
  public static DataVersion getZeroCopy(){ return ZERO_COPY; }

  /**
   * Get an object for the given version.
   */
  public static synchronized DataVersion of( int bits )
  {
    // LOOKUP_KEY is one shared mutable probe, hence the synchronized method; it is never stored in
    // the map, so changing it leaves cached entries alone. A hit depends on the base class equals
    // and hashCode comparing the bits.
    LOOKUP_KEY.setBits( bits );
    DataVersion result = (DataVersion)
                         INSTANCES.get( LOOKUP_KEY );

    if( null != result )
      return( result );

    result = new DataVersion( bits );

    // The new object is both key and value so later calls with the same bits get it back; entries
    // are never removed.
    INSTANCES.put( result, result );

    return( result );
  }

  /**
   * Get copy of this data version increased by a delta.
   */
  public DataVersion plus( int delta )
  { return( DataVersion.of( intValue() + delta )); }

  private DataVersion( int bits )
  {
    super( bits );
  }

  public final BitNumberType.Layout getLayout(){ return( TYPE_INFO ); }

  @Override
  public void write( DataOutputStream out )
      throws IOException
  { super.write( out ); }

  /**
   * Reading into a cached instance would change it for every holder, so stream input goes through
   * read2 instead.
   */
  @Override
  public void read( TrackingDataInput in )
                   throws IOException
  { throw( new IllegalStateException( IMMUTABLE_MESSAGE )); }

  @Override
  public void setFromString( String asString )
  { throw( new IllegalStateException( IMMUTABLE_MESSAGE )); }

  /**
   * Text that Integer.parseInt cannot parse throws NumberFormatException.
   */
  public static DataVersion parse( String hex )
  { return( DataVersion.of( Integer.parseInt( hex ))); }

  /**
   * Read the version from a stream!
   */
  public static DataVersion read2( TrackingDataInput in )
      throws IOException
  {
    return( DataVersion.of( in.readInt() ));
  }

  /**
   * Declared after INSTANCES and LOOKUP_KEY because static fields initialize in text order; placed
   * above them, of(0) would find both still null.
   */
  private static final DataVersion ZERO
    = DataVersion.of( 0 );

  private static final DataVersion ZERO_COPY
    = (DataVersion) ZERO.maskedCopy();

  private static final HashedKey NO_CONTEXT
    = null;
}
