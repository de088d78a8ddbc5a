/*
 * Renders log records through MessageFormat using one pattern. The constructor scans the pattern
 * for {n} placeholders to size one argument array and a single Date, which are shared by every
 * call. On each call, format fills the argument array with the message, the timestamp, the
 * severity code and the record's parameters, then appends a line separator and any stack trace.
 * format is synchronized because it mutates that shared array and Date.
 */
package qnext.external.services.debuglog;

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

import qnext.external.services.desktop.DesktopUtils;

/**
 * Simple compact pattern based formatter. Pattern parameters:
 * <ul>
 *     <li>0 - log message</li>
 *     <li>1 - timeStamp if present</li>
 *     <li>2 - severity code</li>
 *     <li>3 and above are taken from record parameters</li>
 * </ul>
 * <p>
 * If the formatting pattern is set to {0}, then only the message with line separator is logged.
 *
 */
public class PatternFormatter extends Formatter {

    protected static final String lineSeparator = DesktopUtils.lineSeparator;

    /**
     * Group 1 is the index. Both "{2}" and "{1,date}" match because either "," or "}" may follow
     * the digits.
     */
    private static final String placeholderPattern = "\\{(\\d+)(,|\\})";
    protected static final int ARG_MESSAGE = 0;
    protected static final int ARG_DATE = 1;
    protected static final int ARG_LEVEL = 2;
    protected static final int ARG_PARAMETERS = 3;

    private final String pattern;
    private final Object[] arguments;
    private final Date date = new Date();

    /**
     * Formatter ctor
     *
     * @param pattern0 unchecked pattern
     */
    public PatternFormatter(final String pattern0) throws IllegalArgumentException {
        pattern = pattern0;

        // Parse pattern for arguments
        Pattern pattern = Pattern.compile(placeholderPattern);
        Matcher matcher = pattern.matcher(pattern0);
        boolean useTimeStamp = false;
        int maxIndex = -1;
        while (matcher.find()) {
            // A digit run too large for an int makes parseInt throw NumberFormatException out of
            // the constructor.
            final int idx = Integer.parseInt(matcher.group(1));
            if (idx > maxIndex) {
                maxIndex = idx;
            }
            if (idx == ARG_DATE) {
                useTimeStamp = true;
            }
        }
        // A pattern with no placeholder, such as "plain text", is rejected here.
        if (maxIndex < 0) {
            throw new IllegalArgumentException("At least one parameter '{X}' should be present in formatPattern" + pattern0);
        }

        // Format only message
        if (true == pattern0.equals("{0}")) {
            arguments = null;
            return;
        }

        // Create arguments
        arguments = new Object[maxIndex + 1];

        // Slot 1 stays null unless {1} appears. appendMessage relies on that null to skip updating
        // the timestamp.
        if (useTimeStamp) {
            arguments[ARG_DATE] = date;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final synchronized String format(final LogRecord record) {
        final StringBuilder result = new StringBuilder(256);
        this.appendMessage(record, result);
        result.append(lineSeparator);
        this.appendThrowable(record.getThrown(), result);
        return result.toString();
    }

    private void appendMessage(final LogRecord record, final StringBuilder result)  {
        String msg = record.getMessage();
        if (null == arguments || arguments.length <= 0) {
            if (null != msg) {
                result.append(msg);
            }
            return;
        }

        // A null message becomes "", so MessageFormat does not print "null".
        arguments[ARG_MESSAGE] = (null != msg) ? msg : "";
        if (arguments.length > ARG_DATE && null != arguments[ARG_DATE]) {
            date.setTime(record.getMillis());
        }
        if (arguments.length > ARG_LEVEL) {
            arguments[ARG_LEVEL] = toSeverityCode(record.getLevel());
        }
        final Object[] params = record.getParameters();
        if (arguments.length > ARG_PARAMETERS) {
            // Clearing the parameter slots stops values from an earlier record from leaking into a
            // record that has fewer parameters.
            Arrays.fill(arguments, ARG_PARAMETERS, arguments.length, null);
        }
        // With a {4} placeholder the array has two parameter slots. A record with one parameter
        // fills slot 3 and leaves slot 4 null. When the length is exactly 3, the copy length is 0.
        if (null != params && arguments.length >= ARG_PARAMETERS) {
            System.arraycopy(params, 0, arguments, ARG_PARAMETERS,
                Math.min(params.length, arguments.length - ARG_PARAMETERS));
        }
        result.append(MessageFormat.format(pattern, arguments));
    }

    protected String toSeverityCode(final Level level) {
        // FINE (500) and CONFIG (700) are at or below INFO (800), so they map to "2". Levels above
        // WARNING (900), such as SEVERE, map to "4".
        if (level.intValue() <= Level.ALL.intValue()) return "1";
        if (level.intValue() <= Level.INFO.intValue()) return "2";
        if (level.intValue() <= Level.WARNING.intValue()) return "3";
        return "4";
    }

    protected void appendThrowable(final Throwable throwable0, final StringBuilder result) {
        if (throwable0 == null) {
            return;
        }

        // Any exception while rendering the trace is swallowed, so the message is still returned
        // without it.
        try {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            throwable0.printStackTrace(pw);
            pw.close();
            final StringBuffer sb = sw.getBuffer();

            // Drop the DebugLog.StackProbeException header line, keep only its call stack
            int from = 0;
            if (throwable0 instanceof DebugLog.StackProbeException) {
                final int idx = sb.indexOf(lineSeparator);
                // When no separator is found, the whole printed trace is kept.
                if (idx < 0) {
                    from = 0;
                }
                else from = idx + lineSeparator.length();
            }

            result.append(sb, from, sb.length());
        } catch (Exception ex) {
        }
    }
}
