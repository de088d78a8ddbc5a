/*
 * Same container as KFSListResource, built with a path and optional initial capacity, adding
 * nothing of its own.
 */
package qnext.external.services.file.common.data.resource;

import qnext.external.services.file.common.data.path.PathTokens;

/**
 * Resource container which has the knowledge
 * of a given virtual path and what resources can be found there
 */
public class ResourceList extends KFSListResource {
    
    public ResourceList(PathTokens path, int initialCapacity) {
        super(path, initialCapacity);
    }

    public ResourceList(PathTokens path) {
        super(path);
    }
}
