/*
 * Holds one search condition as a property name, an operation and a value, checked against a
 * CriterionRegistry when it is built; the setters change the fields later without any check.
 */
package qnext.external.services.file.common.data.search.lib;

import java.io.Serializable;

public abstract class BaseSearchCriterion implements Serializable {

	/**
	 * The fields are set first. Then the registry must accept the operation for the property, and
	 * then the class of the value. If either check fails, SearchException is thrown with a message
	 * naming the check that failed.
	 */
	public BaseSearchCriterion(String property, String operation, Object value, CriterionRegistry registry) throws SearchException {
		this.property = property;
		this.operation = operation;
		this.value = value;
		
		if (registry.isOperationValid(property, operation)) {
			if (registry.isValueTypeValid(property, value)) {
			} else {
				throw new SearchException("Value type doesn't match the property");
			}
		} else {
			throw new SearchException("Operation doesn't match the property!");
		}
	}

	public String getProperty() {
		return property;
	}

	public String getOperation() {
		return operation;
	}

	public Object getValue() {
		return value;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	private String property;
	private String operation;
	private Object value;

}
