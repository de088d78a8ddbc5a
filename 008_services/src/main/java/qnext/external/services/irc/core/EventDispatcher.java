/*
 * Dispatches events by method name to listeners of any type, through the reflective lookup in
 * IrcCommands. An event runs either at once on the caller's thread or later on the IRC thread.
 */
package qnext.external.services.irc.core;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls a method by name on each of its listeners that has it: fireEvent("titleTextChanged",
 * panel) calls titleTextChanged(panel) on every listener with such a public method.
 */
public class EventDispatcher {
	/**
	 * A copy-on-write list lets listeners be added or removed while fireEvent is going through it.
	 */
	private final List<Object> listeners = new CopyOnWriteArrayList<Object>();

	public EventDispatcher() {
	}

	public void addListener(Object listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls the method on the listeners now, on the calling thread.
	 */
	public void fireEvent(String method, Object... args) {
		for (Object listener : listeners) {
			// A listener without a matching public method is skipped rather than failing. A
			// failure inside one listener is reported and the rest still run.
			Method m = IrcCommands.findMethod(listener.getClass(), method, args);
			if (m == null) {
				continue;
			}
			try {
				IrcCommands.call(listener, method, args);
			}
			catch (Exception e) {
				IrcCommands.report(e);
			}
		}
	}

	/**
	 * Calls the method on the listeners later, on the IRC thread.
	 */
	public void postEvent(final String method, final Object... args) {
		IrcCommands.post(new Runnable() {
			public void run() {
				fireEvent(method, args);
			}
		});
	}
}
