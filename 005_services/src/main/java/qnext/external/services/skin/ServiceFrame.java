package qnext.external.services.skin;

import com.zalrelix.skin.ComponentAttributes;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinUtility;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import java.awt.Color;
import java.awt.Font;
import java.lang.reflect.Constructor;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.services.api.SkinAPI;

/**
 * Abstract class that serves as a group for helper functions.
 *
 */
public abstract class ServiceFrame
		implements
			MenuItemNames,
			Releasable {

	/**
	 * Separator string for names.
	 */
	private static final String	NAME_SEPARATOR			= ".";

	/**
	 * Next safe identifer for component instances.
	 */
	private static int			nextInstanceId		= 100;

	/**
	 * Default font used for dilogs and forms.
	 */
	private static Font			defFont;

	/**
	 * Selection color associated with all components.
	 */
	private static Color		cSelection;

	/**
	 * A alternate list color.
	 */
	private static Color		cAlternate;

	/**
	 * Generic attributes used to build the header labels on form. They are
	 * described in the skin by a "Service.Font.Header" template.
	 */
	private static ComponentAttributes	basicHeader;

	/**
	 * Generic attributes described in the skin by a
	 * <code>Service.Font.Friend</code> template.
	 */
	private static ComponentAttributes	basicFriend;

	/**
	 * Standard generic attributes used to build normal text labels. They are
	 * described in the skin by a <code>Service.Font.Standard</code> template.
	 */
	private static ComponentAttributes	basicStand;

	/**
	 * True until the first initStyles call; it makes the styles be read from the first skin only,
	 * with no lock, so concurrent first calls may both run.
	 */
	private static boolean				relaxStyleConstraint = true;

	/**
	 * Instance stamp appended to most compoent names
	 */
	private int					instanceId;

	/**
	 * Parser of the loaded skin extension.
	 */
	private SkinParser			skinParser;

	/**
	 * Helper that registers and handles accelerator keys.
	 */
	private AcceleratorManager	helper;

	/**
	 * Determines if the class is initialized.
	 */
	private boolean				initialized		= false;

	/** Context for current Dialog or Panel */
	protected SkinContext		context			= new SkinContext();

	/**
	 * Current mode: 2 appends the instance id to component ids and removes
	 * the child template on release, 3 converts ids for a wizard child pane.
	 */
	private int mode = 1;
	
	public void setMode (int mode) {
		this.mode = mode;
	}
	
	public int getMode () {
		return mode;
	}
	
	protected InstanceQuery findQueryComponent (String id) {
        // Mode 2 searches for id + "." + instanceId and mode 3 the wizard child id; other modes
        // use the id as is.
        switch (mode) {
        case 2 :
            id = appendInstanceId(id);
            break;
        case 3 :
            id = Wizard.convertComponentForChild(id);
            break;
        }
        return getSkinContentPane2().findComponent(id);
	}

	/**
	 * Represent the state of form release: 0 before, 1 once released.
	 */
	private int		releaseState = 0;
	
	/**
	 * Creates an uninitialized instance with a new instance id.
	 */
	public ServiceFrame () {
		// The counter is static and unsynchronized, so ids are unique only when frames are created
		// on one thread.
		instanceId = nextInstanceId++;
		context.setLayout(this);
	}

	private void initFonts () {
		initStyles(context.getSkinAPI().getUtility());
	}

	/**
	 * Resolves generic fonts, colors and component attributes from skin. This
	 * is done only once for this class.
	 *
	 * @see SkinUtility
	 */
	public static void initStyles (SkinUtility skinUtility) {
		// only one initialization for this class
		if (false == relaxStyleConstraint)
			return;
		// Cleared before reading, so a failing template lookup below is not retried and leaves
		// some styles null.
		relaxStyleConstraint = false;
		Skin skin = skinUtility.getSkin();
		defFont = skinUtility.createTemplateLabel().getFont();
		cSelection = skinUtility.createTemplateTextField().getSelectionColor();
		basicHeader = skin
				.findTemplate("Service.Font.Header").getAttributes();
		basicFriend = skin
				.findTemplate("Service.Font.Friend").getAttributes();
		basicStand = skin
				.findTemplate("Service.Font.Standard").getAttributes();
		cAlternate = skin.resolveColor("Service.Color.List.Alternate",
				null);
		// place in ui manager
		Object currentAlternate = UIManager
				.getColor("Service.Color.List.Alternate");
		// An existing UIManager value is kept, so the first value set wins.
		if (null == currentAlternate) {
			UIManager.put("Service.Color.List.Alternate", cAlternate);
		}
	}

	/**
	 * Adds this form as child template to the skin frame that holds its
	 * content panel.
	 * @throws ServiceException if the content panel has no skin frame
	 */
	public void attachToSkinFrame() {
		this.loadSkinExtension2();
		SkinFrame parentFrame = SkinWindow
				.getSkinFrame(this.getContentPanel());
		if (null == parentFrame)
			throw new ServiceException();
		// create temporary template
		SkinUtility skinUtility = getSkinApi().getUtility();
		// The child template is registered under this form's name and instance id, so it is tied
		// to this instance.
		skinUtility.addChildTemplate(parentFrame, this.getWindowSpec(), this
				.getName(), (JPanel) this.getContentPanel(), getInstanceId());
		this.context.setSkinFrame(parentFrame);
		this.context.setFrame(parentFrame.getFrame());
		// finally make all wrapping
		this.initialize();
	}

	/**
	 * Creates an instance of the given <code>SkinBaseDialog</code> class using
	 * its constructor taking the context (and a boolean if a dialog is set) and
	 * binds it to this form.
	 * @param component A class of SkinBaseDialog type
	 * @return The created instance
	 */
	public SkinBaseDialog createComponent(final Class component) {
		this.loadSkinExtension2();
		getFrame();
        final JDialog dialog = getDialog();
		Class<?>[] classes;
        // The dialog variant needs a constructor (SkinContext, boolean) and the frame variant a
        // constructor (SkinContext); the class must declare the public one that matches.
        if (null != dialog)
		    classes = new Class<?>[]{new SkinContext().getClass(), boolean.class};
        else 
            classes = new Class<?>[]{new SkinContext().getClass()};

		SkinBaseDialog instance = null;
		try {
            Constructor<?> cons = component.getConstructor(classes);
			Object[] params;
            if (null != dialog)
                params = new Object[]{context, Boolean.TRUE};
            else
                params = new Object[]{context};
			instance = (SkinBaseDialog) cons.newInstance(params);
		}
		catch (Exception e) {
            // A failed construction is only printed; instance stays null and the following lines
            // then throw a NullPointerException.
            e.printStackTrace();
		}
        context.setSkinFrame(instance);
		// The new dialog frame is used only when the context has no frame yet.
		if (null == getFrame()) {
			// assign "this" frame
			context.setFrame(instance.getFrame());
		}
		context.setContentPane(instance.getSkinContentPane());
		this.initialize();
		return instance;
	}

	/**
	 * Creates a new skin dialog for this form.
	 */
	public void createDialog() {
		this.loadSkinExtension2();
		final JFrame parentFrame = getFrame();
        final JDialog dialog = getDialog();
		SkinFrame sf;
        // A set dialog takes precedence over the frame as parent of the new skin dialog.
        if (null != dialog)
        sf = getSkinApi().getUtility().createSkinDialog(this.getWindowSpec(),
		                dialog, this.getName(), this.usesDialog(),
				                null);
        else 
            sf = getSkinApi().getUtility().createSkinDialog(this.getWindowSpec(),
                parentFrame, this.getName(), this.usesDialog(),
                null);

		context.setSkinFrame(sf);
		context.setContentPane(sf.getSkinContentPane());
		initialize();
	}

	/**
	 * Sets a children <code>WizardPane</code> to the parent <code>Wizard</code> object.
	 * 
	 * @param wizard A <code>Wizard</code> object
	 * @param pane A WizardPane object
	 */
	public void setWizardPane (Wizard wizard, WizardPane pane) {
		this.loadSkinExtension2();
		wizard.setWizardPane(this.getName(), pane);
		this.getContext().setSkinFrame(wizard.getSkinFrame());
		SkinWindow sp = wizard.getSkinFrame().getSkinContentPane();
		this.getContext().setContentPane(sp);
		// wizard mode
		this.setMode(3);
		this.initialize();
	}

	/**
	 * Internal initialization.
	 */
	public void initialize () {
		// load fonts and colors.
		initFonts();
		// The callback gets the content panel before the accelerator helper and onInitialize run.
		if (null != getWindowSpec()) {
			getWindowSpec().setComponent(getContentPanel());
		}
		// load helper for shortcuts
		helper = new AcceleratorManager(this);
		// other subclass initialization
		onInitialize();
		initialized = true;
	}

	/**
	 * Derived classes implement their specific behavior called automatically
	 * from <code>initialize()</code> method.
	 */
	protected abstract void onInitialize ();

	/**
	 * Returns an id for current instance. The id is different from other
	 * instances.
	 *
	 * @return A numeric unique identifier.
	 */
	protected int getInstanceId () {
		return instanceId;
	}

	/**
	 * Appends the separator and the instance id to the given id.
	 */
	protected String appendInstanceId (final String original) {
		return new StringBuffer(original).append(NAME_SEPARATOR).append(
				instanceId).toString();
	}

	/**
	 * Use <code>initialize</code> to set intial data handlers and scheme.
	 *
	 * @return true is form is initialized
	 */
	public boolean isInitialized () {
		return initialized;
	}

	public SkinContext getContext () {
		return context;
	}

	public SkinFrame getSkinFrame () {
		return context.getSkinFrame();
	}

	public SkinWindow getSkinContentPane2 () {
		return context.getSkinFrame().getSkinContentPane();
	}

	public SkinAPI getSkinApi () {
		return context.getSkinAPI();
	}

	public AbstractActionCallback getWindowSpec () {
		return context.getCallback();
	}

	public JFrame getFrame () {
		return context.getFrame();
	}

    public JDialog getDialog () {
        return context.getDialog();
    }

	/**
	 * Return default label font from skin
	 */
	public static Font getDefaultFont () {
		return defFont;
	}

	/**
	 * Returns color of selection color used by text components.
	 */
	public static Color getSelectionColor () {
		return cSelection;
	}

	/**
	 * Returns ALTERNATIVE list color
	 */
	public static Color getAlternateColor () {
		return cAlternate;
	}

	/**
	 * Returns <code>ComponentAttributes</code> for heading fonts.
	 *
	 */
	public static ComponentAttributes getHeaderAttributes () {
		return basicHeader;
	}

	/**
	 * Returns <code>ComponentAttributes</code> for "friend" fonts.
	 *
	 */
	public static ComponentAttributes getFriendAttributes () {
		return basicFriend;
	}

	/**
	 * Returns <code>ComponentAttributes</code> for basic component text
	 * attributes: labels, text boxes, buttons, etc...
	 *
	 */
	public static ComponentAttributes getStandardAttributes () {
		return basicStand;
	}
	
	public JComponent getContentPanel () {
		return context.getContentPane();
	}

	public AcceleratorManager getHelper () {
		return helper;
	}

	/**
	 * Returns the handler of the window callback.
	 */
	public Themed getTreeRoot () {
		return context.getCallback().getHandler();
	}

	/**
	 * Returns <code>true</code> if dialog is modal for application.
	 *
	 */
	public boolean usesDialog () {
		return false;
	}

	/**
	 * Returns menu item base keys.
	 *
	 * @return A <code>SkinKeys</code> base entry
	 */
	public abstract SkinKeys getMenuItemBase ();

	public SkinParser getSkinParser () {
		return skinParser;
	}

	/**
	 * Loads the skin extension of this form unless its frame already exists.
	 * @throws NullPointerException if the extension cannot be loaded
	 */
	protected void loadSkinExtension2 () {
		// The extension is loaded only once per frame name; the path is suffix + "/" + dotted
		// name, e.g. "svc/Chat." for suffix "svc".
		boolean exists = getSkinApi().getUtility().frameExists(this.getName());
		if (!exists) {
			String base = this.getSuffix();
			String fullName = base + '/' + this.getDottedName();
			skinParser = getSkinApi().loadSkinExtension(this, fullName, base);
			if (null == skinParser) {
				throw new NullPointerException(
						"Unable to load default skinApi extension!");
			}
		}
	}

	/**
	 * Removes the child template attached in the current skin when in mode 2.
	 */
	protected void removeTemplate() {
		// Only mode 2 forms added a per-instance child template, so only they remove one.
		if ((null != getSkinApi()) && (2 == this.getMode()))
            getSkinApi().getUtility().removeChildTemplate(this.getSkinFrame(), (JPanel) this.getContentPanel(), false);
	}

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
    public static void setQueryBounds (final InstanceQuery query, 
                                       final String x, final String y, 
                                final String width, final String height)
    {
        query.getFrameComponent().setSkinBounded(true);
        ComponentBounds bounds = query.getComponentBounds();
        bounds.setX  (x);
        bounds.setY   (y);
        bounds.setWidth (width);
        bounds.setHeight(height);
    }

	/**
	 * Releases the resources allocated by this instance by removing its
	 * template. Once released, further calls return immediately.
	 */
	public void release () {
		// The first call marks the release and removes the template; later calls return at once,
		// though two concurrent first calls may both remove it.
		if (0 == releaseState) {
			synchronized (this) {
				if (0 == releaseState) {
					releaseState = 1;
				}
			}
		} else if (1 == releaseState)
			return;
		removeTemplate();
	}
	
	public class ServiceException extends RuntimeException {
	}

}
