package qnext.external.services.lib.file;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

/**
 * Folder listing and free file names.
 */
public class FileOperations {

    /** Mode bit: list folders. */
    public static final int FOLDERS = 1;

    /** Mode bit: list files. */
    public static final int FILES = 2;

    /**
     * The folders and/or files (mode bits FOLDERS, FILES) of a folder, sorted by name; null when
     * the folder cannot be read.
     */
    public static File[] listFiles(File dir, final int mode) {
        File[] list = dir.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return (f.isDirectory() && 0 != (mode & FOLDERS)) || (f.isFile() && 0 != (mode & FILES));
            }
        });
        if (null != list) {
            Arrays.sort(list);
        }
        return list;
    }

    /**
     * The file itself when it does not exist, else the first of "name (1).ext", "name (2).ext",
     * ... in the same folder that does not.
     */
    public static File getUniqueFile(File file) {
        if (false == file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String base = (dot > 0) ? name.substring(0, dot) : name;
        String extension = (dot > 0) ? name.substring(dot) : "";
        File candidate;
        int n = 1;
        do {
            candidate = new File(file.getParentFile(), base + " (" + n + ")" + extension);
            n++;
        } while (candidate.exists());
        return candidate;
    }
}
