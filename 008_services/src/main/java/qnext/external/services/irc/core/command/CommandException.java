/*
 * Checked exception for a wrongly given command; its message carries the text to report.
 */
package qnext.external.services.irc.core.command;

/**
 * A command was given wrongly (too few arguments and the like); the message says which.
 */
public class CommandException extends Exception {
	public CommandException(String message) {
		super(message);
	}
}
