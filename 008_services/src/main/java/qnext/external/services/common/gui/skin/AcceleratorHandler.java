/*
 * Builds keyboard shortcuts for skinned components and fires their action listeners when a
 * matching key arrives. The constructors walk a container tree and read each skinned component's
 * "Accelerator" property. Each ';'-separated key description in that property becomes an
 * Accelerator, and all of them are held in one list. dispatchKeyEvent hands each incoming KeyEvent
 * to every Accelerator; on a match, the Accelerator calls the component's action listeners through
 * reflection and consumes the event.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public class AcceleratorHandler {

	private static final String ACCELERATOR_PROPERTY = "Accelerator";
	private static final String SEPARATOR = ";";

	/**
	 * Accelerators in discovery order; one component can contribute several.
	 */
	private List accelerators = new LinkedList();

	public AcceleratorHandler(SkinLayout skinWindow) {

		JComponent contentPane;

		// Mode 2 is a child template, so its content pane comes from the shared context rather
		// than from the skin frame's own pane.
		if (2 == skinWindow.getMode())
			contentPane = skinWindow.getContext().getContentPane();
		else
			contentPane = skinWindow.getSkinFrame().getSkinContentPane();

		registerAccelerators(contentPane);

	}

	public AcceleratorHandler(Container contentPane) {

		if (null == contentPane)
			throw new IllegalArgumentException(
				"Cannot construct accelerator for null conponent's container!");

		registerAccelerators(contentPane);
	}

	/**
	 * Depth-first walk; a component that is both skinned and a Container is registered and then
	 * searched itself.
	 */
	private void registerAccelerators(Container contentPane) {
		Component[] components = contentPane.getComponents();

		for (int i = 0; i < components.length; i++) {

			if (components[i] instanceof InstanceQuery) {
				InstanceQuery component = (InstanceQuery) components[i];
				String keyList = component.getFrameComponent()
						.getProperty(ACCELERATOR_PROPERTY);
				if (null != keyList)
					addAccelerators(component, keyList);
			}

			if (components[i] instanceof Container)
				registerAccelerators((Container) components[i]);
		}
	}

	/**
	 * Each token is matched by substring. For example, "CTRL+SHIFT+VK_S" gives modifiers
	 * CTRL_MASK+SHIFT_MASK (2+1=3) and keyCode VK_S.
	 */
	private void addAccelerators(InstanceQuery component, String keyList) {
		StringTokenizer strtok = new StringTokenizer(keyList, SEPARATOR);

		while (strtok.hasMoreTokens()) {
			String rawKey = strtok.nextToken();

			int modifiers = 0;
			if (-1 != rawKey.indexOf("CTRL"))
				modifiers += KeyEvent.CTRL_MASK;
			if (-1 != rawKey.indexOf("ALT"))
				modifiers += KeyEvent.ALT_MASK;
			if (-1 != rawKey.indexOf("SHIFT"))
				modifiers += KeyEvent.SHIFT_MASK;

			int keyCode = getKeyCode(rawKey);
			char keyChar = KeyEvent.CHAR_UNDEFINED;
			// With no VK_ name, the last character of the token is the key: "ALT+x" becomes
			// keyChar 'X' with modifiers ALT_MASK.
			if (-1 == keyCode) {
				keyChar = toUpperCase(rawKey.charAt(rawKey.length() - 1));
				// A CTRL combination with a letter is matched by key code instead of by typed
				// character: "CTRL+a" becomes VK_A, and keyChar is reset to undefined.
				if ((KeyEvent.CTRL_MASK == (modifiers & KeyEvent.CTRL_MASK))
						&& (true == isAsciiLetter(keyChar))) {

					keyCode = getKeyCode("VK_" + keyChar);
					keyChar = KeyEvent.CHAR_UNDEFINED;

				}

				// A key still matched by character already carries SHIFT in the character itself,
				// so SHIFT is dropped. SHIFT_MASK is 1, so the decrement clears just that bit;
				// matches() strips SHIFT from the incoming event the same way.
				if (-1 == keyCode && KeyEvent.SHIFT_MASK == (modifiers & KeyEvent.SHIFT_MASK)) {
					modifiers--;
				}
			}

			accelerators.add(new Accelerator(keyChar, keyCode, modifiers,
					component));
		}

	}

	/**
	 * ASCII-only upper-casing, so stored and incoming characters compare case-insensitively for a
	 * to z and unchanged otherwise.
	 */
	private static final char toUpperCase(char key) {
		boolean isLowercase = 'a' <= key & key <= 'z';
		return isLowercase ? (char) (key + 'A' - 'a') : key;
	}

	private static final boolean isAsciiLetter(char c) {
		return ('a' <= c & c <= 'z') | ('A' <= c & c <= 'Z');
	}

	/**
	 * Resolves the VK_ constant named in the key description through
	 * reflection on KeyEvent; returns -1 when none is found.
	 */
	private int getKeyCode(String rawKey) {
		int keyCode = -1;
		// The text from the last "VK_" to the end is taken as the field name. An unknown name
		// throws inside the try, is printed, and leaves -1.
		int idx = rawKey.lastIndexOf("VK_");
		if (-1 == idx)
			return -1;
		String code = rawKey.substring(idx);
		try {
			keyCode = KeyEvent.class.getField(code).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return keyCode;
	}

	/**
	 * Every accelerator sees the event; the loop does not check isConsumed, so several matching
	 * accelerators all fire.
	 */
	public void dispatchKeyEvent(KeyEvent keyEvent) {
		for (Iterator iter = accelerators.iterator(); iter.hasNext();) {
			Accelerator accelerator = (Accelerator) iter.next();
			accelerator.handleKeyEvent(keyEvent);
		}
	}

	public void dispatchKey(KeyEvent keyEvent) {
		dispatchKeyEvent(keyEvent);
	}

	/**
	 * Looks for a method named p_method on the class, then on each superclass in turn. It invokes
	 * the first declared method with that name, whatever its parameter types. A failed invocation
	 * is printed and the search goes one level up; stepping past Object returns null.
	 */
	public static Object invokeMethod(Object p_obj, Class p_interface,
			String p_method, Object[] p_args) {
		Object retObj = null;
		
		if (p_interface == null)
			return retObj;
		
		boolean bRv = false;

		Method[] declaredMethods = p_interface.getDeclaredMethods();
		for (int j = 0; j < declaredMethods.length; j++) {
			if (declaredMethods[j].getName().compareTo(p_method) == 0) {
				try {
					retObj = declaredMethods[j].invoke(p_obj, p_args);
					bRv = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

		if (bRv == false) {
			retObj = invokeMethod(p_obj, p_interface.getSuperclass(), p_method,
					p_args);
		}

		return retObj;
	}

	/**
	 * One shortcut bound to one skinned component: keyCode is compared when it is not -1,
	 * otherwise the upper-cased keyChar.
	 */
	protected class Accelerator {

		private char keyChar;
		private int keyCode;
		private int modifiers;
		private InstanceQuery query;

		public Accelerator(char keyChar, int keyCode, int modifiers,
				InstanceQuery query) {
			this.keyChar = keyChar;
			this.keyCode = keyCode;
			this.modifiers = modifiers;
			this.query = query;
		}

		/**
		 * Modifiers must match exactly after any SHIFT stripping, so "CTRL+VK_S" does not fire on
		 * CTRL+SHIFT+S.
		 */
		protected boolean matches(KeyEvent keyEvent) {
			int modifiers = keyEvent.getModifiers();

			if (keyCode != -1) {
				int code = keyEvent.getKeyCode();
				if (keyCode != code)
					return false;
			} else {
				char ch = toUpperCase(keyEvent.getKeyChar());
				if (keyChar != ch)
					return false;
				if (KeyEvent.SHIFT_MASK == (modifiers & KeyEvent.SHIFT_MASK))
					modifiers--;
			}

			if (modifiers != this.modifiers)
				return false;

			return true;
		}

		public void fireAction(InstanceQuery component) {
			
			// A disabled component fires nothing, though handleKeyEvent still consumes the event.
			if (false == component.getBaseComponent().isEnabled())
				return;
			
			// getActionListeners is found by name on the component's runtime class. The event
			// carries the component as its source and a null command.
			ActionListener[] actionListeners = (ActionListener[])invokeMethod(component, component.getClass(),
					"getActionListeners", null);
			
			ActionEvent ae = new ActionEvent(component, ActionEvent.ACTION_PERFORMED, null);
			
			for (int i = 0; i < actionListeners.length; i++)
				actionListeners[i].actionPerformed(ae);
		}

		public void handleKeyEvent(KeyEvent keyEvent) {
			if (false == matches(keyEvent))
				return;

			fireAction(query);

			// Consumed only after a match, so unmatched keys pass on unchanged.
			keyEvent.consume();
		}

	}

}
