/*
 * Runs IRC work on one shared daemon thread kept alive by a use count, and calls methods by name
 * through reflection. post puts a task on the current Worker's queue, or runs it on the caller
 * when there is no worker. invokeLater wraps a reflective call in such a task. Every failure goes
 * to report, which hands it to the current thread's uncaught-exception handler so the loop keeps
 * going.
 */
package qnext.external.services.irc.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The IRC thread. Every connection event, and every call queued here, runs on it one at a time,
 * in the order queued. acquire starts the thread and release stops it once every acquire has been
 * released. While no thread runs, queued work runs at once on the calling thread.
 * <p>
 * Calls are queued by method name: invokeLater(target, "name", args) runs the public method of
 * that name on target whose parameters take args.
 */
public final class IrcCommands {
	/**
	 * Guards users and worker together. The queue itself is thread-safe, so tasks are added to it
	 * outside this lock.
	 */
	private static final Object lock = new Object();
	private static int users = 0;
	private static Worker worker = null;

	private IrcCommands() {
	}

	/**
	 * Starts the IRC thread if it does not run yet, and counts one more user of it.
	 */
	public static void acquire() {
		synchronized (lock) {
			users++;
			if (worker == null) {
				worker = new Worker();
				worker.start();
			}
		}
	}

	/**
	 * Counts one user less; the last release lets the thread end once the work queued before it
	 * has run.
	 */
	public static void release() {
		Worker ending = null;
		synchronized (lock) {
			// An unmatched release is ignored, so the count never goes below zero.
			if (users == 0) {
				return;
			}
			users--;
			if (users == 0) {
				// A later acquire starts a fresh Worker while this one drains its queue up to END.
				ending = worker;
				worker = null;
			}
		}
		if (ending != null) {
			ending.queue.add(Worker.END);
		}
	}

	/**
	 * Whether the IRC thread runs.
	 */
	public static boolean isAvailable() {
		synchronized (lock) {
			return worker != null;
		}
	}

	/**
	 * Whether the calling thread is the IRC thread.
	 */
	public static boolean isEventThread() {
		synchronized (lock) {
			// Compares against the registered Worker, so after the last release even the ending
			// thread answers false.
			return worker != null && worker == Thread.currentThread();
		}
	}

	/**
	 * Queues target.method(args) for the IRC thread.
	 */
	public static void invokeLater(final Object target, final String method, final Object[] args) {
		post(new Runnable() {
			public void run() {
				try {
					call(target, method, args);
				}
				catch (Exception e) {
					report(e);
				}
			}
		});
	}

	/**
	 * Queues a task for the IRC thread; without that thread the task runs now.
	 */
	public static void post(Runnable task) {
		Worker current;
		synchronized (lock) {
			current = worker;
		}
		if (current == null) {
			runSafely(task);
		}
		else {
			current.queue.add(task);
		}
	}

	/**
	 * Calls the public method of that name on target whose parameters take args (nulls fit any
	 * object parameter, wrappers fit their primitives).
	 */
	static Object call(Object target, String name, Object[] args) throws Exception {
		// A null argument array counts as no arguments.
		Object[] given = (args == null) ? new Object[0] : args;
		Method method = findMethod(target.getClass(), name, given);
		if (method == null) {
			throw new NoSuchMethodException(target.getClass().getName() + '.' + name);
		}
		try {
			// setAccessible lets a public method of a non-public class be invoked; if the runtime
			// refuses it, invoke is still tried.
			method.setAccessible(true);
		}
		catch (RuntimeException e) {
			// not allowed: the public method is called as it is
		}
		try {
			return method.invoke(target, given);
		}
		catch (InvocationTargetException e) {
			// The target's own exception is rethrown unwrapped, so callers and report see it
			// rather than InvocationTargetException.
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			throw (Error) cause;
		}
	}

	static Method findMethod(Class type, String name, Object[] args) {
		// getMethods lists public methods only, inherited ones included. The first whose
		// parameters fit wins, so among overloads the order getMethods returns decides.
		Method[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Example: args {null, 5} fit (String, int), since null matches the object parameter and 5, an
	 * Integer, matches int through wrapper. They do not fit (int, int), because null cannot fill a
	 * primitive.
	 */
	private static boolean fits(Class[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class t = wrapper(types[i]);
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			}
			else if (!t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class wrapper(Class type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == char.class) {
			return Character.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		return Double.class;
	}

	static void runSafely(Runnable task) {
		try {
			task.run();
		}
		catch (RuntimeException e) {
			report(e);
		}
	}

	/**
	 * Hands a failure of queued work to the thread's handler of uncaught exceptions, without
	 * ending the thread.
	 */
	static void report(Throwable t) {
		// getUncaughtExceptionHandler falls back to the thread group when no handler is set, so
		// there is always one to call.
		Thread thread = Thread.currentThread();
		thread.getUncaughtExceptionHandler().uncaughtException(thread, t);
	}

	private static final class Worker extends Thread {
		/**
		 * A marker compared by identity. Queued by release, it ends the Worker after everything
		 * queued before it has run.
		 */
		static final Runnable END = new Runnable() {
			public void run() {
			}
		};

		final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

		Worker() {
			super("IRC event thread");
			// Daemon, so a worker left running does not keep the JVM alive.
			setDaemon(true);
		}

		@Override
		public void run() {
			while (true) {
				Runnable task;
				try {
					task = queue.take();
				}
				catch (InterruptedException e) {
					// An interrupt ends the worker at once and drops whatever is still queued.
					return;
				}
				if (task == END) {
					return;
				}
				runSafely(task);
			}
		}
	}
}
