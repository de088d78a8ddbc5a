/*
 * An empty interface: implementing it adds no methods or behavior.
 */
package qnext.external.services.skin;

public interface Themed {

}
