package qnext.external.services.lib.processing;

/**
 * Represents the holder of a component that is an element in a dynamic filter graph.
 */
public interface GraphOwner
{
  // Name used in debug output.
  public String getDbgName();

  // Gets the BuildGraph.
  public BuildGraph getBuildGraph();

  // Sets the BuildGraph.
  public void setBuildGraph( BuildGraph buildGraph );

  // Gets the DynamicFilter.
  public DynamicFilter getDynamicFilter();

  // Sets the DynamicFilter.
  public void setDynamicFilter( DynamicFilter dynamicFilter );
}
