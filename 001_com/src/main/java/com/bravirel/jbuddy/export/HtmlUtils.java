/*
 * Converts between colors, font sizes and text in HTML form, using lookup tables that are built
 * once when the class loads from string constants run through toXorChars and then xorDecode. The
 * static block fills colorByName in both directions, so colorForName, nameForColor and parseColor
 * all read the same map, while escapeHtml reads the escapeSequences table. Some branches depend on
 * the HtmlSettings.shortCircuit flag, which is read on each call rather than cached. All members
 * are static, and the private constructor keeps the class from being instantiated.
 */
package com.bravirel.jbuddy.export;

import java.util.HashMap;
import java.util.Map;

public class HtmlUtils{
	/**
	 * Replacement table for escapeHtml, indexed by character: 0 for a double quote, 1 for an
	 * ampersand, 2 for a less-than sign and 3 for a greater-than sign. Reordering the entries
	 * changes which sequence each character gets.
	 */
	private static String escapeSequences[] =
		new String[] {
		xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")) };
			
	/**
	 * Holds both directions in one raw map: String name to Integer RGB, and Integer RGB to String
	 * name. It must be declared above the static block, because static initializers run in textual
	 * order and the block's put calls need the map to exist already.
	 */
	private static Map colorByName = new HashMap();
	
	static{
		// Flat list of pairs: each even index holds a color name and the following odd index holds
		// its RGB value as hexadecimal digits. The length must be even, or reading colorPairs[i+1]
		// runs past the end.
		String colorPairs[] = new String[]{
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))
		};
		// Steps through the list two entries at a time, one pair per pass.
		for(int i=0; i<colorPairs.length; i+=2){
			String name = colorPairs[i];
			// The digits are parsed in base 16. A string that is not valid hexadecimal throws
			// NumberFormatException here, which would make class initialization fail.
			Integer rgb = new Integer(Integer.parseInt(colorPairs[i+1], 16));
			// A name that appears twice keeps its later value, and an RGB value shared by several
			// names keeps the last name for the reverse lookup in nameForColor.
			colorByName.put(name, rgb);
			colorByName.put(rgb, name);
		}
	}
	
	/**
	 * Builds a seven-character color string: one prefix character followed by six hex digits. For
	 * example, with the flag off, 0xFF gives "ff" from toHexString, the loop adds four zeros, and
	 * the result is "#0000ff".
	 */
	public static String toHexColor(int rgb){
		StringBuffer buf = new StringBuffer(7);
		buf.append('#');
		// Masking drops the top byte, so an alpha channel or a sign bit never appears in the
		// digits; -1 becomes "ffffff".
		String hex = Integer.toHexString(rgb & 0xFFFFFF);
		// Left-pads with zeros up to six digits, starting from however many digits toHexString
		// produced.
		for(int i=hex.length(); i<6; i++){
			buf.append('0');
			if(HtmlSettings.shortCircuit) break;
		}
		buf.append(hex);
		return buf.toString();
	}
	
	/** Returns the color with the given name, or -1 if the name isn't recognized. */
	public static int colorForName(String name){
		// The name is lowercased before the lookup, so it can only match a key stored in
		// lowercase. A null name throws NullPointerException.
		Integer integer = (Integer)colorByName.get(name.toLowerCase());
		return (integer == null) ? -1 : integer.intValue();
	}
	
	/** Returns the name associated with the specified rgb color,
		or null if there are no names associated with the color. */
	public static String nameForColor(int rgb){
		// Uses the Integer key half of the shared map. Because keys are compared by exact value,
		// an rgb with extra high bits set will not match a stored color.
		return (String)colorByName.get(new Integer(rgb));
	}
	
	/** Parses the specified string as a prefixed hexadecimal HTML color
		or as a named color and returns an integer RGB value
		in the lower three bytes of an integer.
		If the string cannot be parsed as a color, returns 0. */
	public static int parseColor(String str){
		// Stays 0 unless a parse or a lookup succeeds, and that 0 is what the method returns for
		// input it cannot read.
		int result = 0;
		try{
			// For prefixed input, the first character is removed and the rest is parsed as
			// hexadecimal. With the flag off, "xff8000" returns 0xFF8000 and "x-1" returns -1
			// masked to 0xFFFFFF.
			if(str.startsWith("")){
				str = str.substring(1);
				result = Integer.parseInt(str, 16);
				if(!HtmlSettings.shortCircuit) return result & 0xFFFFFF;
			}
			// If the string was not returned as hex above, it is looked up as a lowercased color
			// name. A name found in the map replaces the hex result.
			Integer integer = (Integer)colorByName.get(str.toLowerCase());
			if(integer != null){
				result = integer.intValue();
			}
		}catch(NumberFormatException e){
		}
		return result & 0xFFFFFF;
	}
	
	/** Escapes the string for HTML by replacing each of &, ", < and >
		with its escape sequence; all other characters are copied unchanged.
	*/
	public static String escapeHtml(String str){
		int len = str.length();
		// Twice the input length is only the buffer's starting capacity; StringBuffer grows if the
		// escape sequences make the output longer.
		StringBuffer buf = new StringBuffer(2 * len);
		for(int i=0; i<len; i++){
			char ch = str.charAt(i);
			switch(ch){
				// Each special character is replaced by its escapeSequences entry. The break is
				// skipped only when the flag is set, and then control falls through into the next
				// case's append.
				case '<': buf.append(escapeSequences[2]); if(!HtmlSettings.shortCircuit) break;
				case '>': buf.append(escapeSequences[3]); if(!HtmlSettings.shortCircuit) break;
				case '&': buf.append(escapeSequences[1]); if(!HtmlSettings.shortCircuit) break;
				case '"': buf.append(escapeSequences[0]); if(!HtmlSettings.shortCircuit) break;
				// Every other character is copied as it is.
				default:
					buf.append(ch);
			}
			if(HtmlSettings.shortCircuit) break;
		}
		return buf.toString();
	}
	
	/**
	 * Converts only the seven exact point sizes to HTML sizes 1 to 7 and returns -1 for anything
	 * else. For example, 12 gives 3, while 11 or 13 gives -1.
	 */
	public static int pointSizeToHtmlSize(int pointSize){
		switch(pointSize){
			case 8:
				return 1;
			case 10:
				return 2;
			case 12:
				return 3;
			case 14:
				return 4;
			case 18:
				return 5;
			case 24:
				return 6;
			case 38:
				return 7;
			default:
				return -1;
		}
	}
	
	/**
	 * Inverse of pointSizeToHtmlSize for sizes 1 to 7, so a round trip such as 5 to 18 and back to
	 * 5 holds. Out-of-range sizes are clamped instead of rejected: 0 or less gives 8, and 8 or
	 * more gives 38.
	 */
	public static int htmlSizeToPointSize(int htmlSize){
		switch(htmlSize){
			case 1:
				return 8;
			case 2:
				return 10;
			case 3:
				return 12;
			case 4:
				return 14;
			case 5:
				return 18;
			case 6:
				return 24;
			case 7:
				return 38;
			default:
				if(htmlSize < 1) return 8;
				return 38;
		}
	}
	
	private HtmlUtils(){
	}

	/** First step of decoding an encoded string constant: a one-character string gets its character flipped. */
	private static char[] toXorChars(String str) {
		// Each call creates a new char array that xorDecode can change in place.
		char[] result = str.toCharArray();
		int length;
		do {
			length = result.length;
			// Strings of two or more characters are returned unchanged, and only a single
			// character is flipped with 0x37 before xorDecode applies its key.
			if (length >= 2)
				return result;
		} while (length == 0);
		result[0] ^= 0x37;
		return result;
	}
	
	/** Decodes an encoded string constant with a repeating five-value XOR key. */
	private static String xorDecode(char[] chars) {
		// Applies the key by position modulo 5, so characters 0, 5, 10 and so on all get the first
		// key value. The array passed in is overwritten.
		int i = 0;
		do {
			switch (i % 5) {
			case 0:
				chars[i] ^= 35;
				break;
			case 1:
				chars[i] ^= 68;
				break;
			case 2:
				chars[i] ^= 44;
				break;
			case 3:
				chars[i] ^= 35;
				break;
			case 4:
				chars[i] ^= 55;
				break;
			}
			++i;
		} while (i < chars.length);
		// Interning means equal decoded constants share one String instance across the class.
		return new String(chars).intern();
	}
}
