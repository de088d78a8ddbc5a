/*
 * Checked exception that carries a message and an optional detail string. The detail stays empty
 * unless the two-string constructor sets it, and getDetail returns it.
 */
package qnext.external.services.wizard.config;

public class ConfigDetailException extends Exception {

  private String detail = "";

  public ConfigDetailException(String s) {
    super(s);
  }

  public ConfigDetailException(String s, String d) {
    super(s);
    this.detail = d;
  }

  public ConfigDetailException(Throwable cause) {
    super(cause);
  }

  public ConfigDetailException(String s, Throwable cause) {
    super(s, cause);
  }

  public final String getDetail() {
    return this.detail;
  }
}
