/*
 * Declares what a host of the paired photo panels exposes: the primary and secondary panels,
 * download, watermark and size-index settings, and a view refresh.
 */
package qnext.external.services.sphoto.browser;

public interface PhotoViewHost
{
    AbstractPhotoPanel getPrimaryPanel();

    PhotoMenuComponent getSecondaryPanel();

    boolean isDownloadForbidden();

    boolean isWatermarkEnabled();

    boolean setDownloadForbidden(boolean newValue);

    boolean setWatermarkEnabled(boolean newValue);

    int getSizeIndex();

    void setSizeIndex(int index);

    String getWatermarkText();

    void setWatermarkText(String newText);


    void refreshView();
}
