/*
 * Declares an empty package-private class with no members or behavior.
 */
package qnext.external.services.common.data.client;

class EClosure {}
