package com.zalrelix.common.dialog.util;

/** Common interface for the components that can perform some actions with the file system. */
public interface IFileSystemActions {
  /** Whether creating of new folders is possible or not. */
  public final static int FSA_CREATE_NEW_FOLDER = 1;
  /** Whether renaming of the files is possible or not. */
  public final static int FSA_RENAME = 2;
  /** Whether deleting of the files is possible or not. */
  public final static int FSA_DELETE = 4;
}
