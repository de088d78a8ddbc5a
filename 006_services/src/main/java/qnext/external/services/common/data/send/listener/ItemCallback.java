/*
 * Item callback: an accept test, and a change notice with a refresh flag.
 */
package qnext.external.services.common.data.send.listener;

public interface ItemCallback {

    public boolean accept(Object item);

    public void notifyChanged(Object item, boolean refresh);
}
