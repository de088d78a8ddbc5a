/*
 * Callback contract for observers of the DCC settings: one method receives changed general
 * settings, the other a changed file-filter set.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter;

import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterSet;
import qnext.external.services.irc.qnext.gui.qnext.dcc.settings.DccSettings;

public interface FileFiltersListener {
    void onGeneralChanged(DccSettings settings);

    void onFilterSetChanged(FileFilterSet list);
}
