/*
 * Assigns four consecutive codes in declaration order, starting at 1 << 13: 8192 for ALIAS_SET
 * through 8195 for TOO_FEW_ARGS.
 */
package qnext.external.services.irc.qnext.alias;

public final class MessageCodes {
	private static int nextCode = 1 << 13;
    public static final int ALIAS_SET = nextCode++;
    public static final int ALIAS_REMOVED = nextCode++;
    public static final int INVALID_ALIAS = nextCode++;
    public static final int TOO_FEW_ARGS = nextCode++;
}
