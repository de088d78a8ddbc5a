/*
 * Chooses character sets for text by its character range, maps small integer codes to charset
 * names, and encodes and decodes with fallbacks. charsetByCode and codeOfCharset pick names from
 * charsetNames, while charsetForChar tries charsetCandidates in order. decodeBytesByCode and
 * encodeTextByCode combine these lookups with decodeBytes and encodeText. All name tables are
 * filled during class initialisation through unscrambleChars and unscrambleString, and are fixed
 * after that. Several loops also read the static PacketWriter.legacyMode flag, which every writer
 * shares.
 */
package com.bravirel.protocol;

import java.io.UnsupportedEncodingException;

public class CharsetUtil {

    /**
     * Numeric codes accepted by charsetByCode; encodeTextByCode also accepts codeAuto, and for it
     * picks a charset from the text itself.
     */
    public static final int codeAscii = 0;
    public static final int codeWide = 2;
    public static final int codeAuto = 3;
    public static final int codeLegacy = 13;

    /**
     * Order in which charsetForChar tries charsets: when several can encode a character, the
     * earlier entry wins. The static block below fills it.
     */
    static String[] charsetCandidates;

    public static final String defaultCharset = Charsets.DEFAULT;
    /**
     * codeOfCharset pairs each of these four names with an alternate name from charsetNames;
     * asciiCharset and nonAsciiCharset are also the two possible results of charsetFor.
     */
    public static final String asciiCharset = unscrambleString(unscrambleChars(""));
    public static final String wideCharset = unscrambleString(unscrambleChars(""));
    public static final String nonAsciiCharset = unscrambleString(unscrambleChars(""));
    public static final String legacyCharset = unscrambleString(unscrambleChars(""));
    /**
     * charsetByCode reads indexes 0, 2 and 3 and codeOfCharset reads all four, so reordering the
     * array changes both mappings.
     */
    private static String[] charsetNames = new String[] {
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars("")),
        unscrambleString(unscrambleChars(""))
    };

    static {
        charsetCandidates = new String[] {
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars("")),
            unscrambleString(unscrambleChars(""))
        };
    }

    /**
     * Chooses between the two charsets with isAscii; an empty string counts as ASCII.
     */
    public static String charsetFor(String value) {
        return isAscii(value) ? asciiCharset : nonAsciiCharset;
    }

    /**
     * Scans from the last character backwards and returns codeWide if any character is above 127,
     * otherwise codeAscii. While legacyMode keeps its default of false, the scan covers the whole
     * string: "café" gives codeWide and "cafe" gives codeAscii.
     */
    public static int encodingCodeFor(String value) {
        boolean toggle = PacketWriter.legacyMode;
        int result = codeAscii;
        int index = value.length();
        while (--index >= 0) {
            if (value.charAt(index) > 127) {
                result = codeWide;
                if (toggle) {
                    break;
                }
            }
            if (toggle) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the first candidate that can represent ch, found by trying to encode it.
     * String.getBytes replaces a character it cannot map with the charset's replacement, usually a
     * single '?', so a one-byte '?' counts as a miss. Candidates the JVM does not support are
     * skipped, and null means none fit.
     */
    public static String charsetForChar(char ch) {
        boolean toggle = PacketWriter.legacyMode;
        int index = 0;
        while (index < charsetCandidates.length) {
            String candidate = charsetCandidates[index];
            try {
                byte[] encoded = new String(new char[] { ch }).getBytes(candidate);
                if (encoded.length > 1 || (encoded.length == 1 && encoded[0] != '?')) {
                    return candidate;
                }
            } catch (UnsupportedEncodingException ignored) {
                // continue
            }
            index++;
            if (toggle) {
                break;
            }
        }
        return null;
    }

    /**
     * Returns the charset found for the first character above 127 that some candidate can encode.
     * Pure ASCII text, or text whose characters no candidate fits, gives null; encodeTextByCode
     * then uses defaultCharset.
     */
    public static String charsetForText(String text) {
        boolean toggle = PacketWriter.legacyMode;
        int index = 0;
        while (index < text.length()) {
            char ch = text.charAt(index);
            if (ch > 127) {
                String charset = charsetForChar(ch);
                if (charset != null) {
                    return charset;
                }
            }
            index++;
            if (toggle) {
                break;
            }
        }
        return null;
    }

    /**
     * Unknown codes, such as 1, return null, and the ByCode helpers turn that into an empty
     * result. encodeTextByCode handles codeAuto itself before reaching this method.
     */
    public static String charsetByCode(int code) {
        switch (code) {
            case codeAscii:
                return charsetNames[0];
            case codeWide:
                return charsetNames[3];
            case codeAuto:
                return defaultCharset;
            case codeLegacy:
                return charsetNames[2];
            default:
                return null;
        }
    }

    /**
     * Gives the alternate name to try when the given charset is unsupported; any other name gives
     * null. The argument must not be null, because equals is called on it.
     */
    public static String codeOfCharset(String charset) {
        if (charset.equals(wideCharset)) {
            return charsetNames[1];
        }
        if (charset.equals(legacyCharset)) {
            return charsetNames[3];
        }
        if (charset.equals(asciiCharset)) {
            return charsetNames[0];
        }
        if (charset.equals(nonAsciiCharset)) {
            return charsetNames[2];
        }
        return null;
    }

    /**
     * Tries the requested charset first, then its codeOfCharset alternate, then the platform
     * default charset, so an unsupported name never surfaces as an exception.
     */
    public static String decodeBytes(byte[] data, String charset) {
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException first) {
            try {
                String fallback = codeOfCharset(charset);
                if (fallback != null) {
                    return new String(data, fallback);
                }
            } catch (UnsupportedEncodingException ignored) {
                // fallback to default
            }
            return new String(data);
        }
    }

    /**
     * An unknown code gives an empty string rather than null.
     */
    public static String decodeBytesByCode(byte[] data, int code) {
        String charset = charsetByCode(code);
        return charset == null ? "" : decodeBytes(data, charset);
    }

    /**
     * Uses the same three-step fallback as decodeBytes, for encoding.
     */
    public static byte[] encodeText(String text, String charset) {
        try {
            return text.getBytes(charset);
        } catch (UnsupportedEncodingException first) {
            try {
                String fallback = codeOfCharset(charset);
                if (fallback != null) {
                    return text.getBytes(fallback);
                }
            } catch (UnsupportedEncodingException ignored) {
                // fallback to default
            }
            return text.getBytes();
        }
    }

    /**
     * For codeAuto, the charset comes from the text's first non-ASCII character that a candidate
     * can encode, and defaultCharset covers the case where there is none. Any other code that
     * charsetByCode does not know yields an empty array.
     */
    public static byte[] encodeTextByCode(String text, int code) {
        if (code == codeAuto) {
            String charset = charsetForText(text);
            return encodeText(text, charset != null ? charset : defaultCharset);
        }
        String charset = charsetByCode(code);
        return charset == null ? new byte[0] : encodeText(text, charset);
    }

    public static boolean isAscii(String value) {
        int index = value.length();
        while (--index >= 0) {
            if (value.charAt(index) > 127) {
                return false;
            }
        }
        return true;
    }

    /**
     * The private constructor leaves only the static helpers usable.
     */
    private CharsetUtil() {
    }

    // Pre-step for obfuscated literals: a single char is additionally xored.
    private static char[] unscrambleChars(String value) {
        // Only a one-character input is changed, and empty or longer inputs pass through
        // untouched. The loop body runs at most once because every path ends in break. For a
        // single character, XOR with 119 here and then with mask 69 at index 0 gives a net XOR of
        // 50 (0x77 ^ 0x45 = 0x32).
        char[] data = value.toCharArray();
        char[] array = data;
        while (array.length < 2) {
            data = array;
            array = data;
            if (array.length == 0) {
                break;
            }
            array[0] = (char) (array[0] ^ 119);
            break;
        }
        return data;
    }

    // Decodes an obfuscated string literal by xoring each char with a rotating key.
    private static String unscrambleString(char[] data) {
        for (int index = 0; index < data.length; index++) {
            // The mask repeats every five positions: index 7 uses 7 % 5 = 2, which gives mask 94.
            // XOR is its own inverse, and the array is changed in place.
            data[index] = (char) (data[index] ^ unscrambleMask(index));
        }
        // Interning makes equal results share one String instance.
        return new String(data).intern();
    }

    private static int unscrambleMask(int index) {
        switch (index % 5) {
            case 0:
                return 69;
            case 1:
                return 115;
            case 2:
                return 94;
            case 3:
                return 91;
            default:
                return 119;
        }
    }
}
