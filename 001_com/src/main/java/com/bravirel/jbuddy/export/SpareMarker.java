/*
 * Declares an empty package-private class with no members.
 */
package com.bravirel.jbuddy.export;

class SpareMarker {
}
