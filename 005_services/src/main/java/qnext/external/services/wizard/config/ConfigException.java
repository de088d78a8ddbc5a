/*
 * Checked exception that carries only a message string.
 */
package qnext.external.services.wizard.config;

public class ConfigException extends Exception {

  public ConfigException(String s) {
    super(s);
  }
}
