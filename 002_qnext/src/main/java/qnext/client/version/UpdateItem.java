/*
 * Tracks one module's place in the update run: a state code, plus a whole-number percent worked
 * out from the bytes received against the module's expected size. Each setter calls fireChanged
 * only when its value actually changes. fireChanged asks the owning dialog to repaint this item's
 * row, so repeated identical updates cost no repaint.
 */
package qnext.client.version;

public class UpdateItem
{
	//
	// state constants
	//
	protected static final int STATE_IDLE = 0;

	protected static final int STATE_DOWNLOADING = 1;

	protected static final int STATE_DONE = 2;

	protected static final int STATE_FAILED = 3;

	protected static final int STATE_CONNECTING = 4;

	protected static final int STATE_VERIFYING = 5;

	protected static final int STATE_UNPACKING = 6;

	protected static final int STATE_SKIPPED = 7;

	protected static final int STATE_INVALID = 8;

	protected static final int STATE_WRITE_ERROR = 9;

	protected static final int STATE_TOO_LARGE = 10;

	//
	// instance fields
	//
	private ResourceEntry module;

	private int state = STATE_IDLE;

	private VersionDialog owner = null;

	private int percent = 0;

	private long bytesDone = 0;

	//
	// constructor
	//
	public UpdateItem(VersionDialog owner, ResourceEntry module)
	{
		this.owner = owner;
		this.module = module;
	}

	//
	// accessor
	//
	public ResourceEntry getModule()
	{
		return module;
	}

	//
	// fire a change
	//
	public void fireChanged()
	{
		if (owner != null)
		{
			owner.repaintItem(this);
		}
	}

	//
	// percent
	//
	public int getPercent()
	{
		return percent;
	}

	//
	// setBytesDone
	//
	public void setBytesDone( long len )
	{
		bytesDone = len;
		int p = 0;
		// Both checks avoid dividing by zero, and a size of 0 leaves the percent at 0. The cast
		// truncates: 512 of 2048 bytes gives 25, and 2047 of 2048 gives 99.
		if( bytesDone != 0 && module.getSize() != 0 )
		{
			p = (int)((double)bytesDone / module.getSize() * 100);
		}
		if (p != percent)
		{
			percent = p;
			fireChanged();
		}
	}
	
	//
	// state
	//
	public void setState(int state)
	{
		// The item starts at STATE_IDLE. Setting the same state again does nothing, so callers may
		// set DOWNLOADING on every chunk without extra repaints.
		if (this.state != state)
		{
			this.state = state;
			fireChanged();
		}
	}
	public int getState()
	{
		return state;
	}
}
