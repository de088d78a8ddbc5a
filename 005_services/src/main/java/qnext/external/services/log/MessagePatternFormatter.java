/*
 * Formats java.util.logging records by feeding a MessageFormat pattern an argument array whose
 * slots hold the message, the record time, a level code and then the record's own parameters. The
 * constructor scans the pattern once to size that array and to decide whether the time slot is
 * used. format then refills the shared array for each record, appends a line separator and then
 * the stack trace of any attached throwable. One array and one Date are reused across records, so
 * format is synchronized.
 */
package qnext.external.services.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.util.Desktop;

public class MessagePatternFormatter extends Formatter {

	protected static final String lineSeparator = Desktop.lineSeparator;

	// 0: message, 1: time, 2: level, 3...: parameters
	private static final String parameterPattern = "\\{(\\d+)(,|\\})";
	protected static final int messageIndex = 0;
	protected static final int timeIndex = messageIndex + 1;
	protected static final int levelIndex = timeIndex + 1;
	protected static final int parametersIndex = levelIndex + 1;

	private final String pattern;
	private final Object[] arguments;
	/**
	 * A single Date reused for every record; its time is reset per record instead of allocating a
	 * new Date.
	 */
	private final Date date = new Date();

	public MessagePatternFormatter(String formatPattern) throws IllegalArgumentException {

		super();

		this.pattern = formatPattern;

		boolean dateUsed = false;
		int maxIndex = -1;
		Matcher matcher = Pattern.compile(parameterPattern).matcher(formatPattern);
		// loop searching for parameters
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1)); // 1 - index group
			if (index > maxIndex) {
				maxIndex = index;
			}
			if (index == timeIndex) {
				dateUsed = true;
			}
		}

		// A pattern with no numbered placeholder is rejected, because the argument array size is
		// derived from the highest index found.
		if (maxIndex < 0) {
			throw new IllegalArgumentException(
					"At least one parameter '{X}' should be present in formatPattern" + formatPattern);
		}

		// A pattern that is exactly {0} needs no formatting, so arguments stays null and
		// appendMessage appends the raw message. Otherwise "{1} {2} {0}", for example, gives
		// maxIndex 2 and a three-slot array with the Date in slot 1.
		if (true == formatPattern.equals("{" + messageIndex + "}")) {
			arguments = null;
		} else {
			arguments = new Object[maxIndex + 1];
			if (dateUsed) {
				arguments[timeIndex] = date;
			}
		}
	}

	@Override
	public final synchronized String format(LogRecord record) {
		StringBuilder builder = new StringBuilder(256);
		appendMessage(record, builder);
		// The separator is appended even when the message is empty, so every record ends its first
		// line.
		builder.append(lineSeparator); // end of first line
		appendStackTrace(record.getThrown(), builder);

		return builder.toString();
	}

	private void appendMessage(LogRecord record, StringBuilder builder) {

		String message = record.getMessage();
		if (null != arguments && arguments.length > 0) {
			arguments[messageIndex] = null != message ? message : "";
			// The time slot holds the shared Date only when the pattern referenced index 1, so the
			// Date is updated only in that case.
			if (arguments.length > timeIndex && null != arguments[timeIndex]) {
				date.setTime(record.getMillis());
			}
			if (arguments.length > levelIndex) {
				arguments[levelIndex] = levelCode(record.getLevel());
			}
			if (arguments.length > parametersIndex) {
				// Clears the parameter slots so parameters of an earlier record do not show up
				// when this record has fewer or none.
				Arrays.fill(arguments, parametersIndex, arguments.length, null);
			}
			Object[] parameters = record.getParameters();
			if (null != parameters) {
				if (arguments.length >= parametersIndex) {
					// Copies only as many parameters as there are slots; with a five-slot array
					// and four record parameters, two are copied and the rest are dropped.
					System.arraycopy(parameters, 0, arguments, parametersIndex,
							Math.min(parameters.length, arguments.length - parametersIndex));
				}
			}
			builder.append(MessageFormat.format(pattern, arguments));
		} else if (null != message) {
			builder.append(message);
		}
	}

	protected String levelCode(Level level) {

		// Level.ALL has the lowest int value, so only ALL maps to 1; levels up to INFO map to 2
		// (FINE, 500, gives 2), levels up to WARNING map to 3, and anything above, such as SEVERE,
		// maps to 4.
		if (level.intValue() <= Level.ALL.intValue()) {
			return "1";
		} else if (level.intValue() <= Level.INFO.intValue()) {
			return "2";
		} else if (level.intValue() <= Level.WARNING.intValue()) {
			return "3";
		}
		return "4";
	}

	protected void appendStackTrace(Throwable thrown, StringBuilder builder) {
		if (null != thrown) {
			// Exceptions raised while rendering the trace are swallowed, so the record is still
			// formatted without it.
			try {
				StringWriter strWr = new StringWriter();
				PrintWriter prWr = new PrintWriter(strWr);
				thrown.printStackTrace(prWr);
				prWr.close();
				StringBuffer buffer = strWr.getBuffer();
				int start = 0;
				// For a stack probe the first line, the exception's own description, is dropped so
				// that only the frames remain.
				if (thrown instanceof DebugLog.StackProbeException) {
					// remove first line
					int index = buffer.indexOf(lineSeparator);
					start = index < 0 ? 0 : index + lineSeparator.length();
				}
				builder.append(buffer, start, buffer.length());
			} catch (Exception ex) {
			}
		}
	}

}
