package com.bravirel.jbuddy.auth;

/**
 * Marker type for the package-private listener constructors.
 */
class EmptyHolderD
{
}
