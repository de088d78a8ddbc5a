/*
 * Thin wrappers over java.util.regex that compile the expression on every call and return whole
 * matches, never capture groups.
 */
package com.zalrelix.net.http.text;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression helpers for the HTTP client.
 */
public class RegexUtil {

	/**
	 * Returns the first match of the expression in the text, or null when there is none.
	 */
	public static String findFirst(String text, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		return matcher.find() ? matcher.group() : null;
	}

	/**
	 * Returns every match of the expression in the text, in order; empty when there is none.
	 */
	public static ArrayList<String> findAll(String text, String regex) {
		ArrayList<String> matches = new ArrayList<String>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		// Each find resumes after the previous match, so matches never overlap: "aa" in "aaaa"
		// gives two results.
		while (matcher.find()) {
			matches.add(matcher.group());
		}
		return matches;
	}
}
