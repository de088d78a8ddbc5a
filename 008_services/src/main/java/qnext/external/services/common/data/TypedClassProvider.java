package qnext.external.services.common.data;

/**
 * Supplies the class a provider targets.
 */
public interface TypedClassProvider
{
	/**
	 * Returns the target class.
	 * @return the class
	 */
	public Class getTargetClass();
}
