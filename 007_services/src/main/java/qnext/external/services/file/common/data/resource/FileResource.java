/*
 * Represents a file or directory as a ResourceData, passing all construction to the superclass.
 * Clone builds a new instance through the private copy constructor. Equality matches paths
 * ignoring separators, then compares the directory flag, and for plain files also the modification
 * time and size. XML output happens only while debug tracing is on.
 */
package qnext.external.services.file.common.data.resource;

import java.io.File;

import org.w3c.dom.Element;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

/** Resource of a file or directory */
public final class FileResource extends ResourceData {

	FileResource(File javaFile) {
		super(javaFile);
	}

	FileResource(String path) {
		super(path);
	}

	FileResource(KPath path) {
		super(path);
	}

	public FileResource(File javaFile, int applyMask) {
		super(javaFile, applyMask);
	}

	private FileResource(FileResource fr) {
		super(fr);
	}

	public Object clone() {
		Object clonedResource;
		clonedResource = new FileResource(this);
		return clonedResource;
	}

	public boolean equals(Object obj) {
		boolean ok = false;
		if (this == obj) {
			ok = true;
		} else if (obj instanceof FileResource) {
			FileResource fr = (FileResource) obj;
			// The path is compared, ignoring separators, against the other resource's name; two
			// directories then match regardless of date or size, while a file never equals a
			// directory.
			if (getPath().equalIgnoreSeparator(fr.getName())) {
				if (super.isDirectory()) {
					if (fr.isDirectory()) {
						ok = true;
					}
				} else if (false == fr.isDirectory()) {
					if ((super.getLastModified() == fr.getLastModified())
							&& (super.getSize() == fr.getSize())) {
						ok = true;
					}
				}
			}
		} else {
			// Objects that are not FileResource are judged by ResourceData.equals.
			ok = super.equals(obj);
		}
		return ok;
	}

	public void writeXml(Element out) {
		// With tracing off nothing is written, not even the base attributes.
		if (true == DebugFlags.traceDebug) {
			super.writeXml(out);
			out.setAttribute("date", "" + super.getLastModified());
			out.setAttribute("size", "" + super.getSize());
			out.setAttribute("isDir", super.isDirectory() ? "1" : "0");
		}
	}

}
