package qnext.external.services.lib.processing;

/**
 * Filters messages based on annotated objects.
 */
public interface DynamicFilter
{
  // Annotates an object by name and instance.
  public void annotate( Object object, String context, String name );

  /**
   * Whether accepts and rejects are exact opposites cannot be inferred from this interface.
   */
  public boolean accepts( Object message );

  public boolean rejects( Object message );
}
