/*
 * Declares an empty class visible only inside this package, with no members.
 */
package qnext.external.services.common.gui.cellselect;

class FClosure {}
