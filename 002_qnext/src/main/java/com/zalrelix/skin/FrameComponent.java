/*
 * Holds the static, skin-defined description of one logical component: its bounds, text, flags,
 * style overrides, named properties and trigger/action strings. A subclass overrides
 * realizeInstance to build a live instance, then calls realizeParent to attach that instance's
 * base Swing component to its parent and realizeComponent to apply the cursor and border. Border,
 * antialias and minimum/maximum size lookups use this object's override when one is set and
 * otherwise fall back to the component template's attributes. cloneWithSuffix makes per-index
 * copies whose id, tag, parent, bound expressions and action strings are rewritten by massageTags,
 * so that references point at the copy's equally suffixed siblings.
 */
package com.zalrelix.skin;

import com.zalrelix.sax.SAXHandler;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
  * Frame component.
  * <br>
  * A frame component is a static definition of a logical component within a skin.
  */
public class FrameComponent
implements Cloneable {
  protected static final int typeNew = 0;
  protected static final int typeVoid = 1;
  protected static final int typeLabel = 2;
  private String template = "";
  private ComponentBounds bounds = new ComponentBounds();
  /**
   * A null minimum or maximum size means the value is taken from the template's attributes.
   */
  private Dimension minimumSize = null;
  private Dimension maximumSize = null;
  private String text = "";
  private boolean focusable = false;
  private boolean enabled = true;
  private boolean visible = true;
  private String id = "Anonymous";
  /**
   * Maps each trigger string to its action string. It is created lazily by addActions and stays
   * null until a non-state trigger is added.
   */
  private Hashtable componentActions = null;
  private Hashtable properties = null;
  /**
   * Holds SkinStateTrigger entries for triggers that began with "state.", with that prefix
   * stripped off.
   */
  private ArrayList stateActions = null;
  private String tag = null;
  private String parent = null;
  private String toolTip = null;
  /**
   * Set by realizeParent to the base component that was attached. It is reset to null on every
   * copy.
   */
  protected JComponent component = null;
  private String cursor = null;
  private ImageIcon backgroundImage = null;
  private int backgroundMode = 0;
  private int backgroundHJustify = 0;
  private int backgroundVJustify = 0;
  private Font font = null;
  /**
   * Boxed so that null can mean "no override", as distinct from an explicit false.
   */
  private Boolean opaque = null;
  private Color foreground = null;
  private Color background = null;
  private String border = null;
  /**
   * A null value means getAntialias uses the template's setting.
   */
  private Boolean antialias = null;
  /**
   * Each subclass realizeInstance sets this to true before attaching. realizeParent clears it
   * again when the parent is a tabbed pane or a split pane.
   */
  private boolean skinBounded = false;

  /**
   * Dumps this definition to standard output for debugging. Property and action entries come out
   * in whatever order the Hashtable enumerates them.
   */
  public void output() {
    System.out.println("\t\tIdentity Tag: " + tag);
    System.out.println("\t\tSystem ID: " + id);
    System.out.println("\t\tParent Tag: " + parent);
    System.out.println("\t\tTool Tip: " + toolTip);
    System.out.println("\t\tUses Template: " + template);
    System.out.println("\t\tFrame Component: " + this.getClass());
    System.out.println("\t\tBounds: " + bounds);
    System.out.println("\t\tText: " + text);
    System.out.println("\t\tFocusable: " + focusable);
    System.out.println("\t\tEnabled: " + enabled);
    System.out.println("\t\tVisible: " + visible);
    if (font != null) {
      System.out.println("\t\tFont Override: '" +
        font.getName() + "' Style: " + font.getStyle() +
        " Size: " + font.getSize());
    }
    if (border != null) {
      System.out.println("\t\tBorder Override: " + border);
    }
    if (foreground != null) {
      System.out.println("\t\tForeground Override: " +
        foreground.getRed() + "." +
        foreground.getGreen() + "." + foreground.getBlue());
    }
    if (background != null) {
      System.out.println("\t\tBackground Override: " +
        background.getRed() + "." + background.getGreen() + "." +
        background.getBlue());
    }
    if (opaque != null) {
      System.out.println("\t\tOpaque Override: " + opaque.booleanValue());
    }
    if (properties != null) {
      System.out.println("\t\tComponent Properties");
      for (Enumeration keys = properties.keys(); keys.hasMoreElements(); ) {
        String key = (String)keys.nextElement();
        String value = (String)properties.get(key);
        System.out.println("\t\t\tName: " + key);
        System.out.println("\t\t\tValue: " + value);
      }
    }
    if (componentActions != null) {
      System.out.println("\t\tComponent Actions");
      for (Enumeration keys = componentActions.keys(); keys.hasMoreElements(); ) {
        String key = (String)keys.nextElement();
        String value = (String)componentActions.get(key);
        System.out.println("\t\t\tTrigger: " + key);
        System.out.println("\t\t\tResponse: " + value);
      }
    }
    if (stateActions != null) {
      System.out.println("\t\tComponent State Actions");
      for (int i = 0; i < stateActions.size(); ++i) {
        SkinStateTrigger ssa = (SkinStateTrigger)stateActions.get(i);
        System.out.println("\t\t\tTrigger: " + ssa.getName());
        System.out.println("\t\t\tResponse: " + ssa.getValue());
      }
    }
  }

  public String getTemplate() {
    return(template);
  }

  /**
   * Copies s and rewrites each "{name}" that follows an occurrence of tag (and extension, when one
   * is given) into "{" + append + name + "." + n + "}". Occurrences are found with indexOf, so tag
   * can match inside a longer word. For example, with s = "component:{btn}.click", n = 3, tag
   * "component", extension ":" and an empty append, the result is "component:{btn.3}.click".
   */
  public String massageTags(
      String s, int n, String tag, String extension, String append) {
    String massaged = "";
    String massage = "";
    int k;
    while (true) {
      k = s.indexOf(tag);
      if (k < 0) {
        massage += s;
        return(massage);
      } else {
        // The text up to and including the tag is kept verbatim, and scanning continues after it.
        massage += s.substring(0, k + tag.length());
        s = s.substring(k + tag.length());
      }
      // If the required extension does not follow the tag, nothing is rewritten, and the search
      // resumes for the next occurrence of the tag.
      if (extension.length() > 0) {
        if (!s.trim().startsWith(extension)) {
          continue;
        }
        k = s.indexOf(extension);
        massage += s.substring(0, k + extension.length());
        s = s.substring(k + extension.length());
      }
      // Whitespace before "{" is dropped from the output. If no "}" follows, nothing is appended,
      // and the remaining text is scanned again on the next pass.
      if (s.trim().startsWith("{")) {
        k = s.indexOf("}");
        if (k > 0) {
          massaged = s.substring(0, k + 1).trim();
          s = s.substring(k + 1);
          massaged = massaged.trim().substring(1, massaged.length() - 1).trim();
          // "{this}" is written back unchanged, apart from any whitespace inside the braces, so it
          // keeps referring to the component itself and not to a suffixed sibling.
          if (!massaged.equalsIgnoreCase("this")) {
            massaged = append + massaged + "." + n;
          }
          massage += "{" + massaged + "}";
        }
      }
    }
  }

  /**
    * Copy a Frame Component.
    * @return a copy of a Frame Component.
    */
  protected FrameComponent copyComponent() {
    // Object.clone copies fields shallowly, so bounds, the property table and the action tables
    // stay shared with the original. Only component is reset. If cloning throws, the error is
    // printed and null is returned.
    FrameComponent inst = null;
    try {
      inst = (FrameComponent)clone();
    } catch (Exception e) {
      e.printStackTrace();
      return(null);
    }
    inst.component = null;
    return(inst);
  }

  /**
   * Makes a copy for the index suffix. For example, with suffix 2 an id of "btn" becomes "btn.2",
   * and a bound of "tag{title}+4" becomes "tag{title.2}+4". Unlike copyComponent, it gives the
   * copy its own bounds and its own action and property collections, so changes to the copy do not
   * reach the original.
   */
  protected FrameComponent cloneWithSuffix(int suffix) {
    FrameComponent inst = null;
    try {
      inst = (FrameComponent)clone();
    } catch (Exception e) {
      e.printStackTrace();
      return(null);
    }
    String sfx = "." + suffix;
    if (inst.id != null) {
      inst.id += sfx;
    }
    if (inst.tag != null) {
      inst.tag += sfx;
    }
    if (inst.parent != null) {
      inst.parent += sfx;
    }
    // A new ComponentBounds is filled from this one before the expressions are rewritten, so the
    // original's bounds stay untouched.
    inst.bounds = new ComponentBounds();
    inst.bounds.copy(bounds);
    inst.bounds.setX(massageTags(inst.bounds.getX(), suffix, "tag", "", ""));
    inst.bounds.setY(massageTags(inst.bounds.getY(), suffix, "tag", "", ""));
    inst.bounds.setWidth(massageTags(inst.bounds.getWidth(), suffix, "tag", "", ""));
    inst.bounds.setHeight(massageTags(inst.bounds.getHeight(), suffix, "tag", "", ""));
    inst.component = null;
    if (componentActions != null) {
      inst.componentActions = new Hashtable();
      // Each key is paired with its value by stepping keys() and elements() of the same Hashtable
      // together.
      Enumeration iKey = componentActions.keys();
      Enumeration iElement = componentActions.elements();
      String key;
      String element;
      while (iElement.hasMoreElements()) {
        key = (String)iKey.nextElement();
        element = (String)iElement.nextElement();
        // Keys get three passes: for "component:{..}", for "component.{..}" and for
        // "property.value{..}". Values also get a fourth pass for "tag{..}". If two keys rewrite
        // to the same string, the later put replaces the earlier one.
        key = massageTags(key, suffix, "component", ":", "");
        key = massageTags(key, suffix, "component", ".", "");
        key = massageTags(key, suffix, "property", ".value", "");
        element = massageTags(element, suffix, "component", ":", "");
        element = massageTags(element, suffix, "component", ".", "");
        element = massageTags(element, suffix, "property", ".value", "");
        element = massageTags(element, suffix, "tag", "", "");
        inst.componentActions.put(key, element);
      }
    }
    if (stateActions != null) {
      inst.stateActions = new ArrayList();
      for (int i = 0; i < stateActions.size(); ++i) {
        SkinStateTrigger ssa = (SkinStateTrigger)stateActions.get(i);
        String trigger = ssa.getName();
        // State triggers and their actions get the same three passes as the component actions, but
        // no "tag" pass.
        trigger = massageTags(trigger, suffix, "component", ":", "");
        trigger = massageTags(trigger, suffix, "component", ".", "");
        trigger = massageTags(trigger, suffix, "property", ".value", "");
        String action = ssa.getValue();
        action = massageTags(action, suffix, "component", ":", "");
        action = massageTags(action, suffix, "component", ".", "");
        action = massageTags(action, suffix, "property", ".value", "");
        inst.stateActions.add(new SkinStateTrigger(trigger, action));
      }
    }
    // Properties are copied into a fresh table without any rewriting.
    if (properties != null) {
      inst.properties = new Hashtable();
      Enumeration iKey = properties.keys();
      Enumeration iElement = properties.elements();
      String key;
      String data;
      while (iElement.hasMoreElements()) {
        key = new String((String)iKey.nextElement());
        data = new String((String)iElement.nextElement());
        inst.properties.put(key, data);
      }
    }
    return(inst);
  }

  public void setSkinBounded(boolean onOff) {
    skinBounded = onOff;
  }

  public boolean isSkinBounded() {
    return(skinBounded);
  }

  /**
   * Has no behaviour here; the subclasses build and attach their own instance types.
   */
  protected void realizeInstance(SkinFrame frame, JComponent parent)
      throws SkinException {
  }

  /**
   * Converts the border's edge clip, which is ordered left, top, right, bottom, into Insets. For
   * example, a clip of {2, 3, 2, 4} gives left 2, top 3, right 2, bottom 4. If no border is found
   * under the resolved name, all four insets stay 0.
   */
  public Insets getBorderInsets(Skin skin, ComponentTemplate temp) {
    Insets ins = new Insets(0, 0, 0, 0);
    FrameBorder border = skin.findBorder(getBorder(temp));
    if (border != null) {
      int[] clip = border.getEdgeClip();
      ins.left += clip[0];
      ins.top += clip[1];
      ins.right += clip[2];
      ins.bottom += clip[3];
    }
    return(ins);
  }

  /**
   * Does nothing when no cursor name is set; otherwise the Cursor that the skin finds is applied
   * as returned.
   */
  private void applyCursor(Skin skin, JComponent comp) {
    if (cursor != null) {
      Cursor curr = skin.findCursor(cursor);
      comp.setCursor(curr);
    }
  }

  /**
   * Wraps the skin's FrameBorder, found under the override name or else the template's border
   * name, in a SkinBorder. It adds the template's margins and sets the result on the instance's
   * base component.
   */
  public void realizeComponent(
      Skin skin, InstanceQuery qinst, ComponentTemplate temp) {
    applyCursor(skin, qinst.getBaseComponent());
    FrameBorder frbo = skin.findBorder(getBorder(temp));
    SkinBorder border = new SkinBorder(frbo);
    border.addMargin(temp.getAttributes().getMargins());
    qinst.getBaseComponent().setBorder(border);
  }

  /**
   * Variant for a wrapping scroll pane: the cursor goes on the pane, and the border goes on the
   * viewport instead of the pane itself.
   */
  public void realizeComponent(
      Skin skin, javax.swing.JScrollPane jsp, ComponentTemplate temp) {
    applyCursor(skin, jsp);
    FrameBorder frbo = skin.findBorder(getBorder(temp));
    SkinBorder border = new SkinBorder(frbo);
    border.addMargin(temp.getAttributes().getMargins());
    jsp.setViewportBorder(border);
  }

  /**
   * Attaches the instance's base component according to the parent's type, records it in
   * component, and gives it a null layout unless InstanceToolBox.usesLayout reports that it uses
   * one.
   */
  public void realizeParent(
      JComponent parent, InstanceQuery qinst) {
    // A tab is titled with the frame component's text. The tabbed pane positions the child, so
    // skinBounded is turned off.
    if (parent instanceof JTabbedPane) {
      ((JTabbedPane)parent).addTab(
          qinst.getFrameComponent().getText(),
          qinst.getBaseComponent());
      qinst.getFrameComponent().setSkinBounded(false);
    } else if (parent instanceof JSplitPane) {
      JSplitPane jsp = (JSplitPane)parent;
      // The first side (left, or top when split vertically) is filled unless it already holds an
      // InstanceQuery; otherwise the second side is filled. If both sides already hold instances,
      // nothing is added here.
      if (jsp.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
        if (!(jsp.getLeftComponent() instanceof InstanceQuery)) {
          jsp.setLeftComponent(qinst.getBaseComponent());
          // The divider moves to the child's current width or height only when that size is
          // positive, which keeps an unsized child from collapsing the first side.
          if (qinst.getBaseComponent().getSize().width > 0) {
            jsp.setDividerLocation(
                qinst.getBaseComponent().getSize().width);
          }
        } else if (!(jsp.getRightComponent() instanceof InstanceQuery)) {
          jsp.setRightComponent(qinst.getBaseComponent());
        }
      } else {
        if (!(jsp.getTopComponent() instanceof InstanceQuery)) {
          jsp.setTopComponent(qinst.getBaseComponent());
          if (qinst.getBaseComponent().getSize().height > 0) {
            jsp.setDividerLocation(
                qinst.getBaseComponent().getSize().height);
          }
        } else if (!(jsp.getBottomComponent() instanceof InstanceQuery)) {
          jsp.setBottomComponent(qinst.getBaseComponent());
        }
      }
      qinst.getFrameComponent().setSkinBounded(false);
    } else {
      parent.add(qinst.getBaseComponent());
    }
    component = qinst.getBaseComponent();
    if (!InstanceToolBox.usesLayout(qinst)) {
      qinst.getBaseComponent().setLayout(null);
    }
  }

  protected void setTemplate(String tname) {
    template = tname;
  }

  public ComponentBounds getBounds() {
    return(bounds);
  }

  public void setMinimumSize(Dimension size) {
    minimumSize = size;
  }

  /**
   * Returns the override if one is set, otherwise the template's minimum size.
   */
  public Dimension getMinimumSize(ComponentTemplate template) {
    if (minimumSize != null) {
      return(minimumSize);
    }
    return(template.getAttributes().getMinimumSize());
  }

  public void setMaximumSize(Dimension size) {
    maximumSize = size;
  }

  /**
   * Returns the override if one is set, otherwise the template's maximum size.
   */
  public Dimension getMaximumSize(ComponentTemplate template) {
    if (maximumSize != null) {
      return(maximumSize);
    }
    return(template.getAttributes().getMaximumSize());
  }

  public String getText() {
    return(text);
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getCursor() {
    return(cursor);
  }

  public void setCursor(String cursor) {
    this.cursor = cursor;
  }

  public boolean getEnabled() {
    return(enabled);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getVisible() {
    return(visible);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean getFocusable() {
    return(focusable);
  }

  public void setFocusable(boolean focusable) {
    this.focusable = focusable;
  }

  public String getID() {
    return(id);
  }

  public void setID(String id) {
    this.id = id;
  }

  public String getProperty(String propName) {
    if (properties == null) {
      return(null);
    }
    return((String)properties.get(propName));
  }

  /**
   * Calls with a null name or a null value are ignored. A repeated name replaces the previous
   * value.
   */
  public void putProperty(String propName, String propVal) {
    if (propName == null || propVal == null) {
      return;
    }
    if (properties == null) {
      properties = new Hashtable();
    }
    properties.put(propName, propVal);
  }

  protected String getAction(String name) {
    if (componentActions == null) {
      return(null);
    }
    return((String)componentActions.get(name));
  }

  /**
   * Splits trigger on ";" and stores action under each token. For example, "click;state.hover"
   * with action "x" stores click to x in componentActions, and adds (hover, x) to stateActions.
   * StringTokenizer skips empty tokens, and the tokens are not trimmed.
   */
  protected void addActions(String trigger, String action) {
    if (trigger == null || action == null) {
      return;
    }
    StringTokenizer t = new StringTokenizer(trigger, ";");
    while (t.hasMoreTokens()) {
      String s = t.nextToken();
      if (s.startsWith("state.")) {
        if (stateActions == null) {
          stateActions = new ArrayList();
        }
        SkinStateTrigger ssa =
            new SkinStateTrigger(s.substring("state.".length()), action);
        stateActions.add(ssa);
        continue;
      }
      if (componentActions == null) {
        componentActions = new Hashtable();
      }
      componentActions.put(s, action);
    }
  }

  public String getTag() {
    return(tag);
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getToolTip() {
    return(toolTip);
  }

  public void setToolTip(String text) {
    toolTip = text;
  }

  public String getParent() {
    return(parent);
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public Font getFont() {
    return(font);
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public Boolean getOpaque() {
    return(opaque);
  }

  public void setOpaque(boolean opaque) {
    this.opaque = new Boolean(opaque);
  }

  public ImageIcon getBackgroundImage() {
    return(backgroundImage);
  }

  /**
   * Null data leaves the current background image unchanged.
   */
  public void setBackgroundImage(byte[] imgData) {
    if (imgData != null) {
      backgroundImage = Skin.findImage(imgData);
    }
  }

  public void setBackgroundImage(ImageIcon img) {
    backgroundImage = img;
  }

  public int getBackgroundMode() {
    return(backgroundMode);
  }

  public void setBackgroundMode(int mode) {
    backgroundMode = mode;
  }

  public int getBackgroundHJustify() {
    return(backgroundHJustify);
  }

  public void setBackgroundHJustify(int just) {
    backgroundHJustify = just;
  }

  public int getBackgroundVJustify() {
    return(backgroundVJustify);
  }

  public void setBackgroundVJustify(int just) {
    backgroundVJustify = just;
  }

  public Color getForeground() {
    return(foreground);
  }

  public void setForeground(Color color) {
    foreground = color;
  }

  public Color getBackground() {
    return(background);
  }

  public void setBackground(Color color) {
    background = color;
  }

  /**
   * Returns the override if one is set, otherwise the template's antialias setting.
   */
  public boolean getAntialias(ComponentTemplate temp) {
    return(antialias != null ? antialias.booleanValue() :
      temp.getAttributes().getAntialias());
  }

  public void setAntialias(boolean antialias) {
    this.antialias = new Boolean(antialias);
  }

  /**
   * Returns the override name if one is set, otherwise the template's border name.
   */
  public String getBorder(ComponentTemplate temp) {
    return(getBorderOverride() != null ? getBorderOverride() :
      temp.getAttributes().getBorder());
  }

  private String getBorderOverride() {
    return(border);
  }

  public void setBorder(String border) {
    this.border = border;
  }

  /**
   * Registers, with the skin, a fresh SkinStateTrigger bound to the given instance for each stored
   * state trigger. It does nothing when there are none.
   */
  protected void registerStateActions(Skin skin, InstanceQuery iq) {
    if (stateActions == null) {
      return;
    }
    for (int i = 0; i < stateActions.size(); ++i) {
      SkinStateTrigger ssa = (SkinStateTrigger)stateActions.get(i);
      skin.registerAction(
        new SkinStateTrigger(iq, ssa.getName(), ssa.getValue()));
    }
  }

  /**
   * A present property gives true only for "true" in any case. Any other value, for example "yes",
   * gives false rather than the default.
   */
  public boolean resolveBoolean(String key, boolean default_) {
    String value = getProperty(key);
    if (value != null) {
      default_ = value.equalsIgnoreCase("true");
    }
    return(default_);
  }

  /**
   * Treats the property value as a resource name and loads its bytes through the frame's content
   * pane. It returns null when the property is absent, or, after printing an error, when no data
   * is found.
   */
  public ImageIcon resolveImage(SkinFrame frame, String key) {
    String value = getProperty(key);
    if (value != null) {
      byte[] data = frame.getSkinContentPane().loadBytes(value);
      if (data == null) {
        System.err.println("resolveImage() - data not found: " + value);
        return(null);
      }
      return(Skin.findImage(data));
    }
    return(null);
  }

  /**
   * If the property's value cannot be parsed, the exception is swallowed and the default is
   * returned.
   */
  public Color resolveColor(String key, Color default_) {
    String value = getProperty(key);
    if (value != null) {
      try {
        default_ = SAXHandler.parseEncodedColor(value);
      } catch (Exception e) {
      }
    }
    return(default_);
  }
}
