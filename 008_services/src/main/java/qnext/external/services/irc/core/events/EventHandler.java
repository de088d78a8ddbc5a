package qnext.external.services.irc.core.events;

/**
 * The handler of a GUI's network events (see AbstractIrcGui.getEventHandler).
 */
public interface EventHandler {
}
