package qnext.external.services.lib.numeric;

import java.io.Serializable;

/**
 * Represents a fraction (rational) of two ints.
 */
public class Fraction extends Number implements Serializable
{
	
	//	 Public Constructors
	
	/**
	 * Creates a new fraction
	 */
	public Fraction(final int numerator, final int denominator)
	{
		this.numerator = numerator;
		this.denominator = denominator;
	}

	//	 Core Number Operations
	
	/**
	 * Converts this fraction to double
	 */
	public double doubleValue() {return numerator/(double)denominator; }
	
	/**
	 * Converts this fraction to float
	 */
	public float floatValue() {return numerator/(float)denominator; }
	
	/**
	 * Converts this fraction to byte
	 */
	public final byte byteValue() {return (byte)doubleValue(); }
	
	/**
	 * Converts this fraction to int
	 */
	public final int intValue() {return (int)doubleValue(); }
	
	/**
	 * Converts this fraction to long
	 */
	public final long longValue() {return (long)doubleValue(); }
	
	/**
	 * Converts this fraction to short
	 */
	public final short shortValue() {return (short)doubleValue(); }

	//	 Public Methods
	
	final public int getDenominator() { return denominator; }
	
	final public int getNumerator() { return numerator; }

	/**
	 * Returns the reciprocal of this fraction
	 */
	public Fraction reciprocal() {return new Fraction(denominator, numerator); }
	
	/**
	 * Indicates if this fraction can be represented as an integer without losing
	 *  information.  This is the case if its denominator is one or else its numerator
	 *  is a multiple of its denominator.
	 */
	public boolean isInteger()
	{
		// A zero denominator counts as an integer only for 0/0; for example 4/2 and 0/0 are
		// integers, while 3/0 is not.
		return
		(
			    1 == denominator
			||
			    (
			        0 != denominator
			        &&
			        0 == numerator % denominator
			    )
			||
			    (
			        0 == denominator
			        &&
			        0 == numerator
			    )
		);
	}
	
	/** 
	 * Returns a textual description of this fraction.
	 **/
	public String toString()
	{
		return numerator + "/" + denominator;
	}
	
	/** 
	 * Formats this fraction as an integer, a unit fraction or a reduced fraction;
	 * a short decimal form is used instead of the reduced fraction when preferred.
	 * @param exponentIsPreferred indicates whether decimal notation should be used
	 **/
	public String format(final boolean exponentIsPreferred)
	{
		String returnString;
		
		// A nonzero numerator over zero is printed as is, for example "3/0", since there is no
		// numeric value to format.
		if ((0 == denominator) && (0 != numerator))
		{
			returnString = toString();
		}
		else
		{
			if (isInteger())
			{
				returnString = Integer.toString(intValue());
			}
			else
			{
				// When the numerator divides the denominator, as in 2/6, the fraction is rewritten
				// as a unit fraction, 1/3, and formatted again.
				if ((1 == numerator) || (0 != denominator % numerator))
				{
					final Fraction reduced = reduce();
					returnString = null;
					if (exponentIsPreferred)
					{
						final String doubleString = Double.toString(reduced.doubleValue());
						// The decimal form is used only when it is shorter than five characters:
						// 0.25 qualifies, while 0.3333333333333333 falls back to the fraction.
						if (5 > doubleString.length())
						{
							returnString = doubleString;
						}
					}
					if (null == returnString)
					{
						returnString = reduced.toString();
					}
				}
				else
				{
					returnString = new Fraction(1, denominator / numerator).format(exponentIsPreferred);
				}
			}
		}
		return returnString;
	}
	
	/**
	 * Compares this fraction to another fraction by value.
	 **/
	public boolean equals(final Object o)
	{
		if (!(o instanceof Fraction))
			return false;
			
		final Fraction f = (Fraction)o;	
		
		// Equality compares the double values, so 1/2 equals 2/4.
		return f.doubleValue() == doubleValue();
	}
	
	/**
	 * Returns a hash code consistent with value equality.
	 **/
	public int hashCode()
	{
		return Double.valueOf(doubleValue() + 0.0).hashCode();
	}
	
	/**
	 * Reduces this fraction and returns the reduced equivalent.
	 **/
	public Fraction reduce()
	{
		Fraction returnFraction;
		if (exceedsPrecision())
		{
			returnFraction = this;
		}
		else
		{
			// The candidate factors run up to the smaller of the two terms; a non-positive term
			// leaves the loop empty, and this is returned unchanged.
			final int factorCeiling = Math.min(denominator, numerator);
			returnFraction = null;
			int factor = 2;
			while (!(factor > factorCeiling))
			{
				// Even factors above 2 and multiples of 5 above 5 are skipped, because 2 or 5
				// would already have divided both terms.
				if 
				(
					(2 >= factor) 
					||
					(0 != factor % 2)
				)
				{
					if 
					(
						(5 >= factor) 
						||
						(0 != factor % 5)
					)
					{
						if 
						(
							(0 == denominator % factor)
							&&
							(0 == numerator % factor)
						)
						{
							// The first common factor found is divided out and the result is reduced
							// again, so 12/18 becomes 2/3.
							returnFraction = new Fraction(numerator / factor, denominator / factor).reduce();
							break;
						}
					}
				}
				factor++;
			}
			if (null == returnFraction)
			{
				returnFraction = this;
			}
		}
		return returnFraction;
	}

	//	 Private methods
	
	/*
	 * Indicates whether the terms of this fraction are too large to try reducing.
	 **/
	private boolean exceedsPrecision()
	{
		// With precision 1000, reduction is skipped once the smaller term exceeds about 4991,
		// bounding the loop above.
		return (2 + (Math.min(denominator, numerator) - 1) / 5.0 ) > precision;
	}

	//	 Private Fields
	
	private final int numerator, denominator, precision = 1000;
}
