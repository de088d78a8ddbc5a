package qnext.external.services.text.util;

import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;

/**
 * String utility class.
 * 
 */
public final class StringUtils {
	public static final String ELLIPSIS = "...";

	public static final String URL_PATTERN = 
		 "(((http|ftp|https):/{0,2})|www\\.)" +                 // protocol or www. prefix
		 "(([a-z0-9-]+(\\.([a-z0-9-])+)*(\\.[a-z]{2,6})+)|" +    // domain name
		 "(([0-9]{1,3}\\.){3}[0-9]{1,3}))(:[0-9]{1,4})?(/.*)*";  // IP address, optional port and path

	public static final String EMAIL_PATTERN =
		"[a-zA-Z][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]";

	/**
	 * Condenses all runs of a character into a single character.
	 * 
	 * @param s The string whose character runs are to be collapsed.
	 * @param ch The character whose runs are to collapsed.
	 * @return The collapsed string.
	 */
	public static String collapseChar(final String s, final char ch) {
	    // In a single pass each run of ch is cut down to one ch, and all other characters are
	    // copied unchanged; for example "a//b///c" with '/' gives "a/b/c".
	    final int len = s.length();
	    int prevPos = 0;
	    int nextPos = s.indexOf(ch, prevPos);

	    // If no matches, return the string
	    if (nextPos == -1) {
	        return s;
	    }

	    final StringBuffer sb = new StringBuffer(s.length());

	    while (nextPos < len) {
	        // This copies the text up to and including the first ch of the run, and the loop below
	        // then skips the rest of that run.
	        sb.append(s.substring(prevPos, nextPos + 1));
	        prevPos = nextPos;
	        for (prevPos++; prevPos < len && ch == s.charAt(prevPos); prevPos++) {
	        }
	        nextPos = s.indexOf(ch, prevPos);
	        if (nextPos == -1) {
	            // The end of the string is treated as the last hit, which ends the loop and lets
	            // the tail be appended below.
	            nextPos = len;
	        }
	    }

	    sb.append(s.substring(prevPos, nextPos));

	    return sb.toString();
	}

	/**
     * Filters strings against a character range: characters outside the range are removed.
     * 
     * @param sInput
     * @param cMinAllowedChar
     * @param cMaxAllowedChar
     */
    public final static String filterCharRange(String sInput, int cMinAllowedChar, int cMaxAllowedChar) {
        // cPos marks the start of the next segment to keep; the buffer is only created once an
        // out-of-range char is found, so clean input comes back as the same object.
        int cPos = 0;
        int cLength = sInput.length();               
        StringBuffer sToAppend = null; 
        char cCheck;
        
        for(int cInputPos = 0; cInputPos< cLength; cInputPos++) {
            cCheck = sInput.charAt(cInputPos);
            if((cCheck < cMinAllowedChar) || (cCheck > cMaxAllowedChar)) {
                if(null == sToAppend) {                   
                    sToAppend =  new StringBuffer(sInput.length());                    
                }
                if(cPos < cInputPos) {
                    sToAppend.append(sInput.substring(cPos, cInputPos));
                }
                cPos = cInputPos+1;
            }
        }
        if((null != sToAppend)&&(cPos < cLength)) {
            sToAppend.append(sInput.substring(cPos, cLength));
        }
        
        return (null != sToAppend) ? sToAppend.toString() : sInput; 
    }
    
    /**
     * Remove all control chars (below the space character) from string.
     * 
     * @param sInput
     */
    public final static String stripControlChars(String sInput) {
        // The range 32..65535 keeps space itself and removes only chars below it.
        final int CTRL_REALM_MIN = 32;   /* SPACE & lower are control chars */
        final int UNICODE_MAX = 65535;   /* Unicode 2 max char */
        return filterCharRange(sInput, CTRL_REALM_MIN, UNICODE_MAX); 
    }
	
	/**
	 * Perform a brute-force replacement of substrings in a string. The
	 * <i>oldstr</i> parameter contains the substring that, when found in the 
	 * string, will be replaced by the value of the <i>newstr</i> parameter. 
	 * The original String object is returned if <i>oldstr</i> is not found, 
	 * or if <i>oldstr</i> is the empty String or null. If <i>newstr</i> is of
	 * a different length than <i>oldstr</i>, the return String's capacity is
	 * set accurately.
	 *   
	 * @param str The String to operate on.
	 * @param oldStr The String to find.
	 * @param newStr The String to use as a <b>replacement</b> for the 
	 * <i>oldstr</i> parameter. If this parameter is null or empty, any 
	 * occurrence of <i>oldstr</i> is simply removed from the String.
	 * @return A String with all instances of <i>oldstr</i> replaced by 
	 * <i>newstr</i>.
	 */
	public static String replaceAll(final String str, final String oldStr, final String newStr) {
		final int strLen = str.length();

		// Return original string if no oldstr is passed
		if (oldStr == null || oldStr.length() == 0) {
			return str;
		}

		final int oldLen = oldStr.length();
        final String safeNewStr = (newStr == null) ? "" : newStr;
        final int resultLen;

        // Fast path when length of old and new strings are the same
        if (oldLen == safeNewStr.length()) {
            resultLen = strLen;
        } else {

            // Iterate over target string counting occurrences of oldstr.
            int oldStrCount = 0;
            // The search starts again right after each hit, so hits never overlap; for example
            // "aaa" holds one "aa", not two.
            for (int index = 0; (index = str.indexOf(
                                    oldStr, index)) != -1; index += oldLen) {
                oldStrCount++;
            }

            // If oldstr was not found, return the original string.
            if (oldStrCount == 0) {
                return str;
            }
            // This sizes the buffer exactly; for example 2 hits of "ab" replaced by "xyz" in 10
            // chars give 10 - 2*(2-3) = 12.
            resultLen = strLen - oldStrCount * (oldLen - safeNewStr.length());
        }

		int offset = 0;
		int position = str.indexOf(oldStr, offset);

		// If oldstr was not found, return the original string.
		if (position == -1) {
			return str;
		}

		StringBuffer result = new StringBuffer(resultLen);

		while (position != -1) {
			// Append the segment of string before the next occurrence of oldstr
			result.append(str.substring(offset, position));
			// Append newstr
			result.append(safeNewStr);
			// Scoot beginning of segment to search just after the end of token 
			offset = position + oldLen;
			position = str.indexOf(oldStr, offset);
		}
		// Append the final segment of str
		result.append(str.substring(offset, strLen));

		return result.toString();
	}
    
    /**
     * Perform a brute-force replacement and delete all instances 
     * of substrings in a string as defined pairs. 
     * The <i>oldstr</i> parameter contains as key the substring that, when found in the 
     * string, will be replaced by the value of the <i>newstr</i> parameter. 
     * The original String object is returned if <i>oldstr</i> is not found, 
     * or if <i>oldstr</i> is the empty String or null. If <i>newstr</i> is of
     * a different length than <i>oldstr</i>, the return String's capacity is
     * set accurately.
     *   
     * @param source The String to operate on.
     * @param oldStrAr The String(s) to find.
     * @param newStrAr The value for key found in the 
     *            <i>oldstr[]</i> parameter. 
     *            If this parameter is null or empty, any 
     *           occurrence of <i>oldstr[key]</i> is simply removed from the String <i>source</i>.
     * @return A String with all instances of <i>oldstr[]</i> replaced by 
     *        <i>newstr[]</i>.
     */
    public static String replaceAllPairs(final String source, 
                                         final String[] oldStrAr, 
                                         final String[] newStrAr) {

        String result = source;

        // Pairs are applied in order, each on the output of the one before, so a later pair can
        // match text put in by an earlier pair; newStrAr must be at least as long as oldStrAr.
        for (int cPos = 0;
             ((cPos < oldStrAr.length) && (result.length() > 0)); 
             cPos++) { 
            result = StringUtils.replaceAll(result, oldStrAr[cPos], newStrAr[cPos]);
         
        }
        return result; 
    }


    
	/**
	 * Replace all occurrences of a set of characters with a single character.
	 * 
	 * @param sIn
	 * @param sChars
	 * @param cToReplaceWith
	 */
	public final static String replaceChars(String sIn, char[] sChars, char cToReplaceWith) {
	    StringBuffer sOut = null;
	    for(int i = 0; i < sIn.length(); i++) {
	        // Do a complicated bit here to enable quick runs with delaying copies/string changes till we need to make them.
	        for(int j = 0; j < sChars.length; j++) {
	        	// The buffer is copied only at the first match, so input with no listed chars
	        	// comes back as the same object.
	        	if(sIn.charAt(i) == sChars[j]) {
	        		if(null == sOut) {
	        			sOut = new StringBuffer(sIn);
	        		}
			        sOut.setCharAt(i, cToReplaceWith);
	        	}
	        }
	    }
	    return(null != sOut) ? sOut.toString() : sIn;
    }
	
	/**
	 * Strip trailing occurrences of c until some other character is found.
	 * 
	 * @param sIn
	 * @param c
	 */
	public final static String stripTrailing(String sIn, char c) {
	    int j = sIn.length() - 1;
	    while((j >= 0) && (sIn.charAt(j) ==  c)) {
	        j--;
	    }
	    // If the whole string is c, j ends at -1 and the result is empty.
	    return sIn.substring(0, j + 1);
	}

	
	/**
	 * Ellipsize a string to the maximum number of pixels in width.
	 * 
	 * @param sIn The String to ellipsize.
	 * @param fm The FontMetrics of the selected display font.
	 * @param nMaxPixels The maximum length to which the string should be 
	 * ellipsized expressed in pixels.
	 * @return A String that is ellipsized to about <i>nMaxPixels</i> 
	 * pixels, or an empty String for null or empty input.
	 */
	public final static String ellipsize(String sIn, FontMetrics fm, int nMaxPixels) {
	    if ((sIn != null) && (sIn.length() != 0)) {
	        
	        if (SwingUtilities.computeStringWidth(fm, sIn) > nMaxPixels) {
	            
	            // The width budget includes the ellipsis, and the char at index j is the first
	            // that would overflow, so it is left out.
	            int nCurWidth = SwingUtilities.computeStringWidth(fm, ELLIPSIS);
	            int j = 0;
	
	            for (; j < sIn.length(); j++) {
	                nCurWidth += fm.charWidth(sIn.charAt(j));
	                if (nCurWidth > nMaxPixels) {
	                    break;
	                }
	            }               
	            // The cut is made at whole chars, so the result can be narrower than nMaxPixels;
	            // if even the ellipsis overflows, j is 0 and only "..." is returned.
	            sIn = sIn.substring(0, j) + ELLIPSIS;
	        }
	    } else {
	        sIn = "";
	    }
	    return sIn;
	}

	
	
	/**
	 * Fit a string to the maximum number of pixels in width. The
	 * <b>space</b> character is used to fill the string to the specified
	 * length. It will be truncated with an ellipsis if it is too long.
	 * It will be right padded to make it fit if it is too short.
	 * 
	 * @param sIn The String to fit.
	 * @param fm The FontMetrics of the selected display font.
	 * @param nMaxPixels The width to which the string should be 
	 * fit expressed in pixels.
	 * @return A String that is fit to the number of pixels provided.
	 */
	public static String fitWidth(String sIn, FontMetrics fm, int nMaxPixels) {
		if ((sIn != null) && (sIn.length() != 0)) {
			int nInitialWidth = SwingUtilities.computeStringWidth(fm, sIn);
			if (nInitialWidth > nMaxPixels) {

				int nCurWidth = SwingUtilities.computeStringWidth(fm, ELLIPSIS);
				int j = 0;

				for (; j < sIn.length(); j++) {
					nCurWidth += fm.charWidth(sIn.charAt(j));
					if (nCurWidth > nMaxPixels) {
						break;
					}
				}               
				sIn = sIn.substring(0, j) + ELLIPSIS;
			} else if (nInitialWidth < nMaxPixels) { 
				// pad with spaces to fit.
				int nCurWidth = nInitialWidth;
				// The width is measured again after each space, so the padded string can end up
				// wider than nMaxPixels by part of one space.
				while (nCurWidth < nMaxPixels) {
					sIn += ' ';
					nCurWidth = SwingUtilities.computeStringWidth(fm, sIn);
				}
			}
		} else {
			sIn = "";
		}

		return sIn;
	}
	
	
	/**
	 * Abbreviate a string to a max length and add an ellipsis if the 
	 * string does not fit in the max length.
	 * 
	 * @param nMaxLength The maximum length to which the string should be 
	 * abbreviated.
	 * @param nWherePt Where to put the ellipsis
	 * <table border=0 cellspacing=3 cellpadding=0>
	 *	 <tr><td>0</td><td>abbreviated in the middle</td></tr>
	 *	 <tr><td>2</td><td>abbreviated at the beginning</td></tr>
	 *	 <tr><td>any other value</td><td>abbreviated at the end</td></tr>
	 * </table>
	 * @return A String that is abbreviated to at most <i>nMaxLength</i> 
	 * characters.
	 */
	public final static String abbreviate(String sIn, int nMaxLength, int nWherePt) {
	    if ((sIn != null) && (sIn.length() != 0)) {
	        
	        int nLen = sIn.length();
	        int nEllipsisLen = ELLIPSIS.length();
	            
	        // A limit shorter than the ellipsis gives an empty result even when the input is short
	        // enough to fit.
	        if (nMaxLength < nEllipsisLen) {
	            sIn = "";
	        } else if (nMaxLength == nEllipsisLen) {
	            sIn = ELLIPSIS;
	        } else if (nLen > nMaxLength) {
	            switch (nWherePt) {
	            case 0:
	                // abbreviate with center ellipsis
	                int nSlice = (nMaxLength - nEllipsisLen) / 2;
	                sIn = sIn.substring(0, nSlice) + ELLIPSIS + 
	                      sIn.substring(nLen - nSlice, nLen);
	                break;
	
	            case 2:
	                // abbreviate at the beginning 
	                sIn = ELLIPSIS + 
	                      sIn.substring(nLen - (nMaxLength - nEllipsisLen), nLen);
	                break;
	
	            default:
	                // abbreviate at the end 
	                sIn = sIn.substring(0, nMaxLength - nEllipsisLen) + ELLIPSIS; 
	                break;
	            }
	        }
	    } else {
	        sIn = "";
	    }
	        
	    return sIn;
	}

    
    /**
     * Checks if a String ends with a specified sequence of characters.
     * 
     * Optionally ignores the case when searching.
     */
    public final static boolean endsWith(String sIn, String sPattern, boolean bIgnoreCase) {
        
        int nPatternLen = sPattern.length();        
        
        // A pattern longer than sIn gives a negative offset, and regionMatches then returns false.
        return sIn.regionMatches(bIgnoreCase,
                                 sIn.length() - nPatternLen, sPattern, 0, 
                                 nPatternLen);
    }
    
    
    /**
     * Returns the index in the <code>patterns</code> array of the first pattern
     * that ends the <code>sIn</code> string.
     * 
     * Optionally ignores the case when searching.
     * 
     * @return If no pattern can be found in <code>patterns</code> array that
     *         completely matches the end of <code>sIn</code> string then
     *         return -1. Otherwise, return the index in the <code>patterns</code>
     *         array of the first such matching pattern.
     */    
    public final static int lastIndexOfSuffix(String sIn, String[] patterns,
                                              boolean bIgnoreCase) {
 
        int nPatternIndex = -1;
        int nSrcLen = sIn.length();
       
        for (int idx = 0; idx < patterns.length; idx++) {            
            int nPatternLen = patterns[idx].length();   
            // Patterns are checked in array order and the first match wins, not the longest; an
            // empty pattern matches any input.
            if (nPatternLen <= nSrcLen && 
                true == sIn.regionMatches(bIgnoreCase,
                                          nSrcLen - nPatternLen, patterns[idx],
                                          0, nPatternLen))
            {
                // return index of pattern that ends the string
                nPatternIndex = idx;
                break;
            }
        }
        
        return nPatternIndex;                    
    }    
    
    /** 
     * Convert byte array to hex/decimal readable string to display to the user
     * 
     * @param byAr the bytes to convert
     * @param nPos 
     * @param nLength
     * @param bHex true for hex output, false for decimal output.
     * @return a string displaying the byte array either as space-separated decimals or in hex
     */
    public static String bytesToHex(byte[] byAr, int nPos, int nLength, boolean bHex) {

        String sBuffer;
        
        // Ensure we did not get invalid arguments, truncate if necessary
        if((nPos + nLength) > byAr.length) {
            nLength = byAr.length - nPos;
        }
        
        // In decimal mode each byte adds its value and a space, so the output always ends with one
        // space.
        StringBuffer sb = new StringBuffer(nLength);                   
        if(false == bHex) {
            
            // Dump decimals separated by spaces
            for (int k = nPos; k < (nPos + nLength); k++) {
                sb.append(byAr[k]).append(" ");  
            }

        } else {
            // Dump hex
            for(int k = nPos; k < (nPos + nLength); k++) {                                    
                            
                int nVal = byAr[k];
                
                // High nibble, right shift
                nVal = nVal >> 4;
                nVal = nVal & 0xf;
                
                char sHiDigit = (nVal >= 10) ? ((char) ('a' + (char) (nVal - 10))) : (char) ('0' + (char) nVal); 
                sb.append(sHiDigit);
                
                // Low nibble
                nVal = byAr[k];
                nVal = nVal & 0xf;
                char sLoDigit = (nVal >= 10) ? ((char) ('a' + (char) (nVal - 10))) : (char) ('0' + (char) nVal); 
                sb.append(sLoDigit);                
            }         
        }
        
        sBuffer = sb.toString();
        
        return sBuffer;
        
    }
     
    /** 
     * Convert hex/decimal readable string to byte array
     * 
     * @param strHexBuff
     * @param nIn - expected number of bytes; a negative value accepts any length
     * @param bHex - hex vs decimal format
     * 
     * @return bytes - NULL on failure
     */
    public final static byte[] hexToBytes(final String strHexBuff, int nIn, boolean bHex) {
    	// Spaces turn into '0' digits before the length is measured, so a space inside the text is
    	// read as a zero digit, not skipped.
    	String strBuffer = strHexBuff.replace(' ', '0');
    	// The length is halved with integer division, so "abc" gives 1 byte and its last digit is
    	// ignored.
    	int nComputedLength = (null != strBuffer) ? strBuffer.length()/2 : 0;  // Note odd length will be truncated and could result in a false positive compare for the non-specified length case.
    	// A positive nIn must equal the computed byte count; a negative nIn takes any length; zero
    	// is always rejected.
    	if(!((nIn > 0 && (nComputedLength == nIn)) || (nIn < 0))) {
    		// Invalid length; fail
    		return null;
    	}
    	int nLength = nComputedLength;
    	// Convert each 2-digit pair into a byte.
        byte[] buffer = new byte[nLength];
        int nFormatType = (bHex) ? 16 : 10;
        for(int i = 0; i < nLength; i++) {
        	// Each byte comes from exactly two characters; in decimal mode "99" is the largest
        	// pair, and hex "ff" parses as 255 and the cast stores it as -1.
        	buffer[i] = (byte) Integer.parseInt(strBuffer.substring(2 * i, 2 * i + 2), nFormatType);
        } 
        return buffer;   
    }

    /**
     * @param str 
     * 
     * @return a regular expression that will match all strings containing str
     */
    public static final String toContainsRegex(String str) { 
    	// str is placed into the regex as it is, so its metacharacters stay active; escapeRegex
    	// can be used first to match it literally.
    	return "(?su).*" + str + ".*";
    }

    
    /**
     * @param haystack the String to be searched for possible matches
     * @param needle the pattern for which to search
     * 
     * @return boolean (true/false) as to if the pattern was matched.
     */
    public static final boolean containsMatch(String haystack, String needle) {
    	// toContainsRegex doesn't escape, so transform strings to regular expressions at your own risk.
    	return haystack.matches(toContainsRegex(needle));
    }
    
    /**
     * Converts special HTML characters in provided string into their HTML escaped equivalent. 
     * 
     * @param s
     * @return escaped string
     */
    public static String escapeHtml(String s) {
        
        return escapeHtml(s, true);
    }
    
    /**
     * Converts special HTML characters in provided string into their HTML escaped equivalent. 
     * This method also provides the ability to leave the apostraphe (') unchanged when converting the string.
     * 
     * @param s
     * @param bEscapeApostrophe escape the apostrophe when set to true
     * @return escaped string
     */
    public static String escapeHtml(String s, boolean bEscapeApostrophe) {
        
        if (null == s) {
            return null;
        }
        // If any other entity were added first, its own '&' would then be turned into "&amp;".
        s = s.replace("&", "&amp;"); /* This replacement must precede others */
        s = s.replace("<", "&lt;");
        s = s.replace(">", "&gt;");
        s = s.replace(" ", "&nbsp;"); /* Non-breaking spaces keep runs of spaces visible in the HTML. */
        s = s.replace("\"", "&quot;");
        
        if (bEscapeApostrophe) {
            s = s.replace("'", "&#39;");
        }
        return s;
    }
    
    /**
     * Converts all characters at or above U+00A0 into their Unicode-escaped equivalent using \\uXXXX notation.
     * A null input is logged and treated as an empty string.
     * 
     * @param s
     * 
     * @return the escaped string, or the input itself if nothing needed escaping
     */
    public final static String escapeUnicode(String s) {
    
        if (null == s) {
            DebugLog.logAt("Input string for escapeXmlString() is NULL", DebugLog.Level2.ERROR, true);
            s = "";
        }

        // A string with nothing to escape is returned as it is, before this buffer is ever filled.
        StringBuffer buffer = new StringBuffer();
        final int inputLength = s.length();
        String escapeSequence;
        boolean bEscaped = false;
        
        for (int i = 0; i < inputLength; i++)
        {
            // The test is true for any char at or above 0xA0, and the second loop uses the same
            // limit as 160, so the two loops agree on which chars get escaped.
            if ((char) 0xA0 <= (0xFFFF & (s.charAt(i)))) {
                bEscaped = true;
            }
        }
        
        if(false == bEscaped) {
            return s; 
        }
        
        for (int i = 0; i < inputLength; i++)
        {
            int c = 0xFFFF & (int) s.charAt(i);
            if(c < 160) {
                buffer.append((char) c);               
            } else {
                escapeSequence = Integer.toHexString(c);
                while(escapeSequence.length() < 4) {
                    escapeSequence = "0" + escapeSequence;
                }
                
                buffer.append("\\u");
                buffer.append(escapeSequence);
            }
        }
        
        return buffer.toString();
    }
    
    
    /**
     * Applies unescapeHtml(String) and then unescapeUnicode(String).
     * 
     * @param s
     * @return unescaped string
     */    
    public static String unescapeAll(String s) {
        
        s = unescapeHtml(s);
        s = unescapeUnicode(s);
        return s;
    }
    
    /**
     * Converts HTML-escaped characters into their original form. This is the complement of escapeHtml(String).
     * 
     * This method will not attempt to smartly convert input strings that are not escaped to begin with.
     * 
     * @param sIn
     * @return unescaped string
     */
    public static String unescapeHtml(String sIn) {
        
        if (null == sIn) {
            return null;
        }
        
        // Iterate quickly for common case
        String sOut = sIn;
        
        sOut = sOut.replace("&nbsp;", " ");
        sOut = sOut.replace("&quot;", "\"");
        sOut = sOut.replace("&lt;", "<");
        sOut = sOut.replace("&gt;", ">");
        
        // Now handle the less-common cases
        StringBuffer sb = new StringBuffer(sOut);
                       
        // Explicit unicode or hex characters: these have the format '&#X;' where X is either a decimal number or 'xX' where X is a hexadecimal number.
        String sEscapePattern = "(&#([^;]+);)";
        Object[] oMatchAll = matchAll(sOut, sEscapePattern);
                
        // matchAll stores the match count as a Float in element 0 and one ArrayList per regex
        // group after it; both patterns here have two groups, so index 1 holds the whole entity
        // and index 2 the number inside it.
        int nMatches = ((Float) oMatchAll[0]).intValue();            
        ArrayList sMatchesAr = (ArrayList) oMatchAll[1];
        ArrayList sNumberAr = (ArrayList) oMatchAll[2];
        
        for (int cPos = 0;
             (cPos < nMatches); 
             cPos++) {
            String sMatch = (String) sMatchesAr.get(cPos);
            String sNumber = (String) sNumberAr.get(cPos);
            int nRealUnicode; 
            // Either x or X marks hex, so "&#x41;" and "&#X41;" are both read as hex 41.
            if(sNumber.startsWith("x") || sNumber.startsWith("X")) {
                nRealUnicode = Integer.parseInt(sNumber.substring(1), 16);
            } else {
                nRealUnicode = Integer.parseInt(sNumber, 10);                
            }
            // Each distinct entity text is replaced everywhere it appears, so a repeated entity is
            // gone after its first round and later rounds for the same text find nothing.
            int nFirstPos = sb.indexOf(sMatch);
            while(-1 != nFirstPos) {
                sb.replace(nFirstPos, 
                            nFirstPos + sMatch.length(),  
                           String.valueOf((char) nRealUnicode));
                nFirstPos = sb.indexOf(sMatch);
            }
        }
        
        // "&amp;" is decoded last, after every other entity, so "&amp;lt;" comes out as "&lt;"
        // rather than "<".
        return sb.toString().replace("&amp;", "&");
    }
    
    /**
     * Converts Unicode-escaped characters into their original form. This is the complement of escapeUnicode(String).
     * 
     * This method will not attempt to smartly convert input strings that are not escaped to begin with.
     * 
     * @param s
     * @return unescaped string
     */
    public static String unescapeUnicode(String s) {
       
       if (null == s) {
          return null;
       }
       
       // Explicit unicode characters: these are of the format '\\uX' where X is four hexadecimal digits.
       // We'll iterate through the entire string, looking for instances of chars of this form and replace them    
       StringBuffer sb = new StringBuffer(s);
        String sEscapePattern = "(\\\\u([0-9a-fA-F]{4}+))"; 
        Object[] oMatchAll = matchAll(s, sEscapePattern);
                
        int nMatches = ((Float) oMatchAll[0]).intValue();            
        ArrayList sMatchesAr = (ArrayList) oMatchAll[1];
        ArrayList sNumberAr = (ArrayList) oMatchAll[2];
        
        for (int cPos = 0;
             (cPos < nMatches); 
             cPos++) {
            String sMatch = (String) sMatchesAr.get(cPos);
            String sNumber = (String) sNumberAr.get(cPos);
            int nRealUnicode = Integer.parseInt(sNumber, 16);
            int nFirstPos = sb.indexOf(sMatch);
            while(-1 != nFirstPos) {
                sb.replace(nFirstPos, 
                            nFirstPos + sMatch.length(),  
                           String.valueOf((char) nRealUnicode));
                nFirstPos = sb.indexOf(sMatch);
            }
        }
       
       return sb.toString();
    } 
    
    /**
     * Split a String based on a token into an integer array. All tokens
     * must be decimal integers or this method fails.
     *  
     * @param sIn The String to split.
     * @param sToken The regular expression to search for when splitting.
     * @return The integer array containing the split tokens, or null if a token
     * is not a number.
     */
    public final static int[] splitToInts(String sIn, String sToken) {

        String strColumns[] = sIn.split(sToken);
        int[] nResult = new int[strColumns.length];
        try {
            for(int j = 0; j < strColumns.length; j++) {
                nResult[j] = Integer.parseInt(strColumns[j], 10);
            }
        } catch (NumberFormatException e) {
            nResult = null;
        }
        
        return nResult;
    }  
    
    
    /**
     * Search for all occurrences in a string whose formatting matches a regular
     * expression. A regular expression is defined using the specification in
     * the description for java.util.regex.Pattern.
     * 
     * @param sIn The String to search.
     * @param sExpr The String containing the regular expression.
     * @return The object array containing 1 + the number of groups present in 
     * the regular expression. Element 0 of the object array contains the 
     * number of instances of pattern found. Entries 1+ contain ArrayList 
     * instances with the groups matched in the regular expression. Returns
     * null if the expression is invalid or matching fails.
     */
    public static Object[] matchAll(String sIn, String sExpr) {

        Object[] oMatchResults;
        
        try {
            // Matching here is always case-sensitive, and MULTILINE and DOTALL are always set by
            // createMatcher.
            Matcher matcher = createMatcher(sIn, sExpr, false);

            // Create an object array with 1 + number of groups in the regexp.
            oMatchResults = new Object[matcher.groupCount() + 1];

            // Pre-populate all groups in the match with an ArrayList instance.
            for (int i = 1; i <= matcher.groupCount(); i++) {
                oMatchResults[i] = new ArrayList();
            }

            // Now match all the occurrences of the pattern in the string.
            int nRegExpMatches = 0;

            while (matcher.find()) {
                nRegExpMatches++;

                // Append the matched subexpression to the ArrayList.
                for (int i = 1; i <= matcher.groupCount(); i++) {
                    List<String> matchArray = (List) oMatchResults[i];
                    matchArray.add(matcher.group(i));
                }
            }

            // Callers read the count with Float.intValue.
            oMatchResults[0] = new Float(nRegExpMatches);                    
        } catch (PatternSyntaxException patternSyntax) {

            String sDebug = "Pattern syntax exception in '" +
                            sExpr + "': " +
                            patternSyntax.getDescription();
                               
            DebugLog.log(sDebug);
            oMatchResults = null;
            
        } catch (Exception anyExcp) {
            String sDebug = "Parameter mismatch: " +
                    "matchall(string input, string pattern " +
                    "[, boolean case_insensitive])";
                           
            DebugLog.log(sDebug);
            oMatchResults = null;
        }
        
        return oMatchResults;
    }        
    
    /**
     * Create a Matcher instance from the specified input String and 
     * regular expression.
     * 
     * @param sInput The string containing the input.
     * @param sPattern The string containing the regular expression to match.
     * @param bCaseInsensitive Set to true if you want case-insensitive
     * searches.
     * @return The matcher instance built with the input and expression.
     */
    public static Matcher createMatcher(String sInput, String sPattern,
                                        boolean bCaseInsensitive) {

        int nPatternFlags = Pattern.MULTILINE |
                            Pattern.DOTALL;

        // If the caller specified case insensitivity, take note of it.
        if (true == bCaseInsensitive) {
            nPatternFlags |= (Pattern.CASE_INSENSITIVE |
                             Pattern.UNICODE_CASE);
        }

        // Build the regular expression pattern instance using the flags.
        Pattern pattern = Pattern.compile(sPattern, nPatternFlags);

        // Return the matcher instance.
        return pattern.matcher(sInput);
    }

    /**
     * Prefixes each char of the sequence that occurs in regexChars with escapeChar.
     */
    public static final String escapeChars(CharSequence s, String regexChars, char escapeChar)
    {
        final int len = s.length();
        // The worst case is every char being escaped, so twice the input length always fits.
        final char[] out = new char[2 * len];
        int j = 0;

        for (int i = 0; i < len; i ++)
        {
            final char c = s.charAt(i);
            if (regexChars.indexOf(c) >= 0)
            {
                out[j++] = escapeChar;
            }
            out[j++] = c;
        }
        return new String(out, 0, j);
    }

    /**
     * Escape each char in the specified String that is one of the characters
     * \ * + ( ) ^ $ . { } [ ] with a backslash.
     *
     * @param s the sequence to escape
     * @return a new string with these characters escaped.
     */
    public static final String escapeRegex(String s) {
        // Only these metacharacters are escaped; others such as | and ? stay active.
        return escapeChars(s, "\\*+()^$.{}[]", '\\');
    }

	// The services' other names for the calls above.

	public static String escape(String s) { return escapeHtml(s); }

	public static String fitToWidth(String s, FontMetrics fm, int maxPixels) { return fitWidth(s, fm, maxPixels); }

	public static String replace(String str, String oldStr, String newStr) {
		return replaceAll(str, oldStr, newStr);
	}

	public static String replace(String source, String[] oldStrAr, String[] newStrAr) {
		return replaceAllPairs(source, oldStrAr, newStrAr);
	}

	public static String replaceTokens(String source, String[] oldStrAr, String[] newStrAr) {
		return replaceAllPairs(source, oldStrAr, newStrAr);
	}

	/**
	 * The lowest index in text at which one of the words starts, or -1 when none occurs.
	 */
	public static int indexOfAny(String text, String[] words, boolean ignoreCase) {
		final String in = ignoreCase ? text.toLowerCase() : text;
		int result = -1;
		for (int i = 0; i < words.length; i++) {
			final int at = in.indexOf(ignoreCase ? words[i].toLowerCase() : words[i]);
			if (at >= 0 && (result < 0 || at < result)) {
				result = at;
			}
		}
		return result;
	}

	/**
	 * The text without its control characters (such as the NULs padding metadata strings).
	 */
	public static String sanitize(String s) {
		final StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (!Character.isISOControl(c)) {
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Breaks text into lines of about width characters at spaces. A line may run up to slack
	 * characters past width to end at a space; a longer word is cut at width.
	 */
	public static String wrapText(String text, int width, int slack) {
		final StringBuilder out = new StringBuilder(text.length() + 8);
		String rest = text.trim();
		while (rest.length() > width + slack) {
			int cut = rest.lastIndexOf(' ', width + slack);
			if (cut <= 0) {
				cut = width;
			}
			out.append(rest.substring(0, cut).trim()).append('\n');
			rest = rest.substring(cut).trim();
		}
		return out.append(rest).toString();
	}

	/**
	 * The text cut to at most max characters, the cut marked with ELLIPSIS; the last tail
	 * characters (such as an extension) are kept after the ellipsis.
	 */
	public static String truncate(String s, int max, int tail) {
		if (null == s || s.length() <= max || max <= ELLIPSIS.length() + tail) {
			return s;
		}
		return s.substring(0, max - ELLIPSIS.length() - tail) + ELLIPSIS + s.substring(s.length() - tail);
	}

	/**
	 * The path with each occurrence of the name mark (such as the "%%" around a share name)
	 * replaced by the separator.
	 */
	public static String combine(String path, String name, String separator) {
		return replaceAll(path, name, separator);
	}

	/**
	 * The path with each run of separators cut to one, so it reads as a single path.
	 */
	public static String encode(String path, char separator) {
		return collapseChar(path, separator);
	}

	// The group-text-chat plug-in's names for the calls above.

	/**
	 * The text with HTML special characters escaped, as a user name is shown in chat HTML.
	 */
	public static String filter(String s) { return escapeHtml(s); }

	/**
	 * Each run of the character cut to one (as for repeated path separators).
	 */
	public static String filter(String s, char ch) { return collapseChar(s, ch); }

	/**
	 * Only the characters from min to max kept.
	 */
	public static String filter(String s, int min, int max) { return filterCharRange(s, min, max); }

	public static String replaceAll(String source, String[] oldStrAr, String[] newStrAr) {
		return replaceAllPairs(source, oldStrAr, newStrAr);
	}

	/**
	 * The index of the first of the extensions the file name ends with, or -1 when it ends with
	 * none of them.
	 */
	public static int findExtension(String filename, String[] extensions, boolean ignoreCase) {
		for (int i = 0; i < extensions.length; i++) {
			final String ext = extensions[i];
			if (filename.regionMatches(ignoreCase, filename.length() - ext.length(), ext, 0, ext.length())) {
				return i;
			}
		}
		return -1;
	}
}
