package qnext.external.services.common.delegate;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.lib.processing.GraphOwner;

/**
 * Allows to treat GuiHost and GraphOwner as one interface.
 */
public interface GraphSource extends GuiHost , GraphOwner
{
}
