/*
 * Checked exception thrown when a cell value is not an instance of its column's declared type,
 * with package-private constructors.
 */
package qnext.external.services.common.gui.table;

public class TypeMismatchException extends Exception
{

   TypeMismatchException(String columnType)
   {
      super("The column type is " + columnType);
   }

   TypeMismatchException(String columnType, int row, int column)
   {
      super("The type of [raw,column] = [" + row + "," + column + 
            "] is " + columnType);
   }

}
