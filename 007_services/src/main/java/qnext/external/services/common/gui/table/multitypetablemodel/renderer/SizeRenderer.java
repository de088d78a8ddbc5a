package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import java.awt.Component;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.multitypetablemodel.customtype.SizeType;

/**
 * 容量データ型用のレンダラクラス。
 * 
 */
public class SizeRenderer extends BaseRenderer
{
  /**
   * SizeRendererクラスのコンストラクタ。
   */
  public SizeRenderer()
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
    // Base styling and alignment are applied before the text is replaced.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

    if ( value != null && value instanceof SizeType )
    {
      SizeType type = ( SizeType )value;

      // An EMPTY size (-1) renders as an empty string.
      setText( type.toString() );
    }

    return this;
  }
}
