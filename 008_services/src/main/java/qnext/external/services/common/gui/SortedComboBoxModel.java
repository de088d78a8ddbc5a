package qnext.external.services.common.gui;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;

/**
 * <code>SortedComboBoxModel</code> is a subclass of
 * <code>KMutableComboBoxModel</code> that can take a
 * collection of objects and insert them in order into
 * the ComboBox
 */
public class SortedComboBoxModel extends KMutableComboBoxModel {
	
    /**
     * The default compares the toString forms without regard to case, for example "apple" sorts
     * before "Banana".
     */
    private Comparator comparator = String.CASE_INSENSITIVE_ORDER;
	
	// CONSTRUCTOR
	public SortedComboBoxModel() {
		super();
	}

	// CONSTRUCTOR
	public SortedComboBoxModel(Comparator aComparator) {
		super();
        comparator = aComparator;
	}

    // SET COMPARATOR
    public void setComparator(Comparator aComparator)
    {
        comparator = aComparator;
    }

	// ADD ALL
	public void addAll(java.util.Collection data) {
        // Null or empty input returns early with no event.
        if(data == null || data.size() == 0)
        {
            return;
        }
        Iterator iter = data.iterator();
        while(iter.hasNext())
        {
            Object obj = iter.next();
            // Ordering is by toString, so a null element in the collection throws here.
            String newObject = obj.toString();
            int pos = items.size();

            //If there are no elements, add it.
            if (getSize() <= 0) 
            {
                items.add(obj);
            }
            else
            {
                int index = 0;
                Iterator listIter = items.iterator();
                while(listIter.hasNext())
                {
                    Object listObj = listIter.next();
                    String listString = listObj.toString();
                    // A new item goes before the first entry it is less than or equal to, so equal
                    // items end up ahead of earlier ones.
                    if(comparator.compare(newObject,listString) <= 0)
                    {
                        // Now add it
                        items.add(index,obj);
                        pos = index;
                        // Found it so we break out
                        break;
                    }
                    index++;
                }
                // Special test for last item
                if(false == listIter.hasNext())
                {
                    items.add(obj);
                }
            }
            // Inform listeners that a new item has been added.
            fireIntervalAdded(this, pos, pos);
        }
	}

	// ADD
	@Override
	public void addElement(java.lang.Object obj) {

        // String.valueOf turns a null argument into the text "null" for comparing, and the null
        // itself is still stored.
        String newObject = String.valueOf(obj);
        int pos = items.size();

        //If there are elements, insert it in order, else just add it.
		if (getSize() > 0) 
        {
			int index = 0;
			Iterator listIter = items.iterator();
            while(listIter.hasNext())
			{
				Object listObj = listIter.next();
				String listString = listObj.toString();
                if(comparator.compare(newObject,listString) <= 0)
                {
                    // Now add it
                    items.add(index,obj);
                    pos = index;
					// Found it so we break out
                    break;
				}
				index++;
			}
			// Special test for last item
			if(false == listIter.hasNext())
			{
				items.add(obj);
			}
		}
		else
		{
			items.add(obj);
		}
        // Inform listeners that a new item has been added.
		fireIntervalAdded(this, pos, pos);
        // If this is the first element added to this model, we should
		// select it as well.
		if (items.size() == 1 && selectedItem == null && obj != null) {
			setSelectedItem(obj);
		}
	}
}
