package qnext.external.services.lib.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import qnext.external.services.lib.util.FileNameUtils;
import qnext.external.services.lib.image.codec.ImageCodec;

/**
 * Provides the base for writing generated image data (<code>BufferedImage</code>s) to files.
 * Currently, only JPG is supported.
 */
public class ImageFileWriter {
    public static final String JPG_EXTENSION = "jpg";

    /**
     * Thrown when there's an attempt to write to an existing file and it's not ok to overwrite.
     */
    public static class FileExistsException extends Exception {
        public FileExistsException(String filePath) {
            super(filePath);
        }
    }

    /**
     * Writes the generated image buffer to file in JPG format.
     *
     * @param image <code>BufferedImage</code> containing the image data
     * @param file <code>File</code> destination for the JPG
     * @param replaceExisting <code>true</code> if an existing file should be overwritten
     *
     * @return <code>true</code> if the file was written to disk successfully, otherwise <code>false</code>
     *
     * @throws IOException if any of the following conditions are met:
     * - no permission to (over)write file
     * - file was locked
     * - the file system is out of space
     * - writes to file failed
     */
    public static boolean writeJpg(BufferedImage image, File file, boolean replaceExisting) throws IOException, FileExistsException {
        // The three handles start as null so the catch and finally blocks can tell which ones were
        // actually opened.
        File imageFile = null;
        FileOutputStream fout = null;
        ByteArrayOutputStream baos = null;
        try {
            // Build file path with jpg extension
            imageFile = new File(file.getParent(), FileNameUtils.changeExtension(file.getName(), "jpg"));
            // The existence check uses the name after its extension is forced to jpg, not the name
            // passed in.
            if (true == imageFile.exists()) {
                if (true != replaceExisting) {
                    // Thrown inside the try, this passes through the FileExistsException catch
                    // below and is rethrown unchanged; nothing is open yet for the finally block
                    // to close.
                    throw new FileExistsException(imageFile.getPath());
                }
                imageFile.delete();
            }

            // Get an output stream to the file
            fout = new FileOutputStream(imageFile);

            // Export the image as JPEG data
            baos = ImageCodec.encodeJpeg(image);

            // Dump image data written out to file
            baos.writeTo(fout);
            fout.flush();
        } catch (IOException ioe) {
            // Remove the partially written file
            if (null != imageFile) {
                // This deletes whatever is at the path, including a file that existed before when
                // replaceExisting was true.
                imageFile.delete();
            }
            // Pass the exception on to the caller
            throw ioe;

        } catch (ImageFileWriter.FileExistsException feee) {
            throw feee;

        } catch (Exception e) {
            // Any other exception, such as a runtime error from the encoder, is only printed and
            // becomes a false return.
            e.printStackTrace();
            return false;

        } finally {
            // Release all handles on files
            if (null != fout) {
                // Closing runs on the success, false and exception paths alike; an IOException
                // from close replaces any earlier outcome.
                fout.close();
            }
            if (null != baos) {
                baos.close();
            }
        }
        return true;
    }
}
