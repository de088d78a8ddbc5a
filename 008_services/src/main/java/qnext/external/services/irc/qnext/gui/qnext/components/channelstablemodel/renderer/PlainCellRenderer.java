package qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.renderer;

import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;

/**
 * A plain vanilla cell renderer that uses the default stuff.
 * 
 */
public class PlainCellRenderer extends BaseCellRenderer
{
  /**
   * Adds nothing to BaseCellRenderer; it keeps a distinct type for the plain columns.
   */
  public PlainCellRenderer()
  {
    super();
  }
}
