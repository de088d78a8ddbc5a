/*
 * Finds components whose skin frame component has an "Accelerator" property, turns each
 * ";"-separated entry into a key binding, and fires that component's action listeners when a
 * matching key arrives. A constructor walks the container tree once and fills the binding list;
 * afterwards each key event passed to dispatchKey is offered to every binding in registration
 * order. A binding matches either by virtual key code plus exact modifiers, or by upper-cased
 * character with SHIFT ignored. Listeners are fetched reflectively through invokeMethod, which
 * climbs the class hierarchy until a method of that name can be invoked.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class AcceleratorHandler {
	private static final String	ACCELERATOR_PROPERTY	= "Accelerator";

	private static final String	SEPARATOR				= ";";

	/**
	 * AcceleratorEntry objects, filled only during construction and in tree order, so dispatch
	 * order follows component order.
	 */
	private List				bindings				= new LinkedList();

	public AcceleratorHandler(SkinContext ctx) {
		JComponent rootPane;
		// Mode 2 takes the plain frame's root component; any other mode takes the skin frame's
		// content pane.
		if (2 == ctx.getMode()) {
			rootPane = ctx.getPlainFrame().getRootComponent();
		} else {
			rootPane = ctx.getSkinFrame().getSkinContentPane();
		}
		registerAccelerators(rootPane);
	}

	/**
	 * Same tree walk from a given container; a null container is rejected before anything is
	 * registered.
	 */
	public AcceleratorHandler(Container component) {
		if (null == component) {
			throw new IllegalArgumentException(
					"Cannot construct accelerator for null conponent's container!");
		}
		registerAccelerators(component);
	}

	/**
	 * Depth-first walk over all descendants; a component that is both an InstanceQuery and a
	 * Container is registered and then also searched.
	 */
	private void registerAccelerators(Container parent) {
		Component[] comps = parent.getComponents();

		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof InstanceQuery) {
				InstanceQuery c = (InstanceQuery) comps[i];

				String accelKeys = c.getFrameComponent()
						.getProperty(ACCELERATOR_PROPERTY);
				if (null != accelKeys) {
					parseAccelerators(c, accelKeys);
				}
			}
			if (comps[i] instanceof Container) {
				registerAccelerators((Container) comps[i]);
			}
		}
	}

	/**
	 * Example: "CTRL+a" gives CTRL_MASK with VK_A; "CTRL+VK_F4" gives CTRL_MASK with VK_F4;
	 * "SHIFT+?" gives character '?' with mask 0.
	 */
	private void parseAccelerators(InstanceQuery c, String accelKeys) {
		StringTokenizer st = new StringTokenizer(accelKeys, SEPARATOR);
		while (st.hasMoreTokens()) {

			String action = st.nextToken();
			int mask = 0;

			// Modifiers are found by substring anywhere in the token, and each flag is added at
			// most once, so the sum equals a bitwise OR.
			if (-1 != action.indexOf("CTRL")) {
				mask += InputEvent.CTRL_MASK;
			}
			if (-1 != action.indexOf("ALT")) {
				mask += InputEvent.ALT_MASK;
			}
			if (-1 != action.indexOf("SHIFT")) {
				mask += InputEvent.SHIFT_MASK;
			}

			int virtualKey = lookupVirtualKey(action);
			char keyChar = KeyEvent.CHAR_UNDEFINED;

			// No "VK_" name, so the last character of the token is taken as the key.
			if (-1 == virtualKey) {
				keyChar = toUpperCaseChar(action.charAt(action.length() - 1));

				// With CTRL held, letters are turned into their VK_ code, because the typed
				// character is then not the plain letter; VK_A to VK_Z always exist.
				if (InputEvent.CTRL_MASK == (mask & InputEvent.CTRL_MASK)
						&& true == isAsciiLetter(keyChar)) {
					virtualKey = lookupVirtualKey("VK_" + keyChar);
					keyChar = KeyEvent.CHAR_UNDEFINED;
				}

				// Character bindings drop SHIFT here because matches() drops it from the event
				// too, so both sides compare without it.
				if (-1 == virtualKey
						&& InputEvent.SHIFT_MASK == (mask & InputEvent.SHIFT_MASK)) {
					// character keys are matched without the SHIFT modifier
					mask -= InputEvent.SHIFT_MASK;
				}
			}

			AcceleratorEntry accEntry = new AcceleratorEntry(keyChar,
					virtualKey, mask, c);
			bindings.add(accEntry);
		}
	}

	/**
	 * ASCII-only upper-casing, e.g. 'q' becomes 'Q'; every other character is returned unchanged.
	 */
	private static final char toUpperCaseChar(char c) {
		return (c >= 'a' & c <= 'z') ? (char) ((c + 'A') - 'a') : c;
	}

	private static final boolean isAsciiLetter(char c) {
		return (c >= 'a' & c <= 'z') || (c >= 'A' & c <= 'Z');
	}

	/**
	 * Reads the public static KeyEvent field named from the last "VK_" to the end of the string,
	 * so the name must end the token; an unknown name yields -1.
	 */
	private int lookupVirtualKey(String keyStr) {
		int virtualKey = -1;
		int index = keyStr.lastIndexOf("VK_");
		if (-1 == index) return -1;

		String vkString = keyStr.substring(index);
		try {
			Class t = KeyEvent.class;
			Field fld = t.getField(vkString);
			virtualKey = fld.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return virtualKey;
	}

	/**
	 * Every binding sees the event even after one has consumed it, so several bindings on the same
	 * key all fire.
	 */
	public void dispatchKey(KeyEvent e) {
		for (Iterator i = bindings.iterator(); i.hasNext();) {
			AcceleratorEntry acc = (AcceleratorEntry) i.next();
			acc.handleKey(e);
		}
	}

	/**
	 * Invokes the first declared method with this name, whatever its parameters; if none exists or
	 * the call throws, the superclass is tried, and a null class ends the search with null.
	 */
	public static Object invokeMethod(final Object		object,
											 final Class	clazz,
											 final String	methodName,
											 final Object[]	methodParams) {
		Method[] methods;

		Object returnValue = null;
		boolean methodNotInvoked = true;

		if (clazz == null) { return returnValue; }

		methods = clazz.getDeclaredMethods();

		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().compareTo(methodName) == 0) {
				try {
					returnValue = methods[i].invoke(object, methodParams);
					methodNotInvoked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		if (methodNotInvoked) {
			return AcceleratorHandler.invokeMethod(object,
					clazz.getSuperclass(), methodName, methodParams);
		}

		return returnValue;
	}

	protected class AcceleratorEntry {
		private char		keyChar;

		private int			keyCode;

		private int			modifiers;

		private InstanceQuery	query;

		public AcceleratorEntry(char c, int code, int mask, InstanceQuery q) {
			this.keyChar = c;
			this.keyCode = code;
			this.modifiers = mask;
			this.query = q;
		}

		/**
		 * Key-code bindings need the same key code; character bindings need the same upper-cased
		 * character with SHIFT removed from the event. In both cases the remaining modifiers must
		 * equal the stored mask exactly.
		 */
		protected boolean matches(KeyEvent e) {
			int eventMask = e.getModifiers();
			if (keyCode != -1) {
				if (keyCode != e.getKeyCode()) {
					return false;
				}
			} else {
				// key code was empty thus we matched keyChar with lower case
				// symbol mapped to upper case
				if (keyChar != toUpperCaseChar(e.getKeyChar())) {
					return false;
				}
				// character keys are matched without the SHIFT modifier
				if (InputEvent.SHIFT_MASK == (eventMask & InputEvent.SHIFT_MASK)) {
					eventMask = eventMask - InputEvent.SHIFT_MASK;
				}
			}
			if (eventMask != modifiers) { return false; }

			return true;
		}

		/**
		 * Nothing fires for a disabled base component. Each listener gets one ACTION_PERFORMED
		 * event with c as source and a null command.
		 */
		public void fireActions(InstanceQuery c) {
			if (false == c.getBaseComponent().isEnabled()) { return; }
			Class clazz = c.getClass();

			ActionListener[] alList = (ActionListener[]) AcceleratorHandler
					.invokeMethod(c, clazz, "getActionListeners", null);

			ActionEvent evt = new ActionEvent(c,
					ActionEvent.ACTION_PERFORMED, null);
			for (int i = 0; i < alList.length; i++) {
				alList[i].actionPerformed(evt);
			}
		}

		public void handleKey(KeyEvent event) {
			if (false == matches(event)) { return; }
			fireActions(query);
			// Consumed only after the listeners have run, and only on a match.
			event.consume();
		}
	}

}
