/*
 * Runs the background scanner end to end. start builds a scanner over one folder and registers a
 * listener that logs events and attaches an array of 300 ints to every added file as metadata.
 * When a scan ends, the listener writes the whole collection to memory, clears it, reads it back,
 * and prints sizes and timings, which shows whether the collection survives a round trip. The test
 * object is its own MetaDataSerialize and turns metadata into bytes with Toolbox.
 */
package com.zalrelix.filescan;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

//
// Scans a folder and noisily reports what is going on,
//  this is a test class
//
public class FileScannerTest implements FileCollectionIterate, MetaDataSerialize {

	private BackgroundFileScanner scanner = null;

	private FileScannerTest serializer;

	public FileScannerTest() {
		super();
		// serializer points at this object so the anonymous listener can pass it to write and
		// read. Inside the listener, this would be the listener itself.
		serializer = this;
	}

	// BEGIN OF - generic output routines
	private static final int verboseLevel = 2;

	/**
	 * Only messages at level 2 or above reach standard error, so the level-1 per-file messages
	 * stay silent unless verboseLevel is lowered.
	 */
	public void debug(String msg, int level) {
		if (level >= verboseLevel)
			System.err.println(msg);
	}

	// END OF - generic output routines

	// BEGIN OF - file collection iteration test routines
	public boolean process(FileEntry entry) {
		return true;
	}

	public void iterate() {
		scanner.getAPI().iterate(null, true, this);
	}
	// END OF - file collection iteration test routines

	// BEGIN OF - file collection serialization test routines
	public byte[] serialize(Object obj) { 
		return Toolbox.objectToBytes(obj);
	}

	public Object deserialize(byte[] buffer) { 
		return Toolbox.bytesToObject(buffer);
	}

	public byte[] cacheSerialize(Object obj) { 
		return Toolbox.objectToBytes(obj);
	}

	public Object cacheDeserialize(byte[] buffer) { 
		return Toolbox.bytesToObject(buffer);
	}

	// END OF - file collection serialization test routines

	private static final boolean flagTrue = true;
	private static final boolean flagFalseA = false;
	private static final boolean flagFalseB = false;
	private static final boolean flagFalseC = false;
	private static final boolean flagFalseD = false;
	private static final boolean flagFalseE = false;
		
	private void configureScanner(BackgroundFileListener fileListener) {
		scanner = new BackgroundFileScanner(fileListener, "Sample File Scanner");
		// Watches a single folder with the single pattern .*.
		scanner.addFileFilter(new BackgroundFilter(
				"D:\\Common\\Music\\",
				new String[] { ".*" }, 
				true, 
				2) );
		scanner.setProcessRepeatCount(1000);
		scanner.setDelayBetweenPasses(15000L);
	}

	/**
	 * Shared by the listener callbacks: fileCount goes up on each add and down on each remove, and
	 * scanStartTime is set when a scan starts.
	 */
	static int fileCount = 0;
	static long scanStartTime;

	public void start() {
		configureScanner(new BackgroundFileListener() {
			public void fileChanged(FileEntry entry) {
				debug("file changed: " + entry.getPath(), 1);
			}
			public void fileAdded(FileEntry entry) {
				debug("file added: " + entry.getPath(), 1);
				fileCount++;

				// attach some meta data to every file
				final int metaSize = 300;
				int[] tmp = new int[metaSize];
				for (int i = 0; i < tmp.length; i++) {
					// Every slot holds the count at the time of the add. For example, the 1000th
					// added file gets 300 copies of 1000.
					tmp[i] = fileCount;
				}
				entry.putMetaData(tmp);

				// Every 1000th add logs the time since scanStarting and reads the metadata back.
				// For the 1000th file it should print length=300, value=1000.
				if ((fileCount % 1000) == 0) {
					debug("File count: " + fileCount + " Time: " + (System.currentTimeMillis() - scanStartTime), 2);
 
					int tmp2[] = (int[]) entry.getMetaData();
					debug("Meta check: length=" + tmp2.length + ", value=" + tmp2[0], 2);

				}

			}
			public void fileRemoved(FileEntry entry) {
				debug("file removed: " + entry.getPath(), 1);
				fileCount--;
			}
			public void scanStarting() {
				debug("scan starting...", 2);
				scanStartTime = System.currentTimeMillis();
			}
			public void scanEnding() {
				debug("scan ending", 2);
				// test of serialization/deserialization
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				try {
					long ts = System.currentTimeMillis();
					scanner.getAPI().write(serializer, output);
					System.err.println("Serialized to: " + output.size() + " bytes in "
								+ (System.currentTimeMillis() - ts) + " ms");
					System.err.println("Collection size = " + scanner.getAPI().size() + " entries");
					System.err.println("Clearing collection");
					// Clearing before the read shows whether the size printed after reading comes
					// from the stream alone.
					scanner.getAPI().clear();
					System.err.println("Collection size = " + scanner.getAPI().size() + " entries");
					byte[] data = output.toByteArray();
					output.close();
					System.err.println("Reading in collection");
					ByteArrayInputStream input = new ByteArrayInputStream(data);
					ts = System.currentTimeMillis();
					scanner.getAPI().read(serializer, input);
					System.err.println("Deerialized in "
								+ (System.currentTimeMillis() - ts) + " ms");
					System.err.println("Collection size = " + scanner.getAPI().size() + " entries");
				} catch (IOException ioe) {
				}
			}
			public void fileSetStarting(String rootFolder) {
				debug("file set starting: " + rootFolder, 1);
			}
			public void fileSetEnding(String rootFolder) {
				debug("file set ending: " + rootFolder, 1);
			}
			
			public void scanReset() {
				debug("Scan reset", 1);				
			}

		});
		
		scanner.start();
	}

}
