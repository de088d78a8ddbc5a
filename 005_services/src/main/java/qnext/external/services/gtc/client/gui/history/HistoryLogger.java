package qnext.external.services.gtc.client.gui.history;

import com.zalrelix.common.dialog.util.RegularExpressionFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatResources;
import qnext.external.services.log.MessagePatternFormatter;
import qnext.external.services.text.util.StringUtils;

/**
 * Handles operations related to GTC history logging such as creating or
 * removing session specific log file and writing data to it.
 * <p>
 * 
 */
final class HistoryLogger {

	private static final boolean debug = false;

	//
	// File extension for html logs
	//
	private static final String HTML_EXTENSION = "html";

	//
	// File extension for logs
	//
	private static final String LOG_EXTENSION = "log";

	//
	// Log file name format pattern, %g characters is replaced with unique count
	//
	private static final String FILE_PATTERN_PREFIX = "history_%g.";

	/**
	 * This matches history_<n>.html or history_<n>.log plus the .lck lock files FileHandler leaves
	 * beside them.
	 */
	private static final String LOG_FILE_REGEX = ".*history" + "_(\\d+)\\.(" + //
			HTML_EXTENSION + "|" + LOG_EXTENSION + ")(|\\.lck)";

	//
	// JDK logger name for history logging
	//
	private static final String LOGGER_NAME = "GTCHistory";

	private HistoryFileLogger logger;

	private final ChatResources logSource;

	private final ClientProperties properties;

	//
	// Static flag controls single execution of old log file deletion
	//
	private static final AtomicBoolean cleanupDone = new AtomicBoolean(false);

	public HistoryLogger(final ChatResources logSource, final ClientProperties properties) {
		super();
		this.properties = properties;
		this.logSource = logSource;
	}

	/**
	 * Returns a JDK logger that is configured for usage.
	 * 
	 * @return the logger or null
	 */
	private final Logger getLogger(final boolean html) {

		try {

			final String logExtension = //
			((true == html) ? HTML_EXTENSION : LOG_EXTENSION);
			final String loggerName = LOGGER_NAME + logExtension;

			// One logger writes only one format, so switching between html and plain text closes
			// the current files and opens a new set.
			if ((null != this.logger) && //
					(this.logger.isHtmlFormat() != html)) {

				//
				// Change from log to html or vice versa.
				//
				close();

			}

			if (null == this.logger) {

				final String path = this.logSource.getPath(1);
				if (null == path) {

					//
					// No path available, can not create logger
					//
					return null;

				}

				//
				// Create log output pattern
				//
				final String filePattern = path + FILE_PATTERN_PREFIX + logExtension;

				//
				// Delete old log files once
				//
				if (false == cleanupDone.getAndSet(true)) {

					// Delete old logs
					deleteOldLogs(filePattern);

				}

				//
				// Restore log settings.
				//
				final int limit = this.properties.getInt("LogHistoryLimit");
				final int count = this.properties.getInt("LogHistoryCount");
				//
				// Create new JDK logger
				//
				this.logger = new HistoryFileLogger(loggerName, filePattern, limit, count, html);
			}

		} catch (final Throwable e) {
			GtcLog.logThrowable(GtcLog.CATEGORY_HISTORY_LOGGER, e);
			return null;
		}

		//
		// JDK logger
		//
		return this.logger;

	}

	/**
	 * Deletes old log files if we are allowed to do so.
	 */
	private void deleteOldLogs(final String filePattern) {

		if (true == this.properties.getBoolean("LogHistoryDelOnStart")) {

			//
			// Get only log files to delete
			//
			final File[] files = (new File(filePattern)).getParentFile().listFiles((java.io.FileFilter) new RegularExpressionFileFilter(
					LOG_FILE_REGEX, "Log files") {

				@Override
				public boolean accept(final File path) {

					if (false == path.isFile()) {

						return false;
					}

					return super.accept(path);
				}

			});
			
			for (int c = 0; c < files.length; c++) {

				if (files[c].delete()) {

					//
					// Notify of file deletion in the main log file.
					//
					GtcLog.log(GtcLog.CATEGORY_HISTORY_LOGGER, "Delete Log file: " + files[c]);

				}
			}
		}
	}

	/**
	 * Logs a message to the logger associated with session log.
	 * 
	 * @param message
	 *            the message to output
	 */
	public synchronized void log(String message, final boolean html) {

		//
		// Remove empty paragraphs (html) or new lines (plain text) before
		// checking for an empty message
		//
		if (null != message) {
			// In plain text every newline is removed, not just empty lines, so multi-line messages
			// are written as one line.
			if (html) {
				message = StringUtils.replace(message, "<p></p>", "");
			} else {
				message = StringUtils.replace(message, "\n", "");
			}
		}

		// A message consisting only of empty paragraphs or newlines counts as empty and is not
		// written.
		if ((null == message) || (message.length() <= 0)) {

			//
			// Empty log notify.
			//
			GtcLog.logWithFlag(GtcLog.CATEGORY_HISTORY_LOGGER, "Empty log: " + message, false);
			return;
		}

		//
		// Log level, all messages should be actually logged
		//
		final Level level = Level.INFO;

		final Logger logger = getLogger(html);
		if (null != logger) {
			logger.log(level, message);
		}

	}

	/**
	 * Closes any resources tied to logging purpose.
	 */
	public synchronized void close() {

		// Calling close is harmless when nothing is open. getLogger calls it under the same lock
		// because synchronized is reentrant.
		if (null != this.logger) {

			this.logger.closeHandlers();
			this.logger = null;

		}

		return;

	}

	private static final class HistoryFileLogger extends Logger {

		private final boolean htmlFormat;

		private final String fileName;

		/**
		 * Creates a new logger that sends log messages to a file.
		 * 
		 * @param loggerName
		 *            the name of the file logger
		 * @param filePattern
		 *            the file name pattern for similar file loggers
		 * @param limit
		 *            the maximum size of a single file
		 * @param count
		 *            the maximum amount of files associated with each other
		 * @param isHtmlFormat
		 *            the format flag
		 * @throws IOException
		 *             upon failure
		 */
		public HistoryFileLogger(final String loggerName, //
				final String filePattern, //
				final int limit, final int count, //
				final boolean isHtmlFormat) throws IOException {
			// A Logger built directly, rather than through Logger.getLogger, is not registered
			// with the LogManager. Only this object holds its handlers.
			super(loggerName, null);

			this.htmlFormat = isHtmlFormat;
			this.fileName = filePattern;
			//
			// Create new file handler that is connected to the logger
			//
			final FileHandler handler = new FileHandler(filePattern, limit, count, true);
			//
			// Formatter that outputs only the message placeholder
			//
			handler.setFormatter(new MessagePatternFormatter("{0}"));
			//
			// Set handler log level
			//
			handler.setLevel(Level.ALL);
			//
			// Connect new handler to logger
			//
			this.addHandler(handler);
			//
			// Don't send logs to parent handlers
			//
			this.setUseParentHandlers(false);
			//
			// Set logger level, log always everything
			//
			this.setLevel(Level.ALL);

			//
			// Log creation to main log
			//
			GtcLog.log(GtcLog.CATEGORY_HISTORY_LOGGER, "Create history logger: " + this);
		}

		/**
		 * Closes all handlers associated with this logger.
		 * 
		 */
		final synchronized void closeHandlers() {

			//
			// List handlers that needs to be closed
			//
			final Handler[] currentHandlers = getHandlers();

			for (int c = 0; c < currentHandlers.length; c++) {

				final Handler myHandler = currentHandlers[c];
				//
				// Make sure handlers are no more bound to this logger
				//
				removeHandler(myHandler);
				try {
					//
					// Make sure handlers are closed
					//
					myHandler.close();
				} catch (final Exception e) {

					//
					// Warn from closing old handler
					//
					GtcLog.logWarning(GtcLog.CATEGORY_HISTORY_LOGGER, "Could not close a history logger " + myHandler, true);

				}

			}

			//
			// Log closing from main log
			//
			GtcLog.log(GtcLog.CATEGORY_HISTORY_LOGGER, "Close history logger: " + this);

		}

		/**
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return fileName;
		}

		final boolean isHtmlFormat() {
			return htmlFormat;
		}

	}

}
