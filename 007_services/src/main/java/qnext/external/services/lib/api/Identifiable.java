/*
 * Names an object and compares another identity against that name.
 */
package qnext.external.services.lib.api;

public interface Identifiable {
    String getName();

    boolean isEqualName(Object identity);
}
