/*
 * Abstract base for a skinned view loaded from a skin file and attached to a frame, a dialog, a
 * child dialog or a wizard pane. Each attach method first loads the skin if its name is not yet
 * registered. It then stores the resulting skin frame and content pane in the shared
 * SkinPanelParams and calls finishLoading. finishLoading fills the shared static fonts and colours
 * once, roots the callback, builds the AcceleratorHandler and calls the subclass's onLoaded. The
 * mode decides how component names are resolved: 1 as given, 2 with this instance's id appended, 3
 * through the wizard's renaming.
 */
package qnext.external.services.common.gui.skin;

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

import qnext.external.services.lib.external.util.dispose.Refreshable;
import qnext.services.api.SkinAPI;

public abstract class SkinLayout
	implements SelectionCallbacks, Refreshable  {

	private static final String SEPARATOR = ".";

	/**
	 * Instance ids come from this counter, so the first layout gets 100 and the next 101.
	 */
	private static int nextId = 100;

	private static Font font;
	private static Color selectionColor;
	private static Color alternateColor;
	private static ComponentAttributes headerAttributes;
	private static ComponentAttributes friendAttributes;
	private static ComponentAttributes standardAttributes;

	private static boolean resourcesPending = true;

	private int id;

	private SkinParser skinParser;

	private AcceleratorHandler accelerators;

	private boolean loaded = false;

	protected SkinPanelParams context = new SkinPanelParams();

	/**
	 * 1 by default; 2 is a child template, with id-suffixed names and its template detached on
	 * dispose; 3 is a wizard pane, set by showWizardPane.
	 */
	private int mode = 1;

	private int disposeState = DISPOSE_IDLE;
	private static final int DISPOSE_IDLE = 0;
	private static final int DISPOSE_CALLED = 1;

	public SkinLayout() {

		id = nextId++;

		// The params point back at this layout, which SkinDialogBase reads through getLayout for
		// the skin name.
		context.setLayout(this);

	}

	public void setMode(int mode){
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}


	protected InstanceQuery findComponent(String componentName) {
		// In mode 2, "Button" on the layout with id 101 becomes "Button.101".
		switch (mode) {
		case 2:
			// child templates carry the instance id in their component names
			componentName = appendInstanceId(componentName);
			break;
		case 3:
			componentName = Wizard.convertComponentForChild(componentName);
			break;
		default:
			break;
		}
		return getSkinWindow().findComponent(componentName);
	}

	private void initStaticResources() {
		initStaticResources(context.getSkinApi().getUtility());
	}

	public static void initStaticResources(SkinUtility utility) {

		// Runs once for all layouts. The flag is cleared before loading, so a later call returns
		// even if this one threw.
		if (false == resourcesPending)
			return;

		resourcesPending = false;

		Skin skin = utility.getSkin();
		font                    = utility.createTemplateLabel().getFont();
		selectionColor          = utility.createTemplateTextField().getSelectionColor();
		headerAttributes        = skin.findTemplate(SkinKeys.headerFontKey).getAttributes();
		friendAttributes        = skin.findTemplate(SkinKeys.friendFontKey).getAttributes();
		standardAttributes      = skin.findTemplate(SkinKeys.standardFontKey).getAttributes();
		alternateColor          = skin.resolveColor(SkinKeys.alternateColorKey, null);

		// An existing UIManager entry for the key is kept.
		if (null == UIManager.getColor(SkinKeys.alternateColorKey))
			UIManager.put(SkinKeys.alternateColorKey, alternateColor);

	}

	public void addToFrame() {

		ensureSkinLoaded();

		// The content pane must already sit inside a SkinFrame, otherwise SkinLayoutException is
		// thrown.
		SkinFrame skinFrame = SkinWindow.getSkinFrame(getContentPane());

		if (null == skinFrame)
			throw new SkinLayoutException();

		getSkinApi().getUtility().addChildTemplate(skinFrame, getCallback(),
				getSkinName(), (JPanel) getContentPane(), getId());

		context.setSkinFrame(skinFrame);
		context.setFrame(skinFrame.getFrame());
		// A layout shown inside a dialog has that dialog as its own (the parent of its dialogs).
		if (skinFrame instanceof JDialog && null == getDialog())
			context.setDialog((JDialog) skinFrame);

		finishLoading();

	}


	/**
	 * getConstructor finds only public constructors with these exact parameter types:
	 * (SkinPanelParams, boolean) when the context has an owner dialog, else (SkinPanelParams).
	 * SkinDialogBase's matching constructors are protected, so the class passed must declare
	 * public ones. Any failure is rethrown as RuntimeException.
	 */
	public SkinDialogBase createChildDialog(Class dialogClass) {

		ensureSkinLoaded();

		getFrame();
		JDialog dialog = getDialog();

		SkinDialogBase dialogBase = null;

		Class[] params;
		if (null != dialog)
			params = new Class[]{new SkinPanelParams().getClass(), boolean.class};
		else
			params = new Class[]{new SkinPanelParams().getClass()};
		try {

			Constructor constructor = dialogClass.getConstructor(params);

			Object[] args;
			if (null != dialog) {
				args = new Object[]{context, true};
			} else {
				args = new Object[]{context};
			}
			dialogBase = (SkinDialogBase) constructor.newInstance(args);

		} catch(Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to create dialog " + dialogClass, e);
		}

		// The reflective construction succeeded, so dialogBase is set at this point.
		context.setSkinFrame(dialogBase);

		// The dialog's frame is used only when the context has none yet.
		if (null == getFrame())
			context.setFrame(dialogBase.getFrame());

		context.setContentPane((JComponent)dialogBase.getSkinContentPane());

		finishLoading();

		return dialogBase;

	}

	public void createSkinDialog() {

		ensureSkinLoaded();

		JFrame frame = getFrame();
		JDialog dialog = getDialog();

		SkinFrame skinFrame;
		// An owner dialog takes precedence over the frame.
		if (null != dialog) {
			skinFrame = getSkinApi().getUtility().createSkinDialog(getCallback(),
					dialog, getSkinName(), isStandalone(), null);
		} else {
			skinFrame = getSkinApi().getUtility().createSkinDialog(getCallback(),
					frame, getSkinName(), isStandalone(), null);
		}
		context.setSkinFrame(skinFrame);
		context.setContentPane((JComponent)skinFrame.getSkinContentPane());

		finishLoading();

	}

	public void showWizardPane(Wizard wizard, WizardPane pane) {

		ensureSkinLoaded();

		wizard.setWizardPane(getSkinName(), pane);
		getContext().setSkinFrame(wizard.getSkinFrame());
		SkinWindow skinContentPane = wizard.getSkinFrame().getSkinContentPane();
		getContext().setContentPane((JComponent)skinContentPane);
		// Switched to mode 3 before finishLoading, so the accelerators and findComponent already
		// use the wizard's child names.
		setMode(3);

		finishLoading();


	}

	/**
	 * Called after the skin frame and content pane are set, because AcceleratorHandler reads the
	 * mode and the content pane; loaded becomes true only after onLoaded returns.
	 */
	public void finishLoading() {
		initStaticResources();
		if (null != getCallback())
			getCallback().setRootComponent(getContentPane());
		accelerators = new AcceleratorHandler(this);
		onLoaded();
		loaded = true;
	}

	protected abstract void onLoaded();

	protected int getId() {
		return id;
	}

	protected String appendInstanceId(String componentName) {
		return new StringBuffer(componentName).append(SEPARATOR).append(id).toString();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public SkinPanelParams getContext() {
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

	public SkinActionRouter getCallback() {
		return context.getCallback();
	}

	public JFrame getFrame() {
		return context.getFrame();
	}

	public JDialog getDialog() {
		return context.getDialog();
	}

	public static Font getFont() {
		return font;
	}

	public static Color getSelectionColor() {
		return selectionColor;
	}

	public static Color getAlternateColor() {
		return alternateColor;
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

	public AcceleratorHandler getAccelerators(){
		return accelerators;
	}


	/**
	 * The keys of this layout's skin.
	 */
	public SkinKeys getTemplate() {
		return getSkinKeys();
	}

	public SkinKeys getSkin() {
		return getSkinKeys();
	}

	/**
	 * The name the layout's own component names start with.
	 */
	public String getComponentPrefix() {
		SkinKeys keys = getSkinKeys();
		return keys instanceof SkinComponentBase ? ((SkinComponentBase) keys).getName() : getSkinName();
	}

	/**
	 * The component the layout's own events come from: its content pane.
	 */
	public JComponent getComponent() {
		return getContentPane();
	}

	public Object getEventSource() {
		return getComponent();
	}

	public SkinActionHandler getMenuController(){
		return context.getCallback().getHandler();
	}

	public boolean isStandalone() {
		return false;
	}

	public abstract SkinKeys getSkinKeys();

	public SkinParser getSkinParser() {
		return skinParser;
	}


	/**
	 * Loads only when no frame with this skin name exists yet, from folder + "/" + file name.
	 * Otherwise skinParser is left as it is, null for a layout that never loaded.
	 */
	protected void ensureSkinLoaded() {
		if (getSkinApi().getUtility().frameExists(getSkinName()) == false) {
			String skinFolder = getSkinFolder();
			String skinFileName = skinFolder + "/" + getSkinFileName();
			skinParser = getSkinApi().loadSkinExtension(this, skinFileName, skinFolder);
			if (null == skinParser)
				throw new NullPointerException("Unable to load default skinApi extension!");
		}
	}

	protected void detachTemplate() {
		// Only mode-2 layouts are removed from their parent frame.
		if ((getSkinApi() != null) && (2 == getMode())) {
			getSkinApi().getUtility().removeChildTemplate(getSkinFrame(), (JPanel) getContentPane(),
					false);
		}
	}


	/**
	 * Marks the component as skin-bounded, then writes the four bound strings into its
	 * ComponentBounds.
	 */
	public static void setBounds(InstanceQuery instance, String x, String y, String w, String h) {

		instance.getFrameComponent().setSkinBounded(true);

		ComponentBounds cb = instance.getComponentBounds();
		cb.setX(x);
		cb.setY(y);
		cb.setWidth(w);
		cb.setHeight(h);

	}

	public void dispose() {
		// The first call marks the layout disposed and detaches it; later calls return at once.
		if (disposeState == DISPOSE_IDLE) {
			synchronized(this) {
				if (disposeState == DISPOSE_IDLE) {
					disposeState = DISPOSE_CALLED;
				}
			}
		} else if (disposeState == DISPOSE_CALLED) {
			return;
		}
		detachTemplate();
	}


	public class SkinLayoutException extends RuntimeException {}

}
