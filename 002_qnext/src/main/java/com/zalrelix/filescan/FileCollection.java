package com.zalrelix.filescan;

import com.zalrelix.utility.BitStream;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * This class manages a tree of FileEntry objects
 *
 *
 */
public class FileCollection implements Comparator
{
	// magic number that identifies a properly formatted FileEntry serial stream
	private static final byte SERIAL_MARKER	= 100;

	// tree of file entries
	private FileTreeSet entries = new FileTreeSet(this);

	// background file scanner associated with this collection
	private BackgroundFileScanner fileScanner;

	// keeps track of the last object found
	// helps avoid extra searches
	private FileEntry lastFound = null;

	// collection of parent entries
	private FileEntryParentList parentList = new FileEntryParentList();

	// fields required to support comparison of FileEntrys to their File analog
	private String currentName;
	/**
	 * Set by setCurrentFile before each lookup by File and read by compare. Such lookups must run
	 * inside this collection's synchronized methods.
	 */
	private String currentPath;

	protected FileCollection(BackgroundFileScanner fileScanner) 
	{
		this.fileScanner = fileScanner;
	}

	/**
	 * Loads file entries from an InputStream
	 *
	 * @param ms   The object responsible for constructing the MetaData
	 * @param iStream
	 * @throws IOException
	 */
	protected synchronized void load( MetaDataSerialize ms, InputStream iStream ) throws IOException
	{
		// Stream format, matching save: one marker byte, skipped and unchecked. Each entry then
		// holds a 4-byte name length, UTF-8 path, 8-byte size, 8-byte last-modified time, 1 folder
		// byte, and a 4-byte metadata length with its bytes. An 8-byte path without metadata takes
		// 4+8+8+8+1+4 = 33 bytes.
		try
		{
			// skip the marker
			iStream.read();
		}
		catch (Exception ex)
		{
			throw new IOException(ex.getMessage());
		}

		// read until end of file
		try
		{
			while (true)
			{
				// read the filename length (string length)
				byte[] sLength = new byte[4];
				// End of stream at an entry boundary ends the load normally.
				if (iStream.read(sLength) < 0)
				{
					break;
				}
				
				int fLength = BitStream.bytesToInt(sLength);
				
				// read the filename (string data)
				byte[] buf = new byte[fLength];
				readFully(iStream, buf);

				String filename = new String(buf, "UTF-8");

				// read size
				byte[] lenBuf = new byte[8];
				readFully(iStream, lenBuf);
				long size = BitStream.bytesToLong(lenBuf);

				// read last modified
				readFully(iStream, lenBuf);
				long lastModified = BitStream.bytesToLong(lenBuf);

				// read folder
				boolean folder = iStream.read() == 1 ? true : false;

				FileEntryConstructor construct = new FileEntryConstructor(lastModified, size, folder);

				// read the metadata length (string length)
				readFully(iStream, sLength);
				fLength = BitStream.bytesToInt(sLength);
				
				// read the metadata
				buf = new byte[fLength];
				readFully(iStream, buf);
				
				Object metaData = null;
				// Length 0 means the entry had no metadata.
				if (fLength != 0)
				{
					metaData = ms.deserialize(buf);
				}

				// Loaded entries use the stored size and time and raise no listener events.
				addOrUpdate(new File(filename), ms, metaData, false, construct);
			}
		}
		catch (Exception ex)
		{
			// Any failure, including one from deserialize, keeps only its message.
			throw new IOException(ex.getMessage());
		}
	}

	/*
	 * Save the FileEntry collection to an OutputStream
	 * 
	 * @param ms  The object responsible for constructing the MetaData
	 * @param oStream
	 * @throws IOException
	 */
	protected synchronized void save(MetaDataSerialize ms, OutputStream oStream) throws IOException
	{
		// Entries follow in set order, in the format load reads.
		try
		{
			oStream.write(SERIAL_MARKER);
		}
		catch (Exception ex)
		{
			throw new IOException(ex.getMessage());

		}
		// write the filename, length, last modified time
		for (Iterator i = entries.iterator(); i.hasNext(); )
		{
			FileEntry fe = (FileEntry)i.next();
			
			try
			{
				byte[] buf = fe.getPath().getBytes("UTF-8");
				// write the length of the encoded filename
				oStream.write(BitStream.intToBytes(buf.length));

				// write the filename
				oStream.write(buf);

				// write the length of the file
				oStream.write(BitStream.longToBytes(fe.getSize()));

				oStream.write(BitStream.longToBytes(fe.getLastModified()));

				// write whether is is a folder
				oStream.write(fe.isFolder() ? 1 : 0);

				Object metaData = fe.getMetaData();
				if (metaData == null)
				{
					// Null metadata is written as length 0, which load reads back as null.
					buf = new byte[0];
				}
				else
				{
					buf = ms.serialize(metaData);
				}
				
				oStream.write(BitStream.intToBytes(buf.length));
				oStream.write(buf);
				
			}
			catch (Exception ex)
			{
				throw new IOException(ex.getMessage());
			}
		}
	}

	/**
	 * Returns the number of entries in this collection
	 *
	 * @return file colleciton size
	 */
	protected synchronized int size() 
	{
		return entries.size();
	}

	/**
	 * Finds a FileEntry given its disk-equivalent File object
	 *
	 * @param f  The File on disk
	 * @return the FileEntry associated with the File
	 */
	protected synchronized FileEntry findByFile(File f) 
	{
		// contains() leaves the entry last compared against f in lastFound. It is returned only
		// when contains succeeds.
		setCurrentFile(f);
		if (entries.contains(f))
		{
			return lastFound;
		}
		
		return null;
	}

	/**
	 * Iterates the children of a FileEntry, and calls a callback for each child
	 *
	 * @param parent       The parent of the FileEntry
	 * @param pattern      The search filter
	 * @param recursive    Whether the search should be recursive
	 * @param forFileName  Whether we should search the raw filename or the full path
	 * @param iterate      The callback implementation
	 */
	protected synchronized void iterateChildren(FileEntry parent, String pattern, boolean recursive, boolean forFileName, FileCollectionIterate iterate)
	{
		try
		{
			FileEntryParent rParent = null;
			if (parent != null)
			{
				// A parent with no registered folder has no children here, so nothing is visited.
				rParent = parentList.findExisting(new File(parent.getPath()));
				if (rParent == null)
				{
					return;
				}
			}

			Pattern p = null;
			if (pattern != null)
			{
				// The regex must match the whole name. A bad pattern is caught below and no
				// callback runs. A null pattern accepts every entry.
				p = Pattern.compile(pattern);
			}
			for (Iterator i = entries.iterator(); i.hasNext(); )
			{
				FileEntry fe = (FileEntry)i.next();

				if (rParent != null)
				{
					if (recursive)
					{
						if (!fe.isDescendantOf(rParent))
						{
							continue;
						}
					}
					else
					{
						if (!fe.hasParent(rParent))
						{
							continue;
						}
					}
				}

				String name = forFileName ? fe.getName() : fe.getPath();
				if (p == null)
				{
					// Returning false from process stops the walk.
					if (!iterate.process(fe))
					{
						break;
					}
				}
				else if (p.matcher(name).matches())
				{
					if (!iterate.process(fe))
					{
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Iterates the children matching a regex, and calls a callback for each child
	 *
	 * @param pattern      The search filter
	 * @param forFileName  Whether we should search the raw filename or the full path
	 * @param iterate      The callback implementation
	 */
	protected synchronized void iterateMatching(String pattern, boolean forFileName, FileCollectionIterate iterate)
	{
		iterateChildren(null, pattern, true, forFileName, iterate);
	}

	/**
	 * Returns a list of fileentries based on a search
	 *
	 * @param parent     The parent of the FileEntry
	 * @param pattern    The search filter
	 * @param recursive  Whether the search should be recursive
	 * @param forFileName  Whether we should search the raw filename or the full path
	 */
	protected synchronized FileEntry[] listChildren(FileEntry parent, String pattern, boolean recursive, boolean forFileName)
	{
		try
		{
			FileEntryParent rParent = null;
			if (parent != null)
			{
				rParent = parentList.findExisting(new File(parent.getPath()));
				if (rParent == null)
				{
					return new FileEntry[0];
				}
			}
			
			ArrayList list = new ArrayList();
			Pattern p = null;

			if (pattern != null)
			{
				p = Pattern.compile(pattern);
			}

			for (Iterator i = entries.iterator(); i.hasNext(); )
			{
				FileEntry fe = (FileEntry)i.next();
				if (rParent != null)
				{
					if (recursive)
					{
						if (!fe.isDescendantOf(rParent))
						{
							continue;
						}
					}
					else
					{
						if (!fe.hasParent(rParent))
						{
							continue;
						}
					}
				}

				String name = forFileName ? fe.getName() : fe.getPath();

				if (p == null)
				{
					list.add(fe);
				}
				else if (p.matcher(name).matches())
				{
					list.add(fe);
				}
			}

			FileEntry[] l = new FileEntry[list.size()];
			list.toArray(l);
			return l;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return new FileEntry[0];
	}

	/**
	 * Returns a list of fileentries based on a regex search
	 *
	 * @param pattern    The search filter
	 * @param forFileName  Whether we should search the raw filename or the full path
	 */
	protected synchronized FileEntry[] listMatching(String pattern, boolean forFileName)
	{
		return listChildren(null, pattern, true, forFileName);
	}

	/**
	 * Clears the collection
	 */
	protected synchronized void clearAll() 
	{
		// Each removal detaches the entry so its parent's reference is released.
		while (entries.size() > 0)
		{
			FileEntry fe = (FileEntry)entries.first();
			entries.remove(fe);
			fe.detachFrom(parentList);
		}
		fileScanner.getMetaBankManager().reset();
	}

	/**
	 * Two entries order by name, then full path. An entry against anything else is compared with
	 * the File set by setCurrentFile, and that entry is kept in lastFound for the caller.
	 */
	public int compare(Object a, Object b)
	{
		FileEntry fe;
		int result;
		if (a instanceof FileEntry)
		{
			if (b instanceof FileEntry)
			{
				result = a.toString().compareTo(b.toString());
				if (result == 0)
				{
					fe = (FileEntry)a;
					result = fe.getPath().compareTo(((FileEntry)b).getPath());
				}
			}
			else
			{
				lastFound = fe = (FileEntry)a;
				result = currentName.compareTo(fe.getName());
				if (result == 0)
				{
					result = currentPath.compareTo(fe.getPath());
				}
			}
		}
		else
		{
			lastFound = fe = (FileEntry)b;
			result = currentName.compareTo(fe.getName());
			if (result == 0)
			{
				result = currentPath.compareTo(fe.getPath());
			}
		}
		return result;
	}
	
	private static void readFully(InputStream in, byte[] b) throws IOException
	{
		int off = 0;
		while (off < b.length)
		{
			int n = in.read(b, off, b.length - off);
			if (n < 0)
			{
				throw new EOFException();
			}
			off += n;
		}
	}

	private void setCurrentFile(File f)
	{
		currentPath = f.getAbsolutePath();
		currentName = f.getName();
		// A root such as "/" has an empty name, so its absolute path stands in, matching how
		// FileEntry names parentless entries.
		if (currentName.length() == 0)
		{
			currentName = currentPath;
		}
	}

	/**
	 * Removes a FileEntry
	 *
	 * @param fe  The FileEntry we should remove
	 * @return whether the entry was found and removed
	 */
	protected synchronized boolean removeEntry(FileEntry fe) 
	{
		return entries.remove(fe);
	}

	/**
	 * Removes a group of FileEntrys based on a regex search
	 *
	 * @param parent       The search parent
	 * @param pattern      The regex search pattern
	 * @param recursive    Whether to search only direct children or all descendants
	 * @param forFileName  Whether to search the full path or just the filename
	 * @return the list of FileEntry objects that were removed
	 */
	protected synchronized FileEntry[] removeChildren(FileEntry parent, String pattern, boolean recursive, boolean forFileName)
	{
		try
		{
			FileEntryParent rParent = null;
			if (parent != null)
			{
				rParent = parentList.findExisting(new File(parent.getPath()));
				if (rParent == null)
				{
					return new FileEntry[0];
				}
			}

			ArrayList list = new ArrayList();
			Pattern p = null;

			if (pattern != null)
			{
				p = Pattern.compile(pattern);
			}

			for (Iterator i = entries.iterator(); i.hasNext(); )
			{
				FileEntry fe = (FileEntry)i.next();

				if (rParent != null)
				{
					if (recursive)
					{
						if (!fe.isDescendantOf(rParent))
						{
							continue;
						}
					}
					else
					{
						if (!fe.hasParent(rParent))
						{
							continue;
						}
					}
				}

				String name = forFileName ? fe.getName() : fe.getPath();

				if (p == null)
				{
					i.remove();
					list.add(fe);
				}
				else if (p.matcher(name).matches())
				{
					i.remove();
					list.add(fe);
				}
			}

			FileEntry[] l = new FileEntry[list.size()];
			list.toArray(l);
			return l;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return new FileEntry[0];
	}


	/**
	 * Adds or updates a FileEntry based on the File analog
	 *
	 * @param file      The File corresponding to a FileEntry
	 * @param ms        Thr MetaData object that constructs metadata to be associated with the FileEntry
	 * @param metaData  The metadata object that will be associated with the FileEntry
	 * @param notify    Whether to notify the listener of the addOrUpdate() operation
	 * @param construct The optional constructor used to create the FileEntry with specific parameters
	 */
	protected synchronized void addOrUpdate(File file, MetaDataSerialize ms, Object metaData, boolean notify, FileEntryConstructor construct)
	{
		// Ignored once the scanner is closed.
		if (fileScanner.isClosed()) return;

		setCurrentFile(file);

		if (entries.contains(file))
		{
			// mark as seen
			lastFound.setSeen(true);

			// if last modifed has changed, notify listener of modification
			if (lastFound.isModified(file))
			{
				// Only the timestamp is updated. The listener is told only when notify is set.
				lastFound.setLastModified(file.lastModified());

				if(fileScanner.getListener() != null && notify)
				{
					fileScanner.getListener().fileChanged(lastFound);
				}
			}
		}
		else
		{
			FileEntry fe = new FileEntry(fileScanner.getMetaBankManager(), parentList, file, construct);
			// Metadata is attached only when the entry was actually inserted.
			if (entries.add(fe))
			{
				fe.putMetaData(metaData);

				if(fileScanner.getListener() != null && notify)
				{
					fileScanner.getListener().fileAdded(fe);
				}
			}
		}
	}

	/**
	 * Forces a filter scan on a specific file object with a specific filter
	 *
	 * @param file    The file to be scanned
	 * @param filter  The BackgroundFilter to be applied to the scan
	 * @return whether the scan succeeded
	 */
	protected synchronized boolean scanWithFilter(File file, BackgroundFilter filter)
	{
		String fn = filter.getPath();
		// Case-insensitive prefix test: the file path must begin with the filter path, so
		// "C:\Data" accepts "c:\data\x".
		if (file.getAbsolutePath().toLowerCase().indexOf(fn.toLowerCase()) != 0)
		{
			return false;
		}
		ArrayList fileSets = new ArrayList();
		if (!fileScanner.scanDirectory(fileSets, file, filter.getFilter(), true))
		{
			return false;
		}

		fileScanner.addIncludedParents(filter);
		// A true result from scanDirectory means exactly one FileSet was added.
		FileSet fileSet = (FileSet)fileSets.get(0);
		while (fileSet.hasMore())
		{
			addOrUpdate(fileSet.nextFile(), null, null, true, null);
		}

		return true;
	}

	/**
	 * Marks all files in the collection so they are not seen
	 */
	protected synchronized void markAllUnseen()
	{
		for (Iterator i = entries.iterator(); i.hasNext(); )
		{
			FileEntry fe = (FileEntry)i.next();
			fe.setSeen(false);
		}
		
		// Marks the start of a pass for listeners.
		if (fileScanner.getListener() != null && !fileScanner.isClosed())
		{
			fileScanner.getListener().scanStarting();
		}
	}

	/**
	 * Purges all files that remain unseen
	 * This is done after a full pass through the file system, to get rid of any files that were deleted
	 */
	protected synchronized void purgeUnseen()
	{
		// Unseen entries are collected first and removed afterwards, so the set is not changed
		// while it is iterated.
		ArrayList purged = new ArrayList();

		for (Iterator i = entries.iterator(); i.hasNext();)
		{
			FileEntry fe = (FileEntry)i.next();
			if (!fe.isSeen())
			{
				purged.add(fe);
			}
		}
		for (int i = 0; i < purged.size() && !fileScanner.isClosed(); i++)
		{
			FileEntry f = (FileEntry)purged.get(i);
			entries.remove(f);
			f.detachFrom(parentList);

			if (fileScanner.getListener() != null)
			{
				fileScanner.getListener().fileRemoved(f);
			}
			// Paces removals. Close ends the loop and suppresses scanEnding.
			fileScanner.waitMillis(fileScanner.getDelayBetweenFiles());
		}

		if (fileScanner.getListener() != null && !fileScanner.isClosed())
		{
			fileScanner.getListener().scanEnding();
		}
	}

}
