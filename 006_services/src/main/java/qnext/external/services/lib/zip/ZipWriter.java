package qnext.external.services.lib.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
 * Provides advanced zipping functionality.
 * 
 *
 */
public final class ZipWriter
{
	/**
	 * Compression levels go from Deflater.NO_COMPRESSION (0) to 9; DEFAULT_COMPRESSION is -1.
	 */
	private static final boolean verbose = false;
	private static final int BUFFER_SIZE = 0x8000;
	private static final char PATH_SEPARATOR = '/';

	private ZipOutputStream zipStream;
	private boolean closed = false;
	
	/**
	 * Creates new ZipWriter instance.
	 * @param zipStream
	 */
	public static ZipWriter create(OutputStream zipStream)
	{
		return createWithLevel(zipStream, Deflater.DEFAULT_COMPRESSION);
	}
	
	/**
	 * Creates new ZipWriter instance.
	 * @param zipStream
	 */
	public static ZipWriter createStored(OutputStream zipStream)
	{
		return createWithLevel(zipStream, Deflater.NO_COMPRESSION);
	}

	/**
	 * Creates new ZipWriter instance.
	 * @param zipStream
	 * @param compressionLevel
	 */
	public static ZipWriter createWithLevel(OutputStream zipStream, int compressionLevel)
	{
		final ZipWriter result = new ZipWriter();

		result.zipStream = new ZipOutputStream(zipStream);
		result.zipStream.setLevel(compressionLevel);

		return result;
	}

	/**
	 * Constructs a new (empty) zip archive.
	 */
	private ZipWriter() {

	}

	/**
	 * Gets the underlying ZipOutputStream.
	 */
	public OutputStream getZipStream()
	{
		return zipStream;
	}

	/**
	 * Adds a file to the zip archive.
	 *
	 * @param fileToAdd the file to add.
	 */
	public synchronized void addFile(File fileToAdd) throws IOException
	{
		addFileAs(fileToAdd, fileToAdd.getName());
	}

	/**
	 * Adds a file to the zip archive.
	 *
	 * @param fileToAdd the file to add.
	 * @param zipRepresentation the representation of the file in a zip archive.
	 *            In most cases this represents the relative path & filename (
	 *            e.g. "My Folder/helloworld.txt");
	 */
	public synchronized void addFileAs(File fileToAdd, String zipRepresentation) throws IOException
	{
		if (null == fileToAdd)
		{
			throw new NullPointerException("fileToAdd");
		}

		if ((null == zipRepresentation) || (zipRepresentation.length() <= 0))
		{
			throw new IllegalArgumentException("zipRepresentation is illegal");
		}

		checkNotClosed();

		addPath(fileToAdd, zipRepresentation);
	}

	/**
	 * Adds a file to the zip archive.
	 * 		
	 * @param zipRepresentation the representation of the file in a zip archive.
	 *            In most cases this represents the relative path & filename (
	 *            e.g. "My Folder/helloworld.txt");
	 * @param fileContents
	 * @param lastModified
	 */
	public synchronized void addStream(String zipRepresentation, InputStream fileContents, long lastModified) throws IOException
	{
		if (null == fileContents)
		{
			throw new IllegalArgumentException("KZipFile:add():fileContents cannot be null");
		}

		if ((null == zipRepresentation) || (zipRepresentation.length() <= 0))
		{
			throw new IllegalArgumentException("KZipFile:add():fileName is illegal");
		}

		checkNotClosed();

		writeEntry(zipRepresentation, fileContents, lastModified);
	}

	/**
	 * Writes all buffered data to the underlying stream. After this the zip file is readable.
	 * 
	 * @return boolean Returns true if closure was successful and false otherwise.
	 */
	public synchronized boolean finish()
	{
		return (finishOrClose(false));
	}
	
	/**
	 * Closes the underlying stream. Upon calling this method the zip file is considered complete 
	 * and no more files will be added. Once the zip file is closed it can only be read.
	 * 
	 * @return boolean Returns true if closure was successful and false otherwise.
	 */
	public synchronized boolean close()
	{
		return (finishOrClose(true));
	}
	
	/**
	 * Finishes or closes the zip file.
	 * @param isClose
	 * @return true if successful and false otherwise
	 */
	private boolean finishOrClose(boolean isClose)
	{
		// A writer that has already been finished or closed throws IllegalStateException instead
		// of returning false.
		checkNotClosed();

		try
		{
			if (true == isClose) {
			
				zipStream.close();
			}
			else {
				
				zipStream.finish();
			}
			
			// Set only when the stream finishes without error. After an IOException the writer
			// stays open and the method returns false.
			closed = true;
		}
		catch (IOException x)
		{
			DebugLog.log(x, LogLevel.ERROR);
		}

		return closed;
	}

	/* Private methods */
	
	/**
	 * Adds a path to the zip file.
	 * 
	 * @param path
	 * @param zipRepresentation File path representation in a zip file
	 */
	private void addPath(File path, String zipRepresentation) throws IOException
	{		
		// A path that is neither a file nor a directory, for example one that does not exist, is
		// skipped without any error.
		if (path.isFile())
		{
			addEntry(path, zipRepresentation, true);
		}
		else if (path.isDirectory()) {
			
			addEntry(path, zipRepresentation, false);
		}
	}
	
	/**
	 * Adds a regular file or a titled directory to the zip file.
	 * 
	 * @param path
	 * @param zipRepresentation
	 * @param isFile
	 */
	private void addEntry(File path, String zipRepresentation, boolean isFile) throws IOException
	{
		if (isFile)
		{
			writeFile(path, zipRepresentation);
		}
		else
		{			
			// Add titled directory representation.
			
			addEntry(path, withTrailingSlash(zipRepresentation), true);
			
			// listFiles returns null when the directory cannot be read; its contents are then
			// skipped.
			final File[] paths = path.listFiles();
			
			for (int i = 0; (null != paths) && (i < paths.length); i++)
			{
				addPath(paths[i], zipRepresentation + PATH_SEPARATOR + paths[i].getName());
			}
		}
	}
	
	/**
	 * Throws {@link IllegalStateException} if the file has been closed.
	 */
	private void checkNotClosed()
	{
		if (true == closed)
		{
			throw new IllegalStateException("The zip file has already been zipped and closed!");
		}
	}
	

	/**
	 * Adds to the archive a new file under the specified alias.
	 * 
	 * @param fileToZip
	 * @param zipRepresentation
	 *                It will represent this file in the zip folder (e.g. "folder1/folder2/asset.gif").
	 */
	private boolean writeFile(File fileToZip, String zipRepresentation) throws IOException
	{
		boolean ok = false;
		
		InputStream file = null;
		
		try
		{
			if (false == fileToZip.isDirectory()) {
			
				file = new FileInputStream(fileToZip);
			}
			
			writeEntry(zipRepresentation, file, fileToZip.lastModified());
		}
		catch (FileNotFoundException x)
		{
			DebugLog.log(x, LogLevel.ERROR);
		}
		finally
		{
			if (null != file) {

				try {

					file.close();
				}
				catch (IOException ex) {

					DebugLog.log(ex, LogLevel.WARNING);
				}
			}
		}
		
		// ok is never set to true, so every call returns false.
		return ok;
	}
	

	/**
	 * Writes an entry to the zip file.
	 * 
	 * @param zipRepresentation
	 * @param bytesToZip
	 * @param fileLastModified
	 */
	private void writeEntry(String zipRepresentation, InputStream bytesToZip, long fileLastModified) throws IOException
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		
		final ZipEntry newEntry = new ZipEntry(zipRepresentation);
		
		// A time of -1, which File.lastModified can return, is passed to ZipEntry.setTime as it
		// stands.
		newEntry.setTime(fileLastModified);
		
		// ZipOutputStream throws ZipException "duplicate entry" when the name is already in the
		// archive; the Unique methods depend on that message.
		zipStream.putNextEntry(newEntry);

		if (null != bytesToZip)
		{
			int bytesRead;

			// Reads until end of stream. The stream is not closed here; it belongs to the caller.
			while ((bytesRead = bytesToZip.read(buffer)) > 0)
			{
				zipStream.write(buffer, 0, bytesRead);
			}
		}

		zipStream.closeEntry();
	}
	
	/**
	 * Adds trailing zip directory separator to zipRepresentation.
	 * @param zipRepresentation
	 */
	private static String withTrailingSlash(String zipRepresentation)
	{
		// An empty name would throw StringIndexOutOfBoundsException, but the public add methods
		// reject empty names before this point.
		return (('/' == zipRepresentation.charAt(zipRepresentation.length() - 1)) ? zipRepresentation : zipRepresentation + '/');
	}
	
	public static final void demo(String[] argv) throws IOException
	{
		final ZipWriter zip = create(new FileOutputStream("qnext.zip.test.zip"));
		
		zip.addFileAs(new File("C:\\Jordan\\Music\\Incomming"), "file");
		zip.addFileAs(new File("C:\\Jordan\\Music\\Full\\sambaloco - espiritual drum and bass\\211-dj_koloral-um_trampo-sour.mp3"), "dir");
		
		zip.close();
	}

	/**
	 * Adds a file to the zip archive, adds numerical alias if the file exists.
	 *
	 * @param fileToAdd the file to add.
	 */
	public void addFileUnique(File fileToAdd) throws IOException
	{
		addFileUniqueAs(fileToAdd, fileToAdd.getName());
	}
	
	/**
	 * Adds a file to the zip archive, adds numerical alias if the file exists.
	 *
	 * @param fileToAdd the file to add.
	 * @param zipRepresentation the representation of the file in a zip archive.
	 *            In most cases this represents the relative path & filename (
	 *            e.g. "My Folder/helloworld.txt");
	 */
	public synchronized void addFileUniqueAs(File fileToAdd, String zipRepresentation) throws IOException
	{
		checkNotClosed();

		// Retries with a counter placed before the last '.': "a.txt" becomes "a(1).txt", then
		// "a(2).txt". A name with no '.' gets the suffix at the end.
		int dupeCount = 0;
		boolean retry = true;

		while (true == retry) {

			try {

				String name = zipRepresentation;

				if (0 < dupeCount) {

					final int extPos = name.lastIndexOf(".");

					if (-1 != extPos) {

						name = name.substring(0, extPos) + "(" + dupeCount + ")" + name.substring(extPos);
					}
					else {

						name = name + "(" + dupeCount + ")";
					}
				}

				writeFile(fileToAdd, name);

				retry = false;
			}
			catch(ZipException x) {

				if (true == x.getMessage().contains("duplicate entry")) {

					++dupeCount;
				}
				else {

					// Any other ZipException ends the loop without being rethrown, so that entry
					// is silently dropped.
					retry = false;
				}
			}
		}
	}
	
	/**
	 * Adds a stream to the zip archive, adds numerical alias if the entry exists.
	 *
	 * @param zipRepresentation the representation of the file in a zip archive.
	 *            In most cases this represents the relative path & filename (
	 *            e.g. "My Folder/helloworld.txt");
	 * @param fileContents
	 * @param lastModified
	 */
	public void addStreamUnique(String zipRepresentation, InputStream fileContents, long lastModified) throws IOException
	{
		int dupeCount = 0;
		boolean retry = true;

		while (true == retry) {

			try {

				String name = zipRepresentation;

				if (0 < dupeCount) {

					final int extPos = name.lastIndexOf(".");

					if (-1 != extPos) {

						name = name.substring(0, extPos) + "(" + dupeCount + ")" + name.substring(extPos);
					}
					else {

						name = name + "(" + dupeCount + ")";
					}
				}

				// On a retry the same stream is passed again. Whatever it gave up on the failed
				// try is not read a second time.
				addStream(name, fileContents, lastModified);

				retry = false;
			}
			catch(ZipException x) {

				if (true == x.getMessage().contains("duplicate entry")) {

					++dupeCount;
				}
				else {

					retry = false;
				}
			}
		}

	}
}
