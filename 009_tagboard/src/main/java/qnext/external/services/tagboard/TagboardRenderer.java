/*
 * Turns the client's comma-separated message strings into table rows. populate splits each string
 * into id, name, sender, time in milliseconds and text, then builds a read-only JTextPane from
 * them. The pane holds a padded date and time line followed by the styled id, sender and text, and
 * becomes the single cell of a new row. Each row's height is the pane's wrapped line count times
 * ROW_HEIGHT, measured by countRows. The client's show flags decide which parts appear, and odd
 * rows are coloured through the client's row renderer.
 */
package qnext.external.services.tagboard;

import com.zalrelix.skin.InstanceTable;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.sql.Date;
import java.sql.Time;
import java.text.DateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.Utilities;

public class TagboardRenderer
{
	public static final String NEWLINE = "\n";
	public static final String SEPARATOR = ",";

	public static final int ROW_HEIGHT = 20;
	public static final int LEVEL_NONE = 0;
	public static final int LEVEL_ONE = 1;
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	public static final int LEVEL_FOUR = 4;
	public static final int LEVEL_FIVE = 5;
	public static final int LEVEL_SIX = 6;
	public static final int LEVEL_SEVEN = 7;
	public static final int LEVEL_EIGHT = 8;

	public static final Color ALTERNATE_ROW_COLOR = new Color(236, 244, 246);
	public static final Color SELECTED_COLOR = new Color(165, 220, 241);

	// Cached fonts
	Font italicFont = new Font("SansSerif", Font.ITALIC, 11);
	Font boldFont = new Font("SansSerif", Font.BOLD, 11);
	Font titleFont = new Font("SansSerif", Font.BOLD, 11);
	Font plainFont = new Font("SansSerif", Font.PLAIN, 11);

	// Cached Colors
	Color dateColor = Color.darkGray;
	Color textColor = Color.black;
	Color nameColor = Color.blue;
	Color idColor = Color.black;
	Vector cachedRows = new Vector();
	Vector rowTexts = new Vector();

	// Cached font metrics
	FontMetrics italicMetrics = null;
	FontMetrics boldMetrics = null;
	FontMetrics titleMetrics = null;
	FontMetrics plainMetrics = null;

	Style defaultStyle = null;
	Style dateStyle = null;
	Style idStyle = null;
	Style senderStyle = null;
	Style textStyle = null;

	public TagboardRenderer()
	{
		StyleContext sc = StyleContext.getDefaultStyleContext();

		// The default StyleContext is shared, so this family and size apply to its default style
		// wherever it is used. The styles made in createStyles derive from it.
		defaultStyle = sc.getStyle("default");
		StyleConstants.setFontFamily(defaultStyle, "SansSerif");
		StyleConstants.setFontSize(defaultStyle, 11);
	}

	/**
	 * Adds four styles to the given pane, each a child of the default style, so they keep its
	 * family and size.
	 */
	public void createStyles(JTextPane p_rPane)
	{
		dateStyle = p_rPane.addStyle("code1", defaultStyle);
		StyleConstants.setItalic(dateStyle, true);
		StyleConstants.setForeground(dateStyle, Color.gray);

		idStyle = p_rPane.addStyle("code5", defaultStyle);
		StyleConstants.setForeground(idStyle, Color.blue);
		StyleConstants.setBold(idStyle, true);

		senderStyle = p_rPane.addStyle("code7", defaultStyle);
		StyleConstants.setForeground(senderStyle, Color.blue);
		StyleConstants.setBold(senderStyle, true);

		textStyle = p_rPane.addStyle("code3", defaultStyle);
		StyleConstants.setForeground(textStyle, Color.black);
	}

	public static Vector splitWords(String p_strValue)
	{
		Vector rVector = new Vector();
		StringTokenizer rTokens = new StringTokenizer(p_strValue, " ");
		try
		{
			// Tokens are read until nextToken throws at the end. For example, "a  b" gives [a, b],
			// and an empty string gives an empty vector.
			while (true)
			{
				String strToken = rTokens.nextToken().toString();
				rVector.add(strToken);
			}
		}
		catch (Exception e)
		{
			return rVector;
		}
	}

	/**
	 * Moves one past each visual row end found by Utilities.getRowEnd until a position beyond the
	 * text throws BadLocationException. The count of wrapped rows is capped at 1000, and the pane
	 * needs a width for wrapping to happen.
	 */
	public int countRows(JTextPane p_rPane)
	{
		int iPos = 1;
		int iRows = 0;
		try
		{
			for (int i = 0; i < 1000; i++)
			{
				iPos = Utilities.getRowEnd(p_rPane, iPos) + 1;
				iRows++;
			}
			return iRows;
		}
		catch (BadLocationException e)
		{
		}
		return iRows;
	}

	public void populate(TagboardClient p_rView)
	{
		cachedRows.removeAllElements();
		rowTexts.removeAllElements();

		InstanceTable rMessages = p_rView.messageTable;
		DefaultTableModel rTable = p_rView.tableModel;
		Vector messages = p_rView.messages;

		// The metrics come from the table's Graphics, which Swing provides only for a displayable
		// component, so populate has to run after the table is shown.
		int iWidth = rMessages.getWidth();
		italicMetrics = rMessages.getGraphics().getFontMetrics(italicFont);
		boldMetrics = rMessages.getGraphics().getFontMetrics(boldFont);
		titleMetrics = rMessages.getGraphics().getFontMetrics(titleFont);
		plainMetrics = rMessages.getGraphics().getFontMetrics(plainFont);
		rMessages.setRowHeight(ROW_HEIGHT);
		// All rows are rebuilt from scratch on every call.
		rTable.setRowCount(0);

		for (int i = 0; i < messages.size(); i++)
		{
			String strRow = (String) messages.get(i);
			long lMillis = 0L;

			String strId = splitField(strRow, 0, false);
			String strName = splitField(strRow, 1, false);
			String strSender = splitField(strRow, 2, false);
			String strMillis = splitField(strRow, 3, false);
			// The text is everything after the fourth comma, so it may contain commas itself. For
			// "7,57,bob,1000,hi, there" the fields are 7, 57, bob, 1000 and "hi, there".
			String strText = splitField(strRow, 4, true);

			if (strId != null && strName != null && strMillis != null && strText != null
					&& strSender != null)
			{
				try
				{
					lMillis = Long.parseLong(strMillis);
				}
				catch (Exception e)
				{
					// A message with a missing field or an unparsable time adds no row.
					continue;
				}
				Time rTime = new Time(lMillis);
				Date rDate = new Date(lMillis);
				String strDate = DateFormat.getDateInstance().format(rDate);
				String strTime = DateFormat.getTimeInstance().format(rTime);

				String strDateTime = "";
				if (p_rView.showDates)
					strDateTime = strDateTime + strDate + " ";
				if (p_rView.showTimes)
					strDateTime = strDateTime + strTime;

				String strTotalPrefix = "";
				if (!strDateTime.equals(""))
				{
					// Compute how many spaces to add
					int iSpaceWidth = italicMetrics.stringWidth(" ");
					int iDateTimeWidth = italicMetrics.stringWidth(strDateTime);
					// Pads the date line with spaces so that it ends near the right edge. With
					// width 300, space width 3 and date width 120 there are 60 spaces; less 3,
					// that leaves 57 before the date.
					int iDateTimeSpaces = (iWidth - iDateTimeWidth) / iSpaceWidth;
					for (int j = 0; j < iDateTimeSpaces - 3; j++)
						strTotalPrefix = strTotalPrefix + " ";

					strTotalPrefix = strTotalPrefix + strDateTime + NEWLINE;
				}

				String strIdPrefix = "";
				String strNamePrefix = "";
				if (p_rView.showIds)
					strIdPrefix = strId;

				// A name of "-1" counts as none. Then the sender is shown instead, as " (bob): ",
				// unless the sender is "_", which leaves just ": ".
				if (strName.equals("-1"))
					strName = "";
				String strSenderPrefix = " (" + strName + "): ";
				if (strName.equals(""))
				{
					if (strSender != null && !strSender.equals("_"))
						strSenderPrefix = " (" + strSender + "): ";
					else
						strSenderPrefix = ": ";	
				}

				int iRow = rTable.getRowCount();
				JTextPane rPane = new JTextPane();
				// The pane needs a width before its text can wrap, which countRows relies on; 800
				// is only a provisional height.
				rPane.setSize(iWidth, 800);
				rPane.setEditable(false);
				createStyles(rPane);

				try
				{
					Document rDoc = rPane.getDocument();
					rDoc.insertString(rDoc.getLength(), strTotalPrefix, dateStyle);
					rDoc.insertString(rDoc.getLength(), strIdPrefix, idStyle);
					rDoc.insertString(rDoc.getLength(), strSenderPrefix, senderStyle);
					rDoc.insertString(rDoc.getLength(), strText, textStyle);
					rTable.addRow(new Object[]
					{ rPane });
					// Example: text that wraps to 3 lines gives a row height of 60.
					rMessages.setRowHeight(iRow, countRows(rPane) * ROW_HEIGHT);
				}
				catch (BadLocationException e)
				{
				}

				// Odd table rows get the alternate colour.
				if ((iRow % 2) != 0)
					p_rView.rowRenderer.setRowColor(iRow, ALTERNATE_ROW_COLOR);
			}
		}
		// Scrolls only if the requested row exists after rebuilding.
		if (p_rView.scrollRow >= 0)
		if (rMessages.getRowCount() > p_rView.scrollRow)
		{
			Rectangle rect = rMessages.getCellRect(p_rView.scrollRow, 0, true);
			rMessages.scrollRectToVisible(rect);
		}
	}

	/**
	 * Same parsing as TagboardClient.getField, using SEPARATOR.
	 */
	static final String splitField(String message, int column, boolean skippedCommas)
	{
		String output = null;
		try
		{
			if (skippedCommas)
			{
				int iCommaCount = 0;
				for (int i = 0; i < message.length(); i++)
					if (message.substring(i, i + 1).equals(SEPARATOR))
					{
						iCommaCount++;
						if (iCommaCount == column)
						{
							output = message.substring(i + 1);
							break;
						}
					}
			}
			else
			{
				StringTokenizer stringtokenizer = new StringTokenizer(message, SEPARATOR);
				for (int i = 0; i < column; i++)
					stringtokenizer.nextToken().toString();
				output = stringtokenizer.nextToken().toString();
			}
		}
		catch (Exception e)
		{
		}
		return output;
	}
}
