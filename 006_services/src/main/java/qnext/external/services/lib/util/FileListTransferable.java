/*
 * Carries an ordered list of flavor and data pairs for clipboard and drag transfers. Static
 * helpers test any Transferable for file data and pull a File array out of it. Files are
 * recognized in two forms: the Java file list flavor, whose data is a List, and the text/uri-list
 * flavor, whose data is line-separated URI text. When both are offered, extractFiles uses the Java
 * file list.
 */
package qnext.external.services.lib.util;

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
	* Custom (generic enough) Transferable implementation
	* that allows to store any file list IO structure to the clipboard transference
	*/
	public class FileListTransferable implements Transferable
	{
		protected LinkedList flavorEntries = new LinkedList();

		/**
		 * Null when the text/uri-list flavor cannot be built; isSupportedFlavor then matches only
		 * the Java file list flavor.
		 */
		public static final DataFlavor uriListFlavor;
		
		static
		{
			// initialize the Internet style uri-list
			DataFlavor flv;
			
			try
			{
				flv = new DataFlavor("text/uri-list; class=java.lang.String");
			}
			catch ( ClassNotFoundException noflv_ex )
			{
				flv = null;
				noflv_ex.printStackTrace();
			}
			
			uriListFlavor = flv;
		}		
		
		/**
		* Check if supported flavor
		*/
		public static boolean isSupportedFlavor(DataFlavor flavor)
		{
			return flavor.equals(DataFlavor.javaFileListFlavor)
				|| flavor.equals(FileListTransferable.uriListFlavor);
		}
		
		public static boolean supportsFileTransfer( final Transferable transferable )
		{
			return transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
				|| transferable.isDataFlavorSupported(FileListTransferable.uriListFlavor); 
		}
		
		public boolean hasFileFlavor()
		{			
			// Checks this object's own entries, so it is true only after addFileList, or addFlavor
			// with one of the two file flavors.
			return supportsFileTransfer
			(
				this
			);
		}
		
		public static File[] extractFiles( final Transferable transferable )
		{
			List files = null;
			boolean clear = false;
			
			try
			{
				// The Java file list is taken as given, without checking that its files exist; the
				// uri-list branch keeps only entries that exist on disk.
				if ( transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor) )
				{
					final Object obj = transferable.getTransferData(DataFlavor.javaFileListFlavor);
					if ( null != obj && obj instanceof List )
					{
						files = (List)obj;
					}
				}
				else
				if ( transferable.isDataFlavorSupported(FileListTransferable.uriListFlavor) )
				{
					clear = true;
					final Object obj = transferable.getTransferData(FileListTransferable.uriListFlavor);
					if ( null != obj && obj instanceof String )
					{
						// Splitting on both CR and LF means CRLF line ends give no empty entries.
						// Lines that do not start with file:, in any letter case, are skipped.
						final StringTokenizer tokenizer = new StringTokenizer((String)obj, "\r\n");
						files = new ArrayList();
						while ( tokenizer.hasMoreTokens() )
						{
							final String token = tokenizer.nextToken();
							if ( token.toLowerCase().startsWith( "file:" ) )
							{
								File file = null;
								// The entry is parsed as a URI: percent-escapes are decoded and
								// any host part is dropped; an entry that is not a valid
								// hierarchical URI falls back to cutting off the "file:" prefix.
								try
								{
									final URI uri = new URI( token );
									file = new File( new URI( "file", null, uri.getPath(), null ) );
								}
								catch ( URISyntaxException uriEx )
								{
									file = new File( token.substring("file:".length()) );
								}
								catch ( IllegalArgumentException argEx )
								{
									file = new File( token.substring("file:".length()) );
								}
								if ( null != file && file.exists() )
								{
									files.add(file);
								}
							}
						}
					}					
				}
			}
			catch ( UnsupportedFlavorException unsuppEx )
			{
				unsuppEx.printStackTrace();
			}
			catch ( IOException ioEx )
			{
				ioEx.printStackTrace();
			}
			
			// Only File elements are copied, and they are counted first so the array has no gaps.
			// The method returns null, never an empty array, when no file is found or the data
			// could not be read.
			File [] returnFiles = null;
			if ( null != files )
			{
				if ( null != files )
				{
					int count = 0;
					final Iterator iter = files.iterator();
					for ( ; iter.hasNext(); )
					{
						final Object obj = iter.next();
						if ( null != obj && obj instanceof File )
						{
							count++;
						}
					}
					
					if ( 0 < count )
					{
						returnFiles = new File[count];
						int index = 0;
						for ( final Iterator iter2 = files.iterator(); iter2.hasNext(); )
						{
							final Object obj = iter2.next();
							if ( null != obj && obj instanceof File )
							{
								returnFiles[index++] = (File)obj;
							}
						}
					}
				}
				
				// clear is set only in the uri-list branch, where files is a list built here, so a
				// list handed over by another Transferable is never emptied.
				if ( clear )
				{
					files.clear();
				}				
			}
			
			return returnFiles;
		}

		/**
		 * Entries are appended without replacing earlier ones; for a flavor added twice, lookups
		 * return the first entry's data.
		 */
		public void addFlavor(DataFlavor flv, Object o)
		{
			flavorEntries.add(new FlavorEntry(flv, o));
		}

		public void addFileList(Vector fileList)
		{
			addFlavor(DataFlavor.javaFileListFlavor, fileList);
		}
		
		//	 Transferable Interface Implementation
		
		public synchronized DataFlavor [] getTransferDataFlavors()
		{
			// Flavors come back in the order they were added.
			DataFlavor [] flavors = new DataFlavor[flavorEntries.size()];
			
			int i = 0;
			for ( Iterator iter = flavorEntries.iterator(); iter.hasNext(); )			
			{
				FlavorEntry entry = (FlavorEntry)iter.next();
				flavors[i++] = entry.flavor;
			}
			
			return flavors;
		}

		/**
		* Custom check if the data flavor enable
		*/
	    public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			for ( Iterator iter = flavorEntries.iterator(); iter.hasNext(); )			
			{
				FlavorEntry entry = (FlavorEntry)iter.next();
				if ( flavor.equals(entry.flavor) )
				{
					return true;
				}
			}
			return false;
		}

		/**
		* Try to extract data for specified flavor
		*/
	    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			for ( Iterator iter = flavorEntries.iterator(); iter.hasNext(); )			
			{
				FlavorEntry entry = (FlavorEntry)iter.next();
				if ( flavor.equals(entry.flavor) )
				{
					return entry.data;
				}
			}
			// An unmatched flavor yields null; no UnsupportedFlavorException is raised here.
			return null;
		
		}

		//	 Internal classes
		
		/**
		* Entry class for flavor pair
		*/
		protected class FlavorEntry
		{
			public DataFlavor flavor;
			public Object data;
			
			public FlavorEntry(DataFlavor flv, Object o)
			{
				flavor = flv;
				data = o;
			}
		}
	}
