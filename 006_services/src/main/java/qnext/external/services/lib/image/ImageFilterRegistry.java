/*
 * Holds the fixed, read-only list of image attribute filters, which here is one filter that reads
 * the text entries of an image's standard metadata. That filter opens the file as an image stream
 * and takes the first reader that can decode it. It reads image 0's metadata as a standard-format
 * tree and copies each keyword/value pair found under "Text" nodes into a map, in document order.
 * The reader and the stream are released in nested finally blocks, however the method ends.
 */
package qnext.external.services.lib.image;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataFormatImpl;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.lib.image.filter.ImageFilter;
import qnext.external.services.lib.image.filter.ImageFilterException;

/**
 * The image attribute filters: one that reads the text entries (keyword and value, such as
 * comments and titles) of the standard image metadata the JDK's image readers give.
 */
public class ImageFilterRegistry {

    /**
     * Built once in the static initializer and wrapped unmodifiable, so every caller of getFilters
     * shares the same list but cannot add or remove filters.
     */
    private static final List filters;

    static {
        List list = new ArrayList();
        list.add(new TextMetadataFilter());
        filters = Collections.unmodifiableList(list);
    }

    public static List getFilters() {
        return filters;
    }

    private static class TextMetadataFilter implements ImageFilter {

        public Map extractAttributes(String path) throws IOException, ImageFilterException {
            ImageInputStream in = ImageIO.createImageInputStream(new File(path));
            // ImageIO gives null when no stream provider can take the file; that is reported as a
            // failure, not as a file without attributes.
            if (null == in) {
                throw new ImageFilterException("cannot open " + path);
            }
            try {
                Iterator readers = ImageIO.getImageReaders(in);
                // No reader knows the format, so the result is null, which the interface defines
                // as the filter having nothing for this file.
                if (false == readers.hasNext()) {
                    return null;
                }
                ImageReader reader = (ImageReader) readers.next();
                try {
                    // Seek-forward-only is true and ignoreMetadata is false; metadata must be kept
                    // or getImageMetadata would have nothing to return.
                    reader.setInput(in, true, false);
                    IIOMetadata metadata = reader.getImageMetadata(0);
                    if (null == metadata || false == metadata.isStandardMetadataFormatSupported()) {
                        return null;
                    }
                    Node root = metadata.getAsTree(IIOMetadataFormatImpl.standardMetadataFormatName);
                    // Keeps entries in the order they appear; a keyword repeated later overwrites
                    // the earlier value but keeps its first position.
                    Map result = new LinkedHashMap();
                    for (Node section = root.getFirstChild(); null != section; section = section.getNextSibling()) {
                        if (false == "Text".equals(section.getNodeName())) {
                            continue;
                        }
                        for (Node entry = section.getFirstChild(); null != entry; entry = entry.getNextSibling()) {
                            NamedNodeMap attributes = entry.getAttributes();
                            Node keyword = (null == attributes) ? null : attributes.getNamedItem("keyword");
                            Node value = (null == attributes) ? null : attributes.getNamedItem("value");
                            // Entries missing either the keyword or the value attribute are
                            // skipped without error.
                            if (null != keyword && null != value) {
                                result.put(keyword.getNodeValue(), value.getNodeValue());
                            }
                        }
                    }
                    return result;
                } finally {
                    reader.dispose();
                }
            } finally {
                in.close();
            }
        }
    }
}
