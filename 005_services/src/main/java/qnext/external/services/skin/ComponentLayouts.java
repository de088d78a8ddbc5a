package qnext.external.services.skin;

import com.zalrelix.common.dialog.util.GuiUtils;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinUtility;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.api.BaseAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;

/**
 * Utility class with methods, constants and static methods for reuse.
 *
 *
 */
public final class ComponentLayouts {
	public static final int ALIGN_START = 0;
	public static final int ALIGN_MIDDLE = 1;
	public static final int ALIGN_END = 2;

	/**
	 * Skin KEY to access error color.
	 */
	public static final String ERROR_COLOR_KEY = "Status.Error.Color";

	/**
	 * Volatile makes the flag visible across threads, but check and set are not atomic, so two
	 * first callers may both load the languages.
	 */
	private static volatile boolean languagesLoaded = false;

	/**
	 * Internal name of the language registry target.
	 */
	private static final String LANGUAGE_KEY = "qnexternal";
	/**
	 * Internal name of language registry. Contains additional values.
	 */
	private static final String LANGUAGE_SIZE_KEY = "qnexternalsize";

	private static final String TAG_PROPERTY = "tag";

	/**
	 * Sets component new bounds using a string arguments: x,y of top left
	 * corner and width/height parameters.
	 *
	 * @param query
	 *            A component to resize.
	 * @param x
	 *            The x coordinate of the top-left corner of the component.
	 * @param y
	 *            The y coordinate of the top-left corner of the component.
	 * @param width
	 *            The new width of the component.
	 * @param height
	 *            The new height of the component.
	 *
	 */
	public static void setQueryBounds(final InstanceQuery query,
			final String x, final String y, final String width,
			final String height) {
		query.getFrameComponent().setSkinBounded(true);
		final ComponentBounds bounds = query.getComponentBounds();
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
	}

	/**
	 * Sets component new bounds using a initial insets for left/top corner and
	 * negative/positive values for width/height. A negative width or height
	 * is made relative to the parent container size; for an
	 * <code>InstancePanel</code> a zero value is handled the same way.
	 *
	 * @param query
	 *            A component to resize.
	 * @param left
	 *            The left margin of the component
	 * @param top
	 *            Top margin
	 * @param width
	 *            The absolute width if positive, else relative to the parent
	 *            container width.
	 * @param height
	 *            The absolute height if positive, else relative to the parent
	 *            container height.
	 * @throws IllegalArgumentException
	 *             if left/top is negative
	 *
	 */
	public static void setQueryBoundsInsets(final InstanceQuery query,
			final int left, final int top, final int width, final int height) {
		if (left < 0 || top < 0)
			throw new IllegalArgumentException(
					"Invalid component insets: " + left + '/' + top);
		final boolean instancePanel = query instanceof InstancePanel;
		// A negative size keeps the same margin on the far side, e.g. left 5 and width -10 give
		// "Parent.width - 5"; for an InstancePanel width 0 with left 5 gives "Parent.width - 5",
		// so the component reaches the parent edge.
		final String strWidth = width < 0 || (instancePanel && width == 0) ? "Parent.width - "
				+ Math.abs(width + left) : String.valueOf(width);
		final String strHeight = height < 0 || (instancePanel && height == 0) ? "Parent.height - "
				+ Math.abs(height + top) : String.valueOf(height);
		setQueryBounds(query, String.valueOf(left), String.valueOf(top),
				strWidth, strHeight);
	}

	/**
	 * Sets component bounds using <code>ComponentBounds</code> instance.
	 *
	 * @param query
	 *            A component to resize.
	 * @param bounds
	 *            Bounds attached object.
	 *
	 */
	public static void setQueryBoundsFrom(final InstanceQuery query,
			final ComponentBounds bounds) {
		setQueryBounds(query, bounds.getX(), bounds.getY(), bounds.getWidth(),
				bounds.getHeight());
	}

	/**
	 * Build a tag reference to component bound. Used for building executable
	 * statement for resizing components.
	 *
	 * @param tag
	 *            Identifier reference.
	 * @param property
	 *            Referenced property
	 */
	private static final String tagReference(final String tag,
			final String property) {
		return "tag{" + tag + "}." + property;
	}

	/**
	 * Aligns the target component to the tagged component <code>query</code>
	 * using skin bound expressions. The target is made skin bounded.
	 *
	 * @param query
	 *            The component the target is aligned to
	 * @param horzAlign
	 *            Horizontal align: 2 left, 4 right, otherwise centered.
	 * @param horzInset
	 *            Horizontal inset.
	 * @param vertAlign
	 *            Vertical align: 1 top, 3 bottom, otherwise centered.
	 * @param vertInset
	 *            Vertical insets.
	 * @param target
	 *            A component that will be moved for alignment
	 */
	public static void alignQuery(final InstanceQuery query,
			final int horzAlign, final int horzInset, final int vertAlign,
			final int vertInset, final InstanceQuery target) {
		// The target is positioned by expressions over the tag of query, so query must carry a
		// tag; without one the target is left unchanged and only an error is logged.
		final String tag = query.getFrameComponent().getTag();
		if (null == tag) {
			DebugLog.log("Cannot align to component with empty tag: " + target,
					LogLevel.ERROR, true);
			return;
		}
		// The target is marked skin bounded before its bounds are set, so the skin evaluates the
		// new X and Y expressions.
		target.getFrameComponent().setSkinBounded(true);
		final ComponentBounds bounds = target.getComponentBounds();
		String instruction;
		// Mode 2 aligns the left edges and 4 puts the target left edge at the query right edge
		// (x2), each plus the inset; any other value builds the centered expression.
		if (horzAlign == 2)
			instruction = tagReference(tag, "x + ") + horzInset;
		else if (horzAlign == 4)
			instruction = tagReference(tag, "x2 + ") + horzInset;
		else
			instruction = tagReference(tag, "x + ") + "("
					+ tagReference(tag, "width") + '-'
					+ tagReference("this", "width") + ')' + "/2 + " + horzInset;
		bounds.setX(instruction);
		// Mode 1 aligns the top edges plus the inset and 3 puts the target top at the query bottom
		// (y2) minus the inset; any other value builds the centered expression.
		if (vertAlign == 1)
			instruction = tagReference(tag, "y + ") + vertInset;
		else if (vertAlign == 3)
			instruction = tagReference(tag, "y2 - ") + vertInset;
		else
			instruction = tagReference(tag, "y + ") + "("
					+ tagReference(tag, "height") + '-'
					+ tagReference("this", "height") + ')' + "/2 + " + vertInset;
		bounds.setY(instruction);
	}

	/**
	 * Posts to Event dispatcher queue for asynchronous operation.
	 *
	 * @param runnable
	 *            A posted runnable
	 */
	public static void runLater(final Runnable runnable) {
		Toolbox.invokeLater(runnable);
	}

	/**
	 * Runs a runnable immediate or waiting until it is executed.
	 *
	 * @param runnable
	 *            A posted runnable
	 */
	public static void runAndWait(final Runnable runnable) {
		Toolbox.invokeAndWait(runnable);
	}

	/**
	 * Disposes window by posting a dispose runnable to AWT queue.
	 *
	 * @param window
	 *            Window instance to be removed completely. It can be set
	 *            invisible.
	 * @throws NullPointerException
	 *             if window is null
	 */
	public static void disposeWindow(final Window window) {
		// Hiding and disposing run later on the event queue, so the window is still showing when
		// this method returns.
		runLater(new Runnable() {
			public void run() {
				if (window.isVisible())
					window.setVisible(false);
				window.dispose();
			}
		});
	}

	/**
	 * Creates fake container (bare InstancePanel) built from
	 * Default.Static component template.
	 *
	 * @param skinUtility
	 *            The <code>SkinUtility</code>
	 * @return New empty <code>InstancePanel</code> instance
	 */
	public static InstancePanel createEmptyPanel(SkinUtility skinUtility) {
		final Skin skin = skinUtility.getSkin();
		final ComponentTemplate innerTemplate = skin
				.findTemplate("Default.Static");
		// Zero insets and a null layout mean children must be given explicit bounds.
		final Insets insets = new Insets(0, 0, 0, 0);
		final FramePanel panel = new FramePanel();
		final InstancePanel instance = new InstancePanel(skin, innerTemplate,
				panel, insets);
		instance.setLayout(null);
		return instance;
	}

	/**
	 * Places the specified window or component horizontally centered and at
	 * one third of the screen height, shifted down by 20 pixels.
	 *
	 * @param component
	 *            A dialog,frame or component to center
	 */
	public static void centerOnScreen(Component component) {
		Dimension r = Toolkit.getDefaultToolkit().getScreenSize();
		// For a 1024x768 screen and a 400x300 window this gives (312, 176): (768 - 300) / 3 = 156,
		// plus 20.
		component.setLocation((r.width - component.getSize().width) / 2,
				(r.height - component.getSize().height) / 3 + 20);
	}

	/**
	 * Method for remove Menu Listeners from component. The removall's class is
	 * supposed to be the Menu one.
	 *
	 * @param skin
	 *            The current skin
	 * @param query
	 *            a component
	 * @throws ClassCastException
	 * @throws NullPointerException
	 */
	@SuppressWarnings("unchecked")
	public static void removeMenuListeners(final Skin skin,
			final InstanceQuery query) throws ClassCastException {
		// Every mouse listener of exactly the same class as the skin's menu listener is removed,
		// not only that one instance; query must be a JComponent.
		final Class menuClass = skin.getEditContextMenu().getMenuListener(query)
				.getClass();
		final JComponent comp = (JComponent) query;
		// The loop walks a fixed-size list over the array returned by getMouseListeners, so
		// removing listeners from the component does not shift the indices.
		final List<MouseListener> list = Arrays
				.asList(comp.getMouseListeners());
		for (int i = 0; i < list.size(); i++) {
			MouseListener current = list.get(i);
			if (current.getClass().equals(menuClass)) {
				comp.removeMouseListener(current);
			}
		}
	}

	/**
	 * Simplfy the access to skin table entry dimensions. Addition to that, if
	 * the skin doesn't have width and height part of the key the default ones
	 * will be set.
	 *
	 * @param skin
	 *            The current skin
	 * @param id
	 *            the main part of the key
	 * @param constraint
	 *            Size appendix: 1 for ".min", 2 for ".max", otherwise none.
	 * @param defWidth
	 *            the default width for the key.
	 * @param defHeight
	 *            the defaul height
	 * @return The found dimension
	 * @throws NullPointerException
	 *             if the id is not defined
	 * @throws IllegalArgumentException
	 *             if width or height is not positive.
	 */
	public static final Dimension findDimension(final Skin skin,
			final String id, final int constraint, final int defWidth,
			final int defHeight) throws IllegalArgumentException {
		if (null == id)
			throw new NullPointerException("Base id");
		String appendix;
		switch (constraint) {
			case 1 :
				appendix = ".min";
				break;
			case 2 :
				appendix = ".max";
				break;
			default :
				appendix = "";
		}
		// Keys are built as id + ".width" + appendix, e.g. "Chat.width.min" for constraint 1; the
		// defaults apply when an entry is missing.
		final int width = skin.findIntegerTableEntry(id + ".width" + appendix,
				defWidth);
		final int height = skin.findIntegerTableEntry(
				id + ".height" + appendix, defHeight);
		// A zero or negative width or height, from the skin or from the defaults, raises an
		// exception instead of returning an empty size.
		if (width > 0 && height > 0)
			return new Dimension(width, height);
		throw new IllegalArgumentException(
				"Empty dimension for id " + id + ": " + width + 'x' + height);
	}

	/**
	 * Simplfy the access to skin table entry dimensions. This uses
	 * {@link #findDimension(Skin, String, int, int, int)} with the default
	 * size taken from a dimension.
	 *
	 * @param skin
	 *            The current skin
	 * @param id
	 *            the main part of the key
	 * @param constraint
	 *            Size appendix
	 * @param defaultSize
	 *            The dimension with default values.
	 * @return The found dimension
	 * @throws NullPointerException
	 *             if the id is not defined
	 * @throws IllegalArgumentException
	 *             if width or height is not positive.
	 */
	public static final Dimension findDimensionWithDefault(final Skin skin,
			final String id, final int constraint,
			final Dimension defaultSize) {
		// Fractional sizes are truncated by the int casts.
		return findDimension(skin, id, constraint, (int) defaultSize.getWidth(),
				(int) defaultSize.getHeight());
	}

	/**
	 * Simplfy the access to skin table entry dimensions without size
	 * appendix.
	 *
	 * @param skin
	 *            The current skin
	 * @param id
	 *            the main part of the key
	 * @param defWidth
	 *            the default width
	 * @param defHeight
	 *            the default height
	 * @return The found dimension
	 * @throws NullPointerException
	 *             if the id is not defined
	 * @throws IllegalArgumentException
	 *             if width or height is not positive.
	 */
	public static final Dimension findDimensionDefault(final Skin skin,
			final String id, final int defWidth, final int defHeight)
			throws IllegalArgumentException {
		return findDimension(skin, id, 0, defWidth, defHeight);
	}

	/**
	 * Simplifies the focus operations with the default focus manager.
	 *
	 * @param container
	 *            The container to be affected
	 * @param operation
	 *            The employed new focus operation. This is
	 *            <code>KeyboardFocusManager.xxx_KEY_TRAVERSAL_KEYS</code>
	 * @param keyStroke
	 *            The key sequence
	 * @see KeyboardFocusManager
	 */
	public static final void setFocusTraversalKey(final Container container,
			final int operation, final KeyStroke keyStroke) {
		// Only one keystroke is set, so it replaces the whole key set for this operation.
		final Set keys = new HashSet();
		keys.add(keyStroke);
		try {
			container.setFocusTraversalKeys(operation, keys);
		} catch (final Exception classCastException) {
			DebugLog.log("Cannot set new focus operation: " + operation
					+ " with traversal keys: " + keyStroke + '('
					+ classCastException.toString() + ')' + " of "
					+ container, LogLevel.WARNING, true);
		}
	}
	
	/**
	 * Returns the usable screen limits.
	 * @return Estimated available screen insets.
	 */
	public static final Insets getUsableLimits() {
		return GuiUtils.getLimitsUsable();
	}
	
	/**
     * Shifts the point so that it refers to the component's top-left corner
     * for the given alignment.
     * 
     * @param c
     *            the aligned component
     * @param lastPosition
     *            the point to adjust
     * @param horzAlign 
     * 		  Horizontal align: 2 left, 4 right, otherwise centered.
     * @param vertAlign
     *            Vertical align: 1 top, 3 bottom, otherwise centered.
     */
    public static final void adjustPointForAlign(Component c, Point lastPosition, int horzAlign, int vertAlign) 
    {
       // Mode 2 leaves x as the left edge; mode 4 treats the point as the right edge; any other
       // value treats it as the center, e.g. width 101 shifts x by 50.
       if (horzAlign != 2)
       {
          if (horzAlign == 4)
             lastPosition.x -= c.getWidth() - 1;
          else
             lastPosition.x -= (c.getWidth() - 1) / 2;
       }
       // Mode 1 leaves y as the top edge; mode 3 treats the point as the bottom edge; any other
       // value treats it as the middle.
       if (vertAlign != 1)
       {
          if (vertAlign == 3)
             lastPosition.y -= c.getHeight() - 1;
          else
             lastPosition.y -= (c.getHeight() - 1) / 2;
       }
    } 
    
    /**
     * Moves the point back inside the usable screen limits.
     * 
     * @param c
     *            the positioned component
     * @param lastPosition
     *            the point to adjust
     */
    public  static final void clampPointToScreen(final Component c, Point lastPosition)
    {
       final Insets screenBounds = GuiUtils.getLimitsUsable();
 
       // Only the point itself is tested against the limits, so a component whose corner is inside
       // the limits but whose far side passes right or bottom is not moved back.
       if (lastPosition.x < screenBounds.left)
          lastPosition.x = screenBounds.left;
       else if (lastPosition.x > screenBounds.right)
          lastPosition.x = screenBounds.right - c.getWidth();
       if (lastPosition.y< screenBounds.top)
          lastPosition.y = screenBounds.top;
       else if (lastPosition.y > screenBounds.bottom)
          lastPosition.y = screenBounds.bottom - c.getHeight();
    }  
    /**
	 * Tries to find the border and returns result. If the border is not found
	 * it is logged.
	 *
	 * @param skin
	 *            A <code>Skin</code> instance
	 * @param uidBorder
	 *            Identifier. It should be not null.
	 * @throws NullPointerException
	 *             if identifier is null
	 * @return The found border or null
	 */
	public static final FrameBorder findBorderOrLog(final Skin skin,
			final String uidBorder) throws NullPointerException {
		if (null == uidBorder)
			throw new NullPointerException("uidBorder");
		final FrameBorder border = skin.findBorder(uidBorder);
		// A missing border is logged only at INFO level and null is returned, so callers must
		// handle null.
		if (null == border)
			DebugLog.log("Cannot find border: " + uidBorder, LogLevel.INFO, false);
		return border;
	}
	
	/**
	 * Tries to find identifier and returns result. If the string is not found a
	 * <code>Log</code> error diagnostics is made and the default value is
	 * returned.
	 *
	 * @param skin
	 *            A <code>Skin</code> instance
	 * @param uidConstant
	 *            Identifier. It should be not null.
	 * @param defaultValue
	 *            Default value if string is not found
	 * @throws NullPointerException
	 *             if identifier is null
	 * @return The filed constant
	 */
	public static final String findConstant(final Skin skin, final String uidConstant,
			final String defaultValue) throws NullPointerException {
		if (null == uidConstant)
			throw new NullPointerException("uidConstant");
		String result = skin.findConstant(uidConstant);
		if (null == result) {
			DebugLog.log("Cannot find constant: " + uidConstant, LogLevel.ERROR, true);
			result = defaultValue;
		}
		return result;
	}
	
	/**
	 * Tries to find identifier and returns int value. If the string is not found a
	 * <code>Log</code> error diagnostics is made. If the value is not a number
	 * the exception is logged and the default value is returned.
	 *
	 * @param skin
	 *            A <code>Skin</code> instance
	 * @param uidConstant
	 *            Identifier. It should be not null.
	 * @param defaultValue
	 *            Default value if string is not found
	 * @throws NullPointerException
	 *             if identifier is null
	 * @return The filed constant
	 */
	public static final int findIntConstant(final Skin skin, final String uidConstant,
			final int defaultValue) throws NullPointerException {
		// A null default keeps "not found" apart from a found value, so the int default is used
		// for both a missing and an unparsable constant.
		final String constantStr = ComponentLayouts.findConstant(skin, uidConstant, null);
		int result = defaultValue;
		if (null != constantStr) {
			try {
				result = Integer.parseInt(constantStr);
			}
			catch (NumberFormatException nfe) {
				DebugLog.logException(nfe, LogLevel.WARNING);
			}
		}
		return result;
	}
	
	/**
	 * Method to find a Component in the hierarchy, by tag.
	 * 
	 * @param panel
	 *            the container to search
	 * @param tag
	 *            A <code>String</code>
	 * @param isTag
	 *            A boolean. If this is true, the compare is made using the tag
	 *            name. Otherwise the component ID is used
	 * @param recursive
	 *            A boolean. If this is true, the method will search all children
	 *            of the panel for tag. Otherwise it will only go one level down.
	 * @return The component which the tag represents, or null, if not found.
	 */
	public static InstanceQuery findComponentByTag(final java.awt.Container panel,
			final String tag, final boolean isTag, final boolean recursive) {
		final java.awt.Component[] children = panel.getComponents();
		InstanceQuery ret = null;
		for (int i = 0; i < children.length; i++) {
			final java.awt.Component c = children[i];
			if (c instanceof InstanceQuery) {
				final InstanceQuery panelRet = (com.zalrelix.skin.InstanceQuery) c;
				// tag must be non-null; with isTag the skin tag is compared, otherwise the
				// component ID.
				if (tag.equals((isTag ? panelRet.getFrameComponent().getTag()
						: panelRet.getFrameComponent().getID()))) {
					ret = panelRet;
					break;
				}
			}
			// The search is depth first: each child is tested itself before its subtree, and the
			// first match found is returned.
			if (recursive && c instanceof java.awt.Container) {
				ret = findComponentByTag((java.awt.Container) c, tag, isTag,
						recursive);
				if (null != ret)
					break;
			}
		}
		return ret;
	}
	
	/**
	 * Resolve existing {@code Color} from the {@code Skin} or use default value
	 * if color's value is not resolved. This color should be used as error font color.
	 * The default color is {128/0/0}.
	 * <p>
	 * This is <code>Skin.resolveColor()</code> shortcut.
	 * @param skin         Current Skin
	 * @param uidConstant  Identifier
	 * @return A valid error color
	 */
	public static Color resolveErrorColor (Skin skin, String uidConstant) {
		return skin.resolveColor(uidConstant, new Color(128, 0, 0));
	}
	
	/**
	 * Resolves embedded {@code SkinAPI} from the base API type.
	 * 
	 * @param baseApi base API or <code>null</code>
	 * @return embedded API or <code>null</code> if resolve was impossible
	 */
    public static final SkinAPI asSkinApi (BaseAPI baseApi) {
	    
	    if (null == baseApi)
	        return null;

	    // The API types expose skin as a field each, so each type is tested in order; the Object
	    // casts allow instanceof checks on types not declared as BaseAPI subtypes.
	    if (baseApi instanceof ClientAPI)
	        return ((ClientAPI) baseApi).skin;
        else if (baseApi instanceof ConfigurationAPI)
            return ((ConfigurationAPI) baseApi).skin;
        else if (baseApi instanceof ServiceAPI)
            return ((ServiceAPI) baseApi).skin;
        else if ((Object) baseApi instanceof HTTPAPI)
            return ((HTTPAPI) (Object) baseApi).skin;
        else if ((Object) baseApi instanceof LiveExtensionAPI)
            return ((LiveExtensionAPI) (Object) baseApi).skin;
        else if ((Object) baseApi instanceof PeerMenuAPI)
            return ((PeerMenuAPI) (Object) baseApi).skin;

        // An unknown subtype yields null with a warning instead of an exception.
        DebugLog.log("Unknown BaseAPI class: " + baseApi, DebugLog.LogLevel.WARNING, true);
        return null;
    }
	   
	/**
	 * Loads the skin languages from the skin of the given API.
	 * @param baseApi BaseAPI instance.
	 */
	public static final void initSkinFromApi (BaseAPI baseApi) {
	    SkinAPI skinApi = asSkinApi(baseApi);
	    if (null != skinApi) {
	        initLanguages(skinApi.getSkin());
	    }
	    else
	        DebugLog.log("Skin API is not initialized properly!", DebugLog.LogLevel.ERROR, true);
	}
	
	
	/**
	 * Initializes the language data-set using the <code>{@value #LANGUAGE_KEY}</code> target
	 * and the <code>{@value #LANGUAGE_SIZE_KEY}</code> target, checking their identification strings.
	 * The language data-set is loaded only once. If languages are already loaded this
	 * method is ignored.
	 * @param skin Current skin instance.
	 */
	public static final void initLanguages (final Skin skin) {
	    if ((null == skin) || (null == skin.registry)) {
	        DebugLog.log("Skin is not initialized properly", DebugLog.LogLevel.ERROR, true);
	        return;
	    }
	    // The flag is set only after both loads are tried, so a second call made while the first
	    // is running loads again.
	    if (true == languagesLoaded)
	        return;

	    loadLanguageString(skin, LANGUAGE_KEY, "IDS_QNEXTERNAL");
        loadLanguageString(skin, LANGUAGE_SIZE_KEY, "IDS_QNEXTERNALSIZE"); 
	    
	    languagesLoaded = true;
	}
	
	/**
	 * key names the registry target; the entry under sizeEntry must then read back the same text
	 * as key, which checks that the right data set was loaded.
	 */
	private static final void loadLanguageString (final Skin skin, String key, String sizeEntry) {
	   
	    try {
	        skin.registry.loadLanguage(key);
	        String sizeString = skin.findStringTableEntry(sizeEntry, true);
        
        	if (null == sizeString)
        	    DebugLog.log("Language '" + key + "' maybe is not load properly. Cannot find indentification string: " + sizeEntry,
        	            LogLevel.ERROR, true);
        	else if (false == sizeString.equals(key))
        	    DebugLog.log("Language '" + key + "' maybe is not load properly. Indentification string is different: " + sizeString,
        	            LogLevel.ERROR, true);       	    
	    }
	    catch (RuntimeException re)
	    {
	        // Runtime failures are logged, so initLanguages still marks the languages as loaded
	        // and will not retry.
	        DebugLog.logException(re, LogLevel.WARNING);
	    }
	}
}
