/*
 * Holds the static helpers every skinned instance calls: initInstance copies bounds expressions
 * and applies name, state, tool tip, fonts and colours, with frame component values overriding
 * template attributes. Constructors call setInstanceBounds after it, since that reads the stored
 * expressions, resolves them against the SkinFrame and sets the Swing bounds, filling zero sizes
 * from the preferred size. The preferred size helpers measure with a real or scratch Graphics and
 * clamp to the minimum and maximum. The rest are tool tip styling, a reflective method call,
 * enabled and showing tests and accelerator text; many public methods are plain aliases of these.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

/**
 * Shared steps of the skinned instances: applying a template and its frame component to the
 * Swing component, resolving the bounds expressions against the window, measuring preferred
 * sizes within the skin's limits, tool tips, and a few state tests.
 */
public final class InstanceToolBox
{
	/**
	 * Scratch image whose graphics measure text for components not yet on screen.
	 */
	private static final BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	private InstanceToolBox()
	{
	}

	// --- template and frame component attributes ---

	/**
	 * Copies the frame component's bounds expressions into the instance, then applies name,
	 * fonts, colours, opacity, enabled and visible state and the tool tip. Frame component values
	 * win over the template's.
	 */
	public static void initInstance(FrameComponent component, ComponentTemplate template, InstanceQuery instance)
	{
		// Bounds come first because setInstanceBounds later reads them from the instance, not from
		// the frame component.
		instance.getComponentBounds().copy(component.getBounds());
		applyFontsAndColors(component, template, instance);
		JComponent c = instance.getBaseComponent();
		c.setName(component.getID());
		c.setEnabled(component.getEnabled());
		// Visibility and enablement always come from the frame component; the template has no say
		// in them here.
		c.setVisible(component.getVisible());
		// A null tip leaves any text already on the component in place.
		if (component.getToolTip() != null)
			c.setToolTipText(component.getToolTip());
	}

	public static void initializeComponent(FrameComponent component, ComponentTemplate template, InstanceQuery instance)
	{
		initInstance(component, template, instance);
	}

	public static void applyTemplate(FrameComponent component, ComponentTemplate template, InstanceQuery instance)
	{
		initInstance(component, template, instance);
	}

	public static void applyAttributes(FrameComponent component, ComponentTemplate template, InstanceQuery instance)
	{
		initInstance(component, template, instance);
	}

	/**
	 * The set-up of the text components, the same as initInstance.
	 */
	public static void setFontsAndColors(FrameComponent component, ComponentTemplate template, InstanceQuery instance)
	{
		initInstance(component, template, instance);
	}

	/**
	 * Font, foreground, background, opacity and antialiasing only.
	 */
	private static void applyFontsAndColors(FrameComponent component, ComponentTemplate template, InstanceQuery instance)
	{
		JComponent c = instance.getBaseComponent();
		ComponentAttributes attributes = template.getAttributes();

		// Each attribute prefers the frame component's value, then the template's; if both are
		// null the component keeps its current font or colour.
		Font font = (component.getFont() != null) ? component.getFont() : attributes.getFont();
		if (font != null)
			c.setFont(font);

		Color foreground = (component.getForeground() != null) ? component.getForeground() : attributes.getForeground();
		if (foreground != null)
			c.setForeground(foreground);

		Color background = (component.getBackground() != null) ? component.getBackground() : attributes.getBackground();
		if (background != null)
			c.setBackground(background);

		// Opacity is always set, since the template always supplies a boolean.
		c.setOpaque((component.getOpaque() != null) ? component.getOpaque().booleanValue() : attributes.getOpaque());

		if (component.getAntialias(template))
			Skin.setAntialias(c);
	}

	// --- bounds ---

	/**
	 * Resolves the instance's bounds expressions against the window and applies them. A zero width
	 * or height, where the bounds allow it, becomes the preferred width or height. Components laid
	 * out by Swing (inside a viewport, tab or split pane) and instances outside a window keep their
	 * bounds.
	 */
	public static void setInstanceBounds(SkinFrame frame, InstanceQuery instance)
	{
		// Without a window there is nothing to resolve against; nested instances such as a scroll
		// pane's bars rely on this.
		if (frame == null)
			return;
		// Components the frame component marks as not skin bounded are left for their container to
		// place.
		if (!instance.getFrameComponent().isSkinBounded())
			return;

		JComponent c = instance.getBaseComponent();
		// A viewport sizes its view itself, so skin bounds would be overwritten.
		if (c.getParent() instanceof JViewport)
			return;

		ComponentBounds bounds = instance.getComponentBounds();
		Rectangle r = bounds.resolve(instance, frame);
		// update receives the resolved rectangle before zero sizes are filled in.
		bounds.update(instance, frame, r);

		// The instance gets a copy of the raw resolved bounds, zeros included.
		instance.setExpressionBounds(new Rectangle(r));

		// Example: bounds resolving to 10,20,0,24 with zero-width adjustment on and a preferred
		// width of 80 end as 10,20,80,24; with it off the width stays 0.
		if ((r.width == 0) || (r.height == 0))
		{
			Dimension preferred = c.getPreferredSize();
			if ((r.width == 0) && bounds.getAdjustZeroWidth())
				r.width = preferred.width;
			if ((r.height == 0) && bounds.getAdjustZeroHeight())
				r.height = preferred.height;
		}
		c.setBounds(r);
	}

	public static void applyInstanceBounds(SkinFrame frame, InstanceQuery instance)
	{
		setInstanceBounds(frame, instance);
	}

	public static void updateInstanceBounds(SkinFrame frame, InstanceQuery instance)
	{
		setInstanceBounds(frame, instance);
	}

	public static void applyBounds(SkinFrame frame, InstanceQuery instance)
	{
		setInstanceBounds(frame, instance);
	}

	/**
	 * True for the Swing containers that place their own children (scroll panes, split panes,
	 * tabs, combo boxes, scroll bars, sliders); all other instances are placed by the skin.
	 */
	public static boolean usesLayout(InstanceQuery instance)
	{
		// Tests only the Swing type of the base component.
		JComponent c = instance.getBaseComponent();
		return (c instanceof JScrollPane) || (c instanceof JSplitPane) || (c instanceof JTabbedPane)
			|| (c instanceof JComboBox) || (c instanceof JScrollBar) || (c instanceof JSlider)
			|| (c instanceof JViewport);
	}

	// --- preferred sizes ---

	/**
	 * Returns the size set on the instance, or else the skin size it measures for itself, within
	 * the skin's minimum and maximum.
	 */
	public static Dimension getPreferredSize(Skin skin, InstanceQuery instance, Dimension preferredSize)
	{
		// A size set on the instance bypasses measuring entirely, so no clamp is applied to it.
		if (preferredSize != null)
			return preferredSize;

		JComponent c = instance.getBaseComponent();
		// getGraphics gives null until the component is displayable; the scratch image then
		// supplies metrics.
		Graphics g = c.getGraphics();
		if (g == null)
			g = scratch.createGraphics();
		try
		{
			// The font is set so text measured inside instance.getPreferredSize uses the
			// component's font.
			g.setFont(c.getFont());
			return instance.getPreferredSize(g);
		}
		finally
		{
			// Either Graphics is a fresh object from getGraphics or createGraphics, so it is
			// disposed here.
			g.dispose();
		}
	}

	public static Dimension getSkinPreferredSize(Skin skin, InstanceQuery instance, Dimension preferredSize)
	{
		return getPreferredSize(skin, instance, preferredSize);
	}

	public static Dimension computePreferredSize(Skin skin, InstanceQuery instance, Dimension preferredSize)
	{
		return getPreferredSize(skin, instance, preferredSize);
	}

	public static Dimension resolvePreferredSize(Skin skin, InstanceQuery instance, Dimension preferredSize)
	{
		return getPreferredSize(skin, instance, preferredSize);
	}

	/**
	 * Keeps the size within the frame component's (or else the template's) minimum and maximum.
	 * The dimension is changed in place and returned.
	 */
	public static Dimension adjustPreferredSize(InstanceQuery instance, Dimension size)
	{
		FrameComponent component = instance.getFrameComponent();
		ComponentTemplate template = instance.getComponentTemplate();
		// Without both a frame component and a template the size passes through unchanged.
		if ((component == null) || (template == null))
			return size;

		Dimension min = component.getMinimumSize(template);
		Dimension max = component.getMaximumSize(template);
		// Minimum is applied before maximum, so a maximum below the minimum wins. Example: size
		// 30x10, min 40x12, max 35x50 gives 35x12.
		if (min != null)
		{
			size.width = Math.max(size.width, min.width);
			size.height = Math.max(size.height, min.height);
		}
		if (max != null)
		{
			size.width = Math.min(size.width, max.width);
			size.height = Math.min(size.height, max.height);
		}
		return size;
	}

	public static Dimension adjustSize(InstanceQuery instance, Dimension size)
	{
		return adjustPreferredSize(instance, size);
	}

	// --- tool tips ---

	public static JToolTip createToolTip(JComponent component)
	{
		JToolTip tip = new JToolTip();
		tip.setComponent(component);
		return tip;
	}

	/**
	 * Gives the tip the skin's tool tip colours and border; the disabled colours are used when the
	 * component it describes is disabled. Without a skin the tip is left as it is.
	 */
	public static JToolTip setToolTip(Skin skin, JToolTip tip)
	{
		if ((skin == null) || (tip == null))
			return tip;

		// A tip not yet bound to a component counts as enabled.
		boolean enabled = (tip.getComponent() == null) || tip.getComponent().isEnabled();
		Color foreground = enabled ? skin.getToolTipForeground() : skin.getToolTipDisabledForeground();
		Color background = enabled ? skin.getToolTipBackground() : skin.getToolTipDisabledBackground();
		// Null skin colours or border leave the tip's defaults in place.
		if (foreground != null)
			tip.setForeground(foreground);
		if (background != null)
			tip.setBackground(background);
		if (skin.getToolTipBorder() != null)
			tip.setBorder(skin.getToolTipBorder());
		return tip;
	}

	// --- reflection ---

	/**
	 * Calls the public method of that name whose parameters accept the arguments. Returns its
	 * result, or null when the class has no such method or the call fails.
	 */
	public static Object invokeMethod(Object target, Class type, String name, Object[] params)
	{
		// getMethods lists public methods only, inherited ones included; the first one that fits
		// is called, in whatever order reflection returns them.
		Method[] methods = type.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			Method m = methods[i];
			if (!m.getName().equals(name))
				continue;
			Class[] types = m.getParameterTypes();
			if (types.length != params.length)
				continue;
			boolean match = true;
			for (int p = 0; p < types.length; p++)
			{
				// A null argument matches any parameter; primitive parameters are compared through
				// their wrapper, so an Integer fits an int.
				if ((params[p] != null) && !box(types[p]).isInstance(params[p]))
				{
					match = false;
					break;
				}
			}
			if (!match)
				continue;
			try
			{
				return m.invoke(target, params);
			}
			catch (Exception e)
			{
				// Failures inside the call are printed and reported as null, the same as a missing
				// method, so callers cannot tell them apart.
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}

	private static Class box(Class type)
	{
		// Maps a primitive to its wrapper; the final branch treats every remaining primitive as
		// byte.
		if (!type.isPrimitive())
			return type;
		if (type == Integer.TYPE)
			return Integer.class;
		if (type == Boolean.TYPE)
			return Boolean.class;
		if (type == Long.TYPE)
			return Long.class;
		if (type == Double.TYPE)
			return Double.class;
		if (type == Float.TYPE)
			return Float.class;
		if (type == Character.TYPE)
			return Character.class;
		if (type == Short.TYPE)
			return Short.class;
		return Byte.class;
	}

	// --- states ---

	/**
	 * Rollover and press looks apply only while the component and all its parents are enabled.
	 */
	public static boolean isInteractive(JComponent component)
	{
		// Walks up the parent chain; one disabled ancestor, such as a disabled panel, turns off
		// hover and press looks.
		for (Component c = component; c != null; c = c.getParent())
		{
			if (!c.isEnabled())
				return false;
		}
		return true;
	}

	public static boolean isArmed(JComponent component)
	{
		return isInteractive(component);
	}

	public static boolean isActive(JComponent component)
	{
		return isInteractive(component);
	}

	/**
	 * Mouse enter and exit actions run only for an instance that is showing on screen.
	 */
	public static boolean isMouseOverEnabled(InstanceQuery instance)
	{
		// isShowing requires the component and its ancestors to be visible and in a displayed
		// window.
		return instance.getBaseComponent().isShowing();
	}

	/**
	 * Text shown for a menu accelerator, e.g. "Ctrl+Shift+S"; "" for none.
	 */
	public static String getAcceleratorText(KeyStroke key)
	{
		// Example: Ctrl with Shift and key S gives Ctrl+Shift+S; the order is always Ctrl, Alt,
		// Shift, Meta.
		if (key == null)
			return "";
		String text = "";
		int modifiers = key.getModifiers();
		// Both the DOWN masks and the older masks are tested, so either style of modifiers is
		// recognised.
		if ((modifiers & (InputEvent.CTRL_DOWN_MASK | InputEvent.CTRL_MASK)) != 0)
			text += "Ctrl+";
		if ((modifiers & (InputEvent.ALT_DOWN_MASK | InputEvent.ALT_MASK)) != 0)
			text += "Alt+";
		if ((modifiers & (InputEvent.SHIFT_DOWN_MASK | InputEvent.SHIFT_MASK)) != 0)
			text += "Shift+";
		if ((modifiers & (InputEvent.META_DOWN_MASK | InputEvent.META_MASK)) != 0)
			text += "Meta+";
		// Keystrokes defined by a typed character have no key code, so the character itself is
		// appended.
		if (key.getKeyCode() != KeyEvent.VK_UNDEFINED)
			text += KeyEvent.getKeyText(key.getKeyCode());
		else
			text += key.getKeyChar();
		return text;
	}
}
