/*
 * Declares an empty package-private class with no members.
 */
package qnext.external.services.irc.qnext.config.server;

class AClosure
{
}
