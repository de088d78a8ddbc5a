/*
 * Holds thumbnail view settings for a primary and a secondary photo panel, each a zoom level plus
 * an enabled flag, together with a list of selected paths. update(true) captures these values from
 * the live panels reached through the host, and update(false) pushes them back. setHost must
 * therefore be called before update. readXml and writeXml store the same values as attributes and
 * Selection child elements, where a missing size attribute stands for a disabled view.
 */
package qnext.external.services.sphoto.browser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.common.config.ConfigBase;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.core.selection.ZoomLevels;

public class PhotoViewConfig
  extends ConfigBase
  implements Cloneable, XmlBean
{
  private ZoomLevels localThumbSize = new ZoomLevels();
  private ZoomLevels virtualThumbSize = new ZoomLevels();
  private boolean localEnabled = true;
  private boolean virtualEnabled = true;
  private String[] selection = null;
  
  /**
   * Transient, so Java serialization leaves the host out.
   */
  private transient PhotoViewHost host;
  
  public static final String CONFIG_NAME = "GuiConfiguration";
  protected static final String VIRTUAL_THUMB_SIZE_ATTR = "virtual-thumb-size";
  protected static final String LOCAL_THUMB_SIZE_ATTR = "local-thumb-size";
  protected static final String SELECTION_TAG = "Selection";
  protected static final String PATH_ATTR = "path";
  
  public ZoomLevels getLocalThumbSize() {
    return localThumbSize;
  }
  
  public void setLocalThumbSize(ZoomLevels localThumbSize) {
    this.localThumbSize = localThumbSize;
  }
  
  public ZoomLevels getVirtualThumbSize() {
    return virtualThumbSize;
  }
  
  public void setVirtualThumbSize(ZoomLevels virtualThumbSize) {
    this.virtualThumbSize = virtualThumbSize;
  }
  
  public boolean isLocalEnabled() {
    return localEnabled;
  }
  
  public void setLocalEnabled(boolean localEnabled) {
    this.localEnabled = localEnabled;
  }
  
  public boolean isVirtualEnabled() {
    return virtualEnabled;
  }
  
  public void setVirtualEnabled(boolean virtualEnabled) {
    this.virtualEnabled = virtualEnabled;
  }
  
  public String[] getSelection() {
    return selection;
  }
  
  public void setSelection(String[] selection) {
    this.selection = selection;
  }
  
  /**
   * With attach true, each panel that is present stores whether its current view is a
   * ThumbnailPanel as its enabled flag, along with its zoom model. With attach false, an enabled
   * flag selects view mode 0 and a disabled one mode 2. The secondary panel then receives a new
   * ZoomLevels, while the primary receives the stored local size.
   */
  public void update(boolean attach)
  {
    AbstractPhotoPanel localThumbs = host.getPrimaryPanel();
    PhotoMenuComponent virtualThumbs = host.getSecondaryPanel();
    
    if (attach)
    {
      if (null != localThumbs)
      {
        setLocalEnabled((localThumbs.getCurrentView() instanceof ThumbnailPanel));
        
        setLocalThumbSize(localThumbs.getThumbnailView().getThumbModel());
      }
      
      if (null != virtualThumbs)
      {
        setVirtualEnabled((virtualThumbs.getCurrentView() instanceof ThumbnailPanel));
        
        setVirtualThumbSize(virtualThumbs.getThumbnailView().getThumbModel());
      }
    }
    else
    {
      if (null != virtualThumbs)
      {
        virtualThumbs.setViewMode(isVirtualEnabled() ? 0 : 2);
        
        virtualThumbs.getThumbnailView().addModel(new ZoomLevels());
      }
      
      if (null != localThumbs)
      {
        localThumbs.setViewMode(isLocalEnabled() ? 0 : 2);
        
        localThumbs.getThumbnailView().addModel(getLocalThumbSize());
      }
    }
  }
  
  public void setHost(PhotoViewHost host)
  {
    this.host = host;
  }
  
  /**
   * The selection array and both zoom models are copied, so edits to the clone do not reach this
   * instance.
   */
  public Object clone()
    throws CloneNotSupportedException
  {
    PhotoViewConfig config = (PhotoViewConfig)super.clone();
    
    if (null != selection)
    {
      config.selection = new String[selection.length];
      
      for (int i = 0; i < selection.length; i++) {
        config.selection[i] = new String(selection[i]);
      }
    }
    config.localThumbSize = ((ZoomLevels)localThumbSize.clone());
    config.virtualThumbSize = ((ZoomLevels)virtualThumbSize.clone());
    
    return config;
  }
  
  /**
   * DOM getAttribute returns an empty string for a missing attribute, which turns that view off. A
   * present attribute turns the view on and sets its level; for example, local-thumb-size="3"
   * gives an enabled local view at level 3. A non-numeric value makes Integer.parseInt throw
   * NumberFormatException. Selection elements are gathered from all descendants in document order.
   */
  public void readXml(Element element)
  {
    element.getAttributes();
    String virtualSizeString = element.getAttribute(VIRTUAL_THUMB_SIZE_ATTR);
    String localSizeString = element.getAttribute(LOCAL_THUMB_SIZE_ATTR);
    if ((null == virtualSizeString) || (virtualSizeString.length() == 0))
    {
      setVirtualEnabled(false);
    }
    else
    {
      setVirtualEnabled(true);
      virtualThumbSize.setLevel(Integer.parseInt(virtualSizeString));
    }
    if ((null == localSizeString) || (localSizeString.length() == 0))
    {
      setLocalEnabled(false);
    }
    else
    {
      setLocalEnabled(true);
      localThumbSize.setLevel(Integer.parseInt(localSizeString));
    }
    NodeList selectionList = element.getElementsByTagName(SELECTION_TAG);
    
    selection = new String[selectionList.getLength()];
    
    for (int i = 0; i < selectionList.getLength(); i++)
    {
      Element selectionElement = (Element)selectionList.item(i);
      
      selection[i] = selectionElement.getAttribute(PATH_ATTR);
    }
  }
  
  /**
   * Sizes are written only for enabled views, which lets readXml recover each flag from whether
   * its attribute is present. Each selection path becomes one Selection child.
   */
  public void writeXml(Element element)
  {
    if (isLocalEnabled()) {
      element.setAttribute(LOCAL_THUMB_SIZE_ATTR, Integer.toString(
        localThumbSize.getLevel()));
    }
    if (isVirtualEnabled()) {
      element.setAttribute(VIRTUAL_THUMB_SIZE_ATTR, Integer.toString(
        virtualThumbSize.getLevel()));
    }
    if (null != selection) {
      for (int i = 0; i < selection.length; i++)
      {
        Element selectionElement = XmlUtil.addChild(element, SELECTION_TAG);
        
        selectionElement.setAttribute(PATH_ATTR, selection[i]);
      }
    }
  }
}
