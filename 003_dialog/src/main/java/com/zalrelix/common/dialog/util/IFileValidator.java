package com.zalrelix.common.dialog.util;

import java.io.File;

import qnext.services.api.SkinAPI;

/**
 * Validates files and supplies the error message to show when they are not valid.
 */
public interface IFileValidator {

  /** Validate the collection of files. */
  public boolean areValid(File[] files);

  /** Returns the error message to display. */
  public String getErrorMessage(SkinAPI skinService);
}
