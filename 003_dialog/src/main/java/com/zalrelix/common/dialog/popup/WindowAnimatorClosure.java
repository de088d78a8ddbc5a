/*
 * Declares a package-private class with no fields or methods.
 */
package com.zalrelix.common.dialog.popup;

class WindowAnimatorClosure
{
}
