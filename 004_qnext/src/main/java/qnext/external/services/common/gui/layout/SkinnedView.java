/*
 * Base for a skinned view. Each instance takes a unique id and its own SkinContext. One of show,
 * createDialog, openDialog or attachWizard loads the skin extension when its template frame is
 * missing, fills the context and then runs finishSetup. finishSetup loads the template styles
 * shared by all views, anchors the callback, builds the AcceleratorBinder and calls the subclass's
 * onInitialize. Because context setters refuse replacement, a second setup of the same view fails
 * on the frame setters. tick runs cleanup once, which removes a child view's template from its
 * frame.
 */
package qnext.external.services.common.gui.layout;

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

import qnext.external.services.common.blink.StatusCallback;
import qnext.services.api.SkinAPI;

public abstract class SkinnedView implements LayoutProvider, StatusCallback {
	private static final String
		idSeparator = ".";
	/**
	 * Ids start at 100 and each constructor takes the next one, so the first view is 100 and the
	 * second 101.
	 */
	private static int
		instanceCounter = 100;
	private static Font
		headerFont;
	private static Color
		selectionColor;
	private static Color
		alternateListColor;
    private static ComponentAttributes
        headerAttributes;
    private static ComponentAttributes
        friendAttributes;
    private static ComponentAttributes
        standardAttributes;
	/**
	 * True means the styles are still to be loaded; the first loadTemplateStyles call flips it to
	 * false.
	 */
	private static boolean
		templatesLoaded = true;
	private int
		viewId;
	private SkinParser
		skinParser;
	private AcceleratorBinder
		accelerator;
	private boolean
		initialized = false;
	protected SkinContext
		context = new SkinContext();
	private int
		mode = modeSingle;

	//mode
	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return this.mode;
	}

	protected InstanceQuery findComponent3(String paneId) {
		// Child mode appends the view id, so "List" in view 101 becomes "List.101". Wizard mode
		// converts the id through Wizard and then falls into the default break. Single mode leaves
		// the id as it is.
		switch (mode) {
		case LayoutProvider.modeChild:
			paneId = decorateId(paneId);
			break;
		case LayoutProvider.modeWizard:
			paneId = Wizard.convertComponentForChild(paneId);
		default:
			break;
		}
		return getSkinWindow().findComponent(paneId);
	}

	private void initTemplates() {
		loadTemplateStyles(context.getSkinApi().getUtility());
	}

	/**
	 * The fields are static, so the first call sets the fonts, colors and attributes for every
	 * view. The alternate list color goes into UIManager only when no value is there yet.
	 */
	public static void loadTemplateStyles(SkinUtility api) {
		if( false == templatesLoaded )
			return;
		templatesLoaded = false;

		Skin skin = api.getSkin();
		headerFont = api.createTemplateLabel().getFont();
		selectionColor = api.createTemplateTextField().getSelectionColor();
		headerAttributes = skin.findTemplate(ResourceKeys.headerFontKey).getAttributes();
		friendAttributes = skin.findTemplate(ResourceKeys.friendFontKey).getAttributes();
		standardAttributes = skin.findTemplate(ResourceKeys.standardFontKey).getAttributes();

		alternateListColor = skin.resolveColor(ResourceKeys.alternateListColorKey, null);
		if( null == UIManager.getColor(ResourceKeys.alternateListColorKey) )
			UIManager.put(ResourceKeys.alternateListColorKey, alternateListColor);
	}

	// load a view
	public void show() {
		ensureSkinLoaded();

		// The content pane must already be in the context and a skin frame must be found for it,
		// or ViewException is thrown.
		SkinFrame skinFrame = SkinWindow.getSkinFrame(getContentPane());
		if( null == skinFrame )
			throw new ViewException();

		context.getSkinApi().getUtility().addChildTemplate(skinFrame,
				getCallback(),
				getTemplateName(),
				(JPanel) getContentPane(),
				this.getViewId());

		// These setters throw if a frame was set before, so show can run only once per view.
		context.setSkinFrame(skinFrame);
		context.setFrame(skinFrame.getFrame());
		finishSetup();
	}

	public ManagedDialog createDialog(Class dialogClass) {
		ensureSkinLoaded();

		getFrame();
		JDialog dlg = getDialog();

		// getConstructor finds only public constructors, so the dialog class needs a public one
		// taking a SkinContext, plus a boolean when the context already holds a dialog.
		Class[] params;
		if (null != dlg)
			params = new Class[] {
					new SkinContext().getClass(), boolean.class };
		else
			params = new Class[] { new SkinContext().getClass() };
		ManagedDialog dialog = null;
		try {
			Constructor ctor = dialogClass.getConstructor(params);
			Object[] values;
			if (null != dlg)
				values = new Object[] { context, true };
			else 
				values = new Object[] { context };
			dialog = (ManagedDialog) ctor.newInstance(values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		context.setSkinFrame(dialog);
		// The frame is taken from the dialog only when none is set, since setFrame rejects
		// replacement.
		if (null == getFrame())
			context.setFrame(dialog.getFrame());

		context.setContentPane(dialog.getSkinContentPane());
		finishSetup();
		return dialog;
	}

	public void openDialog() {
		ensureSkinLoaded();
		
		JFrame fr = getFrame();
		JDialog dlg = getDialog();

		SkinFrame skinFrame;
		// The new dialog is created over the context dialog when there is one, and over the frame
		// otherwise.
		if (null != dlg) {
			skinFrame = context.getSkinApi().getUtility().createSkinDialog(
					getCallback(), dlg, getTemplateName(),
					this.isModal(), null);

		} else {
			skinFrame = context.getSkinApi().getUtility().createSkinDialog(
					getCallback(), fr, getTemplateName(),
					this.isModal(), null);
		}

		context.setSkinFrame(skinFrame);
		context.setContentPane(skinFrame.getSkinContentPane());
		finishSetup();
	}

	// wizard
	public void attachWizard(Wizard wizard, WizardPane wizardPane) {
		ensureSkinLoaded();

		// The wizard gets this view's template, and its frame and content pane then fill the
		// context. The mode is set to wizard before finishSetup, so the AcceleratorBinder reads
		// the skin frame's content pane.
		wizard.setWizardPane(getTemplateName(), wizardPane);

		getContext().setSkinFrame(wizard.getSkinFrame());
		SkinWindow wizardWindow = wizard.getSkinFrame().getSkinContentPane();
		getContext().setContentPane(wizardWindow);
		this.setMode(LayoutProvider.modeWizard);
		finishSetup();
	}

	// completes the setup after the components are instantiated:
	// template styles, callback anchor, accelerators, then onInitialize
	public void finishSetup() {
		initTemplates();
		if (null != getCallback())
			getCallback().setAnchor(getContentPane());
		
		// The binder reads the mode and content pane, so it must come after the context is filled.
		// initialized turns true only after onInitialize returns.
		this.accelerator = new AcceleratorBinder(this);
		onInitialize();
		this.initialized = true;
	}

	protected abstract void onInitialize();

	// view id
	protected int getViewId() {
		return viewId;
	}

	// id decoration for uniqueness of view
	protected String decorateId(String id) {
		// For example, "Button" in view 100 gives "Button.100".
		StringBuffer buffer = new StringBuffer(id);
		buffer.append(idSeparator);
		buffer.append(viewId);
		return buffer.toString();
	}

	public boolean isInitialized() {
		return initialized;
	}

	// ctor
	public SkinnedView() {
		super();
		viewId = instanceCounter++;
		// Binding the layout here means no later call can attach another view to this context.
		context.setLayout(this);
	}

	// accessors
	public SkinContext getContext() {
		return context;
	}

	public SkinFrame getSkinFrame() {
		return context.getSkinFrame();
	}

	public SkinWindow getSkinWindow() {
		return context.getSkinFrame().getSkinContentPane();
	}

	public SkinAPI getSkinApi() {
		return context.getSkinApi();
	}

	public ApplicationCallbackHandler getCallback() {
		return context.getCallback();
	}

	public JFrame getFrame() {
		return context.getFrame();
	}

	public JDialog getDialog() {
		return context.getDialog();
	}

	public static Font getHeaderFont() {
		return headerFont;
	}

	public static Color getSelectionColor() {
		return selectionColor;
	}

	public static Color getAlternateListColor() {
		return alternateListColor;
	}

	public static ComponentAttributes getHeaderAttributes() {
		return headerAttributes;
	}

	public static ComponentAttributes getFriendAttributes() {
		return friendAttributes;
	}

	public static ComponentAttributes getStandardAttributes() {
		return standardAttributes;
	}

	public JComponent getContentPane() {
		return context.getContentPane();
	}

	public AcceleratorBinder getAccelerator() {
		return this.accelerator;
	}

	public class ViewException extends RuntimeException {
	}

	public LayoutMarker getPageLayout() {
		// Needs the callback handler set in the context, or this throws NullPointerException.
		return this.context.getCallback().getOwner();
	}

	/**
	 * openDialog and ManagedDialog read this modality, so subclasses override it to get modal
	 * dialogs.
	 */
	public boolean isModal() {
		return false;
	}

	/* abstract */

	public abstract ResourceKeys getResourceKeys();

	public SkinParser getSkinParser() {
		return skinParser;
	}

	protected void ensureSkinLoaded() {
		SkinUtility api = getSkinApi().getUtility();
		// When a frame for the template already exists, nothing loads and skinParser keeps its old
		// value, which may be null.
		if( true == api.frameExists(getTemplateName()) )
			return; // the frame is already there; no skin loads needed
		String baseSkinName = getSkinName();
		// For example, skin name "Base" and path "view.xml" give "Base/view.xml".
		String skinFile = baseSkinName + "/" + getSkinPath();
		skinParser = getSkinApi().loadSkinExtension(this, skinFile, baseSkinName);
		if (null == skinParser)
			throw new NullPointerException("Unable to load default skinApi extension!");
	}

	protected void cleanup() {
		// Only child views remove their template, and only when the skin API was set.
		if (getSkinApi() != null && LayoutProvider.modeChild == getMode()) {
			SkinUtility api = getSkinApi().getUtility();
			api.removeChildTemplate(getSkinFrame(),(JPanel)getContentPane(),false);
		}
	}

	/* static helper methods */
	// marks the component as skin bounded and sets its bounds
	public static void setComponentBounds(InstanceQuery query, String x, String y, String width, String height) {
		// The bounds are given as strings and handed to the component's ComponentBounds setters.
		query.getFrameComponent().setSkinBounded(true);
		ComponentBounds bounds = query.getComponentBounds();
		bounds.setX(x);
		bounds.setY(y);
		bounds.setWidth(width);
		bounds.setHeight(height);
	}
	
	private int
		disposeState = 0;

	// the first call runs cleanup; later calls return at once
	public void tick()
	{
		// disposeState is 0 until the first tick sets it to 1; that call goes on to cleanup.
		if( 0 == disposeState )
		{
			synchronized ( this )
			{
				if( 0 == disposeState )
					disposeState = 1;
			}
		}
		else if( 1 == disposeState )
			return;

		cleanup();
	}
}
