package qnext.external.services.skin;

import com.zalrelix.skin.SkinFrame;

import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

/**
 * Utility class for access to a group of controls built from skin.
 * The controls are found by the internal skin component <code>id</code>'s
 * array and cached inside this class for future access. Their enabled state
 * can be set together by a bit mask.
 */
public abstract class MenuButtonGroup {
	/**
	 * Id's array.
	 */
	protected String					ids[];

	/**
	 * Holds the found components in group order; index i matches ids[i] and bit i of the enable
	 * mask.
	 */
	protected final Vector				buttons			= new Vector();

	protected ServiceFrame				owner;

	// cached only
	protected SkinAPI					skinApi;

	/**
	 * This flag is never read in the code shown here.
	 */
	private static final boolean		disabledFlag	= false;

	/**
	 * With state actions the enabled state goes through the skin by id rather than through the
	 * cached components.
	 */
	boolean								useStateActions;

	/** Alternate form of skin connection */
	protected SkinFrame					frame;

	/**
	 * Protected constructor that defers the creation of group.
	 */
	protected MenuButtonGroup () {
	}

	/**
	 * Protected constructor that binds the group to a service frame.
	 * <p>
	 * Components are searched inside the internal area using API access:
	 * <code>ServiceFrame.findQueryComponent(id)</code>.
	 * 
	 * @param ownerFrame
	 *            Service frame that will host the created components and actions
	 * @param ids
	 *            Id array for the skin template items
	 * @param useStateAction
	 *            <code>true</code> if group uses global actions using the skin state actions.
	 * @throws NullPointerException
	 *             if ownerFrame is null
	 */
	protected MenuButtonGroup (ServiceFrame ownerFrame, String[] ids,
			boolean useStateAction) {
		owner = ownerFrame;
		skinApi = owner.getSkinApi();
		this.useStateActions = useStateAction;
		this.ids = ids;
		this.frame = owner.getSkinFrame();
	}

	/**
	 * Protected constructor that binds the group to a skin frame without a
	 * <code>ServiceFrame</code>. Components are searched in the content pane
	 * of the given frame.
	 *
	 * @param parentFrame
	 *            Parent frame
	 * @param ids
	 *            Id array for the skin template items
	 */
	protected MenuButtonGroup (SkinFrame parentFrame, String[] ids) {
		this.owner = null;
		this.skinApi = null;
		this.useStateActions = false;
		this.ids = ids;
		this.frame = parentFrame;
	}

	/**
	 * Returns the group size
	 * 
	 * @return Number of elements inside the group
	 */
	protected int getCount () {
		return ids.length;
	}

	/*
	 * Return element id at position.
	 */
	protected String getId (int index) {
		return ids[index];
	}

	/**
	 * Override <code>ActionListener</code> creation. By default action listener is not bound.
	 * @param index A valid index inside the group to associate the action with.
	 * @return Created action listener or null.
	 */
	protected ActionListener createActionListener (int index) {
		return null;
	}

	/**
	 * Inserts controls inside the current group and maps their actions.
	 * The actions can be null.
	 *
	 * @throws IllegalArgumentException
	 *             IF position is invalid or new element will exceed max group count.
	 * @throws IllegalStateException
	 *             if component didn't found in layout.
	 */
	protected void addComponents (int position, Vector compIds, Vector actions) {
		insertComponents(position, compIds, actions);
	}

	/**
	 * Adds a single control to the current group. Calls <code>insertComponent</code>
	 * under the hood.
	 * @throws IllegalArgumentException
	 *             IF position is invalid
	 * @throws IllegalStateException
	 *             if component didn't found in layout.
	 */
	protected final void addComponent (int position, String compId,
			ActionListener action) {
		int initialSize = buttons.size();
		// The position must lie in 1..size and size + position must stay below Integer.SIZE (32)
		// so each control keeps a bit of an int mask.
		if (position <= 0 || position > initialSize
				|| initialSize + position >= Integer.SIZE) {
			throw new IllegalArgumentException("Invalid position: " + position);
		}
		insertComponent(position, compId, action);
	}

	/**
	 * Validation of add operation parameters.
	 * @throws IllegalArgumentException
	 *             IF position is invalid or new element will exceed max group count.
	 * @throws IllegalStateException
	 *             if no ids are given.
	 */
	private final void validateAddArgs (int position, int idsCount, int actionsCount) {
		// check parameters for insertion
		if (position + idsCount + buttons.size() >= Integer.SIZE) {
			throw new IllegalArgumentException("Support max " + Integer.SIZE
					+ " components");
		}
		if (idsCount <= 0) {
			throw new IllegalStateException("Empty list with ID's");
		}
		if (position < 0) {
			throw new IllegalArgumentException("Invalid position: " + position);
		}
		// Actions are optional: an empty or null list is allowed, but a non-empty list must have
		// one action per id.
		if (0 < actionsCount) {
			if (idsCount != actionsCount) {
				throw new IllegalArgumentException(
						"Size of Lists ID's and action listeners should be the same");
			}
		}
	}

	/**
	 * Builds the group from ids in order; an id not found in the layout throws and leaves the
	 * group partially filled.
	 */
	protected final void initComponents () {
		for (int i = 0; i < getCount(); i++) {
			insertComponent(i, getId(i), createActionListener(i));
		}
	}
	
	/**
	 * Inserts single control with action;
	 * @param position
	 * @param compId
	 * @param action
	 * @throws IllegalStateException
	 *             if component didn't found in layout.
	 */
	private final void insertComponent (int position, String compId,
			ActionListener action) {
		// A missing component throws before the group is changed, so buttons never holds null.
		JComponent comp = findSkinComponent(compId);
		if (null == comp) {
			throw new IllegalStateException("Cannot find component: " + compId);
		}
		// insert entry
		buttons.add(position, comp);
		// bind action
		if (comp instanceof AbstractButton && null != action) {
			((AbstractButton) comp).addActionListener(action);
		}
	}

	/**
	 * Inserts controls inside the current group and maps their actions
	 *
	 * @throws IllegalArgumentException
	 *             IF position is invalid
	 */
	private final void insertComponents (int position, Vector compIds,
			Vector actions) {

		validateAddArgs(position, compIds.size(),
				null == actions ? 0 : actions.size());

		// Components go in at consecutive positions from the given one, keeping their list order.
		for (int i = 0; i < compIds.size(); i++) {
			insertComponent(position + i, (String) compIds.get(i),
					null == actions || actions.isEmpty() ? null
							: (ActionListener) actions.get(i));
		}
	}

	/**
	 * This methods returns The current resolved component, searched through
	 * the owner if there is one, else in the content pane of the frame.
	 * @param compId Component ID as resolved from given skin.
	 * @return it's instance as <code>JComponent</code>
	 * @see #MenuButtonGroup(SkinFrame, String[])
	 * @see #MenuButtonGroup(ServiceFrame, String[], boolean)
	 */
	protected JComponent findSkinComponent (String compId) {
		JComponent comp;
		// With an owner the id goes through its mode mapping (instance suffix or wizard
		// conversion); otherwise it is looked up directly in the frame content pane.
		if (null != owner) {
			comp = (JComponent) owner.findQueryComponent(compId);
		}
		else {
			comp = (JComponent) frame.getSkinContentPane().findComponent(
					compId);
		}
		return comp;
	}

	/**
	 * Sets the enabled state of the controls by a bit mask; bit i applies to
	 * control i. With state actions the skin performs "id=true/false".
	 * @param mask bits that represent the enabled controls
	 */
	public void setEnabledMask (final int mask) {
		// Only logs off the event thread; the Swing calls still run on the calling thread.
		if (false == SwingUtilities.isEventDispatchThread()) {
			DebugLog.log("NO Event Dispatch Thread", DebugLog.LogLevel.INFO, true);
		}
		int inc = 1;
		for (int i = 0; i < buttons.size(); i++) {
			// bit operator for current value
			boolean isSet = 0 != (inc & mask);
			// State actions read ids[i] rather than the cached component, so ids and buttons must
			// stay in the same order.
			if (useStateActions) {
				String action = ids[i] + "=" + isSet;
				skinApi.getSkin().performStateAction(frame, action);
			}
			else {
				JComponent rootComp = (JComponent) buttons.get(i);
				rootComp.setEnabled(isSet);
			}
			// After 32 controls the shifted bit leaves the int and later controls always read as
			// disabled.
			inc <<= 1;
		}
	}

	/**
	 * Finds and returns internal components from current group.
	 *
	 * @param id
	 *            component tagID
	 * @throws IllegalStateException
	 *             if the components are not all loaded.
	 * @return The component or null if not found
	 */
	protected JComponent findComponentById (String id) throws IllegalStateException {
		// A partially filled group is refused because ids[i] would not match buttons.get(i).
		if (buttons.size() != ids.length) {
			throw new IllegalStateException(
					"Components are not loadeded properly");
		}
		JComponent comp = null;
		for (int i = 0; i < buttons.size(); i++) {
			JComponent inner = (JComponent) buttons.get(i);
			if (id.equals(ids[i])) {
				comp = inner;
				break;
			}
		}
		return comp;
	}
}
