/*
 * Names the permission that CacheManager checks before each operation, such as "cache putAsset",
 * following BasicPermission naming rules.
 */
package com.zalrelix.cache;

import java.security.BasicPermission;

/**
 * Permission governing internal cache asset management. 
 */
public final class CachePermission extends BasicPermission {

	/**
	 * Constructor.
	 * @param name Permission name.
	 */
	public CachePermission(String name) {
		super(name);
	}
	
	/**
	 * Constructor.
	 * @param name Permission name.
	 * @param actions Actions associated with the permission.
	 */
	public CachePermission(String name, String actions) {
		super(name, actions);
	}
}
