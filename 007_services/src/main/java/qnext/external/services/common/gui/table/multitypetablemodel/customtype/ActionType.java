/*
 * Wraps one action string as a table cell value: toString returns it for display, compareTo orders
 * cells by plain String order, and the static newRenderObject supplies a BaseRenderer. That
 * renderer finds this type is Alignable, so it centres the text horizontally and leaves the
 * vertical alignment as it was.
 */
package qnext.external.services.common.gui.table.multitypetablemodel.customtype;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.multitypetablemodel.renderer.BaseRenderer;

/**
 * アクション表示用のデータ型クラス。

 */
public class ActionType implements RenderType, Alignable
{
  /** データ用の文字列 */
  private String action;

  /**
   * アクション表示用のデータコンストラクタ
   * @param action データ用の文字列
   */
  public ActionType( String action )
  {
    this.action = action;
  }

  /**
   * アクションを取得
   * @return アクション用文字列
   */
  public String getAction( )
  {
    return action;
  }

  /**
   * アクションを設定
   * @param action アクション用文字列
   */
  public void setAction( String action )
  {
    this.action = action;
  }

  /**
   * MultiTypeTableModel側が保持するデータ文字列の代わりとなって表示するため、
   * オーバーライド
   * @return 表示用データ文字列
   */
  public String toString()
  {
    return action;
  }


  public int compareTo( RenderType o ) {
    // The cast requires the other cell to be an ActionType as well, and a null action on this side
    // throws NullPointerException.
    return action.compareTo( ( ( ActionType ) o ).action );
  }

  public void setExternalData( Object data ) {};
  public Object getExternalData() { return null; };

  public static TableCellRenderer newRenderObject()
  {
    return new BaseRenderer();
  }

  public int getHorizontalAlignment( JTable table )
  {
    return SwingConstants.CENTER;
  }

  public int getVerticalAlignment( JTable table )
  {
    // BaseRenderer applies only values of 0 or more, so -1 keeps the vertical alignment unchanged.
    return -1;
  }
}
