/*
 * Declares an empty package-private class with no members.
 */
package qnext.external.services.file.operation.api;

class BClosure {}
