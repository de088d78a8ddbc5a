/*
 * Checked exception whose message lives in its own field and is returned by getMessage.
 */
package com.zalrelix.skin;

public class SkinException extends Exception
{
  private String message = "";

  public SkinException(String message)
  {
    this.message = message;
  }

  public String getMessage()
  { return message;
  }
}
