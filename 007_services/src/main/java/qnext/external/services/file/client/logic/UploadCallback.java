/*
 * Lets UploadTask.onFinished report that its upload has ended.
 */
package qnext.external.services.file.client.logic;

public interface UploadCallback {

    void onUploadFinished(UploadTask transfer);
    
}
