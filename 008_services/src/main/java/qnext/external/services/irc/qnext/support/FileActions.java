/*
 * Callbacks to open one received file or browse a folder by path.
 */
package qnext.external.services.irc.qnext.support;

import java.io.File;

/**
 * Opens received files and their folders.
 */
public interface FileActions {

	void viewFile(File file);

	void exploreDirectory(String directory);
}
