/*
 * Turns virtual paths into file resources by translating them through the given PathConverter to
 * local paths and reading the local files. Listings and collection use only plain local paths that
 * pass hasFlag(1), and resources are created through ResourceFactory for files that
 * LocalPath.isAccessible accepts. acceptList fills a listing with a folder's files,
 * collectResources adds one resource to a vector and returns a status code, and resolveResource
 * returns one resource or null.
 */
package qnext.external.services.file.common.data.config;

import java.io.File;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.data.path.PathConverter;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.ResourceFactory;
import qnext.external.services.file.common.data.resource.ResourceVisitor;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.lib.file.FileOperations;

public class ResourceMapper implements ResourceVisitor {
    /* members */
    private PathConverter    converter;

    /* constructor */
    public ResourceMapper(PathConverter c) {
        converter = c;
    }

    /******** public stuff */

    public final boolean acceptList(KFSListResource resList) {
        // Get virtual path from resList
        ShareVirtualPath pathVirtual = resList.getPathVirtual();
        // A null from the converter means the path has no mapping; the listing is then left
        // untouched and false is returned.
        LocalPath pathSystem = converter.toLibraryPath(pathVirtual);
        boolean res = false;
        if (null != pathSystem && true == pathSystem.isPlain()) {
            res = pathSystem.hasFlag(1);
            if (true == res)
                res = addFiles(pathSystem.toFile(), resList);
        }
        return res;
    }

    /**
     * Returns -1 on success after adding one resource; otherwise 9 for an unmapped or non-plain
     * path, 7 when hasFlag(1) fails and 103 when the file yields no resource. Nothing is added on
     * failure.
     */
    public final int collectResources(ShareVirtualPath pathVirtual, Vector resources) {
        LocalPath pathSystem = converter.toLibraryPath(pathVirtual);
        if (null == pathSystem || false == pathSystem.isPlain())
            return 9; // We do not allow any non-plain access
        if (false == pathSystem.hasFlag(1))
            return 7;
        // Check whether file is here
        KFSResource resFile = fromFile(pathSystem.toFile());
        if (null == resFile)
            return 103;
        resources.add(resFile);
        return -1; // Success
    }

    public final KFSResource resolveResource(ShareVirtualPath pathVirtual) {
        LocalPath pathSystem = converter.toLibraryPath(pathVirtual);
        if (null == pathSystem || false == pathSystem.isPlain())
            return null;
        // Unlike collectResources and acceptList, this makes no hasFlag(1) check.
        return resourceFromFile(pathSystem.toFile());
    }

    public final KFSResource fromLibraryPath(LocalPath localPath) {
        return resourceFromFile(localPath.toFile());
    }


    /**
     * Returns false only when listFiles gives null; files that yield no resource are skipped, so
     * an empty folder still returns true.
     */
    private static final boolean addFiles(File fileFolder, KFSListResource resListFolder) {
        File[] files = FileOperations.listFiles(fileFolder, 1);
        if (null == files)
            return false;
        int entries = 0;
        for (int i = 0; i < files.length; ++i) {
            KFSResource res = resourceFromFile(files[i]);
            if (null != res)
                resListFolder.put(res);
        }
        return true;
    }

    public static final KFSResource fromFile(File file) {
        return resourceFromFile(file);
    }

    /** private stuff */
    private static final KFSResource resourceFromFile(File file) {
        KFSResource res = null;
        try {
            if (true == LocalPath.isAccessible(file, 1 ) ) {
                res = ResourceFactory.createFileResourceDefault(file);
            }
        } catch (Throwable t) {
             DebugLog.log(t, DebugLog.LogLevel.ERROR);
        }
        return res;
    }
}
