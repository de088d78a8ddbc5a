/*
 * Told when a transfer task adds a tag for a local folder, and when it gives the tag back.
 */
package qnext.external.services.file.client.logic;

import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * Maps the tags that stand for local folders in transfer paths to those folders.
 */
public interface TagCallback
{
	void registerTag(String tag, LocalPath localPath);

	void unregisterTag(String tag);
}
