/*
 * Preprocessor that walks the album tile tree to load thumbnail tiles, in two phases chosen by the
 * inherited phase value. During analysis it queues album children at the back, adds tile counts to
 * the progress totals and collects image comments. In the later phase it pushes each node's needed
 * children to the front of the queue, so the walk goes depth first in child order. The first
 * binary tile writes the collected comments to the zone search cache under recordName. lastDuid
 * records the last image handled, so a restarted task resumes there.
 */
package qnext.external.services.sphoto.connector;

import java.awt.Dimension;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.common.data.send.Preprocessor;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.PyramidParam;
import qnext.external.services.sphoto.KPSService;
import qnext.external.services.sphoto.tile.AlbumNode;
import qnext.external.services.sphoto.tile.BinaryTileBase;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.tile.TileContainer;

public class ThumbnailDataSender extends Preprocessor {

    private String recordName;
    private StringBuffer commentBuffer;
    private boolean firstPass = true;
    private KPSService service;
    private Duid lastDuid;
    private Duid currentDuid;
    private Duid albumDuid;

    private static final int MAX_THUMBNAIL_SIZE = 1024;

    public ThumbnailDataSender(KPSService service) {
        this.service = service;
        this.commentBuffer = new StringBuffer();
    }

    @Override
    protected void startTask() {
        nodeFactory = service.getSendNodeSet();
        filter = service.getStaticConnection();
        super.startTask();

        // Resumes at the last image. Because currentDuid is set to the same duid, that image is
        // treated as already expanded, and only its last child is requeued, and only when that
        // child is the tuid4 tile.
        if (null != lastDuid) {
            enqueueFirst(lastDuid);
            currentDuid = lastDuid;
        }
    }

    protected void finishPass() {
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        service.freeResources();
    }

    @Override
    protected void enqueueChildren(TreeNode2 node) {

        if (node instanceof BinaryTileBase) {
            // The cache is written once, on the first binary tile, and the comment buffer is then
            // released.
            if (true == firstPass) {
                firstPass = false;
                ZoneSearchCache.writeCache(recordName, getFirstApi(), commentBuffer.toString());
                commentBuffer = null;
            }

            ++processedCount;
            traceProgress();

        } else if (node instanceof TileContainer) {
            TileContainer container = (TileContainer) node;
            if (2 == container.getErrorCode()) {
                return;
            }
            //
            // Get relevant children of the zone
            //
            ChildList children = container.getChildList();
            int count = thumbnailCount(container.getParent());
            //
            // If this is a new album, enqueue the thumbnails we will need.
            //
            if (null == albumDuid || false == albumDuid.equals(container.getDuid())) {
                // Example: a count of 12 becomes 7, so children 6 down to 0 are pushed; a count of
                // 5 or less pushes none. A container seen again right after is skipped because
                // albumDuid already equals it.
                count -= 5;
                //
                // Use first in first out, so traverse the set in reverse.
                //
                for (int i = count - 1; 0 <= i; --i) {
                    enqueueFirst(children.getDuid(i));
                }
                albumDuid = container.getDuid();
            }
        } else if (node instanceof ImageRectUniTile) {
            ImageRectUniTile iRect = (ImageRectUniTile) node;
            //
            // Get relevant children of this image
            //
            ChildList children = iRect.getChildList();
            int count = thumbnailCount(iRect);

            // This is a reference comparison with the literal, so it matches only when phase holds
            // that same interned string.
            if ("Analysing" == phase) {
                processTotal += count;
                ++analysedCount;
                appendComments(iRect);
                traceProgress();
            } else {
                lastDuid = node.getDuid();
                int children_count = children.getCount();
                // False when there are no children; otherwise true when the last child's tuid
                // equals TileContainer.tuid4.
                boolean lastIsTuid = children_count <= 0? false : children.getTuid(children_count - 1).equals(TileContainer.tuid4);

                // On first sight of an image its children are pushed, then the image itself in
                // front of them, so it is dequeued again and takes the else branch. Example: count
                // 3 with four children ending in tuid4 gives image, c0, c1, c2; the second visit
                // pushes c3 ahead, giving c3, c0, c1, c2.
                if (null == currentDuid || false == currentDuid.equals(node.getDuid())) {
                    if (lastIsTuid) {
                        count = Math.min(count, children.getCount());
                    }
                    //
                    // Use first in first out, so traverse the set in reverse.
                    //
                    for (int i = count - 1; 0 <= i; --i) {
                        enqueueFirst(children.getDuid(i));
                    }
                    currentDuid = node.getDuid();
                    enqueueFirst(currentDuid);

                } else if (lastIsTuid) {
                    enqueueFirst(children.getDuid(children.getCount() - 1));
                }

            }

        } else if (node instanceof AlbumNode) {
            //
            // Get child list
            //
            AlbumNode albumNode = (AlbumNode) node;
            ChildList children = albumNode.getChildList();
            final int KIDS = children.getCount();
            if ("Analysing" == phase) {
                for (int i = 0; i < KIDS; ++i) {
                    enqueue(children.getDuid(i));
                }
                analysisTotal += KIDS;
                ++analysedCount;

                traceProgress();

            } else {
                //
                // Use first in first out, so traverse the set in reverse.
                //
                for (int i = KIDS - 1; 0 <= i; --i) {
                    enqueueFirst(children.getDuid(i));
                }
            }
        }
    }

    @Override
    protected void complete() {
        super.complete();
    }

    protected void appendComments(ImageRectUniTile iRect) {
        PropertyBag prop = iRect.getProperty();
        String comment = prop.getString("User Comment");
        // User Comment and then Image Description are each appended with a newline when present.
        if (null != comment) {
            commentBuffer.append(comment).append("\n");
        }
        comment = prop.getString("Image Description");
        if (null != comment) {
            commentBuffer.append(comment).append("\n");
        }
    }

    protected int thumbnailCount(ImageRectUniTile imageRect) {
        int result = 0;
        if (0 == imageRect.getErrorCode()) {
            ImagePyramid zoomRect = imageRect.getTileSet();
            Dimension size = zoomRect.getImageSize();
            final int WIDTH = (int) size.getWidth();
            final int HEIGHT = (int) size.getHeight();
            
            // When the longer side exceeds 1024, the layer that fits 1024 along that side is
            // chosen; for example, 3000 by 2000 uses getLayerForWidth. The result is
            // getTotalTileCount of n + 1, never below 1. Smaller images, such as 800 by 600, count
            // every tile of the pyramid.
            if (MAX_THUMBNAIL_SIZE < Math.max(WIDTH, HEIGHT)) {
                PyramidParam param = zoomRect.getParams();
                int n = WIDTH > HEIGHT ? param.getLayerForWidth(MAX_THUMBNAIL_SIZE) : param.getLayerForHeight(MAX_THUMBNAIL_SIZE);
                result = param.getTotalTileCount(n + 1);
                result = Math.max(result, 1);
            } else {
                //
                // Image is not larger than the maximum size
                //
                result = zoomRect.getTotalTileCount();
            }
        }
        return result;
    }
    
    /**
     * Must be set before the first binary tile, because it names the cache record written at that
     * point.
     */
    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }
}
