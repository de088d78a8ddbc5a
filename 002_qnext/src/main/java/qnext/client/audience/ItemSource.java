/*
 * One call supplies a list's rows, taking a group-collapse flag and a comparator.
 */
package qnext.client.audience;

import java.util.Comparator;

/**
 * Supplies the rows of a list; closeGroups leaves collapsed groups' members out.
 */
public interface ItemSource
{
	public Object[] getItems(boolean closeGroups, Comparator comparator);
}
