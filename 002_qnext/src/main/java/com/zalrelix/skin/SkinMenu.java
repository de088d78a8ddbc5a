package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Keeps column widths aligned across the items of each popup and supplies separators and the popup
 * border blend.
 */
public class SkinMenu
       implements PopupMenuListener
{
  protected static final int DIMENSION_SLOT_0 = 0;
  protected static final int DIMENSION_SLOT_1 = 1;
  protected static final int DIMENSION_SLOT_2 = 2;
  protected static final int DIMENSION_SLOT_3 = 3;
  protected static final int DIMENSION_SLOT_4 = 4;
  protected static final int DIMENSION_SLOT_5 = 5;
  protected static final int DIMENSION_SLOT_6 = 6;
  protected static final int DIMENSION_SLOT_7 = 7;
  protected static final int DIMENSION_SLOT_8 = 8;
  protected static final int DIMENSION_SLOT_9 = 9;
  protected static final int DIMENSION_SLOT_10= 10;
  protected static final int DIMENSION_SLOT_11= 11;
  /**
   * Client property key holding the caller's integer id on each created menu item.
   */
  private static final String MENU_ITEM_ID_PROPERTY = "MIID";

  private Skin          skin                = null;
  private SkinBorder    border              = null;

  private boolean       bordersInitialized  = false;

  private ImageIcon     separatorIcon       = null;

  /**
   * Static, so the last skin to initialize a popup sets the blend color for every menu.
   */
  private static Color  blendColor          = null;

  public SkinMenu(Skin skin)
  { this.skin = skin;
  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e)
  { // --- analyze all menu components in this popup ---
    JPopupMenu popupMenu = (JPopupMenu)e.getSource();
    MenuElement[] me = popupMenu.getSubElements();

    // Eleven width columns, although DIMENSION_SLOT constants go up to 11. An item returning more
    // than 11 sizes would overflow this array.
    Dimension[] maxDimension = new Dimension[11];
    for(int i = 0; i < maxDimension.length; i++)
        maxDimension[i] = new Dimension();

    // --- use the component's graphics context. if the returned reference
    // is null, use the graphics context for the application frame ---
    Graphics g = popupMenu.getGraphics();
    // getGraphics is null before the popup is displayable, so the application frame's graphics is
    // used for text metrics.
    if(g == null && skin.getBridge().getApplicationFrame() != null)
      g = skin.getBridge().getApplicationFrame().getGraphics();

    // --- look for the maximum dimensions in columns  across all menu items ---
    for(int i = 0; i < me.length; i++)
    { if(me[i] instanceof InstanceMenuItem)
      { InstanceMenuItem mi = (InstanceMenuItem)me[i];
        // State may have changed at runtime, so each item is reset before its size is measured.
        mi.resetState();  // reset all states -- state may have changed at runtime
        Dimension[] temp  = mi.computeSizes(g);
        // Only widths are maximized. Heights stay 0 in the shared array.
        for(int j = 0; j < temp.length; j++)
          maxDimension[j].width  = Math.max(temp[j].width,  maxDimension[j].width);
      } else if(me[i] instanceof InstanceMenu) {
        InstanceMenu mi = (InstanceMenu)me[i];
        mi.resetState();  // reset all states -- state may have changed at runtime
        Dimension[] temp  = mi.computeSizes(g);
        for(int j = 0; j < temp.length; j++)
          maxDimension[j].width  = Math.max(temp[j].width,  maxDimension[j].width);
      }
    }

    // Each column then uses the widest entry so the columns line up.
    for(int i = 0; i < me.length; i++)
    { if(me[i] instanceof InstanceMenuItem)
      { InstanceMenuItem mi = (InstanceMenuItem)me[i];
        mi.setSizes(maxDimension);
      } else if(me[i] instanceof InstanceMenu) {
        InstanceMenu mi = (InstanceMenu)me[i];
        mi.setSizes(maxDimension);
      }
    }
    // Throws if both graphics lookups returned null.
    g.dispose();
  }

  /**
   * Returns -1 for items not built through createMenuItem.
   */
  public int getMenuItemID(InstanceMenuItem i)
  { Integer val = (Integer)i.getClientProperty(MENU_ITEM_ID_PROPERTY);
    if(val != null)
      return val.intValue();
    else
      return -1;
  }

  public int countMenuItems(JComponent c)
  { MenuElement[] me = null;

    if(c instanceof JPopupMenu)
      me = ((JPopupMenu)c).getSubElements();
      else if(c instanceof JMenu)
      me = ((JMenu)c).getSubElements();
    if(me == null)
      return 0;
    return me.length;
  }

  private InstanceMenuItem createMenuItem(FrameMenuItem fmi,
                                          ActionListener l,
                                          JComponent c,
                                          int id)
  { // --- get component template reference ---
    // Falls back to "Default.MenuItem". Returns null if no template is found or it is not a
    // ComponentMenuItem, and nothing is added then.
    ComponentTemplate ct = skin.findTemplate(fmi.getTemplate());
    if(ct == null)
    { ct = skin.findTemplate("Default.MenuItem");
      if(ct == null)
        return null;
    }

    if((ct instanceof ComponentMenuItem) == false)
      return null;

    // --- create a menu item ---
    InstanceMenuItem imi = new InstanceMenuItem(skin,
                                                (ComponentMenuItem)ct,
                                                fmi,
                                                fmi.getBorderInsets(skin, ct));

    // --- store id as dynamic client property ---
    imi.putClientProperty(MENU_ITEM_ID_PROPERTY, new Integer(id));

    // --- add the action listener ---
    if(l != null)
      imi.addActionListener(l);

    // --- add the new menu item to the jcomponent ---
    if(c instanceof JMenu)
      ((JMenu)c).add(imi);
      else if(c instanceof JPopupMenu)
      ((JPopupMenu)c).add(imi);

    return imi;
  }

  /**
   * A skin definition found by uid takes precedence, and the given text is then ignored.
   */
  public InstanceMenuItem constructMenuItem(String uid,
                                            String text,
                                            ActionListener l,
                                            JComponent c,
                                            int id)
  { FrameMenuItem fmi = null;

    // --- search skin by uid param.  if we find the corresponding menu item,  ---
    // use this definition.  otherwise, create a 'FrameMenuItem'  from defaults //
    if(uid != null)
    { Object o = skin.findMenuItem(uid);
      if(o != null)
      { if(o instanceof FrameMenuItem)
          fmi = (FrameMenuItem)o;
      }
    }

    if(fmi == null)
    { fmi = new FrameMenuItem();
      fmi.setTemplate("Default.MenuItem");
      fmi.setText(text);
      fmi.setID(uid);
    }

    return createMenuItem(fmi, l, c, id);
  }

  private InstanceMenu createMenu(FrameMenuItem fme)
  { // --- get component template reference ---
    ComponentTemplate ct = skin.findTemplate(fme.getTemplate());
    if(ct == null)
    { ct = skin.findTemplate("Default.MenuItem");
      if(ct == null)
        return null;
    }

    if((ct instanceof ComponentMenuItem) == false)
      return null;

    InstanceMenu im = new InstanceMenu(skin,
                                       (ComponentMenuItem)ct,
                                       fme,
                                       fme.getBorderInsets(skin, ct));
    return im;
  }

  /**
   * May return null when no usable template exists. Listeners are attached only to a non-null
   * menu.
   */
  public InstanceMenu constructMenu(String uid,
                                    String text,
                                    MenuListener menuListener,
                                    PopupMenuListener popupListener)
  { // --- create a new FrameMenu ---
    FrameMenuItem fme = null;

    // --- search skin by uid param.  if we find the corresponding menu item,  ---
    // use this definition.  otherwise, create a 'FrameMenuItem'  from defaults //
    if(uid != null)
    { Object o = skin.findMenuItem(uid);
      if(o != null)
      { if(o instanceof FrameMenuItem)
          fme = (FrameMenuItem)o;
      }
    }

    if(fme == null)
    { fme = new FrameMenuItem();
      fme.setTemplate("Default.MenuItem");
      fme.setText(text);
    }

    InstanceMenu im = createMenu(fme);

    // --- assign the MenuListener (if not null) ---
    if(menuListener != null && im != null)
      im.addMenuListener(menuListener);

    // --- assign the PopupMenuListener (if not null) ---
    if(popupListener != null && im != null)
      im.getPopupMenu().addPopupMenuListener(popupListener);

    return im;

  }

  public InstanceMenu constructMenu(String uid, String text)
  { return constructMenu(uid, text, null, null);
  }

  /**
   * The border and blend color are looked up once per SkinMenu. A failed border lookup leaves
   * border null without retrying.
   */
  public void initializePopup(JPopupMenu popup)
  { // --- set this class to listen to events ---
    popup.addPopupMenuListener(this);

    // --- look for a border ---
    if(border == null && bordersInitialized == false)
    { // --- get blend color ---
      blendColor = skin.resolveColor("MenuBar.Blend.Color", null);

      // --- get border for a popup menu ---
      String s = skin.getProperty("Menu.Border");
      if(s != null)
      { try {
        border = new SkinBorder(skin.findBorder(s));
        } catch(Exception e) {
        }
      }
      bordersInitialized = true;
    }

    // --- apply border ---
    if(popup instanceof SkinPopupMenu == false || border != null)
      popup.setBorder(border);
  }

  // --- insert a seperator in a jpopup menu at a specific position ---
  public void insertSeperator(Object o, int pos)
  {
    // Both separator methods do nothing when the "Menu.Seperator" image is missing, and the lookup
    // is retried on each call.
    if(separatorIcon == null)
      separatorIcon = Skin.findImage("Menu.Seperator");

    if(o instanceof JPopupMenu)
    { JPopupMenu p = (JPopupMenu)o;
      if(separatorIcon != null)
        p.insert(new InstanceMenuSeperator(separatorIcon), pos);
    }
  }

  // --- adds a seperator to a jpopup menu or a jmenu ---
  public void addSeparator(Object o)
  {
    if(separatorIcon == null)
      separatorIcon = Skin.findImage("Menu.Seperator");

    if(o instanceof JPopupMenu)
    { JPopupMenu p = (JPopupMenu)o;
      if(separatorIcon != null)
        p.add(new InstanceMenuSeperator(separatorIcon));
    } else if(o instanceof JMenu) {
      JMenu p = (JMenu)o;
      if(separatorIcon != null)
        p.add(new InstanceMenuSeperator(separatorIcon));
    }
  }

  // --- static helpers for painting popup borders ---
  protected static boolean isBlendable(Component c)
  { return (blendColor != null && c.getParent() instanceof JPopupMenu);
  }

  /**
   * Draws the side edges in the blend color. The top edge is left open under the menu-bar button
   * that invoked the popup, so the two appear joined.
   */
  protected static void paintPopupBorder(Graphics g, Component c)
  { // --- only paint when a blend color is set and the parent is a popup ---
    if(isBlendable(c) == false)
      return;

    JPopupMenu parent = (JPopupMenu)c.getParent();

    boolean top       =  (parent.getComponentIndex(c) == 0);
    boolean bottom    =  (parent.getComponentIndex(c) == parent.getComponentCount() - 1);
    boolean inBar     = false;
    Rectangle buttonBounds = null;

    if(parent.getInvoker() instanceof InstanceMenu)
    { InstanceMenu im = (InstanceMenu)parent.getInvoker();
      inBar = (im.getParent() instanceof JMenuBar);

      // The invoking button's origin is converted into this item's coordinates so the open gap
      // lines up with the button.
      if(inBar && top)
      { Point mi_screen = new Point(0, 0);
        SwingUtilities.convertPointToScreen(mi_screen, im);
        SwingUtilities.convertPointFromScreen(mi_screen, c);
        buttonBounds = im.getBounds();
        buttonBounds.x = mi_screen.x;
        buttonBounds.y = mi_screen.y;
      }
    }

    // --- begin painting ---
    Rectangle b       = c.getBounds();
    g.setColor(c.getBackground());
    g.drawRect(0, 0, b.width - 1, b.height - 1);
    g.setColor(blendColor);
    g.drawLine(0, 0, 0, b.height - 1);
    g.drawLine(b.width - 1, 0, b.width - 1, b.height - 1);

    // --- blend top and bottom edges of the menu ---
    if(top)
    {// --- when the popup is invoked from a menu bar, the top line is left
       // unblended above the invoking button ---
      if(inBar)
      {
         int left   = buttonBounds.x;
         int right  = buttonBounds.x + buttonBounds.width - 1;
         int lineStart = 0;
         // b.x is the item's offset in the popup and is normally 0, so the line ends at width-1.
         int lineEnd   = b.x + b.width - 1;
         int blend_left  = Math.max(lineStart, left);
         int blend_right = Math.min(lineEnd, right);

        // If the button does not overlap the item, the full top line is drawn. Otherwise the
        // stretch over the button is skipped.
        if(blend_left == blend_right)
          g.drawLine(lineStart, 0, lineEnd, 0);
          else
        { g.drawLine(lineStart, 0, blend_left, 0);
          g.drawLine(blend_right, 0, lineEnd, 0);
        }
      } else {
        g.drawLine(1, 0, b.width - 2, 0);
      }
    }

    if(bottom)
      g.drawLine(1, b.height - 1, b.width - 2, b.height - 1);
  }
}
