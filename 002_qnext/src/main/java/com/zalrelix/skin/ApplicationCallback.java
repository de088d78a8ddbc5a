/*
 * Single hook that lets the application parse action tokens starting at a given offset.
 */
package com.zalrelix.skin;

public interface ApplicationCallback
{
	public void parseAction (InstanceQuery query, String [] tokens, int offset);
}
