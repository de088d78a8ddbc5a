/*
 * Each call first lets DefaultTableCellRenderer fill text and colours from the value. It then
 * takes font and foreground from SkinLayout's standard attributes, picks a border from focus and
 * the lead selection row, stripes unselected odd rows, and applies the value's Alignable
 * alignment. Subclasses call this first and then set their own text or icon. The renderer itself
 * is returned and reused for every cell.
 */
package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import com.zalrelix.skin.ComponentAttributes;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.external.services.ui.editor.border.CellBorders;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.table.multitypetablemodel.customtype.Alignable;

/**
 * 基本的なテーブルセルのレンダラクラス。<br>
 * この型を基本として、各レンダラ型を作る。
 * 
 */
public class BaseRenderer extends DefaultTableCellRenderer
{
  /** 交互の縞模様に描く際の色を取得 */
  public Color alternateColor;
  
  /** 交互の縞模様に描く場合はtrueとする */
  public boolean alternateRows = true;

  protected static final boolean enabledByDefault = true;
  /**
   * Static, so all renderer instances share these border objects, built once when the class loads.
   */
  private static final Border unfocusedBorder = CellBorders.createEmptyBorder();
  private static final Border firstColumnBorder = CellBorders.createRightOpenBorder();
  private static final Border  middleBorder = CellBorders.createBothOpenBorder();
  private static final Border  lastColumnBorder  = CellBorders.createLeftOpenBorder();

  /** コンストラクタ */
  public BaseRenderer()
  {
    // 交互の縞模様の色を取得
    this.alternateColor = UIManager.getColor("Service.Color.List.Alternate");
  }
  
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {    
    // まずスーパークラスのメソッドを呼んでセルのペインタを取得する
    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    // Mirrors the table's enabled state, so the cells of a disabled table render disabled.
    super.setEnabled( table.isEnabled() );
    
    // 一部ライン・外観の変更を行う
    ComponentAttributes tableAttributes = SkinLayout.getStandardAttributes();
    Component component = this;

    setFont      ( tableAttributes.getFont()       );
    setForeground( tableAttributes.getForeground() );

    // Set cell border.  Outermost border depends on which column the
    // cell is contained.
    Border b = null;
    int leadSelectionIndex = table.getSelectionModel().getLeadSelectionIndex();
    // Only the lead row of a table that owns focus gets a column-position border; in a one-column
    // table, column 0 matches the first test and gets firstColumnBorder.
    if (true == table.isFocusOwner()
        && leadSelectionIndex == row )
    {
      int columnCount = table.getColumnCount();
      if (0 == column)
        b = firstColumnBorder;
      else if (columnCount - 1 == column)
        b = lastColumnBorder;
      else
        b = middleBorder;
    }
    else
    {
      // focus is in another control or this row is not selected
      b = unfocusedBorder;
    }

    setBorder(b);

    // Set alternating row coloring.  Don't color selected rows.
    if (true == alternateRows && (false == isSelected))
    {
      // Rows 1, 3 and 5 get alternateColor, and rows 0, 2 and 4 get the table background; selected
      // rows keep the selection colour set by super.
      if (1 == row % 2)
        setBackground(alternateColor);
      else
        setBackground(table.getBackground());
    }
    
    // データタイプを反映して整列を行う
    if ( value != null && value instanceof Alignable )
    {
        // Alignableインタフェースを継承しているなら、整列を変更させる
        Alignable align = (Alignable)value;
        // The renderer instance is reused, so an alignment set here stays in effect for later
        // cells that return -1 or are not Alignable.
        int horzAlign = align.getHorizontalAlignment(table);

        // 変更させるものがないならデフォルトのまま
        if ( horzAlign >= 0 )
        {
        	setHorizontalAlignment(horzAlign);
        }

        int vertAlign = align.getVerticalAlignment(table);
        
        // 変更させるものがないならデフォルトのまま
        if ( vertAlign >= 0 )
        {
            setVerticalAlignment(vertAlign);
        }    
    }

    String tooltip = null;

    return component;
  }

}
