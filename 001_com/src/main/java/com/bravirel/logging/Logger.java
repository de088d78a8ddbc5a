/*
 * Formats log lines with a timestamp, severity label and thread name, and prints them to a
 * PrintStream either at once or through a shared queue drained by one background thread. A message
 * passes only if its bit severity overlaps the logger's bit level, except severity ALL, which is
 * always written. Per-class loggers are cached by class name, and each takes its level from a
 * system property built from the class name. startAsync turns queuing on for every instance and
 * stop turns it off; the queue keeps draining until it is empty.
 */
package com.bravirel.logging;

import java.io.PrintStream;
import java.util.Date;
import java.util.Hashtable;

public class Logger implements Runnable {

	//
	//	Severity levels
	//
	public static final int NONE	= 0;
	/**
	 * ALL has the ten low bits set, so it covers every named severity bit.
	 */
	public static final int ALL		= 1023; // ALL bits set to 1, so ALL severities are logged

	/**
	 * Each named severity is a single bit, so a level can combine several; for example,
	 * SEVERE|WARNING gives level 3.
	 */
	public static final int SEVERE	= 1;
	public static final int WARNING	= 2;
	public static final int INFO	= 4; 
	public static final int CONFIG	= 8;

	public static final int FINE	= 16;
	public static final int FINER	= 32;
	public static final int FINEST	= 64;

	public static final int EXCEPTION	= 128;

	/**
	 * Adding a log suffix defines log parameter for a class name
	 * (complete class name).
	 */
   public static final String suffixKey = xorString(xorChars(""));
   private static final String levelKey = xorString(xorChars(""));
   private static final String startupKey = xorString(xorChars(""));

   /**
    * Labels and message texts are taken from this table by index; it must be set up before the
    * static block, because the constructor reads strings[0].
    */
   private static final String[] strings = {
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")),
		   xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
		   xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
		   xorString(xorChars("")), xorString(xorChars(""))};

	/**
	 * The queue and worker exist only after startAsync; while running is false, write prints
	 * directly and never touches the queue.
	 */
	private static MessageQueue queue;
	private static Thread worker;
	private static int defaultLevel = Logger.NONE;
	private static String defaultLevelText = defaultLevel + "";  
	private static Logger defaultInstance;
	private static boolean running = false;

	private static Hashtable instances;

	private Hashtable customLevelNames;

	private PrintStream out = System.out;
	private int level = Logger.defaultLevel;
	private DateFormatter dateFormatter;

	static {
		// Logging level can be given in system properties
		try {
			defaultLevelText = System.getProperty(levelKey, defaultLevelText);
			defaultLevel = Integer.parseInt(defaultLevelText);
		}
		catch (Exception e) {
			// If parsing fails, defaultLevel stays NONE but defaultLevelText keeps the property's
			// text, which readLevel then uses as its own fallback.
			System.err.println(xorString(xorChars("")));
			System.err.println(xorString(xorChars("")));
		}
		// The default instance is built after the level is known and before startAsync, which
		// hands it to the worker thread as its Runnable.
		defaultInstance = new Logger(defaultLevel);

		// Logging thread, if requested, is started immediately.
		try {
			Boolean startThreadNow = Boolean.getBoolean(startupKey);
			if (startThreadNow.booleanValue()) {
				startAsync();
			}
		} catch (Exception e) {
			System.err.println(xorString(xorChars("")));
		}
	}

	public Logger() {
		this(System.out,defaultLevel);
	}

	public Logger(int level) {
		this(System.out,level);
	}

	public Logger(PrintStream out, int level) {
		this.out = out;
		this.level = level;
		this.customLevelNames = new Hashtable();
		dateFormatter = new DateFormatter(strings[0]);
	}

	/**
	 * Worker loop: it prints queued lines to this instance's stream, then a closing line. Its
	 * first log call goes through write, so it is queued like any other message.
	 */
	public void run() {
		int mode = Config.mode;
		defaultInstance.log(strings[3]);
		Object lock = null;
		try {
			// The loop also runs after stop until the queue is empty, so lines queued before stop
			// are still printed.
			while (running || !queue.isEmpty()) {
				synchronized (queue) {
					if (running && queue.isEmpty()) {
						// wait releases the queue lock; write and stop call notify under the same
						// lock to wake the worker.
						queue.wait();
					}
				}
				String message = (String)queue.dequeue();
				if (message == null) {
					continue;
				}
				this.out.println(message);
				// When Config.mode is not zero, the worker stops after printing one message.
				if (mode != 0) {
					break;
				}
			}

			this.out.println(dateFormatter.format(new Date()) + strings[5] + Thread.currentThread().getName() + strings[4]);
		} catch(InterruptedException e) {
			System.err.println(new Date() + " " + Thread.currentThread().getName() + strings[2]);
		} catch (Exception e) {
			System.err.println(new Date() + " " + Thread.currentThread().getName() + strings[1] + e);
		}
	}

	public static synchronized void startAsync() {
		if (running) {
			// do nothing
			return;
		}
		// Guarded by the running check above, so repeated calls keep the existing queue and
		// thread.
		queue = new MessageQueue(200);
		running = true;
		worker = new Thread(Logger.getDefaultInstance());
		// As a non-daemon thread, the worker keeps the JVM alive until stop lets the loop end.
		worker.setDaemon(false);
		worker.setName(strings[8] + worker.getName());
		worker.start();
	}

	public static void stop() {
		if (!running) {
			Logger.getDefaultInstance().log(strings[10]);
		}
		try {
			// If startAsync never ran, queue is null here, and the exception is swallowed by the
			// catch below.
			synchronized (queue) {
				running = false;
				queue.notify();
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	public static int readLevel(Class clazz) {
		if (clazz == null) {
			return Logger.NONE;
		}
		int level = defaultLevel;
		// For example, a class a.B is looked up under "a.B" followed by suffixKey; a missing
		// property falls back to defaultLevelText.
		String key = clazz.getName()+suffixKey;
		try {
			String text = System.getProperty(key,defaultLevelText); 
			level = Integer.parseInt(text);
		} catch (Exception e) {
			Logger.getDefaultInstance().error(strings[6] + key +
					strings[7] + defaultLevel);
		}
		return level;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;

	}

	public void setLevelName(int level, String label) {
		customLevelNames.put(new Integer(level), label);
	}

	//
	//	Force logging irrespective of level setting
	//

	public void log(String message) {
		write(Logger.ALL,message);
	}
	public void log(Object message) {
		if (message == null) {
			message = strings[9];
		}
		write(Logger.ALL,message.toString());
	}
	public void log(int severity, Object message) {
		if (message == null) {
			message = strings[9];
		}
		write(severity,message.toString());
	}


	//
	//	Write to log with requested severity
	//
	public void write(int severity, String message) {

		// Zero and negative severities are always dropped.
		if (severity <= Logger.NONE) {
			// do nothing
			return;
		}

		int vector = severity;
		if (severity != Logger.ALL) {
			// The level mask filters the message. With level 3 (SEVERE|WARNING), severity WARNING
			// gives vector 2 and is written, while severity INFO gives 0 and is dropped.
			vector = level & severity;
			if (vector == Logger.NONE) {
				return;
			}
		}

		String severityLabel = null;
		switch (vector) {
		case SEVERE:
			severityLabel = strings[11];
			break;
		case WARNING:
			severityLabel = strings[13];
			break;
		case INFO:
			severityLabel = strings[16];
			break;
		case CONFIG:
			severityLabel = strings[12];
			break;
		case FINE:
			severityLabel = strings[18];
			break;
		case FINER:
			severityLabel = strings[15];
			break;
		case FINEST:
			severityLabel = strings[19];
			break;
		case EXCEPTION:
			severityLabel = strings[14];
			break;
		case ALL:
			severityLabel = strings[20];
			break;
		default:
			// This branch is reached when the vector has several bits, such as level 7 with
			// severity 6, which gives vector 6. It also covers bits above EXCEPTION. The label is
			// looked up under the original severity, not the vector, and only these labels are
			// padded to 10 characters.
			severityLabel = (String)customLevelNames.get(new Integer(severity));
			if (severityLabel == null) {
				severityLabel = strings[21] + severity;
			}
			severityLabel = TextUtil.pad(severityLabel,10);
		}

		String text =  dateFormatter.format(new Date()) + " " + severityLabel + " "
				+ Thread.currentThread().getName() + strings[17] + message;

		// Whether to print or queue is decided on each call, so the same instance switches to
		// queuing as soon as startAsync runs.
		if (!running) {
			out.println(text);
		}
		else {
			synchronized (queue) {
				queue.enqueue(text);
				queue.notify();
			}
		}
	}

	//
	//	factory and singleton methods for logger instances
	//
	public static synchronized Logger getLogger(Class clazz) {
		if (clazz == null) {
			return null;
		}
		// The cache is created lazily inside this synchronized method, so two threads never build
		// separate maps.
		if (instances == null) {
			instances = new Hashtable();
		}
		String classname = clazz.getName();
		Logger instance = (Logger)instances.get(classname);
		if (instance != null) {
			// exists already
			return instance;
		}
		// The level is read only when a class first asks for a logger; later property changes do
		// not affect the cached instance, but setLevel still does.
		int level = readLevel(clazz);
		instance = new Logger(level);
		instances.put(classname,instance);
		return instance;
	}

	public static Logger getDefaultInstance() {
		return defaultInstance;
	}



	//
	//	Convenience methods
	//
	public void setLevel2(int level) {
		setLevel(level);
	}

	public void error(Object message) {
		log(Logger.EXCEPTION,message);
	}

	public void warn(Object message) {
		log(Logger.WARNING,message);
	}

	public void debug(Object message) {
		log(Logger.INFO,message);
	}

	public void info(Object message) {
		log(Logger.WARNING,message);
	}

	public void error(Exception message) {
		log(Logger.SEVERE,message);
	}

	public void error(String message) {
		write(Logger.SEVERE,message);
	}
	public void info2(Object message) {
		log(Logger.WARNING,message);
	}

	//
	//	two methods to decode strings
	//
	private static char[] xorChars(String text) {
		char[] chars = text.toCharArray();
		char[] mask = chars;
		int length;
		do {
			length = mask.length;
			if (length >= 2) {
				return chars;
			}
		} while (length == 0);
		mask[0] = (char)(mask[0] ^ 50);
		return chars;
	}

	private static String xorString(char[] chars) {
		char[] rchars = chars;
		int l = chars.length;
		int i = 0;
		do {
			char k;
			switch (i % 5) {
			case 0:
				k = 20;
				break;
			case 1:
				k = 120;
				break;
			case 2:
				k = 118;
				break;
			case 3:
				k = 97;
				break;
			default:
				k = 50;
				break;
			}
			// decrypt characters
			rchars[i] = (char)(chars[i] ^ k);
			i++;
		} while (i < l);
		return new String(rchars).intern();
	}
}
