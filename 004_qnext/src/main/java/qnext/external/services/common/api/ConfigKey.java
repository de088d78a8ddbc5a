/*
 * Declares one method that returns a configuration key string.
 */
package qnext.external.services.common.api;

public interface ConfigKey {

    String getKey();
}
