package qnext.external.services.file.common.gui.renderer;

import com.zalrelix.skin.SkinUtility;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Renders a JLabel value as its icon and text if available.
 *
 */
public class LabelCellRenderer
      extends BaseCellRenderer {

   public LabelCellRenderer(SkinUtility skinSource) {

      super(skinSource);
   }

   /**
    * Copies text and icon of a JLabel value; clears both for a null value.
    */
   @Override
   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int col) {

      // A null cell never shows selection or focus highlighting.
      if(null == value) {
         isSelected = false;
         hasFocus = false;
      }

      super.getTableCellRendererComponent(table,
                                          value,
                                          isSelected,
                                          hasFocus,
                                          row,
                                          col);

      if(value != null) {
         if(value instanceof JLabel) {
            JLabel l = (JLabel) value;
            String str = l.getText();

            // A label with null text leaves the previous cell's text in place,
            // because the component is reused; a null icon clears the previous icon.
            if(null != str) {
               setText(str);
            }

            Icon ic = l.getIcon();

            if(null != ic) {
               setIcon(ic);
            } else {
               setIcon(null);
            }
         }
      } else {
         // Both are cleared so an empty cell shows nothing left over from the previous cell.
         setIcon(null);
         setText(null);
      }

      return this;
   }

   /**
    * Places the text below a centered icon.
    */
   public void alignCenter() {
      super.setVerticalTextPosition(JLabel.BOTTOM);
      super.setVerticalAlignment(JLabel.CENTER);
      super.setHorizontalTextPosition(JLabel.CENTER);
      super.setHorizontalAlignment(JLabel.CENTER);
   }

   /**
    * Places the text after the icon, left-aligned and vertically centered.
    */
   public void alignLeft() {
      super.setVerticalTextPosition(JLabel.CENTER);
      super.setVerticalAlignment(JLabel.CENTER);
      super.setHorizontalAlignment(JLabel.LEFT);
      super.setHorizontalTextPosition(JLabel.TRAILING);
   }

}
