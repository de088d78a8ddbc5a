/*
 * Gives a skin dialog viewer the GraphOwner methods by forwarding each graph call to the component
 * returned by getDelegate.
 */
package qnext.external.services.common.delegate;

import qnext.external.services.common.gui.skin.SkinDialogViewer;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;

/**
 * Provides a wrapper of GraphOwner interface over
 * GuiHost interface by delegating to a component.
 */
public abstract class GraphDelegate
    extends SkinDialogViewer implements GraphSource
{
  /**
   * Called again on every forward instead of being cached, so it must return a non-null component
   * whenever any graph method runs.
   */
  protected abstract BaseComponent getDelegate();

  public String getDbgName()
  {
    return getDelegate().getDbgName();
  }
  public BuildGraph getBuildGraph()
  {
    return getDelegate().getBuildGraph();
  }
  public void setBuildGraph(BuildGraph buildGraph)
  {
    getDelegate().setBuildGraph( buildGraph );
  }
  public DynamicFilter getDynamicFilter()
  {
    return getDelegate().getDynamicFilter();
  }
  public void setDynamicFilter( DynamicFilter dynamicFilter )
  {
    getDelegate().setDynamicFilter( dynamicFilter );
  }
}
