/*
 * Renders DateTimeType cells. After BaseRenderer styles the cell, the flag picks one of three
 * formatters set to GMT, the millis go through a shared Calendar, and the result becomes the cell
 * text. EMPTY and any unlisted flag leave the cell blank. The formatters and the calendar are
 * static, unsynchronized and shared by all instances, so rendering must stay on one thread, such
 * as the Swing event thread.
 */
package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.multitypetablemodel.customtype.DateTimeType;

/**
 * 日付・時刻データ型用のレンダラクラス。
 * 
 */
public class DateTimeRenderer extends BaseRenderer
{
  /** 時刻表示用のSimpleDateFormatクラス */
  protected static final SimpleDateFormat timeFormat =
      new SimpleDateFormat("HH:mm:ss");

  /** 日付表示用のSimpleDateFormatクラス */
  protected static final SimpleDateFormat dateFormat =
      new SimpleDateFormat("d MMM yyyy, EEE");

  /** 日付・時刻表示用のSimpleDateFormatクラス */
  protected static final SimpleDateFormat dateTimeFormat =
        new SimpleDateFormat("dd.MM.yyyy HH:mm");

  /** 日付・時刻表示用のCalendarクラス */
  protected static final Calendar calendar = Calendar.getInstance();

  /** staticな初期化子。<br>
   *  いくつかのSimpleDateFormatクラスにTimeZoneを含ませる
   */
  static
  {
    // Fixing GMT makes the output independent of the host's default zone; 3600000 millis with
    // SHOW_TIME shows 01:00:00.
    timeFormat.setTimeZone( TimeZone.getTimeZone("GMT"));
    dateFormat.setTimeZone( TimeZone.getTimeZone("GMT"));
    dateTimeFormat.setTimeZone( TimeZone.getTimeZone("GMT"));
  }

  /**
   * DateTimeRendererクラスのコンストラクタ。
   */
  public DateTimeRenderer()
  {
    super();
  }

    // ***********************************
    // TableCellRendererインタフェースの実装
    // ***********************************
    
    /**
     * 指定されたテーブルセルに対して描画を行う。<br>
     * 外部から呼ばれることを想定

     * @param table JTable における描画の各種条件を提供する JTable
     * @param value セルの値を返す Object
     * @param isSelected セルが選択されている場合は true
     * @param hasFocus セルにフォーカスがある場合は true
     * @param row セルの行番号を返す int
     * @param column セルの列番号を返す int
     * @return セルを描画する現在のレンダラ
     */
  public Component getTableCellRendererComponent(JTable table, Object value,
    boolean isSelected, boolean hasFocus, int row, int column)
  {
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    String string = null;

    // Clears any text super set for a null value; execution goes on, and the instanceof test below
    // is false for null.
    if ( null == value )
      setText(null);

    if ( value instanceof DateTimeType )
    {
        DateTimeType type = (DateTimeType)value;
        // Identity test: only the shared EMPTY instance returns early here. A copy made from EMPTY
        // has flag UNKNOWN_TIME, reaches the default case and also shows no text.
        if ( DateTimeType.EMPTY == type )
        {
        	setText(null);
        	return this;
        }

        if ( null != type )
        {
          switch (type.getFlag())
          {
            // UNKNOWN_TIME and any other flag not listed give null text.
            default:
              string = null;
              break;

            // The HH pattern is the 24-hour clock, so 14:05 and 02:05 display
            // differently.
            case DateTimeType.SHOW_DATE_TIME:
                // The shared calendar is loaded with the millis and turned back into a Date for
                // the formatter; each case repeats this, so each format call sees this cell's
                // time.
                calendar.setTimeInMillis(type.getDate());
                string = dateTimeFormat.format(calendar.getTime());
              break;

            case DateTimeType.SHOW_DATE:
                calendar.setTimeInMillis(type.getDate());
              string = dateFormat.format(calendar.getTime());
              break;

            case DateTimeType.SHOW_TIME:
                calendar.setTimeInMillis(type.getDate());
              string = timeFormat.format(calendar.getTime());
              break;
          };

          setText(string);
        }
    }

    return this;
  }
}
