/*
 * Wraps a list of PersistentFile objects together with an optional path and option flags, dropping
 * files whose name repeats an earlier one. Names are compared without regard to case on the
 * Windows platform and exactly elsewhere, fixed once when the class loads. The flag constants are
 * bits that can be combined, e.g. FILES_AND_DIRECTORIES = 1 + 2 = 3.
 */
package qnext.external.services.file.common.data.resource;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * File listing which wraps a {@link Vector} of {@link PersistentFile}
 * without doubled names.
 */
public final class FileListing {

	private static final boolean CASE_INSENSITIVE = DesktopUtils
			.isWindowsPlatform();

	public static final int FILES = 0x01;

	public static final int DIRECTORIES = 0x02;

	public static final int HIDDEN = 0x04;

	public static final int SORTED = 0x08;

	public static final int RECURSIVE = 0x10;
	
	public static final int FILES_AND_DIRECTORIES = FILES + DIRECTORIES;

	private final Vector files;
	private final KPath path;
	private final int flags;

	public FileListing(Vector source) {
		this(null, source, 0);
	}

	public FileListing(KPath path, Vector source, int flag) {
		this.files = dedupeFiles(source);
		this.path = path;
		this.flags = flag;
	}
	
	/**
	 * Returns the files of the source Vector without doubled names
	 */
	private Vector dedupeFiles(Vector files) {
		// The source must not be null and must hold only PersistentFile objects; the first file
		// with a given name is kept and later ones are logged and left out, e.g. on Windows
		// [A.txt, a.txt] keeps only A.txt. The source Vector itself is not changed.
		Iterator iterator = files.iterator();
		Set uniqueNames;
		if (true == CASE_INSENSITIVE) {
			uniqueNames = new TreeSet(String.CASE_INSENSITIVE_ORDER);
		} else {
			uniqueNames = new TreeSet();
		}
		Vector _dedupeVector = new Vector(files.size());
		while (iterator.hasNext()) {
			PersistentFile persistentFile = null;
			persistentFile = (PersistentFile)iterator.next();
			String fileName = persistentFile.getName();
			if (false == uniqueNames.contains(fileName)) {
				_dedupeVector.add(persistentFile);
				uniqueNames.add(fileName);
			} else {
				DebugLog.log("Remove doubled name: " + fileName, LogLevel.DEBUG, false);
			}
		}
		return _dedupeVector;
	}
	
	public KPath getPath() {
		return this.path;
	}

	public Vector getFiles() {
		return this.files;
	}

}
