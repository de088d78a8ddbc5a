/*
 * Holds precompiled regular expressions with yes/no checks for host names, numeric range lists and
 * digit strings; each check must match the whole candidate, not just part of it.
 */
package qnext.external.services.irc.qnext.support;

import java.util.regex.Pattern;

public final class Patterns
{    
    
    /**
     * Labels of word characters and hyphens, at least two joined by dots, with whitespace allowed
     * around them: "irc.example.net" and "1.255.255.com" match, "localhost" does not.
     */
    private static final String hostRegex = "\\s*\\w[\\w-]*(\\.\\w[\\w-]*)+\\s*";
    private static Pattern hostPattern = Pattern.compile(hostRegex);
    public static boolean isHostname(String matchCandidate) {
       return hostPattern.matcher(matchCandidate).matches();
    }
    
    /**
     * Comma-separated numbers or ranges with spaces allowed around every token, e.g. "1-5, 8, 10 -
     * 12".
     */
    private static final String rangeListRegex = "\\s*(\\d+(\\s*-\\s*\\d+)?)(\\s*,\\s*\\d+(\\s*-\\s*\\d+)?)*\\s*";
    private static Pattern rangeListPattern = Pattern.compile(rangeListRegex);
    public static boolean isRangeList(String candidate) {
        return rangeListPattern.matcher(candidate).matches();
    }
    
    
    private static final String numberRegex = "\\d+";
    private static Pattern numberPattern = Pattern.compile(numberRegex);
    public static boolean isNumber(String candidate) {
        return numberPattern.matcher(candidate).matches();
    }
    
    /**
     * Unlike numberRegex, this also accepts the empty string.
     */
    private static final String digitsRegex = "\\d*";
    private static Pattern digitsPattern = Pattern.compile(digitsRegex);
    public static boolean isDigits(String candidate) {
        return digitsPattern.matcher(candidate).matches();
    }
    
    
    
    /**
     * The first check prints false because the digit pattern cannot match the commas and spaces;
     * the second prints true.
     */
    public static void main(String[] args) {
       boolean result = Pattern.matches("\\d+", "     6666     ,        123   ,  0   ,  9");
       System.out.println("Result: "+result);
       
       result = Pattern.matches("\\w[\\w-]*(\\.\\w[\\w-]*)+", "1.255.255.com");
       System.out.println("Result: "+result);
       
    }
    
    
}
