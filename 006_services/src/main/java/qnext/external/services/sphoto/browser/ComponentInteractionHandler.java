/*
 * Connects a photo panel to its PhotoBrowseView skin frame. Construction reads the frame's active
 * and inactive background images and hooks a mouse listener onto the given icon. addMouseHandler
 * and addFocusHandler attach one shared listener each to further components, and setFocused swaps
 * the icon's image between the two backgrounds. Each listener is created on first use, and every
 * component it is added to is recorded so destroy can detach it later.
 */
package qnext.external.services.sphoto.browser;

import com.zalrelix.skin.InstanceImage;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;

public class ComponentInteractionHandler
  implements Destroyable
{
  private InstanceImage normalIcon;
  public PhotoViewPanel owner;
  private InstanceImage hoverIcon;
  private InstanceImage focusIcon;
  private boolean focused;
  private PhotoBrowseView browseView;
  private FocusListener focusListener;
  private Collection focusComponents;
  private MouseListener mouseListener;
  private Collection mouseComponents;
  private int state = 0;

  /**
   * Any exception from init, such as a skin frame that is not a PhotoBrowseView, is printed and
   * swallowed. That leaves browseView and both background icons null.
   */
  public ComponentInteractionHandler(PhotoViewPanel owner, InstanceImage icon) {
    this.owner = owner;
    normalIcon = icon;
    try {
      init();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void init() throws Exception {
    browseView = ((PhotoBrowseView)owner.getHostContainer().getSkinFrame());
    focusIcon = browseView.getActiveBackgroundImage();
    hoverIcon = browseView.getInactiveBackgroundImage();
    addMouseHandler(normalIcon);
  }

  /**
   * Null components are ignored. A press on any registered component tells the owner's current
   * view that focus was lost. The shared listener and its tracking list are created together on
   * the first call and reused after that.
   */
  public void addMouseHandler(Component component)
  {
    if (null == component) {
      return;
    }
    if (null == mouseListener) {
      mouseListener = new MouseAdapter()
      {
        public void mousePressed(MouseEvent me)
        {
          ComponentInteractionHandler.this.owner.getCurrentView().onFocusLost();
        }
      };
      mouseComponents = new LinkedList();
    }
    mouseComponents.add(component);

    component.addMouseListener(mouseListener);
  }

  /**
   * Gaining focus marks the owner focused and notifies it. Losing focus clears the flag, except
   * when focus moves to the thumbnail view's container, so moving into the thumbnails does not
   * unfocus the panel.
   */
  public void addFocusHandler(Component component) {
    if (null == focusListener) {
      focusListener = new FocusListener()
      {
        public void focusGained(FocusEvent e) {
          ComponentInteractionHandler.this.owner.setFocused(true);
          ComponentInteractionHandler.this.owner.onFocusGained();
        }

        public void focusLost(FocusEvent e)
        {
          if (e.getOppositeComponent() != ComponentInteractionHandler.this.owner.getThumbnailView().container)
          {
            ComponentInteractionHandler.this.owner.setFocused(false);
          }
        }
      };
      focusComponents = new LinkedList();
    }
    focusComponents.add(component);

    component.addFocusListener(focusListener);
  }

  /**
   * Returns early when the value is unchanged, so no repaint happens. True copies the active
   * background image into the icon and false copies the inactive one. The flag is stored even when
   * there is no icon.
   */
  public void setFocused(boolean focused)
  {
    if (this.focused == focused) {
      return;
    }
    if (null != normalIcon) {
      if (focused) {
        normalIcon.getIcon().setImage(focusIcon.getIcon().getImage());
      }
      else {
        normalIcon.getIcon().setImage(hoverIcon.getIcon().getImage());
      }
      normalIcon.repaint();
    }
    this.focused = focused;
  }

  /**
   * The first call switches state from 0 to 1 and then detaches both shared listeners from every
   * recorded component. Any later call sees state 1 and returns at once.
   */
  public void destroy() {
    if (state == 0)
    {
      synchronized (this) {
        if (state == 0) {
          state = 1;
        }
      }
    }
    else if (state == 1) {
      return;
    }
    if (null != focusComponents) {
      Iterator iterator = focusComponents.iterator();
      while (iterator.hasNext()) {
        ((Component)iterator.next()).removeFocusListener(focusListener);
      }
    }
    if (null != mouseComponents) {
      Iterator iterator = mouseComponents.iterator();
      while (iterator.hasNext())
        ((Component)iterator.next()).removeMouseListener(mouseListener);
    }
  }
}
