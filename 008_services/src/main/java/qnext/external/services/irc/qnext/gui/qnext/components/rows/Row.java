/*
 * Supplies one table row's cell value for each column index.
 */
package qnext.external.services.irc.qnext.gui.qnext.components.rows;

public interface Row {

    public Object getValue(int columnIndex) ;

}
