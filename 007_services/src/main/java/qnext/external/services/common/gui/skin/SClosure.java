/*
 * Declares an empty package-private class that has no fields, constructors or methods.
 */
package qnext.external.services.common.gui.skin;

class SClosure {}
