package qnext.external.services.lib.util;

public class BinarySearch {
	
/**
* Finds the index next to a point in a sorted array: the one before the point
* when findPointBefore is set, otherwise the one after it
**/
	public static int findIndex(final double[] array, final double point, final boolean findPointBefore) 
	{
		// The array must be sorted ascending and non-empty; an empty array throws an index
		// exception.
		int firstIndex = 0;
		int lastIndex = array.length - 1;
		int returnIndex = -1;
		
		do
		{
			if (array[firstIndex] == point)
			{
				returnIndex = firstIndex;
				break;
			}
			else if (array[lastIndex] == point)
			{
				returnIndex = lastIndex;
				break;
			}
			
			final int half_index = (firstIndex + lastIndex)/2;
			final double valueAtHalfIndex = array[half_index];
			if (point < valueAtHalfIndex)
			{
				// The bounds move to the middle index rather than past it, so the search ends with
				// the point between two neighbours, lastIndex - firstIndex == 1.
				lastIndex = half_index;
			}
			else if (point > valueAtHalfIndex)
			{
				firstIndex = half_index;
			}
			else
			{
				// exact match at the middle index
				returnIndex = half_index;
				break;
			}
			
		} while (lastIndex - firstIndex > 1);

		// On an exact match this steps one index away, which can give -1 or array.length at the
		// ends. Otherwise it returns the lower or upper bracketing index; for {1,3,5} and 4 that
		// is 1 or 2.
		returnIndex = ( -1 != returnIndex ) ? (findPointBefore ? --returnIndex : ++returnIndex) : (findPointBefore ?  firstIndex : lastIndex);
		return returnIndex;
	}
}
