/*
 * Base for resources, holding a single KPath from which the name and the XML name attribute are
 * derived. Subclasses give the path through one of the constructors; the no-argument one leaves it
 * null, so name lookups need a path set first. The only property is the name.
 */
package qnext.external.services.file.common.data.resource;

import java.io.Serializable;

import org.w3c.dom.Element;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.api.Identifiable;
import qnext.external.services.lib.xml.XmlWritable;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Base of all resource types. All resources have a path and can be
 * asked for properties.
 */
public abstract class KFSResource implements  XmlWritable,
		Serializable, Identifiable {
	
	private static final transient boolean DEBUG = false;
	
	public static final String NAME_KEY = "name";
	
	private KPath path;

	protected KFSResource(KPath paths) {
		path = paths;
	}

	protected KFSResource() {
	}

	protected KFSResource(String fileName) {
		init(fileName);
	}

	public abstract boolean isTraversable();

	protected void init(String fileName) {
		path = new KPath(fileName);
		if (DEBUG || true == DebugFlags.verboseDebug) {
		}
	}

	/**
	 * With assert debugging on, any tag other than the name key throws; otherwise every tag
	 * returns the name.
	 */
	public Object getProperty(String tag) {
		if (true == DebugFlags.assertDebug) {
			if (false == tag.equals(NAME_KEY)) {
				throw new IllegalArgumentException("Invalid property tag");
			}
		}
		return getName();
	}

	public KPath getPath() {
		return this.path;
	}

	public String toString() {
		return "" + path; 
	}

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Writes the name attribute only when trace debugging is on.
	 */
	public void writeXml(Element out) {
		if (true == DebugFlags.traceDebug) {
			out.setAttribute(NAME_KEY, "" + path.getItemName());
		}
	}

	public String getName() {
		return path.getItemName();
	}

	/**
	 * Compares through the path's equalIgnoreSeparator, so separator differences do not count.
	 */
	public boolean isEqualName(Object o) {
		return path.equalIgnoreSeparator(o);
	}


}
