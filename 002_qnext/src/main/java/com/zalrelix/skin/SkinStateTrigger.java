/*
 * Holds a state trigger as a name and value with an optional InstanceQuery; name and value default
 * to empty strings and the query to null, and none of them can change after construction.
 */
package com.zalrelix.skin;

/**
 * State change trigger.
 */
public class SkinStateTrigger
{
	private String name = "";
	private String value = "";
	private InstanceQuery query = null;

	public SkinStateTrigger()
	{
	}

	public SkinStateTrigger(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public SkinStateTrigger(InstanceQuery query, String name, String value)
	{
		this.name = name;
		this.value = value;
		this.query = query;
	}

	protected String getName()
	{
		return this.name;
	}

	protected String getValue()
	{
		return this.value;
	}

	protected InstanceQuery getQuery()
	{
		return this.query;
	}
}
