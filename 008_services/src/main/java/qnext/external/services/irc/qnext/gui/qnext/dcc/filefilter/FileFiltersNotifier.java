/*
 * Keeps an ordered list of FileFiltersListener observers on top of the IRC config panel and sends
 * a changed settings object to each of them. The argument's runtime type decides the callback:
 * DccSettings goes to onGeneralChanged, FileFilterSet to onFilterSetChanged.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.filefilter.item.FileFilterSet;
import qnext.external.services.irc.qnext.gui.qnext.dcc.settings.DccSettings;
import qnext.services.api.SkinAPI;

public class FileFiltersNotifier extends AbstractIrcConfigPanel {

    protected List listeners = new LinkedList();

    protected FileFiltersNotifier(SkinAPI skinAPI) {
        super(skinAPI);
    }

    /**
     * There is no duplicate check: a listener added twice is notified twice, and one
     * removeListener call removes only its first occurrence.
     */
    public void addListener(FileFiltersListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FileFiltersListener listener) {
        listeners.remove(listener);
    }

    /**
     *
     * @param settings Value must be of type DccSettings (if updated) or type FileFilterSet (if updated)
     */
    protected void notifyListeners(Object settings) {
        // The type check sits inside the loop, so with no listeners registered any argument, even
        // null or an unrelated type, returns without error; with listeners, an unsupported type
        // throws on the first one.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
            FileFiltersListener listener = (FileFiltersListener) iterator.next();

            if (settings instanceof DccSettings) {
                listener.onGeneralChanged((DccSettings) settings);
            }
            else if (settings instanceof FileFilterSet) {
                listener.onFilterSetChanged((FileFilterSet) settings);
            }
            else {
                throw new IllegalArgumentException("Parameter 'settings' has illegal type");
            }
        }
    }
}
