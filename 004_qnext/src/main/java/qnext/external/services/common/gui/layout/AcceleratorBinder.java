/*
 * Scans a component tree for skinned components whose frame component has an Accelerator property,
 * and turns each semicolon-separated entry into a KeyBinding kept in a list. dispatchKey hands
 * each key event to every binding. A binding that matches the key and the exact modifiers calls
 * the component's action listeners, which it finds by reflection through invokeMethod, and then
 * consumes the event. An entry names either a virtual key such as VK_F5 or a trailing character,
 * and CTRL, ALT and SHIFT are picked up anywhere in the entry.
 */
package qnext.external.services.common.gui.layout;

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

public class AcceleratorBinder {

	private static final String
		acceleratorProperty = "Accelerator";
	private static final String
		tokenSeparator = ";";
	private List
		bindings;

	/* ctors */
	public AcceleratorBinder(SkinnedView layout) {
		super();
		bindings = new LinkedList();
		JComponent container;

		// Child views take their components from the context content pane, while every other mode
		// reads the skin frame's content pane, so the frame must already be set in the context.
		switch (layout.getMode()) {
		case LayoutProvider.modeChild:
			container = layout.getContext().getContentPane();
			break;

		default:
			container = layout.getSkinFrame().getSkinContentPane();
			break;
		}

		bindComponents(container);
	}

	public AcceleratorBinder(Container container) {
		super();
		bindings = new LinkedList();
		if (null == container)
			throw new IllegalArgumentException("Cannot construct accelerator for null conponent's container!");
		bindComponents(container);
	}

	/* private members */
	// bind components under container
	private void bindComponents(Container container) {
		Component[] comps = container.getComponents();
		for (int i = 0; i < comps.length; i++) {
			// dive into container to find accelerator 
			if (comps[i] instanceof InstanceQuery) {
				InstanceQuery query = (InstanceQuery) comps[i];

				String acceleratorSrc = query.getFrameComponent().getProperty(
						acceleratorProperty);
				if (null != acceleratorSrc)
					addBindings(query, acceleratorSrc);
			}
			if (comps[i] instanceof Container) {
				bindComponents((Container) comps[i]);
			}
		} // for
	}

	private void addBindings(InstanceQuery query, String acceleratorSrc) {
		StringTokenizer spt = new StringTokenizer(acceleratorSrc,
				tokenSeparator);
		// StringTokenizer skips empty entries, so each token has at least one character. Example:
		// "CTRL+s" has no VK_ name and gives key char 'S'; since CTRL is set and S is a letter, it
		// becomes key code VK_S with no char. "SHIFT+!" keeps char '!' and drops SHIFT.
		while (spt.hasMoreTokens()) {
			String keys = spt.nextToken();
			int modifiers = 0;
			if (-1 != keys.indexOf("CTRL"))
				modifiers += InputEvent.CTRL_MASK;
			if (-1 != keys.indexOf("ALT"))
				modifiers += InputEvent.ALT_MASK;
			if (-1 != keys.indexOf("SHIFT"))
				modifiers += InputEvent.SHIFT_MASK;

			int keyCode = parseKeyCode(keys);
			// (char) ~0 is 0xFFFF, the same value as KeyEvent.CHAR_UNDEFINED, and marks a binding
			// that has no character.
			char keyChar = (char) ~0;
			if (-1 == keyCode) {
				// test the chars
				keyChar = toUpperAscii(keys.charAt(keys.length() - 1));
				if ((modifiers & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK)
					if (true == isLetter(keyChar)) {
						keyCode = parseKeyCode("VK_" + keyChar);
						keyChar = (char) ~0;
					}
				// SHIFT_MASK is 1, so the decrement clears it. A char binding compares the typed
				// char, which already reflects shift, and matches strips SHIFT from the event as
				// well.
				if (-1 == keyCode && (modifiers & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK) // modifier already used in key char
					modifiers--;
			}
			bindings.add(new KeyBinding(keyChar, keyCode, modifiers, query));
		}
	}

	// transform char to its upper case pair; applies for ASCII only
	private final static char toUpperAscii(char c) {
		return ((c >= 'a') & (c <= 'z')) ? (char) (c + 'A' - 'a') : c;
	}

	// test if char is a to Z case insensitive way, for upper case it's sufficient
	private final static boolean isLetter(char c) {
		return ((c >= 'a') & (c <= 'z')) || ((c >= 'A') & (c <= 'Z'));

	}

	private int parseKeyCode(String keyCodeString) {
		int keyCode = -1;
		// Everything from the last VK_ to the end of the entry is taken as the KeyEvent field
		// name, so "CTRL+VK_F5" looks up VK_F5; an unknown name prints the exception and yields
		// -1.
		int keyCodePosition = keyCodeString.lastIndexOf("VK_");
		if (-1 == keyCodePosition)
			return keyCode;

		String fieldName = keyCodeString.substring(keyCodePosition);
		try {
			Field keyCodeField = KeyEvent.class.getField(fieldName);
			keyCode = keyCodeField.getInt(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return keyCode;
	}

	// Fire the binding action  
	public void dispatchKey(KeyEvent event) {
		// Each binding sees the event even after an earlier one consumed it, so two bindings on
		// the same keys both fire.
		Iterator it = bindings.iterator();
		while (it.hasNext())
			((KeyBinding) it.next()).handle(event);
	}

	protected class KeyBinding {
		private char
			keyChar;
		private int
			keyCode, modifiers;
		private InstanceQuery
			query;

		public KeyBinding(char keyChar, int keyCode, int modifiers,
				InstanceQuery query) {
			this.keyChar = keyChar;
			this.keyCode = keyCode;
			this.modifiers = modifiers;
			this.query = query;
		}

		// test if even fires this binding
		protected boolean matches(KeyEvent event) {
			// Modifiers must be exactly equal, so an extra held key such as ALT stops a CTRL-only
			// binding.
			int eventModifiers = event.getModifiers();

			// normally we shall have either key or virtual key code, but not both
			if (-1 != this.keyCode) {
				if (this.keyCode != event.getKeyCode())
					return false;

			} else { // actually there is no KeyCode
				// Char bindings compare in upper case, so a typed 'a' and a typed 'A' both match
				// 'A'.
				if (this.keyChar != AcceleratorBinder.toUpperAscii(event.getKeyChar()))
					return false;
				// use the shift as modifier
				if (InputEvent.SHIFT_MASK == (eventModifiers & InputEvent.SHIFT_MASK))
					eventModifiers -= InputEvent.SHIFT_MASK;
			}
			// if modifiers are the same 
			if (eventModifiers != this.modifiers)
				return false;
			return true;
		}

		public void fireAction(InstanceQuery query) {
			if (false == query.getBaseComponent().isEnabled())
				return; // inactive components should not handle events
			// The listener array comes from the first getActionListeners method found up the
			// component's class hierarchy, and the event's source is the InstanceQuery itself.
			ActionListener[] actionListeners = (ActionListener[]) invokeMethod(query, query.getClass(), "getActionListeners", null);
			ActionEvent event = new ActionEvent(query, ActionEvent.ACTION_FIRST, /*actionCommand*/null);
			for (int k = 0; k < actionListeners.length; k++)
				actionListeners[k].actionPerformed(event);
		}

		public void handle(KeyEvent event) {
			if (false == matches(event))
				return;
			fireAction(this.query);
			event.consume();
		}
	} // KeyBinding class

	/* static helper method */
	public static Object invokeMethod(Object anObject, Class from,
			String methodName, Object[] args) {
		// Takes the first method declared on the class with that name, whatever its parameters,
		// and calls it. If none is found or the call throws, it retries on the superclass, and
		// returns null once the hierarchy runs out.
		Object obj = null;
		if (null == from)
			return obj;
		boolean invoked = false;
		Method[] methods = from.getDeclaredMethods();
		for (int n = 0; n < methods.length; n++) {
			if (0 != methods[n].getName().compareTo(methodName))
				continue;
			try {
				obj = methods[n].invoke(anObject, args);
				invoked = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		if (false == invoked)
			return invokeMethod(anObject, from.getSuperclass(), methodName, args);
		return obj;
	}
}
