/*
 * Describes the searchable file properties name, date and size, each with its operators, default
 * value and handlers per operator. The constructor hands these arrays to the base registry.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.search.lib.CriterionRegistry;
import qnext.external.services.file.common.data.search.lib.SearchCondition;

public class FSSearchSchema extends CriterionRegistry {

	private static String[] propertyNames = { "name", "date", "size" };
	private static String[][] operators = { { "contains" }, { "<", "<=", ">", ">=", "=" }, { "<", "<=", ">", ">=", "=" }};
	private static Object[] defaultValues = { new String(""), new Long(0), new Long(0)};
	/**
	 * Built per instance, unlike the shared static arrays. Rows line up with propertyNames and
	 * columns with each property's operators.
	 */
	private SearchCondition[][] comparators =
		{
			{ new NameSearchComparator() },
			{
				null,
				null,
				null,
				null,
				null},
			{
				null,
				null,
				null,
				null,
				null}};

	public FSSearchSchema() {
		properties = propertyNames;
		operations = operators;
		valueTypes = defaultValues;
		handlers = comparators;
	}

}
