/*
 * Fills a five-column transfer table from the owning session's file event list, one row per event.
 * Most cells are shared JLabel objects whose text and icon are rewritten on each getValueAt call,
 * so a renderer must use a returned label before it asks for the next cell. Status cells map the
 * event's status and failure reason codes to skin strings. While a file is sending or receiving at
 * a nonzero rate, the status cell returns the percentage as an Integer instead.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.Skin;
import com.zalrelix.utility.Toolbox;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public class TransferTableModel extends AbstractTableModel 
{
    /**
     * Column indices that also index columnNames, so COLUMN_TOTAL must stay one past the last
     * index.
     */
    public static final int COL_NAME = 0;
    public static final int COL_SIZE = 1;
    public static final int COL_ACTION = 2;
    public static final int COL_SPEED = 3;
    public static final int COL_STATUS = 4;
    public static final int COLUMN_TOTAL = 5;

    protected String[] columnNames = new String[COLUMN_TOTAL];

    /**
     * One right-aligned label reused for the size, speed and status cells.
     */
    private JLabel sizeLabel = new JLabel("", JLabel.RIGHT);
    private JLabel actionLabel = new JLabel("", JLabel.CENTER);
    private JLabel nameLabel = new JLabel();
    private TransferSession owner = null;
    private Skin skin;

    public TransferTableModel(TransferSession parent)
    {
        this.owner = parent;
        // The owner's menu API must already be usable here, since the header strings come from its
        // skin.
        skin = owner.getPeerMenuAPI().skin.getSkin();

        columnNames[COL_NAME] = skin.findStringTableEntry("ft.name");
        columnNames[COL_SIZE] = skin.findStringTableEntry("ft.size");
        columnNames[COL_ACTION] = skin.findStringTableEntry("ft.action");
        columnNames[COL_SPEED] = skin.findStringTableEntry("ft.speed");
        columnNames[COL_STATUS] = skin.findStringTableEntry("ft.status");
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public Class getColumnClass(int columnIndex)
    {
        // Every column reports JLabel, even though status cells can also hold an Integer or a
        // String.
        return(JLabel.class);
    }

    public int getRowCount()
    {
        // The row count reads the session's list each time; no copy is kept.
        return(owner.fileEventList.size());
    }

    public String getColumnName(int column)
    {
        return(columnNames[column]);
    }

    public Object getValueAt(int row, int col)
    {
        // Rows out of range, and rows whose event is null, give an empty string instead of a
        // label.
        if(row < 0 || row >= owner.fileEventList.size())
            return("");

        FileEvent event = null;
        String text = "???";

        event = (FileEvent) owner.fileEventList.getEvent(row);

        if(event == null)
            return("");

        switch(col)
        {
        case COL_NAME:
            nameLabel.setText(" " + event.getFilename());
            nameLabel.setIcon(event.getIcon());
            return(nameLabel);

        case COL_SIZE:
            // Formats the size through Toolbox.bytesToDisplay with byte, kilobyte and megabyte
            // unit strings taken from the skin.
            sizeLabel.setText(Toolbox.bytesToDisplay(event.getSize(), skin.findStringTableEntry("ft.B"), skin.findStringTableEntry("ft.KB"), skin.findStringTableEntry("ft.MB")));
            return(sizeLabel);

        case COL_ACTION:
            if(event.isSender())
                actionLabel.setText(skin.findStringTableEntry("ft.send"));
            else
                actionLabel.setText(skin.findStringTableEntry("ft.receive"));

            return(actionLabel);

        case COL_SPEED:
            // A zero rate shows a blank, so idle rows have no speed text.
            if(event.getBPS() == 0)
                sizeLabel.setText(" ");
            else
                sizeLabel.setText(Toolbox.bytesToDisplay(event.getBPS(), skin.findStringTableEntry("ft.Bps"), skin.findStringTableEntry("ft.KBps"), skin.findStringTableEntry("ft.MBps")));

            return(sizeLabel);

        case COL_STATUS:
            switch(event.getStatus())
            {
            case 1: // pending accept
                sizeLabel.setText(skin.findStringTableEntry("ft.pending.accept"));
                return(sizeLabel);

            case 2:
                sizeLabel.setText(skin.findStringTableEntry("ft.accept.remove"));
                return(sizeLabel);

            case 10: // transfer failed
                // The failure text depends on the reason code: 2, 4, 1 and 3 each have their own
                // string, and any other reason shows the incomplete string.
                switch(event.getReason())
                {
                case 2:
                    sizeLabel.setText(skin.findStringTableEntry("ft.connect.failed"));
                    break;

                case 4:
                    sizeLabel.setText(skin.findStringTableEntry("ft.file.security"));
                    break;

                case 1:
                    sizeLabel.setText(skin.findStringTableEntry("ft.file.error"));
                    break;

                case 3:
                    sizeLabel.setText(skin.findStringTableEntry("ft.fail.cancel"));
                    break;

                default:
                    sizeLabel.setText(skin.findStringTableEntry("ft.incomplete"));
                    break;
                }

                return(sizeLabel);

            case 3: // declined
                sizeLabel.setText(skin.findStringTableEntry("ft.declined"));
                return(sizeLabel);

            case 7: // connecting
                sizeLabel.setText(skin.findStringTableEntry("ft.connecting"));
                return(sizeLabel);

            case 4: // sending
                // A zero rate shows the sending text; any other rate returns the percent as an
                // Integer.
                if(event.getBPS() == 0)
                    sizeLabel.setText(skin.findStringTableEntry("ft.sending"));
                else
                    return(new Integer(event.getPercent()));

                return(sizeLabel);

            case 5: // receiving
                if(event.getBPS() == 0)
                    sizeLabel.setText(skin.findStringTableEntry("ft.receiving"));
                else
                    return(new Integer(event.getPercent()));

                return(sizeLabel);

            case 11: // completed
                sizeLabel.setText(skin.findStringTableEntry("ft.success"));
                return(sizeLabel);

            case 6: // queued
                sizeLabel.setText(skin.findStringTableEntry("ft.queued"));
                return(sizeLabel);

            case 13: // negotiating
                sizeLabel.setText(skin.findStringTableEntry("ft.negotiating"));
                return(sizeLabel);

            case 12: // paused
                // A paused row shows whether the pause was local or remote.
                if(event.getLocalPause())
                    text = skin.findStringTableEntry("ft.local.pause");
                else
                    text = skin.findStringTableEntry("ft.remote.pause");

                sizeLabel.setText(text);
                return(sizeLabel);

            case 14: // reconnecting
                sizeLabel.setText(skin.findStringTableEntry("ft.reconnect"));
                return(sizeLabel);
            }

            // Status codes without a case fall through to the end and get an empty label.
            break;

        default:
            // An unknown column index returns "???" as a plain string.
            return("???");
        }

        // Clears the shared label, so text left from an earlier cell is not shown.
        sizeLabel.setText("");
        return(sizeLabel);
    }
}
