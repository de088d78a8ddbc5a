/*
 * Builds a Transferable from an ordered list of flavor/data pairs and offers static helpers that
 * pull files out of any Transferable. Lookups walk the list in insertion order and stop at the
 * first pair whose flavor matches, so a flavor added twice keeps its first data. Two flavors count
 * as file lists: Java's file-list flavor and the text/uri-list string flavor. getFiles prefers the
 * Java flavor and parses the uri-list text line by line into existing files.
 */
package qnext.external.services.lib.external.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Used to transfer a set of file references via a Drag and Drop operation.
 */
public class FileListTransferable implements Transferable {

	/**
	 * One flavor paired with the object getTransferData returns for it.
	 */
	protected class FlavorEntry {
		public DataFlavor flavor;
		public Object     data;
		public FlavorEntry( DataFlavor flavor, Object data ) {
			this.flavor = flavor;
			this.data   = data;
		}
	}

	/**
	 * Flavors data
	 */
	protected LinkedList entries = new LinkedList();

	/**
	 * Actual TransferFlavors we use for file lists
	 */
	static public final DataFlavor
			uriListFlavor = createUriListFlavor();

	/**
	 * A method is used so the checked ClassNotFoundException can be caught; if it is thrown,
	 * uriListFlavor is left null.
	 */
	static final private DataFlavor createUriListFlavor() {
		DataFlavor uri=null;
		try {
			uri= new DataFlavor("text/uri-list; class=java.lang.String");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return uri;
	}
	
	/**
	 * Returns true if the flavor is one of the file list flavors.
	 */
	static public boolean isFileFlavor(DataFlavor flavor) {
		return (flavor.equals(DataFlavor.javaFileListFlavor) || flavor.equals(uriListFlavor));
	}
	
	static public boolean containsFiles( Transferable t ) {
		return t.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || t.isDataFlavorSupported(uriListFlavor);
	}
	
	/**
	 * Checks only the pairs added to this instance.
	 */
	public boolean hasFiles() {
		return containsFiles( this );
	}
	
	static private final String filePrefix = "file:"; //$NON-NLS-1$
	
	/**
	 * Returns null when no file flavor is offered, the data cannot be fetched, or no File objects
	 * result; otherwise the File elements, in list order.
	 */
	static public File[] getFiles( Transferable t ) {
		File file=null;
		List list=null;
		boolean createdList=false;
		try {
			Object data;
			if( t.isDataFlavorSupported( DataFlavor.javaFileListFlavor )) {
				data= t.getTransferData( DataFlavor.javaFileListFlavor );
				if( data != null && data instanceof List) {
					list = (List)data;
				}
			} else if( t.isDataFlavorSupported( uriListFlavor )) {
				data = t.getTransferData( uriListFlavor );
				if( data !=null && data instanceof String ) {
					// Lines split on CR and LF, and empty lines vanish because the tokenizer skips
					// runs of delimiters.
					StringTokenizer parser = new StringTokenizer( (String)data, "\r\n" );
					list = new ArrayList();
					createdList = true;
					while( parser.hasMoreTokens() ) {
						String item = parser.nextToken();
						// Only file: URIs pointing to existing paths are kept; the path is
						// percent-decoded and any host part dropped, else taken unchanged.
						if( item.toLowerCase().startsWith( filePrefix )) 
						{
							String path = item.substring( filePrefix.length() );
							try {
								URI uri = new URI( item );
								if( null != uri.getPath() )
									path = uri.getPath();
							} catch( URISyntaxException e ) {
							}
							file = new File( path );
							if( null != file && file.exists() )
								list.add( file );
						}						
					}
				}
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		File[] files = null;
		if( list != null ) {
			
				// Two passes: the first counts File elements to size the array, the second copies
				// them, skipping nulls and other types.
				int n = 0;
				if( list != null ) {
					for( Object obj : list ) {
						if( obj != null && (obj instanceof File) ) {
							++n;
						}
					}
					Iterator iter = list.iterator();

					if( n>0 ) {
						files = new File[ n ];

						n=0;
						while( iter.hasNext()) {
							Object obj = iter.next();
							if( obj != null && (obj instanceof File) ) {
								files[ n++ ] = (File)obj;
							}							
						}
					}
				} 
				// Only the list built in this method is cleared; a list fetched from the
				// Transferable is left as it was.
				if( createdList ) list.clear();
			
			
		}
		return files;
	}
	
	public FileListTransferable() {
	}
	/**
	 * Adds a DataFlavor/data pair to the transferable.
	 */
	public void addFlavor( DataFlavor flavor, Object data ) {
		entries.add( new FlavorEntry( flavor, data ));		
	}

	/**
	 * Adds the files to the transferable.
	 */
	public void addFiles( Vector files ) {		
		addFlavor( DataFlavor.javaFileListFlavor, files );
	}

	/**
	 * Added to implement Transferable.
	 */
	public synchronized DataFlavor[] getTransferDataFlavors() {
		// The array follows insertion order and keeps duplicate flavors.
		DataFlavor[] flavors = new DataFlavor[ entries.size() ];
		int n=0;
		for( Iterator i = entries.iterator(); i.hasNext(); ) {
			FlavorEntry e = (FlavorEntry)i.next();
			flavors[ n++ ] = e.flavor;
		}
		return flavors;
	}

	/**
	 * Added to implement Transferable.
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor ) {
		for( Iterator i = entries.iterator(); i.hasNext(); ) {
			FlavorEntry e = (FlavorEntry)i.next();
			if( flavor.equals( e.flavor ))
				return true;
		}
		return false;
	}

	/**
	 * Added to implement Transferable.
	 */
	public Object getTransferData(DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
		for( Iterator i = entries.iterator(); i.hasNext(); ) {
			FlavorEntry e = (FlavorEntry)i.next();
			if( flavor.equals( e.flavor ))
				return e.data;
		}
		// An unknown flavor returns null rather than throwing UnsupportedFlavorException.
		return null;
	}
	
}
