/*
 * Deserializes using a given class loader first, and falls back to the stream's default class
 * resolution when that loader is null or loadClass throws. MetaBank uses it to rebuild stored
 * banks.
 */
package com.zalrelix.filescan;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class MetaObjectReader extends ObjectInputStream {

	private ClassLoader classLoader;
	
	public MetaObjectReader(ClassLoader classLoader, InputStream in) throws IOException { 
		super(in); 
		this.classLoader = classLoader;
	}
	
	protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		try {
			if(classLoader != null) return classLoader.loadClass(desc.getName());
		} catch(Exception e) {}
		return super.resolveClass(desc);
	}
}
