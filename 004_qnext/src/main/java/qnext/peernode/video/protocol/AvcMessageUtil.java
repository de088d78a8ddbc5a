/*
 * Converts between AVC protocol messages and XML strings carried inside AVCSerializable. On the
 * way out, broadcastMessage builds a fresh document with an "avc" root, lets the message's handle
 * method add its own child element, serializes it and hands the wrapper to the layer. On the way
 * in, handleIncoming unwraps and parses the XML, and parseMessage asks each message type's parse
 * method in turn to claim it. The result is then routed to the plugin's BitRateManager, its
 * SpeedController or MessageDispatcher. The attribute helpers at the bottom are shared by the
 * message classes' parse methods and turn missing or malformed attributes into IOException.
 */
package qnext.peernode.video.protocol;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.desktop.handler.ElementHandler;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.peernode.video.MessageDispatcher;
import qnext.peernode.video.VideoPlugin;
import qnext.peernode.video.congestion.BitRateManager;
import qnext.peernode.video.congestion.SpeedController;
import qnext.peernode.video.log.AvcLog;
import qnext.services.api.BroadcastNode;

public class AvcMessageUtil {

    // Root XML document element
    private static final String ROOT_ELEMENT = "avc";

    /**
     * Handle incoming data through the avc protocol. This returns true if AVC
     * handled the message, false otherwise.
     */
    public static boolean handleIncoming(final BroadcastNode layer,
            final Object data, final VideoPlugin plugin) {
        // Only the wrapper type produced by broadcastMessage is understood; any other object is
        // logged and reported as not handled.
        if (data instanceof AVCSerializable) {
            try {
                final String xml = ((AVCSerializable) data).getString();
                if (AvcLog.logProtocolCmd) {
                    AvcLog.logMessageDirect(8,
                            "Processing XML: " + xml);
                }
                final Document doc = XmlUtil.parse(xml);
                // Raising an IOException here sends a bad payload to the catch below, so it is
                // logged and the method returns false.
                if (null == doc) {
                    throw new IOException("No valid XML doc in stream: " + data);
                }
                final BaseMessage handler = parseMessage(doc);
                // now process it...
                if (handler instanceof ManipulateMessage) {
                    // When the plugin has no session stats the message is still reported as
                    // handled and is simply dropped; the same pattern applies to StatsReport
                    // below.
                    final BitRateManager fedback = plugin.getSessionStats();
                    if (fedback != null) {
                        return fedback.onProtocolMessage(layer, handler);
                    } else {
                        return true;
                    }
                } else if (handler instanceof StatsReport) {
                    final SpeedController statsService = plugin.getStatistics();
                    if (statsService != null) {
                        return statsService.handleMessage(handler);
                    } else {
                        return true;
                    }
                } else if (handler instanceof CallResponse) {
                    return MessageDispatcher.handleSubscriberEvent(layer,
                            ((CallResponse) handler), plugin);
                } else if (handler instanceof ProtocolRequest) {
                    return MessageDispatcher.handleCallRequest(layer,
                            ((ProtocolRequest) handler), plugin);
                } else if (handler instanceof CaptureResponse) {
                    // Unlike the other dispatch calls, this one receives the plugin's peer menu
                    // rather than the plugin itself.
                    return MessageDispatcher.applyCallInfo(layer,
                            ((CaptureResponse) handler), plugin.getPeerMenu());
                }

            } catch (IOException e) {
                // Parse failures such as a wrong root name, unrecognised children or a missing or
                // malformed attribute arrive here; only their text is logged, and the method falls
                // through to return false.
                AvcLog.logMessage(8,
                        e.getMessage());
            } catch (Throwable t) {
                // Catches runtime failures too, for example the IllegalArgumentException raised by
                // CaptureResponse.parse when the size child is missing, so a bad message never
                // escapes to the caller.
                AvcLog.logThrowableDirect(8,
                        null, t);
            }
        } else {
            AvcLog.logMessage(8,
                    "Unknown incomming data type: " + data);
        }
        return false;
    }

    /**
     * The order of the parse attempts decides the type: the first parser whose element is present
     * wins. A root holding both a package and a report child becomes a CallResponse, and a parser
     * that finds its element but a bad attribute throws instead of letting later types try.
     */
    private static BaseMessage parseMessage(final Document doc)
            throws IOException {
        final Element root = doc.getDocumentElement();
        // The comparison ignores case, so a root named "AVC" or "Avc" is accepted.
        if (!ROOT_ELEMENT.equalsIgnoreCase(root.getNodeName())) {
            throw new IOException("Unknown root node name "
                    + root.getNodeName() + " in " + root);
        }
        // try various types of elements under root to figure out the type of the message
        BaseMessage handler = CallResponse.parse(root);
        if (null == handler) {
            handler = StatsReport.parse(root);
        }
        if (null == handler) {
            handler = ManipulateMessage.parse(root);
        }
        if (null == handler) {
            handler = ProtocolRequest.parse(root);
        }
        if (null == handler) {
            handler = CaptureResponse.parse(root);
        }
        if (null == handler) {
            throw new IOException("Unknown children elements under root: "
                    + root);
        }
        return handler;
    }

    /**
     * Broadcasts a message.
     */
    public static void broadcast(final BroadcastNode layer, final Object message) {
        // Only objects that can write themselves into an element can be sent; anything else is
        // logged and nothing is broadcast.
        if (message instanceof ElementHandler) {
            broadcastMessage(layer, (ElementHandler) message);
        } else {
            AvcLog.logDirect(8,
                    "Invalid object for broadcast: " + message);
        }
    }

    public static void broadcastMessage(final BroadcastNode layer,
            final ElementHandler handler) {
        // Each call starts a new document, so the root carries exactly the child or children that
        // this handler adds.
        final Element root = newRootElement();
        handler.handle(root);
        final String xml = XmlUtil.toXml(root.getOwnerDocument(), false);
        if (AvcLog.logProtocolCmd) {
            AvcLog.logMessageDirect(8,
                    "Broadcasting XML: " + xml);
        }
        // Wrapping the text is what lets the receiving side's instanceof check in handleIncoming
        // recognize it.
        layer.broadcast(new AVCSerializable(xml));
    }

    private static Element newRootElement() {
        return XmlUtil.createRoot(ROOT_ELEMENT);
    }

    static String getRequiredAttribute(final NamedNodeMap attrs,
            final String attrName) throws IOException {
        // A null default is passed so that an absent attribute can be told apart from one that is
        // present; an empty value still passes.
        final String attrValue = XmlUtil.getAttribute(attrs,
                attrName, null);
        if (null == attrValue) {
            throw new IOException("Cannot find obligatory attribute "
                    + attrName + " in attributes: " + attrs);
        }
        return attrValue;
    }

    static boolean getBooleanAttribute(final NamedNodeMap attrs,
            final String attrName) throws IOException {
        final String attrValue = getRequiredAttribute(attrs, attrName);
        // Matching ignores case, so "TRUE" gives true and "False" gives false, while a value such
        // as "yes" or "1" raises an IOException.
        if (0 == attrValue.compareToIgnoreCase("true")) {
            return true;
        } else if (0 == attrValue.compareToIgnoreCase("false")) {
            return false;
        } else {
            throw new IOException("Invalid boolean attribute " + attrName + '='
                    + attrValue);
        }
    }

    static int getIntAttribute(final NamedNodeMap attrs, final String attrName)
            throws IOException {
        try {
            // For example, "320" gives 320, while "12.5" or "abc" fail with NumberFormatException.
            // That failure is rethrown as an IOException with the same message, so handleIncoming
            // logs it like any other parse error.
            return Integer.parseInt(getRequiredAttribute(attrs, attrName));
        } catch (NumberFormatException nfe) {
            throw new IOException(nfe.getMessage());
        }
    }

    static float getFloatAttribute(final NamedNodeMap attrs,
            final String attrName) throws IOException {
        try {
            // For example, "0.75" gives 0.75f; an unparsable value becomes an IOException carrying
            // the parser's message.
            return Float.parseFloat(getRequiredAttribute(attrs, attrName));
        } catch (NumberFormatException nfe) {
            throw new IOException(nfe.getMessage());
        }
    }

}
