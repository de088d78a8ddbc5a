/*
 * Declares an empty package-private class with no fields, methods or declared constructors.
 */
package qnext.external.services.gtc.client.gui.history;

class CClosure {}
