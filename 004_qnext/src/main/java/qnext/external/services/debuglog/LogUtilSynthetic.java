/*
 * Package-private class with no members or behaviour.
 */
package qnext.external.services.debuglog;

class LogUtilSynthetic {
}
