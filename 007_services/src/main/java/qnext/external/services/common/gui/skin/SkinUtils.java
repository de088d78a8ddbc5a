/*
 * Static helpers around the skin library. Component bounds are written as expression strings,
 * either fixed numbers, parent-relative sizes or references to a tagged anchor component. Other
 * helpers read sizes, constants, borders and colours from the skin, falling back to given
 * defaults. Further helpers position points and windows on screen, search a container tree by ID
 * or tag, and pull the SkinAPI out of any of several API objects. initSkinAPI and initLanguage
 * load the extra language tables once per process, guarded by a static flag.
 */
package qnext.external.services.common.gui.skin;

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
import qnext.services.api.BaseAPI;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;

public final class SkinUtils {

  public static final int ANCHOR_START        = 0;
  public static final int ANCHOR_CENTER       = 1;
  public static final int ANCHOR_END          = 2;
  public static final String ERROR_COLOR_KEY = "Status.Error.Color";

  private static final String LANGUAGE_EXTERNAL      = "qnexternal";
  private static final String LANGUAGE_EXTERNAL_SIZE = "qnexternalsize";
  private static final String TAG                    = "tag";
  
  public static void setBounds(InstanceQuery query, String x, String y, String width, String height) {
    // The component is marked skin-bounded first, so the strings written below are the ones used
    // for its placement.
    query.getFrameComponent().setSkinBounded(true);

    ComponentBounds source = query.getComponentBounds();
    source.setX( x );
    source.setY( y );
    source.setWidth( width );
    source.setHeight( height );
  }

  public static void setBoundsFromInsets(InstanceQuery query, int x, int y, int width, int height ) {

    if( x < 0 || y < 0 ) {
        throw new IllegalArgumentException("Invalid component insets: " + x + "/" + y);
    }

    // For an InstancePanel a zero width or height is also read as "fill the parent", not as a
    // literal zero.
    final boolean parentOnRight = query instanceof InstancePanel;

    final String widthString;
    // Example: width -10 with x 5 gives "Parent.width - 5" (abs(-10 + 5)); width 0 on an
    // InstancePanel with x 5 also gives "Parent.width - 5"; width 20 gives "20".
    if( width >= 0 && (!parentOnRight || width != 0) ) {
        widthString = String.valueOf(width);
    } else {
        widthString = "Parent.width - " + Math.abs(width + x);
    }
    
    final String heightString;
    if( height >= 0 && (!parentOnRight || height != 0) ) {
        heightString = String.valueOf(height);
    } else {
        heightString = "Parent.height - " + Math.abs(height + y);
    }
    
    setBounds(query, String.valueOf(x), String.valueOf(y), widthString, heightString);
  }

  public static void applyBounds(InstanceQuery query, ComponentBounds cb){
    setBounds(query, cb.getX(), cb.getY(), cb.getWidth(), cb.getHeight());
  }

  private final static String tagReference(String tag, String property) {
    // Example: tag "btn" and property "x" give "tag{btn}.x".
    return TAG + "{" + tag + "}." + property;
  }

  /**
   * Aligns the component relative to the tagged anchor component.
   */
  public static void alignTo( InstanceQuery anchor, int xAlign, int xOffset, int yAlign, int yOffset, InstanceQuery query) {
    String tag = anchor.getFrameComponent().getTag();
    if (null == tag) {
        // A component without a tag cannot be referenced, so the bounds are left unchanged.
        DebugLog.log("Cannot align to component with empty tag: " + query, DebugLog.Level.WARNING, true);
        return;
    }
    query.getFrameComponent().setSkinBounded(true);

    ComponentBounds source = query.getComponentBounds();
    if( ANCHOR_END == xAlign ) {
      // ANCHOR_END yields "tag{t}.x + offset"; value 4 uses x2; any other value centres on the
      // anchor by adding half the width difference.
      source.setX(tagReference(tag, "x + ") + xOffset );
    }else if( 4 == xAlign ) {
      source.setX(tagReference(tag, "x2 + ") + xOffset );
    }else{
      source.setX(tagReference(tag, "x") + " + (" + tagReference(tag, "width") + "-" + tagReference("this", "width") + ")/2 + " +xOffset );
    }

    // ANCHOR_CENTER yields "tag{t}.y + offset"; value 3 yields "tag{t}.y2 - offset"; any other
    // value centres vertically.
    if( ANCHOR_CENTER == yAlign ) {
      source.setY(tagReference(tag, "y + ") + yOffset);
    }else if( 3 == yAlign ) {
      source.setY(tagReference(tag, "y2 - ") + yOffset);
    }else{
      source.setY(tagReference(tag, "y") + " + (" + tagReference(tag, "height") + "-" + tagReference("this", "height") + ")/2 + " +yOffset );
    }
  }

  public static void invokeLater(Runnable runnable) {
    Toolbox.invokeLater(runnable);
  }

  public static void invokeAndWait(Runnable runnable) {
    Toolbox.invokeAndWait(runnable);
  }

  public static void disposeWindow(Window window) {
    // The parameter is copied to a final local so the anonymous Runnable can capture it; hiding
    // and disposal both run later on the queued call.
    final Window finalWindow = window;
    invokeLater(new Runnable() {

      public void run() {

        if (finalWindow.isVisible()) {
          finalWindow.setVisible(false);
        }

        finalWindow.dispose();
      }
    }
        );
  }

  public static InstancePanel createPanel(SkinUtility utility) {

    Skin skin = utility.getSkin();
    ComponentTemplate template = skin.findTemplate("Default.Static");
    Insets insets = new Insets(0, 0, 0, 0);
    FramePanel     framePanel  = new FramePanel();
    InstancePanel instancePanel = new InstancePanel(skin, template, framePanel, insets);
    // A null layout means children are placed only by their own bounds.
    instancePanel.setLayout(null);
    return instancePanel;
  }

  public static  void centerOnScreen(Component comp) {
    //center dialog
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // Horizontally centred; vertically a third of the free space plus 20 pixels, e.g. screen
    // height 1080 and height 300 give 780 / 3 + 20 = 280.
    comp.setLocation( (screenSize.width-comp.getSize().width)/2, 
    		           (screenSize.height-comp.getSize().height)/3+20 );//smaller number == upper side of the screen
  }
  
  
  
  /**
   * Function used to remove the contextmenu related to skin
   * components edit
   * 
   * @param skin
   * @param query
   */
  public static void removeEditMouseListeners(Skin skin, InstanceQuery query) 
  throws ClassCastException
  {
    // Listeners are matched by the class of the skin's edit-menu listener, so every listener of
    // that class is removed; a query that is not a JComponent throws ClassCastException at the
    // cast below.
    Class contextMenuClass = skin.getEditContextMenu().getMenuListener(query).getClass();
    JComponent component = (JComponent) query;
    // getMouseListeners returns an array, so removing listeners during the loop does not disturb
    // the iteration.
    List<MouseListener> mouseListeners = Arrays.asList(component.getMouseListeners());
    for(int i=0; i<mouseListeners.size(); i++){
      MouseListener m = mouseListeners.get(i);
      if(m.getClass().equals(contextMenuClass))
    	  component.removeMouseListener(m);
    }
  }

  public final static Dimension findDimension( Skin skin, String uidBase, int minMax, int width, int height )
  throws IllegalArgumentException
  {

    if( null == uidBase ){
        throw new NullPointerException( "Base id" );
    }

    final String uid;
    // minMax 1 reads keys such as "Dlg.width.min", 2 reads "Dlg.width.max", and any other value
    // reads "Dlg.width".
    if( minMax == 1 ){
        uid = ".min";
    }else if( minMax == 2 ){
        uid = ".max";
    }else{
        uid = "";
    }
    // The given width and height are passed as the fallback arguments of the table lookup.
    width = skin.findIntegerTableEntry( uidBase + ".width" + uid, width );
    height = skin.findIntegerTableEntry( uidBase + ".height" + uid, height );

    // A zero or negative result in either direction is refused instead of returned.
    if( 0 >= width || 0 >= height ){
        throw new IllegalArgumentException( "Empty dimension for id "
        + uidBase + ": " + width + "x" + height );
    }
    
    return new Dimension( width, height );
  }

  public final static Dimension findDimensionFromDefault( Skin skin, String uidBase, int minMax, Dimension defaultSize ){
    // The default size is truncated to int before the lookup.
    return findDimension( skin, uidBase, minMax, (int)defaultSize.getWidth(), (int) defaultSize.getHeight() );
  }

  public final static Dimension findNormalDimension( Skin skin, String uidBase, int width, int height )
  throws IllegalArgumentException
  {
    return findDimension( skin, uidBase, 0, width, height );
  }
  
  public final static void setFocusTraversalKey( Container container,
      int focusOperation, KeyStroke keyStroke ) {
    // The new set holds only this keystroke, so it replaces every earlier key for that focus
    // operation.
    Set newSet = new HashSet();
    newSet.add( keyStroke );

    try {
      container.setFocusTraversalKeys( focusOperation, newSet );
    }
    catch( Exception exc ) {
      DebugLog.log("Cannot set new focus operation: " + focusOperation
          + " with traversal keys: " + keyStroke
          + "(" + exc.toString() + ")"
          + " of " + container
          , DebugLog.Level.ERROR, true );
    }
  }

  public final static Insets getUsableInsets(){
    return GuiUtils.getLimitsUsable();
  }


  public final static void anchorPoint( java.awt.Component component, Point point, int xAlign, int yAlign ){
    // Shifts the point so the chosen anchor of the component lands on it; with width 101, value 4
    // subtracts 100, the centre case subtracts 50, and ANCHOR_END leaves x unchanged.
    if( ANCHOR_END != xAlign ){
        if( 4 == xAlign ){
            point.x -= component.getWidth() - 1;
        }else{
            point.x -= ( ( component.getWidth() - 1 ) / 2 );
        }
    }

    // Vertically, ANCHOR_CENTER leaves y unchanged, value 3 subtracts height - 1, and any other
    // value subtracts half of it.
    if( ANCHOR_CENTER != yAlign ){
        if( 3 == yAlign){
            point.y -= component.getHeight() - 1;
        }else{
            point.y -= ( ( component.getHeight() - 1 ) / 2 );
        }
    }
  }

  public final static void clampToUsable( java.awt.Component component, Point point ){
    final Insets usableInsets = GuiUtils.getLimitsUsable();
    // The usable right and bottom values are compared as coordinates; e.g. right 1000, width 200
    // and x 1050 move x to 800.
    if( point.x < usableInsets.left ){
          point.x = usableInsets.left;
    }else if( point.x > usableInsets.right ){
          point.x = usableInsets.right - component.getWidth();
    }

    if( point.y < usableInsets.top ){
          point.y = usableInsets.top;
    }else if( point.y > usableInsets.bottom ) {
          point.y = usableInsets.bottom - component.getHeight();
    }
  }

  public static final FrameBorder findBorder( Skin skin, String uidBorder ) throws NullPointerException {
    if( null == uidBorder ){
        throw new NullPointerException( "uidBorder" );
    }

    FrameBorder border = skin.findBorder( uidBorder );
    // A missing border is logged, not thrown, so callers get null back.
    if( null == border ){
        DebugLog.log("Cannot find border: " + uidBorder, DebugLog.Level.ASSERTION, false);
    }
    return border;
  }
  
  public final static String findConstant( Skin skin, String uidConstant, String newValue ) 
  throws NullPointerException 
  {
    if( null == uidConstant ){
        throw new NullPointerException("uidConstant");
    }

    String constant = skin.findConstant(uidConstant);
    // A missing constant is logged and replaced by the caller's default.
    if( null == constant ){
        DebugLog.log("Cannot find constant: " + uidConstant,
                DebugLog.Level.WARNING, true);
        constant = newValue;
    }

    return constant;
  }

  public static final int findIntConstant( Skin skin, String uidConstant, int newValue ) 
  throws NullPointerException 
  {
    // Passing null as the default tells a missing constant apart from a found one; missing or
    // unparsable values both end in newValue, and a null uidConstant still throws.
    String constant = findConstant(skin, uidConstant, null);
    int resultValue = newValue;
    if( null != constant ){
        try{
            resultValue = Integer.parseInt(constant);
        }catch(NumberFormatException exc){
            DebugLog.logException(exc, DebugLog.Level.ERROR);
        }
    }

    return resultValue;
  }

  public static InstanceQuery findComponent( Container panel, String text, boolean findForTag, boolean recursive) {
      Component[] children = panel.getComponents();
      InstanceQuery result = null;
      // Depth-first in child order: each child is tested before its own subtree is searched, and
      // the first match is returned; null when nothing matches.
      for(int i = 0; i < children.length; i++) {
        Component child = children[i];

        if((child instanceof InstanceQuery)) {
          InstanceQuery ic = (InstanceQuery) child;
          // Matches the tag or the ID depending on findForTag; a null text throws
          // NullPointerException.
          if( text.equals(findForTag ? ic.getFrameComponent().getTag(): ic.getFrameComponent().getID())){
              return ic;
          }
        }

        if( recursive && (child instanceof Container)) {
          Container childContainer = (Container) child;
          result = findComponent(childContainer, text, findForTag, recursive);
          if(result != null) {
              return result;
          }
        }
      }
      return result;
  }

  public static Color findColor( Skin skin, String uid ){
    // Dark red, RGB 128, 0, 0, is passed as the fallback colour.
    return skin.resolveColor( uid, new java.awt.Color( 128, 0, 0 ) );
  }

  
  public static final SkinAPI getSkinAPI( BaseAPI api ){
    SkinAPI skin = null;
    // A null api returns null without logging; an unrecognised type is logged and also returns
    // null.
    if( null == api ){
    }else if( api instanceof ClientAPI ) {
      skin = ((ClientAPI)api).skin;
    }else if( api instanceof ConfigurationAPI ) {
      skin = ((ConfigurationAPI)api).skin;
    }else if( api instanceof ServiceAPI ){
        skin = ((ServiceAPI)api).skin;
    }else if( ((Object)api) instanceof HTTPAPI ) {
        skin = ((HTTPAPI)(Object)api).skin;
    } else if( ((Object)api) instanceof LiveExtensionAPI ){
        skin = ((LiveExtensionAPI)(Object)api).skin;
    } else if( ((Object)api) instanceof PeerMenuAPI ){
        skin = ((PeerMenuAPI)(Object)api).skin;
    } else {
      DebugLog.log("Unknown BaseAPI class: " + api, DebugLog.Level.ERROR, true );
    }
    return skin;
  }

  public static final void initSkinAPI( BaseAPI api ){
    final SkinAPI skinAPI = getSkinAPI(api);

    // The language is loaded only when a SkinAPI was found; otherwise only a warning is logged.
    if( null != skinAPI ){
        initLanguage(skinAPI.getSkin());
    }else{
        DebugLog.log("Skin API is not initialized properly!",
                DebugLog.Level.WARNING, true);
    }
  }

  /**
   * Once set, later initLanguage calls return at once, even when they pass a different skin.
   */
  private static volatile boolean initialized = false;
	  
  public static final void initLanguage( Skin skin ){
    // The flag stays false on this path, so a later call with a ready skin can still load the
    // languages.
    if( null == skin || null == skin.registry ){
        DebugLog.log("Skin is not initialized properly", DebugLog.Level.WARNING,
                true);
        return;
    }

    if( true == initialized ) {
      return;
    }

    checkLanguageString(skin, LANGUAGE_EXTERNAL, "IDS_QNEXTERNAL" );
    checkLanguageString(skin, LANGUAGE_EXTERNAL_SIZE, "IDS_QNEXTERNALSIZE" );

    // Set even when a language check logged a problem, since checkLanguageString catches its own
    // errors.
    initialized = true;
  }

  private static final void checkLanguageString(Skin skin, String group, String indentifies) {
    try{
        // After loading, the group's identification string is looked up and must equal the group
        // name; a missing or different value only logs a warning.
        skin.registry.loadLanguage(group);

        final String identity = skin.findStringTableEntry(indentifies, true);
        if (null == identity) {
          DebugLog.log("Language '" + group + "' maybe is not load properly. Cannot find indentification string: " + indentifies,
                  DebugLog.Level.WARNING, true );
        } else if (false == identity.equals(group)) {
          DebugLog.log("Language '" + group + "' maybe is not load properly. Indentification string is different: " + identity,
                  DebugLog.Level.WARNING, true );
        }
    }catch(RuntimeException exc){
        // Runtime failures are logged and not rethrown, so one bad language group does not stop
        // the other from loading.
        DebugLog.logException(exc, DebugLog.Level.ERROR);
    }
  }
	  
}
