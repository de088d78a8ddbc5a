package com.zalrelix.utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

// TempFileManager - Manages the pool of temporary files that are
// used by the SDK.
public final class TempFileManager {
    /**
     * Created eagerly when the class loads, so the cleanup task is registered only once.
     */
    private static TempFileManager instance = new TempFileManager();
    private ArrayList registeredFiles;

    private TempFileManager() {
        registeredFiles = new ArrayList();

        // Dispose of every registered file in a final task.
        Toolbox.addFinalTask(new BackgroundTask("Temporary File Cleanup", false) {
            public void performTask() {
                // Files disposed here are not removed from the list, and only registered files are
                // cleaned up.
                for (int i = 0; i < registeredFiles.size(); i++) {
                    TempFile file = (TempFile) registeredFiles.get(i);
                    try {
                        file.dispose();
                    } catch (Throwable err) {
                        // Fail silently
                    } // end try
                } // end for
            } // performTask
        });
    } // TempFileManager

    public static TempFileManager getInstance() {
        return instance;
    } // getInstance

    public TempFile createTemporaryFile() throws IOException {
        // Created files are not registered automatically; callers must call registerTemporaryFile
        // for cleanup.
        return new TempFile(File.createTempFile("QNBFS", null));
    } // createTemporaryFile

    public TempFile createTemporaryFile(File file) {
        // Wraps an existing file or directory, which dispose() will delete, including directory
        // contents.
        return new TempFile(file);
    } // createTemporaryFile

    public synchronized void registerTemporaryFile(TempFile file) {
        registeredFiles.add(file);
    } // registerTemporaryFile

    public synchronized void unregisterTemporaryFile(TempFile file) {
        registeredFiles.remove(file);
    } // unregisterTemporaryFile
} // class TempFileManager
