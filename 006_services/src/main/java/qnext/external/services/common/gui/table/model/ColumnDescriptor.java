/*
 * Pairs a column's display name with the Class that every value in that column must be an instance
 * of.
 */
package qnext.external.services.common.gui.table.model;

/**
 * Defines a column by name and type
 *
 */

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
