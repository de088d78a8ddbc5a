/*
 * Defines a one-method callback that receives a DOM element to process.
 */
package qnext.external.services.desktop.handler;

import org.w3c.dom.Element;

public interface ElementHandler {
    /**
     * Returns nothing, so any result stays inside the implementation.
     */
    void handle (Element element);
}
