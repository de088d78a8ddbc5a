/*
 * Keeps a text component to a single line by cutting each inserted string at its first newline
 * before it reaches the underlying PlainDocument.
 */
package qnext.external.services.tagboard;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class SingleLineDocument extends PlainDocument {

    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {
        // A null insert is ignored and leaves the document untouched.
        if (str == null) {
            return;
        }

        int length = getLength();
        String result;
        if (length == 0) {
            result = str;
        } else {
            String oldString = getText(0, length);
            StringBuffer newBuffer = new StringBuffer(oldString);
            newBuffer.insert(offset, str);
            result = newBuffer.toString();
        }

        try {

        	result = str;

        	// Example: inserting "abc\ndef" stores only "abc", so pasted multi-line text keeps
        	// just its first line.
        	int pos = result.indexOf("\n");
        	if(pos >=0) {
        		result = result.substring(0,pos);
        	}
            super.insertString(offset, result.replaceAll("\n"," "), attr);

        } catch (NumberFormatException numberFormatException) {

            Toolkit.getDefaultToolkit().beep();
        }
    }

}
