/*
 * Declares an empty class, visible only within this package, with no fields or methods.
 */
package qnext.peernode.video;

class JClosure {}
