package qnext.external.services.file.common.gui.tableview;

/**
 * Data transfer object for drag and dropping rows inside the same table
 */
public class RowSelectionData {

      /**
       * selected objects ids
       */
      private Long[] ids;

      /**
      * Minimal index in the table
      */
      private int minIndex;

      /**
      * maximal index in the table
      */
      private int maxIndex;

      /**
      * relative position for transfer
      */
      private int position;

      private boolean fromTable;

      /**
       * The min and max are selection indexes in the source table; -1 means no range is known.
       */
      public RowSelectionData(Long[] ids, int minIndex, int maxIndex, boolean fromTable) {
          this.ids = ids;
          this.minIndex = minIndex;
          this.maxIndex = maxIndex;
          this.fromTable = fromTable;
      }

      public RowSelectionData(Long[] ids, boolean fromTable) {
          this(ids, -1, -1, fromTable);
      }

      /**
       * Gets the value of ids
       * 
       * @return the ids
       */
      public Long[] getIds() {
          return ids;
      }

      /**
       * Gets the value of minIndex
       * 
       * @return the minIndex
       */
      public int getMinIndex() {
          return minIndex;
      }

      /**
       * Gets the value of maxIndex
       * 
       * @return the maxIndex
       */
      public int getMaxIndex() {
          return maxIndex;
      }

      /**
       * Sets the value of position
       * 
       * @param position
       *          the position to set
       */
      public void setPosition(int position) {
          // The distance in rows between the drop row and the selection, set by the import code
          // before the row move is handed on.
          this.position = position;
      }

      /**
       * Gets the value of position
       * 
       * @return the position
       */
      public int getPosition() {
          return position;
      }

      /**
       * Gets the value of isFromTable
       * 
       * @return the isFromTable
       */
      public boolean isFromTable() {
          return fromTable;
      }
  }
