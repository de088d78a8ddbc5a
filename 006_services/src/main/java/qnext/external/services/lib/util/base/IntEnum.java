/*
 * Base for int-valued constants whose value also serves as their index; equality and hash come
 * from the value and the exact runtime class.
 */
package qnext.external.services.lib.util.base;

/**
 * Base of the int enumerations: each constant carries one int value, which is also its index;
 * two constants of one class with the same value are equal.
 */
public class IntEnum
{
	private final int value;

	protected IntEnum(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public int getIndex()
	{
		return value;
	}

	public boolean equals(Object other)
	{
		// getClass rather than instanceof, so equal values in different subclasses stay unequal.
		return (null != other) && (other.getClass() == getClass()) && (((IntEnum) other).value == value);
	}

	public int hashCode()
	{
		return value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
