/*
 * Parses a file list sent as text into three parallel arrays: file paths, per-file notes and
 * sizes. The first list alternates path and size lines. The notes list is matched to entries by
 * position, so note line i belongs to entry i. The loop walks both lists once. It tracks the last
 * folder seen and the last note seen, so that later entries can refer back to them with a leading
 * or lone asterisk.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

import java.util.StringTokenizer;

public final class FileListParser {
	// The file paths
	protected String[] names = {};
	// The note for each file
	protected String[] labels = {};
	// The size of each file
	protected long[] sizes = {};
	// The number of entries in the list
	protected int count = 0;

	/**
	 * Parses a newline-separated list of alternating path and size tokens, plus a
	 * newline-separated list of notes. A path starting with <code>*</code> is relative
	 * to the folder of the previous path; a note of <code>*</code> repeats the previous
	 * note and <code>&amp;null;</code> stands for no note.
	 */
	protected FileListParser(
		String lists,
		String notes
	) {
		// Sanity check
		if (notes == null) {
			notes = "";
		}

		// Create list from filenames and subnotes
		StringTokenizer stFiles = new StringTokenizer(lists, "\n");
		// The split limit of -1 keeps trailing empty strings, so a blank note still lines up with
		// its file. Entries beyond the last note line get an empty note.
		String[] noteLines = notes.split("\n", -1);

		// Initialize arrays
		count = stFiles.countTokens() / 2;
		// count is half the number of non-empty tokens, because StringTokenizer skips blank lines.
		// For example, "a/b.txt\n10\n*c.txt\n20" gives 4 tokens and 2 entries.
		names = new String[count];
		labels = new String[count];
		sizes = new long[count];

		int index = 0;
		String path = "";
		String note = "";
		while (stFiles.hasMoreTokens()) {
			// Read the filename
			String fileAndSize = Toolbox.replaceAll(stFiles.nextToken(), "&#x0A;", "\n");
			// Encoded newlines are decoded only after tokenizing, so a path containing one is not
			// split.
			String filename = "";
			long size = 0;
			// Relative to the previous folder?
			if (fileAndSize.startsWith("*")) {
				filename = path + fileAndSize.substring(1);
			} else {
				int ind = fileAndSize.lastIndexOf("/");
				// The folder keeps its trailing slash. After "docs/a.txt", the entry "*c.txt"
				// becomes "docs/c.txt". A path without a slash resets the folder to "".
				path = (ind < 0) ? "" : fileAndSize.substring(0, ind + 1);
				filename = fileAndSize;
			}
			// Then read the size
			size = Long.parseLong(stFiles.nextToken());
			// Now handle the subnote
			String subnote = Toolbox.replaceAll(index < noteLines.length ? noteLines[index] : "", "&#x0A;", "\n");
			if (subnote.equals("*")) {
				// note is not updated here, so a run of "*" notes all repeat the same earlier
				// note.
				subnote = note;
			} else {
				// Will become last note
				note = subnote;
			}
			// This runs after the "*" substitution, so a repeated "&null;" also becomes null.
			if (subnote.equals("&null;")) {
				subnote = null;
			}
			// Store the result
			names[index] = filename;
			labels[index] = subnote;
			sizes[index] = size;
			index++;
		}
	}
}
