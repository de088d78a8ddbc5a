/*
 * Receives a data object together with its index.
 */
package qnext.external.services.lib.api;

public interface ValueCallback {
    void notifyValue(Object data, int index);
}
