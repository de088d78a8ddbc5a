/*
 * Names an SDK permission by extending BasicPermission, inheriting its dotted names and
 * trailing-wildcard matching.
 */
package com.zalrelix.utility;

import java.security.BasicPermission;

// System permissions for the SDK.
public final class QnextPermission extends BasicPermission {
	public QnextPermission(String name) {
        super(name);
    }

    public QnextPermission(String name, String actions) {
        super(name, actions);
    }
}
