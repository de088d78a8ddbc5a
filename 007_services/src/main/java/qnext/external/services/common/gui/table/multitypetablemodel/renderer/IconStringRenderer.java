package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

import qnext.external.services.common.gui.table.multitypetablemodel.MultiTypeTableModel;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.IconStringType;

/**
 * IconStringデータ型用のレンダラクラス。
 * 
 */
public class IconStringRenderer extends BaseRenderer
{
  /**
   * IconStringRendererクラスのコンストラクタ。
   */
  public IconStringRenderer()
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
    // Base styling runs first so the text and icon set below are not overwritten.
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // The cast assumes the table's model is a MultiTypeTableModel. Any other model throws
    // ClassCastException.
    MultiTypeTableModel model = (MultiTypeTableModel)table.getModel();

    if ( value != null && value instanceof IconStringType )
    {
      IconStringType type = ( IconStringType )value;

      String content = type.getContent();
      // A single space stands in for null content, so the cell keeps a text height beside the
      // icon.
      if ( content != null )
        setText( content );
      else
        setText( " " );

      Icon icon = model.getIcon(  type.getIconIndex() );

      // When no icon is found, the icon from the previously rendered cell may remain, because the
      // renderer is reused.
      if(icon != null )
        setIcon( icon );
    }

    return this;
  }
}
