package com.zalrelix.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

// TempFile - A temporary file used by the SDK.
public final class TempFile {
    /**
     * The lists stay null until the first stream of each kind is opened, and close() resets them
     * to null.
     */
    private ArrayList outputStreams = null;
    private ArrayList inputStreams = null;
    private ArrayList randomAccessFiles = null;
    private File file;

    protected TempFile(File tempFile) {
        file = tempFile;
    } // TempFile

    public String toString() {
        return file.getAbsolutePath();
    } // toString

    public synchronized FileOutputStream getOutputStream() throws FileNotFoundException {
        if (outputStreams == null) outputStreams = new ArrayList();
        // Each call opens a new stream that truncates the file; earlier streams stay open and
        // tracked.
        FileOutputStream stream = new FileOutputStream(file);
        outputStreams.add(stream);
        return stream;
    } // getOutputStream

    public synchronized FileInputStream getInputStream() throws FileNotFoundException {
        if (inputStreams == null) inputStreams = new ArrayList();
        FileInputStream stream = new FileInputStream(file);
        inputStreams.add(stream);
        return stream;
    } // getInputStream

    public synchronized void closeOutputStream(FileOutputStream stream) throws IOException {
        // Closing a stream before any stream of that kind was opened throws NullPointerException,
        // since the list is still null.
        outputStreams.remove(stream);
        stream.close();
    } // closeOutputStream

    public synchronized void closeInputStream(FileInputStream stream) throws IOException {
        inputStreams.remove(stream);
        stream.close();
    } // closeInputStream

    public synchronized RandomAccessFile getRandomAccess(String mode) throws FileNotFoundException {
        if (randomAccessFiles == null) randomAccessFiles = new ArrayList();
        RandomAccessFile raf = new RandomAccessFile(file, mode);
        randomAccessFiles.add(raf);
        return raf;
    } // getRandomAccess

    public synchronized void closeRandomAccess(RandomAccessFile raf) throws IOException {
        randomAccessFiles.remove(raf);
        raf.close();
    } // closeRandomAccess

    private void deleteRecursively(File dir) {
        File[] files = dir.listFiles();
        // listFiles() returns null if the directory cannot be read, which throws here before any
        // deletion.
        for (int i = 0; i < files.length; i++) {
            try {
                if (files[i].isDirectory())
                    deleteRecursively(files[i]);
                else
                    files[i].delete();
            } catch (Throwable err) {
                // Fail silently.
            } // end try
        } // end for

        // When complete, delete the directory.
        try {
            // The directory is deleted last, after its contents, because File.delete fails on a
            // non-empty directory.
            dir.delete();
        } catch (Throwable err) {
            // Fail silently.
        } // end try
    } // deleteRecursively

    public synchronized void dispose() {
        // Close any streams that may be open.
        close();

        // Delete the file system object.
        try {
            // Streams are closed first so that the file is not held open while it is deleted.
            if (file.isDirectory())
                deleteRecursively(file);
            else
                file.delete();
        } catch (Throwable delErr) {
            // Fail silently.
        } // end try
    } // dispose

    public synchronized void close() {
        // Close the input streams.
        if (inputStreams != null) {
            // Each close removes the head element, so the loop ends once the list is empty; if a
            // close throws before removing, the loop retries the same entry.
            while (inputStreams.size() > 0) {
                try {
                    closeInputStream((FileInputStream) inputStreams.get(0));
                } catch (Throwable err) {
                    // Fail silently
                } // end try
            } // end while
            inputStreams = null;
        } // end if

        // Close the output streams.
        if (outputStreams != null) {
            while (outputStreams.size() > 0) {
                try {
                    closeOutputStream((FileOutputStream) outputStreams.get(0));
                } catch (Throwable err) {
                    // Fail silently
                } // end try
            } // end while
            outputStreams = null;
        } // end if

        // Close the random access file objects.
        if (randomAccessFiles != null) {
            while (randomAccessFiles.size() > 0) {
                try {
                    closeRandomAccess((RandomAccessFile) randomAccessFiles.get(0));
                } catch (Throwable err) {
                    // Fail silently
                } // end try
            } // end while
            randomAccessFiles = null;
        } // end if
    } // close
} // class TempFile
