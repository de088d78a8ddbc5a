package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.multitypetablemodel.renderer.DateTimeRenderer;

/**
 * 日付/時刻データ型を表すクラス。<br>
 * 日付/時刻を示すための時間と、表示フラグを持つ。
 * 
 */
public class DateTimeType implements RenderType, Alignable
{
  /** 不明 */
  public static final int UNKNOWN_TIME = 0;

  /** 日付と時刻を同時に表示 */
  public static final int SHOW_DATE_TIME = 1;

  /** 日付だけを表示 */
  public static final int SHOW_DATE = 2;

  /** 時刻だけを表示 */
  public static final int SHOW_TIME = 3;

  /** 日付・時刻を表さないクラス */
  public static final DateTimeType EMPTY = new DateTimeType(-1, UNKNOWN_TIME);

  /** 日付 */
  protected long dateMillis;
  /**
   * 時刻の表示方法
   * 
   * @see SHOW_DATE_TIME
   * @see SHOW_TIME
   */
  protected int flag;

  /**
   * 日付/時刻データ型クラスのコンストラクタ。
   * 
   * @param dateMillis 日付(1970年1月1日からのミリ秒)
   * @param dspFlag 表示フラグ
   */
  public DateTimeType( long dateMillis, int dspFlag )
  {
    this.dateMillis = dateMillis;
    this.flag = dspFlag;
  }
  
  /**
   * 日付/時刻データ型クラスのコピーコンストラクタ。
   * 
   * @param original 他のDateTimeTypeクラス
   */
  public DateTimeType( DateTimeType original )
  {
    this.dateMillis = original.dateMillis; 
    this.flag       = original.flag;
  }

  /**
   * 日付を取得。
   * 
   * @return 日付(1970年1月1日からのミリ秒)
   */
  public long getDate( )
  {
    return dateMillis;
  }

  /**
   * 表示フラグ を取得。
   * 
   * @return
   *     SHOW_DATE_TIME : 日付と時間表示
   * SHOW_DATE : 日付だけを表示
   * SHOW_TIME : 時間だけを表示
   * 
   * @see SHOW_DATE_TIME
   * @see SHOW_DATE
   * @see SHOW_TIME
   */
  public int getFlag( )
  {
    return flag;
  }

  /**
   * 日付を設定。
   * 
   * @param date 日付(1970年1月1日からのミリ秒)
   */
  public void setDate( long date )
  {
    this.dateMillis = date;
  }

  /**
   * 表示フラグ を設定。
   * 
   * @param flag
   *     SHOW_DATE_TIME : 日付と時間表示
   * SHOW_DATE : 日付だけを表示
   * SHOW_TIME : 時間だけを表示
   * 
   * @see SHOW_DATE_TIME
   * @see SHOW_DATE
   * @see SHOW_TIME
   */
  public void setFlag( int flag )
  {
    this.flag = flag;
  }


    // ***********************************
	// RenderTypeインタフェースの実装
	// ***********************************
    
	/**
	 * 2つのRenderTypeの大小を比較する。<br>
	 * @param other 比較対象となるデータ型
	 * @return dateMillisの大小 (1:大, -1:小, 0:等しい)
	 */
	public int compareTo( RenderType other )
	{
	    // The cast assumes both cells in the column are DateTimeType. Values are compared directly
	    // rather than subtracted, which avoids long overflow.
	    if( dateMillis > ((DateTimeType)other).dateMillis ) return 1;
	    else if( dateMillis < ((DateTimeType)other).dateMillis ) return -1;
	    else return 0;
	}

    /**
     * RenderType
     * 実装を行わないダミーメソッド。
     * @param data 不定
     */
    public void setExternalData( Object data ) {};

    /**
     * RenderType
     * 実装を行わないダミーメソッド。
     * @return null
     */
    public Object getExternalData() { return null; };
    
    /**
     * Looked up by the name RenderType.FUNC_NEW_RENDER_OBJECT.
     */
    public static TableCellRenderer newRenderObject()
    {
         return new DateTimeRenderer();
    }
    
    public int getHorizontalAlignment( JTable table )
    {
        // Dates are right-aligned.
        return SwingConstants.RIGHT;
    }
    
    public int getVerticalAlignment( JTable table )
    {
        return -1;
    }
}
