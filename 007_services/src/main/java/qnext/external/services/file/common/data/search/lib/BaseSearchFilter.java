/*
 * Keeps an ordered list of search criteria, at most one per property and operation pair, plus a
 * cursor for walking it. Callers reset with goToFirstCriterion and then call getNextCriterion
 * until it returns null, as CriteriaMatcher.loadFilter does.
 */
package qnext.external.services.file.common.data.search.lib;

import java.io.Serializable;
import java.util.Vector;

public abstract class BaseSearchFilter implements Serializable {

	// Adds a new criterion to the list
	public void addCriterion(BaseSearchCriterion criterion) {
		// Remove the criterion that has the same property and operation
		for (int i = 0; i < criteria.size(); i++) {
			// A match needs both property and operation to be equal. Only the first match is
			// removed, and the new criterion is appended at the end, so replacing a pair moves it
			// to the last position.
			if (0 == ((BaseSearchCriterion)criteria.elementAt(i)).getProperty()
					.compareTo(criterion.getProperty()) &&
			    0 == ((BaseSearchCriterion)criteria.elementAt(i)).getOperation()
			   		.compareTo(criterion.getOperation()))
			{
				criteria.removeElementAt(i);
				break;
			}
		}
		
		criteria.add(criterion);
	}

	public void goToFirstCriterion() {
		currentIndex = 0;
	}

	public BaseSearchCriterion getNextCriterion() {
		if (criteria.size() > currentIndex) {
			BaseSearchCriterion retval = (BaseSearchCriterion)criteria.elementAt(currentIndex);
			currentIndex++;
			return retval;
		}
		// Null marks the end of the list; the cursor stays where it is, so later calls keep
		// returning null until goToFirstCriterion is called.
		return null;
	}
	
	/**
	 * Returns the field itself, so changes made through it affect this filter.
	 */
	public Vector getCriteria() {
		return criteria;
	}

	public void setCriteria(Vector criteria) {
		this.criteria = criteria;
	}
	
	public int getCurrentCriterion() {
		return currentIndex;
	}

	public void setCurrentCriterion(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	Vector criteria = new Vector(0, 1);
	/**
	 * Transient, so after deserialization the cursor starts at 0.
	 */
	transient int currentIndex;
}
