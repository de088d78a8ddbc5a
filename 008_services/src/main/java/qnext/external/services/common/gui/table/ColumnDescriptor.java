/*
 * Pairs a column's display name with the Class that the table model checks each cell value
 * against.
 */
package qnext.external.services.common.gui.table;

public class ColumnDescriptor {

  protected String name;

  protected Class type;

  public ColumnDescriptor(String name, Class type) {

    this.name = name;
    this.type = type;

  }

  public String getName() {

    return name;

  }

  public Class getType() {

    return type;

  }

}
