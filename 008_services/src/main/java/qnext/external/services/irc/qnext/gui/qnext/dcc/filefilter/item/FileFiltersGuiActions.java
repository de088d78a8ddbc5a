package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item;

import qnext.external.services.common.gui.skin.ActionHooks;

/**
 * Button actions of the filter list panel.
 */
public interface FileFiltersGuiActions extends ActionHooks {
    void onAdd();

    void onEdit();

    void onRemove();

    void onMoveDown();

    void onMoveUp();
}
