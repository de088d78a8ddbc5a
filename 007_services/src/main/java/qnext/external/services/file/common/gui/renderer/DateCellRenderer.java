/*
 * Renders date cells as text through BaseCellRenderer, which adds border and colors only for
 * non-null values. A null cell is passed on as a placeholder date so it is styled like a filled
 * cell, and its text is then blanked. A Date value is shown as its toString() text, and any other
 * value keeps the text the base renderer set.
 */
package qnext.external.services.file.common.gui.renderer;

import com.zalrelix.skin.SkinUtility;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

/**
 * Renderer that displays a Date cell value as text.
 *
 */
public class DateCellRenderer
      extends BaseCellRenderer {

   /**
    * Non-null placeholder for empty cells; its own date is never shown, because the text is
    * cleared right after it is rendered.
    */
   private final Date nullValueDate = new Date();

   public DateCellRenderer(SkinUtility skinSource) {

      super(skinSource);
   }

   @Override
   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int col) {

      // a null value is rendered with a placeholder date and empty text
      if(null == value) {
         // With the placeholder the base renderer applies border and selection colors rather than
         // the plain default colors it uses for null.
         super.getTableCellRendererComponent(table,
                                             nullValueDate,
                                             isSelected,
                                             hasFocus,
                                             row,
                                             col);

         // Overwrites the text the super call produced from the placeholder, so an empty cell
         // shows nothing.
         setText("");
      }
      else {
         super.getTableCellRendererComponent(table,
                                             value,
                                             isSelected,
                                             hasFocus,
                                             row,
                                             col);

         if(value instanceof Date) {
            Date d = (Date) value;

            if(null != d) {
               setText(d.toString());
            }
         }
      }

      return this;
   }

}
