/*
 * Answers lookups over parallel tables filled by subclasses. properties[i] names a property,
 * operations[i] lists its allowed operations, valueTypes[i] is a sample value for it, and
 * handlers[i][j] is the condition for operations[i][j]. BaseSearchCriterion validates against
 * these tables and CriteriaMatcher takes handlers from them.
 */
package qnext.external.services.file.common.data.search.lib;

public abstract class CriterionRegistry {

	public boolean isOperationValid(String property, String operation) {
		// Find the property in the properties
		for (int i = 0; i < properties.length; i++) {
			if (0 == properties[i].compareTo(property)) {
				// Check the operation
				String[] ops = operations[i];
				for (int j = 0; j < ops.length; j++) {
					// Every entry with that property name is searched, so an operation listed
					// under a repeated name is still found.
					if (0 == operations[i][j].compareTo(operation)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isValueTypeValid(String property, Object value) {
		// Find property in properties
		for (int i = 0; i < valueTypes.length; i++) {
			Object o = valueTypes[i];
			if (0 == properties[i].compareTo(property)) {
				// The classes must be identical, so a subclass of the sample's class is rejected;
				// for example, a sample Integer accepts Integer values but not Long.
				if (o.getClass() == value.getClass()) {
					return true;
				}
			}
		}
		return false;
	}

	public SearchCondition findHandler(String property, String operation) {
		// Find the property in the properties
		for (int i = 0; i < properties.length; i++) {
			if (0 == properties[i].compareTo(property)) {
				// Check the operation
				String[] ops = operations[i];
				for (int j = 0; j < ops.length; j++) {
					if (0 == operations[i][j].compareTo(operation)) {
						// The instance stored in the table is returned, so configuring it in
						// CriteriaMatcher.loadFilter changes the table entry itself.
						return (SearchCondition)handlers[i][j];
					}
				}
			}
		}
		// Null means the pair is unknown, and CriteriaMatcher then skips that criterion.
		return null;
	}
	
	protected String[] properties;
	protected String[][] operations;
	protected Object[] valueTypes;
	protected Object[][] handlers;
}
