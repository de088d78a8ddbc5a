/*
 * Renders ProgressType cells. With no message, it builds a fresh panel holding a centred
 * percentage label over an inner bar that is as wide as the percentage and painted in the table's
 * selection colour. With a message, it shows the message as ordinary cell text. Other values skip
 * super entirely, so the reused renderer comes back in whatever state the previous cell left.
 */
package qnext.external.services.common.gui.table.multitypetablemodel.renderer;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.multitypetablemodel.customtype.ProgressType;

/**
 * Renderer class for ProgressType data type. 
 * 
 */
public class ProgressRenderer extends BaseRenderer implements TableCellRenderer
{
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
        // ノーマルな描画を行う
        if ( value != null && value instanceof ProgressType )
        {
            ProgressType progressType = (ProgressType)value;
            // The base styling runs first so the panel can copy its font, foreground, background
            // and opacity.
            Component normalComp = 
                super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, column);
            
            if ( progressType.isProcessing() )
            {
                // プログレス表示の場合のみ、プログレスバー側を描画する
                setOpaque( false );
                JPanel panel = new JPanel();
                // A null layout lets the setBounds calls below place the label and the bar
                // absolutely.
                panel.setLayout( null );
                Rectangle rect = table.getCellRect(row, column, false);
                panel.setBounds(0, 0, rect.width, rect.height);
                
                // With a null message, toString gives the bare number, so progress 40 reads "40%".
                JLabel label = new JLabel(progressType.toString() + '%', SwingConstants.CENTER);
                label.setBounds( 0, 0, rect.width, rect.height );
                label.setFont( normalComp.getFont() );
                label.setForeground( normalComp.getForeground() );
                
                panel.setBackground( normalComp.getBackground() );
                panel.setOpaque( normalComp.isOpaque() );
    
                JPanel inner = new JPanel(); // ProgressBarとして描画
                
                // Shrinks 2 pixels on each side: a 104-wide cell leaves 100, and progress 40 gives
                // a 40-pixel bar, multiplied before dividing so the result is truncated.
                rect.grow(-2, -2);
                int progress = progressType.getProgress();
                int width = rect.width * progress / 100;
                
                inner.setBackground( table.getSelectionBackground() );
                inner.setBounds( 2, 2, width, rect.height );
                
                panel.add( label );
                // The label was added first, so it is higher in the panel's z-order and paints
                // over the bar.
                panel.add( inner );
                return panel;
            }
            else
            {
                // メッセージが設定されている場合は、メッセージを表示する
                setText( progressType.getMessage() );
                setFont( normalComp.getFont() );
                // Restores opacity that an earlier progress cell turned off on this shared
                // renderer.
                setOpaque( true );
            }
        }
        return this;
    }
}
