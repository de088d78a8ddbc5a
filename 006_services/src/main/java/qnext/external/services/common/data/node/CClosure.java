/*
 * Declares an empty package-private class with no fields or methods.
 */
package qnext.external.services.common.data.node;

class CClosure {}
