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
 * Writes a zip archive to a caller-supplied stream; every public entry point except
 * addStreamUnique (which goes through addStream) is synchronized, and once finish or close succeeds any further add throws
 * IllegalStateException.
 */
public final class ZipWriter {

	private static final boolean DEBUG = false;

    private static final int BUFFER_SIZE	= 32 * 1024;
    private static final char  SEPARATOR	= '/';

    private ZipOutputStream zipStream;

    private boolean finished = false;

    public static ZipWriter createWithDefaultCompression(OutputStream os) {
    	return create(os, Deflater.DEFAULT_COMPRESSION);
    }

    public static ZipWriter createStored(OutputStream os) {
    	return create(os, Deflater.NO_COMPRESSION);
    }

    /**
     * Use Deflater.NO_COMPRESSION and Deflater.BEST_COMPRESSION
     */
    @SuppressWarnings("javadoc")
	public static ZipWriter create(OutputStream os, int compressionLvl) {
    	ZipWriter zipWriter  = new ZipWriter();
    	        // The archive wraps the caller's stream directly, so close() also closes that
    	        // stream while finish() leaves it open.
    	        zipWriter.zipStream = new ZipOutputStream(os);
    	        zipWriter.zipStream.setLevel(compressionLvl);
        return zipWriter;
    }

    private ZipWriter() {
    	super();
    }

    /**
     * Bytes written here go straight into the current entry, bypassing the finished check and
     * entry bookkeeping.
     */
    public OutputStream getOutputStream() {
    	return zipStream;
    }

   /**
    * Add a file (or an entire folder with contents, if fileToAdd is a
    * directory) to the KZipFile being created.
    *
    * <P>
    * This one deserves a note or two. The file or folder will be added with
    * the same name it currently has! So if the full path to the file
    * specified is "diskroot:/first/second/third.jpg", then in the archive it
    * will be "diskroot:/third.jpg" (and not deeper in a folder structure
    * such as "first/second/").
    * </p>
    *
    * @param fileToAdd the file or folder (paths with subdirectories)
    * @throws IOException if the file isn't added (for whatever reason)
    */
    public synchronized void addFile(File fileToAdd) throws IOException {
        // Only the last path component names the entry, so "a/b/c.jpg" becomes "c.jpg" at the
        // archive root.
        addFileAs(fileToAdd, fileToAdd.getName());
    }

    /**
     * Add a file (or folder) in the KZipFile and name it as the second
     * parameter specifies. Useful if the location of the file can be
     * different than the desired location within the archive.
     *
     * @param fileToAdd the file to add
     * @param zipRepresentation the desired location of <code>fileToAdd</code>
     *  in the archive.
     *
     * @throws IOException if the operation cannot be completed
     */
    public synchronized void addFileAs(File fileToAdd, String zipRepresentation) throws IOException {
        if(fileToAdd == null) {
            throw new NullPointerException("fileToAdd");
        } else if((zipRepresentation == null) || (zipRepresentation.length() <= 0)) {
            throw new IllegalArgumentException("zipRepresentation is illegal");
        }
        // Arguments are checked before the closed state, so a null file on a closed writer reports
        // the null rather than the state.
        checkNotClosed();

        addPath(fileToAdd, zipRepresentation);
    }

    /**
     * Add a file to this KZipFile with the data supplied within the <code>fileContent</code>
     * stream.
     *
     * @param assignedName
     * @param fileContent
     * @param lastModified the modification time of the entry
     * @throws IOException if the operation cannot be completed
     */
    public synchronized void addStream(String assignedName, InputStream fileContent, long lastModified) throws IOException {
        if(fileContent == null) {
            throw new IllegalArgumentException("KZipFile:add():fileContents cannot be null");
        }
        if((assignedName == null) || (assignedName.length() <= 0)) {
            throw new IllegalArgumentException("KZipFile:add():fileName is illegal");
        }
        checkNotClosed();
        writeEntry(assignedName, fileContent, lastModified);
    }

    public synchronized boolean finish() {
    	return closeArchive(false);
    }
    
    public synchronized boolean close() {
    	return closeArchive(true);
    }
    
    /**
     * The finished flag is set only when finish or close succeeds; after an IOException it stays
     * false, the error is only logged, and the call can be repeated.
     */
    private boolean closeArchive(boolean shouldClose) {
    	checkNotClosed();

        try {
        	if (shouldClose) {
        		zipStream.close();
        	} else {
        		zipStream.finish();
        	}
        	
        	finished = true;
        }
        catch(IOException e) {
        	DebugLog.log(e, LogLevel.ERROR);
        }

        return finished;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    private void addPath(File fileToAdd, String entryName) throws IOException {
    	// A path that is neither a regular file nor a directory, including one that does not
    	// exist, is skipped silently.
    	if(fileToAdd.isFile()) {
            addEntry(fileToAdd, entryName, true);
        } else if(fileToAdd.isDirectory()) {
            addEntry(fileToAdd, entryName, false);
        }
    }

    private void addEntry(File fileToAdd, String fileName, boolean isFile) throws IOException {
        if(isFile) {
            addFileEntry(fileToAdd, fileName);
        } else {
            // The directory entry is written first with a trailing slash, then each child is added
            // recursively under "name/child".
            addEntry(fileToAdd, withTrailingSlash(fileName), true);

            // listFiles returns null for an unreadable directory; its contents are then skipped.
            File[] fileList = fileToAdd.listFiles();
            for(int i = 0; null != fileList && i < fileList.length; ++i) {
                addPath(fileList[i], fileName + SEPARATOR + fileList[i].getName());
            }
        }
    }

    private void checkNotClosed() {
        if(finished) {
            throw new IllegalStateException("The zip file has already been zipped and closed!");
        }
    }

    /**
     * A missing or unreadable file is logged and the exception is rethrown, and the returned flag
     * is always false whatever happens.
     */
    private boolean addFileEntry(File fileToAdd, String zipRepresentation) throws IOException {
    	boolean entryAdded = false;
    	
        FileInputStream inStream = null;
        try {
        	// For a directory no stream is opened, so writeEntry writes an empty entry that
        	// carries only the name and the time.
        	if (false == fileToAdd.isDirectory()) {
        		inStream = new FileInputStream(fileToAdd);
        	}

            writeEntry(zipRepresentation, inStream, fileToAdd.lastModified());
        }
        catch(FileNotFoundException e) {
        	DebugLog.log(e, LogLevel.ERROR);
        	throw e;
        }
        finally {
        	if (null != inStream) {
        		try { inStream.close(); }
        		catch(IOException err) { DebugLog.log(err, LogLevel.WARNING); }
        	}
        }
        return entryAdded;
    }

    /**
     * Each call opens one entry, copies the stream to end of input and closes the entry; a
     * ZipException from putNextEntry on a duplicate name leaves no entry open.
     */
    private void writeEntry(String zipRepresentation, InputStream inStream, long lastModified) throws IOException {
        //	create a new byte "bin" according to buffer size.
        byte[] bin = new byte[BUFFER_SIZE];

        //	Now the KZip entry
        ZipEntry entry = new ZipEntry(zipRepresentation);
        entry.setTime(lastModified);

        //	Put the next entry in the KZip file
        zipStream.putNextEntry(entry);

        //  Simple logic; read the data in and write it!
        if (null != inStream) {
	        int len;
	        // The loop stops on a read of 0 as well as end of stream, so a stream that returns 0
	        // ends the entry early.
	        while((len = inStream.read(bin)) > 0) {
	        	zipStream.write(bin, 0, len);
	        }
        }
        zipStream.closeEntry();
    }

    private static String withTrailingSlash(String name) {
        // The name must be non-empty, because charAt(-1) would throw; "dir" becomes "dir/" and
        // "dir/" stays unchanged.
        return (name.charAt(name.length() - 1) == SEPARATOR) ? name : (name + SEPARATOR);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////
    
    public static final void main(String[] args) throws IOException {
    	ZipWriter zip = ZipWriter.createStored(new FileOutputStream("qnext.zip.test.zip")); 
    	zip.addFileAs(new File("C:\\Sample\\Music\\Incomming"), "file");
    	zip.addFileAs(new File("C:\\Sample\\Music\\Full\\sambaloco - espiritual drum and bass\\211-dj_koloral-um_trampo-sour.mp3"), "dir");
    	zip.close();
    }
    
    public void addFileRetrying(File fileToAdd) throws IOException {
    	addFileUnique(fileToAdd, fileToAdd.getName());
    }
    /**
     * On a duplicate name the entry is retried as "name(1).ext", "name(2).ext" and so on. A name
     * without a dot gets the counter appended, as "name(1)", "name(2)" and so on.
     */
    public synchronized void addFileUnique(File fileToAdd, String zipRepresentation) throws IOException {
    	checkNotClosed();
    	boolean hasError = true;
    	
    	int counter = 0;
    	while (hasError) {

    		hasError = false;
    		String zipRepresentationBack = zipRepresentation;

    		try {
    			if (0 < counter) {
    				int extPos = zipRepresentation.lastIndexOf(".");

    				if (-1 != extPos) {
    					zipRepresentationBack = zipRepresentation.substring(0, extPos) + "(" + counter + ")" + zipRepresentation.substring(extPos);
    				} else {
    					zipRepresentationBack = zipRepresentation + "(" + counter + ")";
    				}
    			}

    			addFileEntry(fileToAdd, zipRepresentationBack);
    		}
    		catch(ZipException e) {
    			// Only duplicate-name ZipExceptions trigger a retry; any other ZipException ends
    			// the loop with no entry added.
    			if (e.getMessage().contains("duplicate entry")) {
    				counter ++;
    				hasError = true;
    			}
    		}
    	}
    }

    /**
     * The same retry scheme as addFileUnique, except that the stream is not reset, so a retry
     * after partial reading writes only the remaining bytes.
     */
    public void addStreamUnique(String assignedName, InputStream fileContent, long lastModified) throws IOException {
    	boolean hasError = true;

    	int counter = 0;
    	while (hasError) {

    		hasError = false;
    		String assignedNameBack = assignedName;
    		try {

    			if (0 < counter) {
    				int extPos = assignedName.lastIndexOf(".");

    				if (-1 != extPos) {
    					assignedNameBack = assignedName.substring(0, extPos) + "(" + counter + ")" + assignedName.substring(extPos);
    				} else {
    					assignedNameBack = assignedName + "(" + counter + ")";
    				}
    			}

    			addStream(assignedNameBack, fileContent, lastModified);
    		}
    		catch(ZipException e) {
    			if (e.getMessage().contains("duplicate entry")) {
    				counter ++;
    				hasError = true;
    			}
    		}
    	}
    }
}
