/*
 * Describes one scan root for the background scanner: a directory path, the filename patterns
 * listed in it, whether subdirectories are descended into, and an include-path mode. For the mode,
 * INCLUDE_LAST adds only the path itself to the collection before scanning, and INCLUDE_ALL adds
 * that path plus every ancestor, root first.
 */
package com.zalrelix.filescan;

/**
 * This defines what should be processed by the BackgroundFileScanner
 *
 */
public final class BackgroundFilter 
{
    public static final int INCLUDE_NONE    = 0;
    public static final int INCLUDE_LAST    = 1;
    public static final int INCLUDE_ALL     = 2;

    private String 		path;
    private String[] 	patterns;
    private boolean		recursive;
    private int         includePath     = INCLUDE_NONE;

    public BackgroundFilter(String path, String[] patterns, boolean recursive) 
    {
    	this.path			= path;
    	this.patterns 		= patterns;
    	this.recursive		= recursive;
    }

    public BackgroundFilter(String path, String[] patterns, boolean recursive, int includePath)
    {
        this(path, patterns, recursive);
        this.includePath    = includePath;
    }

    public String getPath() 
    {
        return path;
    }

    public String[] getFilter()
    {
        return patterns;
    }

    public boolean isRecursive() 
    {
        return recursive;
    }

    public int getIncludePath()
    {
        return includePath;
    }

}
