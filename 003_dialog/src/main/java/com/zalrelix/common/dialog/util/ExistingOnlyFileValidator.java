/*
 * Checks that every file in a selection exists and supplies the localized error shown when one
 * does not; one shared instance serves all callers.
 */
package com.zalrelix.common.dialog.util;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;

import java.io.File;

import qnext.services.api.SkinAPI;

/**
 * Accepts a selection only when every selected file exists, as an open dialog needs.
 */
public class ExistingOnlyFileValidator implements IFileValidator {

  private static final ExistingOnlyFileValidator instance = new ExistingOnlyFileValidator();

  public static ExistingOnlyFileValidator getInstance() {
    return instance;
  }

  public boolean areValid(File[] files) {
    // A null array, or a null entry, fails; an empty array passes because the loop never runs.
    if (files == null) {
      return false;
    }
    for (int i = 0; i < files.length; i++) {
      if ((files[i] == null) || !files[i].exists()) {
        return false;
      }
    }
    return true;
  }

  public String getErrorMessage(SkinAPI skinService) {
    return CommonResourceLoader.getString(skinService, CommonResourceLoader.IDS_ERROR_INEXISTANT_FILES_SELECTED);
  }
}
