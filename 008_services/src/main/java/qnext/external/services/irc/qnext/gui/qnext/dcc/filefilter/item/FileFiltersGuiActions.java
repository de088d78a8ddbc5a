/*
 * Button-action hooks for the file-filter list: add, edit, remove, and move the selected row down
 * or up.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface FileFiltersGuiActions extends SkinActionHandler {
    void onAdd();

    void onEdit();

    void onRemove();

    void onMoveDown();

    void onMoveUp();
}
