package qnext.client.account;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameItem;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.protocol.SearchCriteria;
import qnext.protocol.UserRecord;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;

/** Searches for user accounts. */
public final class SearchAccountDialog implements ApplicationCallback
{
    /** Maximum number of results from search. */
    private final static int MAX_RESULTS = 40;

    /** Result table column number for the user ID. */
    private final static int UID_COLUMN = 0;

    /** Result table column number for the username. */
    private final static int USERNAME_COLUMN = UID_COLUMN + 1;

    /** Result table column number for the email address. */
    private final static int EMAIL_COLUMN = USERNAME_COLUMN + 1;

    /** Result table column for the first name. */
    private final static int FIRST_NAME_COLUMN = EMAIL_COLUMN + 1;

    /** Result table column for the middle name. */
    private final static int MIDDLE_NAME_COLUMN = FIRST_NAME_COLUMN + 1;

    /** Result table column for the last name. */
    private final static int LAST_NAME_COLUMN = MIDDLE_NAME_COLUMN + 1;

    /** Result table column for the city. */
    private final static int CITY_COLUMN = LAST_NAME_COLUMN + 1;

    /** Result table column for the state/province. */
    private final static int STATE_COLUMN = CITY_COLUMN + 1;

    /** Result table column for the country. */
    private final static int COUNTRY_COLUMN = STATE_COLUMN + 1;

    /** The skin-based dialog control. */
    private SkinDialog dialog = null;

    /** Server instance for this search. */
    private QNextServer server = null;

    /** The help label, which contains text describing what operation is being
     * used and how search works.
     */
    private InstanceLabel helpLabel = null;

    /** The header (title) label on the dialog. Contains text showing what
     * operation is being performed (e.g. add buddy, add account)
     */
    private InstanceLabel headerLabel = null;

    /** User-selectable machine-interpretable select criteria. */
    private InstanceComboBox criteria1Box = null;

    /** Search text for the first criterion. */
    private InstanceTextField data1Field = null;

    /** User-selectable machine-interpretable select criteria. */
    private InstanceComboBox criteria2Box = null;

    /** Search text for the second criterion. */
    private InstanceTextField data2Field = null;

    /** User-selectable machine-interpretable select criteria. */
    private InstanceComboBox criteria3Box = null;

    /** Search text for the third criterion. */
    private InstanceTextField data3Field = null;

    /** The exact-match check box. */
    private InstanceCheckBox exactCheckBox = null;

    /** The button the user presses to initiate the search. */
    private InstanceButton searchButton = null;

    /** The button the user presses to select an account from a search
     * results list.
     */
    private InstanceButton selectButton = null;

    /** Table of search results. */
    private InstanceTable resultTable = null;

    /** Flag, <B>true</B> if a search is running. */
    private boolean searchRunning = false;

    /** Status object for this dialog. */
    private StatusControl statusControl = null;

    /** Array of search results. */
    private UserRecord results[] = new UserRecord[0];

    /** Record selected by the user for return to query operations. */
    private UserRecord selectedRecord = null;

    /** Creates a new dialog to search accounts, using the specified
     * server instance for access to accounts and the specified
     * parent frame.
     * @param s server to use for searching
     * @param jframe JFrame, parent for search dialog
     * @param headerString String, dialog header to use
     * @param helpString String, help string to use
     */
    public SearchAccountDialog(QNextServer s, JFrame jframe,
    String headerString, String helpString)
    {
        super();
        server = s;
        try
        {
            buildDialog(jframe, headerString, helpString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Displays the search dialog on screen until it is dismissed. */
    public void display()
    {
        Toolbox.invokeAndWait(new Runnable()
        {
            public void run() {
                // The dialog is null if buildDialog threw in the constructor, and display then
                // does nothing.
                if (dialog != null)
                {
                    // For a modal dialog, setVisible blocks until it is hidden, so dispose runs
                    // only after selectRow or a cancel closes it.
                    dialog.setVisible(true);
                    dialog.dispose();
                }
            }
        });
    }

    /** Returns the record the user selected.
     * @return UserRecord selected by the user, or null if user canceled
     * the dialog.
     */
    public UserRecord getSelectedRecord()
    {
        return(selectedRecord);
    }

    public void parseAction(com.zalrelix.skin.InstanceQuery query,
    String args[], int nargs)
    {
        // args[2] carries the action name, so shorter argument lists are ignored.
        if (nargs > 2)
        {
            if (args[2].equalsIgnoreCase("search"))
            {
                // The flag is set and the button disabled before the thread starts, so a second
                // "search" action arriving first is dropped. The flag is cleared only by
                // SearchThread's finally block.
                if (!searchRunning)
                {
                    searchRunning = true;
                    searchButton.setEnabled(false);
                    (new SearchThread()).start();
                }
            }

            else if (args[2].equalsIgnoreCase("select"))
            {
                selectRow();
            }
        }
    }

    /** Builds the dialog using the skin file and other settings.
     * @param jframe JFrame, parent for search dialog
     * @param headerString String, dialog header to use
     * @param helpString String, help string to use
     * @throws Exception Thrown if the dialog cannot be generated properly.
     */
    @SuppressWarnings("unchecked")
    private void buildDialog(JFrame jframe,
    String headerString, String helpString)
    throws Exception
    {
        /* Create the dialog. */

        dialog =
            new SkinDialog(
                server.skin, this, jframe, "SEARCH", true, null);
        helpLabel = (com.zalrelix.skin.InstanceLabel)
            dialog.getSkinContentPane().findComponent("SEARCH.help",
                com.zalrelix.skin.InstanceLabel.class);
        headerLabel = (com.zalrelix.skin.InstanceLabel)
            dialog.getSkinContentPane().findComponent("SEARCH.header",
                com.zalrelix.skin.InstanceLabel.class);
        headerLabel.setText(headerString);
        helpLabel.setText(
            Toolbox.replaceAll(helpLabel.getText(), "%1", helpString));

        /* Get the components from the layout and initialize the
         * controls. The criteria boxes should have the same
         * contents.
         */

        criteria1Box = (InstanceComboBox)
            dialog.getSkinContentPane().findComponent("SEARCH.criteria1",
                com.zalrelix.skin.InstanceComboBox.class);
        data1Field = (InstanceTextField)
            dialog.getSkinContentPane().findComponent("SEARCH.data1",
                com.zalrelix.skin.InstanceTextField.class);
        criteria2Box = (InstanceComboBox)
            dialog.getSkinContentPane().findComponent("SEARCH.criteria2",
                com.zalrelix.skin.InstanceComboBox.class);
        data2Field = (InstanceTextField)
            dialog.getSkinContentPane().findComponent("SEARCH.data2",
                com.zalrelix.skin.InstanceTextField.class);
        criteria3Box = (InstanceComboBox)
            dialog.getSkinContentPane().findComponent("SEARCH.criteria3",
                com.zalrelix.skin.InstanceComboBox.class);
        data3Field = (InstanceTextField)
            dialog.getSkinContentPane().findComponent("SEARCH.data3",
                com.zalrelix.skin.InstanceTextField.class);
        exactCheckBox = (InstanceCheckBox)
            dialog.getSkinContentPane().findComponent("SEARCH.exact",
                com.zalrelix.skin.InstanceCheckBox.class);
        searchButton = (InstanceButton)
            dialog.getSkinContentPane().findComponent("SEARCH.search",
                com.zalrelix.skin.InstanceButton.class);
        selectButton = (InstanceButton)
            dialog.getSkinContentPane().findComponent("SEARCH.select",
                com.zalrelix.skin.InstanceButton.class);
        selectButton.setEnabled(false);

        /* Create the result table, which requires significant setup. */

        resultTable = (InstanceTable)dialog.getSkinContentPane()
            .findComponent("SEARCH.results", InstanceTable.class);
        resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Every model column reports JLabel.class, so this renderer is the one used for all cells.
        resultTable.setDefaultRenderer(JLabel.class, new ResultCellRenderer());
        resultTable.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent me) {
                onMouseClicked(me);
            }
        });
        ResultTableModel rtm = new ResultTableModel();
        resultTable.setModel(rtm);
        // Columns are found by their header text, so two identical string-table entries would make
        // these lookups ambiguous.
        resultTable.getColumn(rtm.columnNames[UID_COLUMN])
            .setPreferredWidth(65);
        resultTable.getColumn(rtm.columnNames[USERNAME_COLUMN])
            .setPreferredWidth(90);
        resultTable.getColumn(rtm.columnNames[EMAIL_COLUMN])
            .setPreferredWidth(140);
        resultTable.getColumn(rtm.columnNames[FIRST_NAME_COLUMN])
            .setPreferredWidth(80);
        resultTable.getColumn(rtm.columnNames[MIDDLE_NAME_COLUMN])
            .setPreferredWidth(80);
        resultTable.getColumn(rtm.columnNames[LAST_NAME_COLUMN])
            .setPreferredWidth(80);
        resultTable.getColumn(rtm.columnNames[CITY_COLUMN])
            .setPreferredWidth(80);
        resultTable.getColumn(rtm.columnNames[STATE_COLUMN])
            .setPreferredWidth(80);
        resultTable.getColumn(rtm.columnNames[COUNTRY_COLUMN])
            .setPreferredWidth(80);

        /* Initialize the table cell. */

        resultTable.changeSelection(0, 0, false, false);

        /* Create a listener for the selection model, as this is the
         * easiest way to determine which button to use.
         */

        resultTable.getSelectionModel().addListSelectionListener(
            new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e) {
                int selected = resultTable.getSelectedRow();
                // A selected row alone is not enough; the button stays disabled while there are no
                // results.
                selectButton.setEnabled(
                    selected >= 0 && results.length > 0);
            }
        });

        /* Create the status control. Identity 2 is used for errors. */

        InstanceLabel statusLabel =
            (InstanceLabel)dialog.getSkinContentPane().findComponent(
                "Status", com.zalrelix.skin.InstanceLabel.class);
        statusControl = new StatusControl(statusLabel);

        Color c = server.skin.resolveColor(
            "Status.Error.Color", new Color(128,0,0));
        statusControl.registerIdentity(2, "error", c);

        /* Set the initial focus. */

        data1Field.requestFocusInWindow();
    }

    /** Shows a status message on the dialog.
     * @param text String, text to display
     * @param timed boolean, true if we want to display this text as a timed status
     */
    private void showStatus(String text, boolean timed)
    {
		if (timed)
		{
    		// Clears the plain status before showing the timed error under identity 2, so the two
    		// texts are not both left on screen.
    		statusControl.setStatus("");
			statusControl.setTimedStatus(2, text);
		}

		else
		{
    		statusControl.setStatus(text);
		}
    }

    /** Resets the dialog form after a query action. */
    private void resetForm()
    {
        criteria1Box.setSelectedIndex(0);
        criteria2Box.setSelectedIndex(0);
        criteria3Box.setSelectedIndex(0);
        data1Field.setText("");
        data2Field.setText("");
        data3Field.setText("");
        data1Field.requestFocusInWindow();
        // A whole-table change event makes the table reread the row count and cells after results
        // is replaced.
        TableModelEvent e =
            new TableModelEvent(resultTable.getModel());
        resultTable.tableChanged(e);
    }

    /** Selects the current row and closes the dialog. */
    private void selectRow()
    {
        int selected = resultTable.getSelectedRow();
        if (selected >= 0)
        {
            // The selected row indexes straight into results, so the table must keep the same row
            // order as the array.
            selectedRecord = results[selected];
            dialog.setVisible(false);
        }
    }

    /** Called when a mouse click occurs anywhere on the result
     * table. If the left button is double-clicked on a row,
     * this method selects the row.
     * @param e MouseEvent
     */
    private void onMouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)) {
            if (e.getClickCount() == 2) {
                selectRow();
            }
        }
    }

    /** Table model for search results. The various table
        cells all display properly.
     */
    public class ResultTableModel extends AbstractTableModel
    {
        /* Ordinal values for the columns. */

        public static final int COL_UID = 0;
        public static final int COL_USERNAME = COL_UID + 1;
        public static final int COL_EMAIL = COL_USERNAME + 1;
        public static final int COL_FIRST_NAME = COL_EMAIL + 1;
        public static final int COL_MIDDLE_NAME = COL_FIRST_NAME + 1;
        public static final int COL_LAST_NAME = COL_MIDDLE_NAME + 1;
        public static final int COL_CITY = COL_LAST_NAME + 1;
        public static final int COL_STATE = COL_CITY + 1;
        public static final int COL_COUNTRY = COL_STATE + 1;

        /* Names of the various columns. */

        protected String[] columnNames = { server.skin.findStringTableEntry(
            "search.results.UID"),
            server.skin.findStringTableEntry("search.results.Username"),
            server.skin.findStringTableEntry("search.results.Email"),
            server.skin.findStringTableEntry("search.results.First"),
            server.skin.findStringTableEntry("search.results.Middle"),
            server.skin.findStringTableEntry("search.results.Last"),
            server.skin.findStringTableEntry("search.results.City"),
            server.skin.findStringTableEntry("search.results.State"),
            server.skin.findStringTableEntry("search.results.Country") };

        /** Label for the UID (centered). */
        private JLabel uidLabel = new JLabel("", SwingConstants.CENTER);

        /** Label for any other value (not centered). */
        private JLabel valueLabel = new JLabel();

        /** Creates a new result-table model. */
        public ResultTableModel()
        {
            super();
        }

        public int getColumnCount()
        {
            return(columnNames.length);
        }

        @Override
        public Class getColumnClass(int nColumn)
        {
            return(JLabel.class);
        }

        public int getRowCount()
        {
            return(results.length);
        }

        public String getColumnName(int nColumn)
        {
            return(columnNames[nColumn]);
        }

        public Object getValueAt(int row, int column)
        {
            Object result = "";

            // Rows outside the results array return an empty string, which the renderer leaves as
            // the default cell.
            if ((row >= 0) && (row < results.length))
            {
                UserRecord record = results[row];
                switch (column)
                {
                    case UID_COLUMN:
                        // One shared label is reused for every UID cell and another for every
                        // other cell, so each value must be drawn before the next getValueAt call
                        // changes the text.
                        uidLabel.setText(record.getUid());
                        result = uidLabel;
                        break;

                    case USERNAME_COLUMN:
                        // The leading space pads the text away from the cell edge; UID cells are
                        // centered and get none.
                        valueLabel.setText(" " + record.getUsername());
                        result = valueLabel;
                        break;

                    case EMAIL_COLUMN:
                        // The email is shown only when its share flag is exactly "1"; otherwise
                        // the cell is blank apart from the padding space.
                        if (record.getShareEmail().equals("1"))
                        {
                            valueLabel.setText(" " + record.getEmail());
                        }
                        else {
                            valueLabel.setText(" ");
                        }
                        result = valueLabel;
                        break;

                    case FIRST_NAME_COLUMN:
                        valueLabel.setText(" " + record.getFirstName());
                        result = valueLabel;
                        break;

                    case MIDDLE_NAME_COLUMN:
                        valueLabel.setText(" " + record.getMiddleName());
                        result = valueLabel;
                        break;

                    case LAST_NAME_COLUMN:
                        valueLabel.setText(" " + record.getLastName());
                        result = valueLabel;
                        break;

                    case CITY_COLUMN:
                        valueLabel.setText(" " + record.getCity());
                        result = valueLabel;
                        break;

                    case STATE_COLUMN:
                        valueLabel.setText(" " + record.getState());
                        result = valueLabel;
                        break;

                    case COUNTRY_COLUMN:
                        valueLabel.setText(" " + record.getCountry());
                        result = valueLabel;
                        break;
                }
            }

            return(result);
        }
    }

    /** Cell renderer for result table. */
    public class ResultCellRenderer extends DefaultTableCellRenderer
    {
        public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int col)
        {
            /* Get the default cell, rendered as neither selected nor focused. */

            Component c =
                super.getTableCellRendererComponent(table, value, false,
                false, row, col);

            /* If the thing we got is of class JLabel, which is the case
             * for all result cells, perform the following.
             */

            if (value instanceof JLabel)
            {
                /* Set the cell and label colours based on whether the
                 * row is selected.
                 */

                JLabel result = (JLabel)value;
                // Copies the default cell's font and opacity onto the shared label; without
                // opacity the background colour would not paint.
                result.setFont(c.getFont());
                result.setOpaque(c.isOpaque());
                if (isSelected)
                {
                    result.setBackground(resultTable.getSelectionBackground());
                    result.setForeground(resultTable.getSelectionForeground());
                }
                else {
                    result.setBackground(c.getBackground());
                    result.setForeground(c.getForeground());
                }

                /* Return the component. */

                c = result;
            }

            return(c);
        }
    }

    /** Worker thread for searching accounts. */
    private class SearchThread extends Thread
    {
        /** Creates a new search thread. */
        private SearchThread()
        {
            super();
            setName("Search account worker thread");
        }

        /** Builds a search criterion using the specified combo box
         * and text field, or returns null if none is given.
         */
        private SearchCriteria buildCriterion(
        InstanceComboBox criteriaBox, InstanceTextField dataField)
        {
            SearchCriteria result = null;
            // An empty text field yields no criterion, whatever the combo box shows; text is sent
            // exactly as typed, without trimming.
            if (dataField.getText().length() > 0)
            {
                FrameItem item = null;
                if (criteriaBox.getSelectedItem() instanceof FrameItem)
                {
                    item = (FrameItem)criteriaBox.getSelectedItem();
                    // A negative item value marks an entry that is not a usable criterion, so the
                    // text in its field is ignored.
                    if (item.getValue() < 0)
                    {
                        item = null;
                    }
                }

                if (item != null)
                {
                    // Maps the combo item value to the protocol's field number (SearchCriteria's
                    // CATEGORY_*); values with no case here (such as 1) keep the default of 1.
                    int field = 1; // by UID
                    switch (item.getValue())
                    {
                        case 0: // by username
                            field = 2;
                            break;

                        case 2: // by email
                            field = 6;
                            break;

                        case 3: // by first
                            field = 3;
                            break;

                        case 4: // by middle
                            field = 5;
                            break;

                        case 5: // by last
                            field = 4;
                            break;

                        case 6: // by city
                            field = 10;
                            break;

                        case 7: // by region
                            field = 11;
                            break;

                        case 8: // by country
                            field = 9;
                            break;
                    }

                    /* 1 requests an exact match, 2 a non-exact one. */

                    int match = 2;
                    if (exactCheckBox.isSelected())
                    {
                        match = 1;
                    }

                    // Every criterion shares the same exact-match flag, read from the single check
                    // box when the search runs.
                    result = new SearchCriteria(dataField.getText(),
                        field, match, 1);
                }
            }

            return(result);
        }

        public void run()
        {
            try
            {
                /* Build the criteria. We will have from zero to three. */

                SearchCriteria c1 = buildCriterion(criteria1Box, data1Field);
                SearchCriteria c2 = buildCriterion(criteria2Box, data2Field);
                SearchCriteria c3 = buildCriterion(criteria3Box, data3Field);

                // Counts the non-null criteria first so the array has no null gaps; for example,
                // text only in fields 1 and 3 gives an array of length 2 holding c1 then c3.
                int n = 0;
                if (c1 != null) n++;
                if (c2 != null) n++;
                if (c3 != null) n++;

                // With no criteria, the server is not contacted; a timed notice is shown and the
                // finally block still resets the form.
                if (n == 0)
                {
                    showStatus(server.skin.findStringTableEntry("search.No_search"),
                    true);
                }
                else {

                    /* We have at least one criteria. */

                    SearchCriteria criteria[] = new SearchCriteria[n];
                    n = 0;
                    if (c1 != null)
                    {
                        criteria[n++] = c1;
                    }
                    if (c2 != null)
                    {
                        criteria[n++] = c2;
                    }
                    if (c3 != null)
                    {
                        criteria[n++] = c3;
                    }

                    showStatus(server.skin.findStringTableEntry("search.Searching"),
                    false);

                    /* Do the query and show the results. */

                    UserRecord[] result = null;
                    // Runs on the worker thread, so the dialog stays responsive while the server
                    // answers; the controls stay disabled through the guard in parseAction until
                    // the finally block clears it.
                    QNextServerLayer.ServerResponse response = server.redirectLayer.userSearch(criteria);
                    // Only error code 1 is treated as success; any other code leaves result null
                    // and reports the server's error string.
                    if (response.getErrorCode() == 1)
                    {
                        result = (UserRecord[])response.getServerData();
                    }

                    if (result == null)
                    {
                        /* An error occurred. */

                        showStatus(response.getErrorString(), true);
                    }

                    else
                    {
                        String s = server.skin.findStringTableEntry("search.Found");
                        // A full page of exactly MAX_RESULTS (40) records gets the "Maximum" text
                        // instead of "Found", since more matches may exist beyond the limit.
                        if (result.length == MAX_RESULTS)
                        {
                            s = server.skin.findStringTableEntry("search.Maximum");
                        }
                        s = Toolbox.replaceAll(s, "%1",
                            Integer.toString(result.length));
                        showStatus(s, false);

                        // An empty result keeps the previous results array, so the table still
                        // shows the last non-empty search after resetForm refreshes it.
                        if (result.length > 0)
                        {
                            results = result;
                        }
                    }
                }
            }
            finally {
                // The finally block always resets the form and re-enables searching, even if
                // building criteria or the server call throws, so the guard flag can never stay
                // stuck at true.
                resetForm();
                searchButton.setEnabled(true);
                searchRunning = false;
            }
        }
    }
}
