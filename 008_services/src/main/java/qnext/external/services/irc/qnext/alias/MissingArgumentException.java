/*
 * Checked exception for too few parameters; its message carries the alias name.
 */
package qnext.external.services.irc.qnext.alias;

class MissingArgumentException extends Exception {
    public MissingArgumentException(final String name) {
        super(name);
    }
}
