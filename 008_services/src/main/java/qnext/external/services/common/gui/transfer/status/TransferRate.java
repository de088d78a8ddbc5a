/*
 * A SizeValue holding a transfer speed in bytes per second, shown with B/s, KB/s or MB/s units.
 */
package qnext.external.services.common.gui.transfer.status;

import com.zalrelix.utility.Toolbox;

import qnext.external.services.common.gui.table.value.SizeValue;

public class TransferRate extends SizeValue
{
    public TransferRate(int speed)
    {
        super(speed);
    }

    public int getSpeed()
    {
    	return (int)getSize();
    }

    public void setSpeed(int speed)
    {
    	setSize((long)speed);
    }

    @Override
    public String toString()
    {
    	final long speed = getSize();
    	// Zero or negative speeds display as an empty string.
    	return ( 0L >= speed ? "" : Toolbox.bytesToDisplay(speed, " B/s", " KB/s", " MB/s")); 
    }
}
