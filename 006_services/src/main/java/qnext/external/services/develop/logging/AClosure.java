/*
 * Declares an empty package-private class with no members or behaviour.
 */
package qnext.external.services.develop.logging;

class AClosure {
}
