/*
 * Checked exception AliasCommand throws when an alias name lacks its leading slash.
 */
package qnext.external.services.irc.qnext.alias;

class AliasSyntaxException extends Exception {
    public AliasSyntaxException(final String name) {
        super(name);
    }
}
