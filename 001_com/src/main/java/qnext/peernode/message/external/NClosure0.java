/*
 * Declares an empty package-private class with no members.
 */
package qnext.peernode.message.external;

class NClosure0 {}
