package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.multitypetablemodel.renderer.ProgressRenderer;

/**
 * 進捗を示すデータ型クラス。 MultiTypeTableModelのCell要素に使用する。<br>
 * プログレス値(0 - 100)と、メッセージを持つ。<br>
 * Cellに描画するときのみ（定義済みのレンダラ） プログレスバーを描画する。
 * 
 * <p>*** ＜使用方法＞ ***
 * 
 * ・メッセージがnullの場合、プログレスバーと進捗値(%)を表示<br>
 * ・メッセージがnullでない場合、プログレスバーを表示せず、メッセージを表示
 * 
 * ＜利用方法＞ コンストラクタでは、1つ目のパラメータに進捗率(0-100)を指定し、2つ目のパラメータにnullを指定する ・コンストラクタ呼び出し例：<BR>
 * progressType = new ProgressType(0, null);
 * 
 * 進捗を更新したい場合、次の2つのメソッドを使用すると効果的<br>
 * ・プログレス値を更新する場合 {@link #setProgress(int) setProgress()}<br>
 * ・プログレス値・メッセージの両方を更新する場合 {@link #setAll(int, String) setAll()} </p>
 * 
 * <p>メッセージを表示する場合は、2つ目のパラメータに何らかの文字列をセットする ・＜利用例＞ ProgressType pt = new ProgressType(0, "完了！"); </p>
 * 
 */
public class ProgressType implements RenderType, Alignable
{
  /** 進捗値は 0 - 100 */
  protected int progress;
  
  /**
   * nullの場合 プログレスバーを表示<BR>
   * nullでない場合 プログレスバーを表示しないで、メッセージを表示
   */
  protected String message;

  /**
   * A null msg selects progress-bar mode. A non-null msg shows only the message. Progress is
   * expected to be 0 to 100 but is not checked.
   */
  public ProgressType( int progress, String msg )
  {
    this.progress = progress;
    this.message = msg;
  }

  public ProgressType( int progress )
  {
    this.progress = progress;
    this.message = null;
  }

  /**
   * コピーコンストラクタ。
   * 
   * @param original 他のProgressTypeクラス
   */
  public ProgressType( ProgressType original )
  {
    progress = original.progress;
    message = original.message;
  }

  public int getProgress()
  {
    return progress;
  }

  /**
   * 進捗率100%かどうかの判定
   * 
   * @return 進捗率100%ならtrue
   */
  public boolean isFinished()
  {
    // Only exactly 100 counts as finished. Values above 100 return false.
    if ( progress == 100 )
      return true;
    return false;
  }

  /**
   * プログレスバー処理中判定。
   * 
   * @return プログレスバー表示かどうか(message属性がnullならtrue)
   */
  public boolean isProcessing()
  {
    if ( message == null )
      return true;
    return false;
  }

  /**
   * メッセージを取得
   * 
   * @return 設定されているメッセージ
   */
  public String getMessage()
  {
    return message;
  }

  public void setProgress( int progress )
  {
    this.progress = progress;
  }

  public void setMessage( String msg )
  {
    message = msg;
  }

  public void setAll( int progress, String msg )
  {
    this.progress = progress;
    message = msg;
  }


  /**
   * 2つのRenderTypeの大小を比較する。<br>
   * 
   * @param other 比較対象となるデータ型
   * @return progressの大小 (1:大, -1:小, 0:等しい)
   */
  public int compareTo( RenderType other )
  {
    // Sorting uses only the progress value and ignores the message.
    if ( progress > ( ( ProgressType ) other ).progress )
      return 1;
    else if ( progress < ( ( ProgressType ) other ).progress )
      return -1;
    else
      return 0;
  }

  /**
   * RenderType 実装を行わないダミーメソッド。
   * 
   * @param data 不定
   */
  public void setExternalData( Object data )
  {
  }

  /**
   * RenderType 実装を行わないダミーメソッド。
   * 
   * @return null
   */
  public Object getExternalData()
  {
    return null;
  }


  public int getHorizontalAlignment( JTable table )
  {
    return SwingConstants.RIGHT;
  }

  public int getVerticalAlignment( JTable table )
  {
    return -1;
  }

  /**
   * Returns the digits without "%". The renderer appends the percent sign itself.
   */
  public String toString()
  {
    if ( message == null )
      return Integer.toString( progress );
    return message;
  }

  public static TableCellRenderer newRenderObject()
  {
    return new ProgressRenderer();
  }
}
