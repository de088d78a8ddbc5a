/*
 * Holds static helpers for skin-driven Swing layout. They write string bound expressions such as
 * "Parent.width - 10" or tag references into a component's ComponentBounds, and they move AWT
 * components on screen and clamp them to the usable area. They also look up skin dimensions,
 * constants, borders and colors, returning defaults when entries are missing, and queue work
 * through Toolbox. The only shared state is the initialized flag: registerSkinApi finds the
 * SkinAPI, then registerLanguages loads two language tables once and sets that flag.
 */
package qnext.external.services.common.gui.layout;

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
import javax.swing.SwingConstants;

import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.BaseAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;

/**
 * Utility class for component layout.
 *
 */
public final class ComponentLayout {

    /**
     * Selects the key suffix in findDimension: SIZE_MIN adds ".min", SIZE_MAX adds ".max", and any
     * other value adds nothing.
     */
    public static final int SIZE_DEFAULT = 0;
    public static final int SIZE_MIN = 1;
    public static final int SIZE_MAX = 2;
    public static final String STATUS_ERROR_COLOR_KEY = "Status.Error.Color";

    /**
     * Set once registerLanguages has attempted both language loads; after that every later call
     * returns at once, and no shown code resets it.
     */
    private static volatile boolean initialized = false;
    /**
     * Both table ids are loaded by loadLanguage, which also expects each table's identification
     * string to equal the id.
     */
    private static final String EXTERNAL_TABLE_ID = "qnexternal";
    private static final String EXTERNAL_SIZE_TABLE_ID = "qnexternalsize"; 
    private static final String TAG_NAME = "tag";

    /**
     * Set component bounds.
     *
     */
    public static void setBounds(InstanceQuery component, String x, String y, String width, String height) {
        // Flags the frame component as skin-bounded before its ComponentBounds receive the four
        // strings, which are stored unchanged.
        component.getFrameComponent().setSkinBounded(true);

        ComponentBounds bounds = component.getComponentBounds();
        bounds.setX(x);
        bounds.setY(y);
        bounds.setWidth(width);
        bounds.setHeight(height);
    }

    /**
     * Set component bounds.
     */
    public static void setBoundsFromInsets(InstanceQuery component, int x, int y, int width, int height) {
        // Only width and height may be negative, because a negative value there selects a
        // parent-relative expression; x and y are always absolute.
        if (x < 0 || y < 0)
            throw new IllegalArgumentException("Invalid component insets: " + x + "/" + y);

        boolean isPanel = component instanceof InstancePanel;
        // A negative width becomes "Parent.width - |width + x|", so x=10 and width=-15 gives
        // "Parent.width - 5". For a panel, width 0 is also made relative, so x=10 and width=0
        // gives "Parent.width - 10". For a non-panel, 0 stays "0".
        String widthText = (width >= 0) && !(isPanel && width==0) ? String.valueOf(width) : ("Parent.width - " + Math.abs(width + x));
        String heightText = (height >= 0) && !(isPanel && height==0) ? String.valueOf(height) : ("Parent.height - " + Math.abs(height + y));
        setBounds(component, String.valueOf(x), String.valueOf(y), widthText, heightText);
    }

    /**
     * Apply skin bounds.
     */
    public static void applyBounds(InstanceQuery component, ComponentBounds bounds) {
        // Copies the four expression strings as they are, without evaluating them.
        setBounds(component, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Return reference to the tag and property field.
     */
    private static final String tagReference(String tag, String field) {
        // tagReference("a", "x") gives "tag{a}.x"; callers put operator text into field, so "x + "
        // gives "tag{a}.x + ".
        return TAG_NAME+"{" + tag + "}." + field;
    }

    /**
     * Align component.
     */
    public static void alignToComponent(InstanceQuery component,
            int horzFlag, int xOffset, int vertFlag, int yOffset, InstanceQuery toComponent) {

        // The tag is read from component, while the bounds are written on toComponent, so
        // toComponent's X and Y become expressions relative to component.
        String tag = component.getFrameComponent().getTag();
        if (null == tag) {
            DebugLog.logAt("Cannot align to component with empty tag: " + toComponent, DebugLog.Level.WARN, true);
            // Returning here leaves toComponent's skin-bounded flag and bounds unchanged.
            return; // not added bounds
        }

        toComponent.getFrameComponent().setSkinBounded(true);

        String x;
        // Only X and Y are replaced; width and height keep their earlier expressions.
        ComponentBounds bounds = toComponent.getComponentBounds();
        // With tag "btn" and xOffset 4, LEFT gives "tag{btn}.x + 4" and RIGHT gives "tag{btn}.x2 +
        // 4"; any other flag takes the centered form.
        if (horzFlag == SwingConstants.LEFT) {
            x = tagReference(tag, "x + ") + xOffset;
        } else if (horzFlag == SwingConstants.RIGHT) {
            x = tagReference(tag, "x2 + ") + xOffset;
        } else {
            // The centered case gives "tag{t}.x + (tag{t}.width-tag{this}.width)/2 + " followed
            // by the offset digits, and the skin expression parser receives it as it stands.
            x = tagReference(tag, "x + ") +
                    "(" + tagReference(tag,"width") + "-" + tagReference("this", "width") + ")/2 + " +
                    xOffset;
        }
        bounds.setX(x);

        String y;
        // TOP adds the offset to y, but BOTTOM subtracts it from y2, so yOffset 4 gives
        // "tag{btn}.y2 - 4"; the centered case adds it.
        if (vertFlag == SwingConstants.TOP) {
            y = tagReference(tag, "y + ") + yOffset;
        } else if (vertFlag == SwingConstants.BOTTOM) {
            y = tagReference(tag, "y2 - ") + yOffset;
        } else {
            y = tagReference(tag,"y + ") +
                    "(" + tagReference(tag, "height") + "-" + tagReference("this", "height") + ")/2 + " +
                    yOffset;
        }
        bounds.setY(y);
    }

    /**
     * Invoke Runnable later - to the event dispatching thread.
     */
    public static void invokeLater(Runnable runnable) {
        Toolbox.invokeLater(runnable);
    }

    /**
     * Invoke Runnable sync - to the event dispatching thread.
     */
    public static void invokeAndWait(Runnable runnable) {
        Toolbox.invokeAndWait(runnable);
    }

    /**
     * Dispose a Window.
     *
     */
    public static void disposeWindow(final Window window) {
        // Disposal is queued, so this method returns before the window is hidden or disposed; the
        // final parameter lets the Runnable capture it.
        invokeLater(new Runnable() {
            public void run() {
                // Hides a visible window first, then disposes it in the same queued run.
                if (window.isVisible())
                    window.setVisible(false);
                
                window.dispose();
            }
        });
    }

    /**
     * Create panel.
     */
    public static InstancePanel createPanel(SkinUtility warehouse) {
        Skin skin = warehouse.getSkin();

        // Builds a panel from the skin's "Default.Static" template with zero insets and a fresh
        // FramePanel.
        ComponentTemplate template = skin.findTemplate("Default.Static");
        Insets insets = new Insets(0, 0, 0, 0);
        FramePanel framePanel = new FramePanel();
        InstancePanel panel = new InstancePanel(skin, template, framePanel, insets);

        // A null layout means Swing does not arrange the children, so each child needs explicit
        // bounds, for example through setBounds above.
        panel.setLayout(null);
        return panel;
    }

    /**
     * Center on screen.
     */
    public static void centerOnScreen(Component component) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // With a 1920x1080 screen and a 400x300 component, left is 760 and top is 780/3+20 = 280,
        // placing it above center. The result goes negative when the component is larger than the
        // screen.
        int left = (screenSize.width - component.getSize().width) / 2;
        int top = (screenSize.height - component.getSize().height) / 3 + 20;
        component.setLocation(left, top);
    }

    /**
     * Remove MouseListeners of the same class as the skin's edit context menu listener.
     */
    public static void removeEditMouseListeners(Skin skin, InstanceQuery component)
        throws ClassCastException {

        // The reference class comes from the edit context menu's listener for this component; only
        // listeners of exactly that class are removed, not subclasses.
        Class<?> listenerClass = skin.getEditContextMenu().getMenuListener(
                component).getClass();

        // The cast throws the declared ClassCastException when the component is not a JComponent.
        JComponent jcomponent = (JComponent)component;     
        // getMouseListeners returns an array copy, so removing listeners inside the loop does not
        // shift the indices being walked.
        List<MouseListener> mouseListeners = Arrays.asList(jcomponent.getMouseListeners());
        for (int i = 0; i < mouseListeners.size(); ++i) {          
            MouseListener l = mouseListeners.get(i);
            if (l.getClass().equals(listenerClass)) {
                jcomponent.removeMouseListener(l);
            }
        }
    }

    /**
     * Find a dimension in the skin integer table.
     * @param skin Skin to search
     * @param baseId Component ID
     * @param sizeType Use minimal or maximal or default size
     * @param defaultWidth Width used when the skin has no entry
     * @param defaultHeight Height used when the skin has no entry
     */
    public static final Dimension findDimension(Skin skin, String baseId, int sizeType, int defaultWidth, int defaultHeight)
            throws IllegalArgumentException {

        // A null id is rejected with NullPointerException, not the declared
        // IllegalArgumentException.
        if (null == baseId)
            throw new NullPointerException("Base id");

        String suffixId;
        if (sizeType == SIZE_MIN)
            suffixId = ".min";
        else if (sizeType == SIZE_MAX)
            suffixId = ".max";
        else
            suffixId = "";

        // With baseId "Dlg" and SIZE_MIN, the keys are "Dlg.width.min" and "Dlg.height.min", and
        // the given defaults are passed in for each lookup.
        int width = skin.findIntegerTableEntry(baseId + ".width" + suffixId, defaultWidth);
        int height = skin.findIntegerTableEntry(baseId + ".height" + suffixId, defaultHeight);

        // A non-positive width or height throws, whether it came from the skin or from the
        // defaults.
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("Empty dimension for id " + baseId + ": " + width + "x" + height);

        return new Dimension(width, height);
    }

    /**
     * Find dimensions.
     */
    public static final Dimension findDimensionFor(Skin skin, String baseId, int sizeType, Dimension defaultDimension) {
        // The Dimension's double getters are truncated to int; a null defaultDimension throws
        // NullPointerException here.
        return findDimension(skin, baseId, sizeType, (int)defaultDimension.getWidth(), (int)defaultDimension.getHeight());
    }

    /**
     * Find a default dimension from the skin.
     * @param baseId Component ID
     * @param minWidth Width used when the skin has no entry
     * @param minHeight Height used when the skin has no entry
     */
    public static final Dimension findDefaultDimension(Skin skin, String baseId, int minWidth, int minHeight)
            throws IllegalArgumentException {

        // The min values act as the defaults for the plain ".width"/".height" keys, not as a lower
        // bound.
        return findDimension(skin, baseId, SIZE_DEFAULT, minWidth, minHeight);
    }

    /**
     * Set new traversal keys.
     */
    public static final void setFocusTraversalKey(Container container, int operationId, KeyStroke trigger) {

        // The set holds only the trigger, so it replaces every key previously bound to this
        // traversal operation.
        Set<KeyStroke> keys = new HashSet<KeyStroke>();
        keys.add(trigger);

        // Container.setFocusTraversalKeys throws IllegalArgumentException for an invalid operation
        // id or a keystroke already used by another operation; such failures are logged, not
        // rethrown.
        try {
            container.setFocusTraversalKeys(operationId, keys);
        } catch (Exception e) {
            DebugLog.logAt("Cannot set new focus operation: " + operationId + " with traversal keys: " +
                    trigger + "(" + e.toString() + ") of " + container, DebugLog.Level.ERROR, true);
        }
    }

    /**
     * Return insets with actual usable dimension.
     */
    public static final Insets getUsableLimits() {
        return GuiUtils.getLimitsUsable();
    }

    /**
     * Align horizontal and vertical size.
     */
    public static final void alignPoint(Component component, Point point, int hAlign, int vAlign) {
        // Treats point as an anchor and turns it into a top-left corner. For a component 101
        // pixels wide, RIGHT subtracts 100 and any value other than LEFT or RIGHT subtracts 50;
        // LEFT leaves x alone.
        if (hAlign != SwingConstants.LEFT) {
            if (hAlign == SwingConstants.RIGHT)
                point.x -= component.getWidth()-1;
            else
                point.x -= (component.getWidth()-1) / 2;
        }
        // The vertical rule mirrors the horizontal one: TOP leaves y alone, BOTTOM subtracts
        // height-1, and any other value subtracts half of that.
        if (vAlign != SwingConstants.TOP) {
            if (vAlign == SwingConstants.BOTTOM)
                point.y -= component.getHeight()-1;
            else
                point.y -= (component.getHeight()-1) / 2;
        }
    }

    /**
     * Adjust to fit the left upper corner to the normalized usable rectangle.
     */
    public static final void clampToUsable(Component component, Point point) {
        // The insets are used as absolute limits: left and top are minimums, right and bottom
        // maximums. With right 1920 and width 300, x 2000 becomes 1620; x 1700 stays, since only
        // points past right are moved.
        Insets size = GuiUtils.getLimitsUsable();
        if (point.x < size.left)
            point.x = size.left;
        else if (point.x > size.right)
            point.x = size.right - component.getWidth();
        if (point.y < size.top)
            point.y = size.top;
        else if (point.y > size.bottom)
            point.y = size.bottom - component.getHeight();
    }

    /**
     * Find border and log if that border does not exist.
     */
    public static final FrameBorder requireBorder(Skin skin, String uidBorder) throws NullPointerException {
        // A null id throws, but a missing border is only logged at INFO and null is returned, so
        // callers must handle null.
        if (null == uidBorder)
            throw new NullPointerException("uidBorder");
        
        final FrameBorder border = skin.findBorder(uidBorder);
        if (null == border) {
            DebugLog.logAt("Cannot find border: " + uidBorder, DebugLog.Level.INFO, false);
        }
        
        return border;
    }

    /**
     * Find string constant. Warn if cannot find it.
     */
    public static final String findConstant(Skin skin, String uidConstant, String defaultValue)
            throws NullPointerException {
        
        if (null == uidConstant)
            throw new NullPointerException("uidConstant");
        
        String valueConstant = skin.findConstant(uidConstant);
        // A missing constant is logged and replaced by defaultValue, which may itself be null.
        if (null == valueConstant) {
            DebugLog.logAt("Cannot find constant: " + uidConstant, DebugLog.Level.WARN, true);
            valueConstant = defaultValue;
        }
        
        return valueConstant;
    }

    /**
     * Find integer constant. Warn if cannot find it.
     */
    public static final int findIntegerConstant(Skin skin, String uidConstant, int defaultValue)
            throws NullPointerException {
        
        int value = defaultValue;
        // Passing null as the default lets a missing constant keep the integer default; text "12"
        // gives 12, while "abc" is logged and also keeps the default.
        String text = findConstant(skin, uidConstant, null);
        if (null != text) {
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                DebugLog.logExceptionAt(e, DebugLog.Level.ERROR);
            }
        }

        return value;
    }

    /**
     * Find a component inside of another component, based on component tag attribute.
     * @param container Parent component to search.
     * @param tag Tag to look for.
     * @param isTagValue If 'true', compare against component tag value. If 'false', compare against component ID.
     * @param deep If 'true', search within hierarchy of components.
     */
    public static InstanceQuery findComponentByTag(Container container, String tag, boolean isTagValue, boolean deep) {
        // Children are checked in order, depth first; a matching child is returned before its own
        // children are searched, and a non-matching child is descended into when deep is true.
        InstanceQuery searchedComponent = null;
        Component[] components = container.getComponents();

        for (int i=0; i < components.length; i++) {
            Component component = components[i];
            if (component instanceof InstanceQuery) {
                InstanceQuery instanceQuery = (InstanceQuery) component;
                // tag.equals throws on a null tag argument, while a component whose tag or ID is
                // null simply fails to match.
                if (tag.equals(isTagValue ? instanceQuery.getFrameComponent().getTag() :
                                            instanceQuery.getFrameComponent().getID())) {
                    searchedComponent = instanceQuery;
                    break;
                }
            }
            if (deep && component instanceof Container) {
                searchedComponent = findComponentByTag((Container)component, tag, isTagValue, deep);
                if (null != searchedComponent)
                    break;
            }
        }

        return searchedComponent;
    }

    /**
     * Find color.
     */
    public static Color findColor(Skin skin, String colorKey) {
        // Passes a dark red, RGB 128/0/0, as the second argument to resolveColor.
        return skin.resolveColor(colorKey, new Color(0x80, 0, 0));
    }

    /**
     * Find appropriate skin API.
     */
    public static final SkinAPI getSkinApi(BaseAPI baseApi) {
        // A null input returns null without logging; otherwise the first matching API type
        // supplies its public skin field.
        if (null == baseApi)
            return null;
        if (baseApi instanceof ClientAPI)
            return ((ClientAPI)baseApi).skin;
        else
        if (baseApi instanceof ConfigurationAPI)
            return ((ConfigurationAPI)baseApi).skin;
        else
        if (baseApi instanceof ServiceAPI)
            return ((ServiceAPI)baseApi).skin;
        else
        if (baseApi instanceof HTTPAPI)
            return ((HTTPAPI)baseApi).skin;
        else
        if (baseApi instanceof LiveExtensionAPI)
            return ((LiveExtensionAPI)baseApi).skin;
        else
        if (baseApi instanceof PeerMenuAPI) 
            return ((PeerMenuAPI)baseApi).skin;
        
        // Any other BaseAPI subtype is logged as an error and yields null.
        DebugLog.logAt("Unknown BaseAPI class: " + baseApi, DebugLog.Level.ERROR, true);
        return null;        
    }

    /**
     * Call at register skin API time.
     */
    public static final void registerSkinApi(BaseAPI baseApi) {
        // When no SkinAPI is found, nothing is loaded and only a warning is logged.
        SkinAPI skinApi = getSkinApi(baseApi);
        if (null != skinApi)
            registerLanguages(skinApi.getSkin());
        else
            DebugLog.logAt("Skin API is not initialized properly!", DebugLog.Level.WARN, true);
    }
    
    /**
     * Load all languages.
     */
    public static final void registerLanguages(Skin skin) {
        // Loading goes through skin.registry, so a skin without a registry is rejected before the
        // flag is checked.
        if (null == skin || null == skin.registry) {
            DebugLog.logAt("Skin is not initialized properly", DebugLog.Level.WARN, true);
            return;
        }
        // The flag is set even when a load only logged a problem, because loadLanguage catches
        // RuntimeException and never stops the sequence.
        if (true == initialized)
            return;

        loadLanguage(skin, EXTERNAL_TABLE_ID, "IDS_QNEXTERNAL");
        loadLanguage(skin, EXTERNAL_SIZE_TABLE_ID, "IDS_QNEXTERNALSIZE");
        
        initialized = true;
    }

    /**
     * After loading, looks up the identification key and expects its text to equal the table id; a
     * missing or different string is only warned about.
     */
    private static final void loadLanguage(Skin skin, String languageFile, String identificationResourceKey) {
        try {
            skin.registry.loadLanguage(languageFile);
            String indentificationString = skin.findStringTableEntry(identificationResourceKey, true);
            if (null == indentificationString) {
                DebugLog.logAt("Language '" + languageFile + "' maybe is not load properly. Cannot find indentification string: " + identificationResourceKey, DebugLog.Level.WARN, true);
            } else {
                if (false == indentificationString.equals(languageFile))
                    DebugLog.logAt("Language '" + languageFile + "' maybe is not load properly. Indentification string is different: " + indentificationString, DebugLog.Level.WARN, true);
            }
        } catch(RuntimeException eou) {
            // Runtime exceptions from loading or lookup are logged and swallowed, so
            // registerLanguages still proceeds to the next table.
            DebugLog.logExceptionAt(eou, DebugLog.Level.ERROR);
        }    
    }
}
