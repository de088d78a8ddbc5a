/*
 * Holds one transfer's table cells in a fixed column order (icon, name, size, time, speed and
 * progress) and turns progress and speed reports into a remaining-time estimate. The model builds
 * rows and calls updateProgress, applyProgress or setProgressState by id. Each of these rewrites
 * cells in place through the typed accessors, whose casts rely on the constructor's add order
 * matching the column index constants.
 */
package qnext.external.services.common.gui.filetransferdialog.transfers;

import qnext.external.services.common.gui.filetransferdialog.transfers.status.TransferSpeed;
import qnext.external.services.common.gui.filetransferdialog.transfers.status.TransferStatus;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.ColumnDescriptor;
import qnext.external.services.common.gui.table.model.RowData;
import qnext.external.services.common.gui.table.model.column.ByteSizeValue;
import qnext.external.services.common.gui.table.model.column.DateValue;
import qnext.external.services.common.gui.table.model.column.IndexedValue;
import qnext.external.services.common.gui.table.model.column.StringValue;
import qnext.services.api.SkinAPI;

/**
 * Table row of a file transfer: icon, name, size, time, speed and progress.
 */
public class FileTransferRow extends RowData {
	// column indexes:
	public final static int ICON_COLUMN = 0;
	public final static int NAME_COLUMN = 1;
	public final static int SIZE_COLUMN = 2;
	public final static int TIME_COLUMN = 3;
	public final static int STATUS_COLUMN = 4;
	public final static int PROGRESS_COLUMN = 5;

	/**
	 * Filled on the first createColumns call and returned unchanged afterwards, so later api
	 * arguments do not change the header strings.
	 */
	private static ColumnDescriptor[] columnCache = null;
	/**
	 * Column classes are taken from throwaway sample values.
	 */
	private final static Class iconColumnType = (new IndexedValue()).getClass();
	private final static Class nameColumnType = (new StringValue(null)).getClass();
	private final static Class sizeColumnType = (new ByteSizeValue(0L)).getClass();
	private final static Class timeColumnType = (new DateValue(0L, 0)).getClass();
	private final static Class statusColumnType = (new TransferSpeed(0)).getClass();
	private final static Class progressColumnType = (new TransferStatus(null, 0)).getClass();

	public static ColumnDescriptor[] createColumns(SkinAPI api) {
		if (null == columnCache) {
			columnCache = new ColumnDescriptor[]{
				new ColumnDescriptor(SkinStrings.getStringFromApi(api, SkinStrings.FILE_TABLE_COL_NAME_ID), iconColumnType),
				new ColumnDescriptor(SkinStrings.getStringFromApi(api, SkinStrings.FILE_TABLE_COL_ACTION_ID), nameColumnType),
				new ColumnDescriptor(SkinStrings.getStringFromApi(api, SkinStrings.FILE_TABLE_COL_SIZE_ID), sizeColumnType),
				new ColumnDescriptor(
					SkinStrings.getStringFromApi(api, SkinStrings.FILE_TABLE_COL_TIME_REMAINING_ID), timeColumnType),
				new ColumnDescriptor(SkinStrings.getStringFromApi(api, SkinStrings.FILE_TABLE_COL_SPEED_ID), statusColumnType),
				new ColumnDescriptor(SkinStrings.getStringFromApi(api, SkinStrings.FILE_TABLE_COL_STATUS_ID), progressColumnType),
			};
		}
		return(columnCache);
	}

	// last measured progress:
	private double lastProgress = 0.0;

	// time progress started:
	private DateValue startTime;

	public FileTransferRow(
		IndexedValue icon, StringValue name, ByteSizeValue size, TransferSpeed status,
		TransferStatus progress, Object userData)
	{
		super(userData);

		// The time cell starts as the creation time with type 0; applyProgress later reuses it for
		// the remaining time with type 3.
		DateValue time = new DateValue(System.currentTimeMillis(), 0);

		// The add order must match the column index constants, since the accessors read cells by
		// those indexes.
		add(icon);
		add(name);
		add(size);
		add(time);
		add(status);
		add(progress);

		startTime = new DateValue(time);
	}

	/**
	 * Remaining time uses the progress stored by the previous call, unless the new value rounds to
	 * 100 percent, in which case the new one is used, so a report of 1.0 yields zero. Example:
	 * size 10000 bytes, previous progress 0.25 and speed 3000 give ceil(7500 / 3000) = 3 seconds,
	 * stored as 3000 ms. A speed of 0 or less gives 0.
	 */
	public void applyProgress(double progress, int speed) {
		double lastProgress;
		if(100 == (int) Math.round(progress * 100.)) {
			lastProgress = progress;
		} else {
			lastProgress = this.lastProgress;
		}
		this.lastProgress = progress;

		long time = 0;
		if(0 < speed) {
			time = Math.round(
				Math.ceil((getSize().getBytes() * (1. - lastProgress)) / speed) * 1000);
		}

		DateValue dv = getTime();
		// Missing time or speed cells are created, and existing ones are updated in place.
		if(null == dv) {
			setTime(new DateValue(time, 3));
		} else {
			dv.setMillis(time);
			dv.setType(3);
		}

		TransferSpeed ts = getStatus();
		if(null == ts) {
			setStatus(new TransferSpeed(speed));
		} else {
			ts.setSpeed(speed);
		}
	}

	/**
	 * Updates remaining time, speed and progress state.
	 */
	public void updateProgress(double progress, int state, int speed) {
		// Time and speed are written before the progress cell is checked, so they change even when
		// the exception follows. The percent is truncated, so 0.999 gives 99.
		applyProgress(progress, speed);

		TransferStatus tp = getProgress();
		if(null != tp) {
			tp.update((int) (progress * 100.0), state);
		} else {
			throw new NullPointerException("fileProgress is null");
		}
	}

	public void setProgressState(int state) {
		TransferStatus tp = getProgress();
		if(null != tp) {
			tp.setState(state);
		} else {
			throw new NullPointerException("fileProgress is null");
		}
	}

	public void onUpdate() {
	}

	public void setName(String text) {
		StringValue sv = getName();
		if(null == sv) {
			setNameValue(new StringValue(text));
		} else {
			sv.setText(text);
		}
	}

// accessors <<
	public IndexedValue getIcon() {
		// Each accessor casts the cell at its index, so a cell of another type throws
		// ClassCastException.
		return((IndexedValue) get(ICON_COLUMN));
	}

	public void setIcon(IndexedValue icon) {
		set(ICON_COLUMN, icon);
	}

	public DateValue getTime() {
		return((DateValue) get(TIME_COLUMN));
	}

	public void setTime(DateValue time) {
		set(TIME_COLUMN, time);
	}

	public TransferSpeed getStatus() {
		return((TransferSpeed) get(STATUS_COLUMN));
	}

	public void setStatus(TransferSpeed status) {
		set(STATUS_COLUMN, status);
	}

	public ByteSizeValue getSize() {
		return((ByteSizeValue) get(SIZE_COLUMN));
	}

	public void setSize(ByteSizeValue size) {
		set(SIZE_COLUMN, size);
	}

	public TransferStatus getProgress() {
		return((TransferStatus) get(PROGRESS_COLUMN));
	}

	public void setProgress(TransferStatus progress) {
		set(PROGRESS_COLUMN, progress);
	}

	public StringValue getName() {
		return((StringValue) get(NAME_COLUMN));
	}

	public void setNameValue(StringValue name) {
		set(NAME_COLUMN, name);
	}
//>> accessors
}
