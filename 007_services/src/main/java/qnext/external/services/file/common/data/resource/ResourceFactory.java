/*
 * Static factory that keeps callers away from the concrete resource classes: file resources,
 * virtual resources with a permission and physical path, raw entries, and directory listings.
 * Virtual roots are built as directory-type VirtualResources with an empty VirtualPath and no nsys
 * name. Listings wrap PersistentFile vectors, optionally filtered to directories only.
 */
package qnext.external.services.file.common.data.resource;

import java.io.File;
import java.util.Vector;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.KFSPermission;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.path.KPath;

/** Class which encapsulate creation of resources */
public final class ResourceFactory {

	private ResourceFactory() {
	}


	public static final KFSResource createResource(String resName) {
		return new FileResource(resName);
	}

	public static final KFSResource createResourceFromPath(KPath path) {
		return new FileResource(path);
	}

	public static final KFSResource createFileResource(File file, int applyMask) {
		return new FileResource(file, applyMask);
	}

	public static final KFSResource createFileResourceDefault(File file) {
		return new FileResource(file);
	}

	public static final KFSResource createVirtualResource(String vFileName,
			KFSPermission permission, VirtualPath sfPath, String nsysName,
			KBitmaskInt flags) {
		return new VirtualResource(vFileName, permission, sfPath, nsysName,
				flags);
	}

	/**
	 * The type bits mark a directory only (0x800 in VirtualResource); the given permission is
	 * stored as passed.
	 */
	public static final KFSResource createVirtualRoot(String rootName,
			KFSPermission downloadPermission) {
		return new VirtualResource(rootName, downloadPermission,
				new VirtualPath(), null,
				VirtualResource.typeBits(true, false, false, false));
	}

	/**
	 * Like createVirtualRoot but named after the search root's item name and given a new download
	 * permission, LIST|DOWNLOAD.
	 */
	public static final KFSResource createRootResource() {
		return new VirtualResource(ShareVirtualPath.SEARCH_ROOT.getItemName(),
				KFSPermission.createDownload(), new VirtualPath(),
				null, VirtualResource.typeBits(true, false, false, false));
	}

	/**
	 * @param path
	 * @param flags
	 * @param size
	 * @param date
	 */
	public static final ResourceData createEntry(KPath path, KBitmaskInt flags,
			long size, long date) {
		return new ResourceData(path, flags, size, date);
	}

	/**
	 * For virtual: both path and flags are assigned
	 */
	public static final ResourceData createVirtualEntry(
			ShareVirtualPath vpath,
			KBitmaskInt flags, long size, long date) {
		// A null path gives null instead of a resource, so callers must check.
		if (vpath != null) {
			return new PathFileResource(vpath, flags, size, date);
		}
		return null;
	}

	/**
	 * For plain files with not null resource
	 */
	public static final ResourceData copyVirtualEntry(
			ShareVirtualPath vpath,
			ResourceData source) {
		// Copies flags, size and modification time from the source onto the new path; a null
		// source or path gives null.
		if (source != null) {
			return createVirtualEntry(vpath, source.getFlags(),
					source.getSize(), source.getLastModified());
		}
		return null;
	}

	public static final ResourceData createListing(Vector files) {
		return new DirectoryResource(files);
	}

	public static final ResourceData createDirectoryListing(Vector files) {
		// Keeps only the entries whose isDirectory is true, in order; an empty input gives an
		// empty listing.
		Vector onlyDirs = new Vector(files.size());
		for (int i = 0; i < files.size(); i++) {
			PersistentFile f = (PersistentFile) files.elementAt(i);
			if (f.isDirectory()) {
				onlyDirs.add(f);
			}
		}
		return new DirectoryResource(onlyDirs);
	}

	public static final ResourceData createEmptyListing() {
		return new DirectoryResource();
	}
}
