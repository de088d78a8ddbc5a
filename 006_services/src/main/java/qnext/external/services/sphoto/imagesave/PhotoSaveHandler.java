/*
 * Saves a single PhotoView as a JPEG: saveImage asks for a destination with a file chooser and
 * passes the path to writer, which captures the image and writes it, showing overwrite and retry
 * dialogs as needed. parentFrame, set through setParentFrame, parents those dialogs; destroy
 * clears it and the skin.
 */
package qnext.external.services.sphoto.imagesave;

import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImageFileWriter;
import qnext.external.services.lib.util.FileNameUtils;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.view.zoom.PhotoView;
import qnext.services.api.SkinAPI;

public class PhotoSaveHandler implements Destroyable {

    /**
     * Protected so it can be replaced; the default writer ignores a null path and stops with an
     * error dialog when the capture returns no image.
     */
    protected PathWriter writer = new PathWriter() {

        public void write(final String pathToFile) {
            if (pathToFile == null) {
                return;
            }

            BufferedImage image;

            image = photo.captureImage();

            if (null == image) {
                CommonDialog.showErrorDialog(skin, parentFrame,
                        localize(SkinLocalePhoto.ERROR_ID),
                        localize(SkinLocalePhoto.saveViewErrorKey), 1);
                return;
            } else {
                // Disposes the Graphics obtained from the captured image before it is written.
                image.getGraphics().dispose();
            }


            // The first attempt passes overwrite false, so an existing file raises
            // FileExistsException instead of being replaced.
            int modeAnswer = -6;
            boolean overwrite = false;
            // repeated while the user asks to overwrite an existing file or to retry
            do {

                try {
                    modeAnswer = -4;

                    ImageFileWriter.writeJpg(image, new File(
                            pathToFile), overwrite);
                } catch (final ImageFileWriter.FileExistsException ex) {

                    // The exception message is taken as the path of the existing file shown in the
                    // overwrite dialog.
                    final String fileName = ex.getMessage();
                    final OverwriteItemFile destroyable = new OverwriteItemFile(skin, new File(fileName));
                    final OverwriteItemFileUnknown newFile = new OverwriteItemFileUnknown(skin, fileName);

                    final OverwriteDlg overwriteDialog = new OverwriteDlg(skin, parentFrame, destroyable, newFile);
                    overwriteDialog.setResumable(false);
                    overwriteDialog.show(0);

                    final int answer = overwriteDialog.getAnswerCode();

                    // Update, or Update All (the question is about this one photo), retries the
                    // write with overwrite set to true. Any other answer leaves -4 in place and
                    // stops the loop without writing.
                    if (OverwriteDlg.ANSWER_UPDATE == answer || OverwriteDlg.ANSWER_UPDATE_ALL == answer) {
                        overwrite = true;
                        modeAnswer = -6;
                    }

                } catch (final IOException e) {
                    // I/O failures are logged and the retry, skip or cancel dialog's answer
                    // decides the loop; only -6 writes again.
                    DebugLog.log(e, DebugLog.LogLevel.ERROR);
                    final String message = SkinStrings.getStringFromApi(skin, SkinStrings.ERROR_ID);
                    final String title = SkinStrings.getStringFromApi(skin, SkinStrings.DLG_TITLE_DISK_WRITE_ERROR_ID);

                    modeAnswer = CommonDialog.showRetrySkipCancelDialog(skin, parentFrame, message, title, 1);
                }
            } while (-6 == modeAnswer);

        }

    };
    private Frame parentFrame;
    private int state = 0;
    private SkinAPI skin;
    private PhotoView photo;


    public PhotoSaveHandler(final SkinAPI skinApi) {
        this.skin = skinApi;

    }


    private String localize(final Integer id) {
        return SkinLocalePhoto.getStringFromApi(skin, id);
    }


    /**
     * Stores the view for the writer and offers targetFile with the jpg extension as the default
     * name; nothing is written when the chooser returns no file.
     */
    public void saveImage(final PhotoView photo, final String targetFile) {
        this.photo = photo;
        final String fileName = FileNameUtils.withExtension(targetFile, "jpg");
        final File file[] = FileChooserDialog.showCustomDialog(skin,
                skin.getFrame(1), localize(SkinStrings.MSG_SAVE_IMAGE_DEST_FILE_ID),
                CommonResourceLoader.getString(skin,
                        "IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON"),
                null, false, new FileFilter[]{
                        new DefaultExtensionFileFilter(
                                "jpg".toUpperCase())},
                null, fileName, 1);



        if (file != null) {
            writer.write(file[0].getPath());
        }
    }


    public void setParentFrame(final Frame parentFrame) {
        this.parentFrame = parentFrame;
    }


    /**
     * The first call moves state to 1 and clears the frame and skin; later calls return at once.
     */
    public void destroy() {
        if (state == 1) {
            return;
        } else if (state == 0) {
            synchronized (this) {
                if (state == 0) {
                    state = 1;
                }
            }
        }

        parentFrame = null;
        skin = null;
    }

    /*
     * The PathWriter interface defines writing method used by the
     * function - saveImage.
     */

    public interface PathWriter {
        void write(String path);
    }


}
