/*
 * DataException that keeps the Duid of the affected item; its message stays null.
 */
package qnext.external.services.common.data.exception;

import qnext.external.services.common.data.Duid;

public class ItemException extends DataException
{
  protected Duid item;

  public ItemException(Duid item)
  { this.item = item;
  }
}
