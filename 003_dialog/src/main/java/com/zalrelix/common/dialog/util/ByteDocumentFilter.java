package com.zalrelix.common.dialog.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * ByteDocumentFilter
 * A JTextField filter that will limit input to digits, and values to no higher
 * than 255.
 */
public class ByteDocumentFilter extends DocumentFilter {

	/**
	 * Flag for replacing in process
	 */
	private boolean replacing = false;

	/**
	 * Creates a new ByteDocumentFilter object.
	 */
	public ByteDocumentFilter() {
		super();
	}

	// We override the removal method to handle an edge case before deferring
	// to the default behavior.
	@Override
	public void remove(DocumentFilter.FilterBypass fb, final int offset,
			final int length) throws BadLocationException {
		// If the whole text is being removed, revert back to 0
		final Document doc = fb.getDocument();
		// Deleting the whole text leaves "0" instead of an empty field, so the field always parses
		// as a number.
		if (doc.getText(0, doc.getLength()).length() == length) {
			replaceWithFlag(fb, 0, length, "0", null);
		} else {
			super.remove(fb, offset, length);
		}
	}

	// Replacement...  we do these things:
	//   1. Return if not a digit (i.e. paste invalid text)
	//   2. Treat an empty replacement as a removal.
	//   3. Calculate and test the (byte) value of the field, if still valid
	//      pass the replacement down and return.
	//   4. The replacement would make the field value too high or too long, so
	//      replace the whole text with the clamped value.
	@Override
	public void replace(DocumentFilter.FilterBypass fb, final int offset,
			final int length, String str, AttributeSet attrs)
			throws BadLocationException {
		// Bail if not a digit
		if (!isDigits(str)) {
			return;
		}

		// Record if we're doing a deletion
		final int strLen = (str == null) ? 0 : str.length();

		// If a pure deletion, handle it as a removal
		if (strLen == 0) {
			// An empty or null replacement goes through remove, so clearing all text also becomes
			// "0".
			remove(fb, offset, length);
		} else if (strLen < length) {
			// A shorter replacement cannot raise the value past three digits, so it is applied
			// without the range check.
			replaceWithFlag(fb, offset, length, str, attrs);
		} else {
			// We now have a replacement that's potentially invalid, work with it
			StringBuffer b;
			final Document doc = fb.getDocument();
			b = new StringBuffer(doc.getText(0, doc.getLength()));
			// Checks the full text as it would look after the edit, not just the inserted part.
			b.replace(offset, offset + length, str);

			try {
				int value = Integer.parseInt(b.toString());
				boolean change = false;

				// Make adjustments as necessary
				if (value > 255) {
					value = 255;
					change = true;
				}
				// Text longer than three digits, such as "0012", is rewritten from its parsed
				// value to "12" even when in range.
				if (b.length() > 3) {
					change = true;
				}

				// If we had to alter the value, overwrite the whole value
				if (change) {
					// Typing "9" after "30" yields "309", so the whole field is replaced with
					// "255".
					replaceWithFlag(fb, 0, doc.getLength(), String.valueOf(value), attrs);
				} else {
					replaceWithFlag(fb, offset, length, str, attrs);
				}

			} catch (NumberFormatException nfe) {
				// Unreachable for digit-only input except for values beyond int range, in which
				// case the edit is dropped.
				nfe.printStackTrace();
			}
		}

	}

	// Inserting works very similarly to replacement: return if not a
	// digit, otherwise calculate the resulting value and insert or clamp.
	@Override
	public void insertString(DocumentFilter.FilterBypass fb, final int offset,
			String str, AttributeSet attrs) throws BadLocationException {
		// Bail if not a digit
		if (!isDigits(str)) {
			return;
		}

		// Insert the text directly if it's empty
		if (str == null || str.length() == 0) {
			// Only null or empty text reaches here, so inserting it cannot change the value.
			super.insertString(fb, offset, str, attrs);
			return;
		}

		// We now have an insertion, work with it
		StringBuffer b;
		final Document doc = fb.getDocument();
		b = new StringBuffer(doc.getText(0, doc.getLength()));
		b.insert(offset, str);

		try {
			int value = Integer.parseInt(b.toString());
			boolean change = false;

			// Make adjustments as necessary
			if (value > 255) {
				value = 255;
				change = true;
			}
			if (b.length() > 3) {
				change = true;
			}

			// If we had to alter the value, overwrite the whole value
			if (change) {
				replaceWithFlag(fb, 0, doc.getLength(), String.valueOf(value), attrs);
			} else {
				super.insertString(fb, offset, str, attrs);
			}

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

	}

	/**
	 * Tells whether a particular string is a digit string.
	 */
	private boolean isDigits(String text) {
		if (text == null) {
			// Null counts as digits so null edits fall through to the removal and empty-text
			// paths.
			return true;
		}

		for (int i = 0; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Calls super.replace() with the "replacing" flag set during its activity.
	 * @param fb
	 * @param offset
	 * @param length
	 * @param string
	 * @param attrs
	 * @throws BadLocationException
	 */
	private void replaceWithFlag(DocumentFilter.FilterBypass fb,
			final int offset, final int length, final String string,
			final AttributeSet attrs) throws BadLocationException {
		// The flag lets listeners tell filter-made rewrites apart from user edits while
		// super.replace runs; it is not reset if super.replace throws.
		replacing = true;
		super.replace(fb, offset, length, string, attrs);
		replacing = false;
	}

	/**
	 * @return replacing
	 */
	public boolean isReplacing() {
		return replacing;
	}

}
