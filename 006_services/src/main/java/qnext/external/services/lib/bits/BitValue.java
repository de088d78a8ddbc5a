/*
 * Joins Storable, Serializable and BitNumberType in one type with no members of its own.
 */
package qnext.external.services.lib.bits;

import java.io.Serializable;

import qnext.external.services.lib.serial.Storable;

public interface BitValue extends Storable, Serializable, BitNumberType
{

}
