package qnext.external.services.lib.f.a.clipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ListTransferable implements Transferable, ClipboardOwner
{
	/**
	 * Flavor with a null human-readable name; it hands the List out through getTransferData.
	 */
	public static final DataFlavor LIST_FLAVOR =
		new DataFlavor("application/x-java-list-index;class=java.util.List", null);

	private static final DataFlavor[] FLAVORS =
	{
		LIST_FLAVOR
	};

	private List items = null;

	/**
	 * Creates a transferable holding the given numbers
	 *
	 * @param items Number[] Content of this list to be placed in a clipboard
	 */
	public ListTransferable(Number[] items)
	{
		// Arrays.asList gives a fixed-size list backed by the caller's array, so later changes to
		// the array show through.
		this.items = Arrays.asList(items);
	}

	/**
	 * Creates a transferable holding the given list of numbers
	 *
	 * @param items List Content of this list to be placed in a clipboard
	 * @throws ClassCastException if the first item is not a Number
	 */
	public ListTransferable(List items)
		throws ClassCastException
	{
		// Only the first element is checked, so later non-Number elements are accepted; an empty
		// list passes.
		if (items.size() > 0 && items.get(0) instanceof Number == false)
		{
			throw new ClassCastException();
		}

		this.items = items;
	}

	/**
	 * Returns all the DataFlavors we support
	 *
	 */
	public DataFlavor[] getTransferDataFlavors()
	{
		// A clone is returned so callers cannot change the shared FLAVORS array.
		return FLAVORS.clone();
	}

	/**
	 * For a specified data flavor, returns whether this class supports it
	 *
	 * @param flavor DataFlavor
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		boolean supported = false;
		for (int i=0; i < FLAVORS.length; i++)
		{
			if (flavor.equals(FLAVORS[i]) == true)
			{
				supported = true;
				break;
			}
		}
		return supported;
	}

	/**
	 * Returns the transfer data for the given data flavor
	 *
	 * @param flavor DataFlavor
	 * @throws UnsupportedFlavorException
	 * @throws IOException
	 */
	public Object getTransferData(DataFlavor flavor)
		throws UnsupportedFlavorException, java.io.IOException
	{
		if (flavor.equals(LIST_FLAVOR) == true)
		{
			// The same List instance is returned, not a copy.
			return items;
		}
		throw new UnsupportedFlavorException(flavor);
	}

	/**
	 * Ownership information is not needed; just returns.
	 *
	 * @param clipboard Clipboard
	 * @param contents Transferable
	 */
	public void lostOwnership(Clipboard clipboard,
		Transferable contents)
	{
	}
}
