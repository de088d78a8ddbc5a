/*
 * Describes capture settings carried in a "response" element. These are audio and video capture
 * flags, audio and video format strings, a frame rate and an id, with the frame size held in a
 * nested "size" child that has width and height. parse reads this layout from the root's response
 * child and handle writes the same layout back, so names and nesting must match on both sides.
 * When parsing, every attribute and the size child are required.
 */
package qnext.peernode.video.protocol;

import java.awt.Dimension;
import java.io.IOException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.xml.XmlUtil;

/**
 * Response describing the capture settings.
 */
public final class CaptureResponse extends BaseMessage {

    private static final String RESPONSE_ELEMENT = "response";
    private static final String ID_ATTRIBUTE = "id";
    private static final String FPS_ATTRIBUTE = "fps";
    private static final String SIZE_ELEMENT = "size";
    private static final String WIDTH_ATTRIBUTE = "width";
    private static final String HEIGHT_ATTRIBUTE = "height";
    private static final String FORMAT_AUDIO_ATTRIBUTE = "formataudio";
    private static final String FORMAT_VIDEO_ATTRIBUTE = "formatvideo";
    private static final String CAPTURE_AUDIO_ATTRIBUTE = "captureaudio";
    private static final String CAPTURE_VIDEO_ATTRIBUTE = "capturevideo";

    protected final boolean captureVideo;
    protected final boolean captureAudio;
    protected final Dimension size;
    protected final String formatAudio;
    protected final String formatVideo;
    protected final int fps;

    public boolean isCaptureAudio() {
        return this.captureAudio;
    }

    public boolean isCaptureVideo() {
        return this.captureVideo;
    }

    public CaptureResponse(final boolean captureVideo,
            final boolean captureAudio, final Dimension size,
            final String formatAudio, final String formatVideo, final int fps,
            final int id) {
        super(id);
        this.captureVideo = captureVideo;
        this.captureAudio = captureAudio;
        this.size = size;
        this.formatAudio = formatAudio;
        this.formatVideo = formatVideo;
        this.fps = fps;
    }

    /**
     * Null when the root has no response child, so parseMessage can fall through to report unknown
     * children.
     */
    static CaptureResponse parse(final Element root) throws IOException {
        final Node responseNode = XmlUtil.findChild((Node) root,
                RESPONSE_ELEMENT);
        if (null == responseNode) {
            return null;
        }

        final NamedNodeMap responseAttrs = responseNode.getAttributes();
        final boolean captureAudio = AvcMessageUtil.getBooleanAttribute(
                responseAttrs, CAPTURE_AUDIO_ATTRIBUTE);
        final boolean captureVideo = AvcMessageUtil.getBooleanAttribute(
                responseAttrs, CAPTURE_VIDEO_ATTRIBUTE);
        final Node sizeNode = XmlUtil.findChild(responseNode,
                SIZE_ELEMENT);
        // A missing size child, or a node that is not an element, raises IllegalArgumentException
        // rather than IOException, so handleIncoming catches it in its general Throwable branch.
        if (!(sizeNode instanceof Element)) {
            throw new IllegalArgumentException(
                    "Cannot find obligatory child: " + SIZE_ELEMENT
                            + " in element " + responseNode);
        }

        final NamedNodeMap sizeAttrs = sizeNode.getAttributes();
        // Width and height start at zero and are overwritten below; any failure throws before a
        // message is built, so no half-filled Dimension escapes.
        final Dimension size = new Dimension();

        // For example, a size child with width="320" and height="240" yields a 320 by 240
        // Dimension.
        size.width = AvcMessageUtil.getIntAttribute(sizeAttrs, WIDTH_ATTRIBUTE);
        size.height = AvcMessageUtil.getIntAttribute(sizeAttrs,
                HEIGHT_ATTRIBUTE);

        final String formatAudio = AvcMessageUtil.getRequiredAttribute(
                responseAttrs, FORMAT_AUDIO_ATTRIBUTE);
        final String formatVideo = AvcMessageUtil.getRequiredAttribute(
                responseAttrs, FORMAT_VIDEO_ATTRIBUTE);
        final int id = AvcMessageUtil.getIntAttribute(responseAttrs,
                ID_ATTRIBUTE);
        final int fps = AvcMessageUtil.getIntAttribute(responseAttrs,
                FPS_ATTRIBUTE);
        return new CaptureResponse(captureVideo, captureAudio, size,
                formatAudio, formatVideo, fps, id);
    }

    /**
     * The size field is dereferenced here, so a response built with a null size cannot be written.
     */
    public void handle(final Element root) {
        final Element response = XmlUtil.addChild(root,
                RESPONSE_ELEMENT);
        response.setAttribute(CAPTURE_AUDIO_ATTRIBUTE,
                Boolean.toString(this.captureAudio));
        response.setAttribute(CAPTURE_VIDEO_ATTRIBUTE,
                Boolean.toString(this.captureVideo));
        final Element sizeElem = XmlUtil.addChild(response,
                SIZE_ELEMENT);
        sizeElem.setAttribute(WIDTH_ATTRIBUTE, Integer.toString(this.size.width));
        sizeElem.setAttribute(HEIGHT_ATTRIBUTE,
                Integer.toString(this.size.height));
        response.setAttribute(FORMAT_AUDIO_ATTRIBUTE, this.formatAudio);
        response.setAttribute(FORMAT_VIDEO_ATTRIBUTE, this.formatVideo);
        response.setAttribute(ID_ATTRIBUTE, Integer.toString(this.id));
        response.setAttribute(FPS_ATTRIBUTE, Integer.toString(this.fps));
    }
}
