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

/**
 * Matches key events against accelerators, and converts them into action events.
 */
public class AcceleratorBinder
{
   /**
    * Name of the frame-component property that holds a component's accelerator definitions;
    * components without it get no entries.
    */
   private static final String ACCELERATOR_PROPERTY = "Accelerator";
   /**
    * Separates several accelerators in one property value, e.g. "CTRL_S;VK_F5" gives two entries.
    */
   private static final String SEPARATOR = ";";
   /**
    * Entries are kept in registration order; every entry is tested against each key event, so one
    * key can fire several components.
    */
   private List accelerators;

   /**
    * Constructor.
    *
    * @param layout The layout whose queries to search for keyboard accelerators.
    */
   public AcceleratorBinder(SkinLayout layout)
   {
       // Get a content pane component to search for accelerators in.
       JComponent contentPane =
         (2 == layout.getMode()) ?
         (layout.getContext().getContentPane()) :
         (layout.getSkinFrame().getSkinContentPane());
      // The list must exist before registerChildren, which appends to it.
      accelerators = new LinkedList();
      // Register all query-able components in the content pane.
      registerChildren(contentPane);
   }

   /**
    * Builds the registry from any container; a null container is rejected after the list is
    * created.
    */
   public AcceleratorBinder(Container container)
   {
      accelerators = new LinkedList();
      if (null == container)
         throw new IllegalArgumentException
            ("Cannot construct accelerator for null conponent's container!");
      registerChildren(container);
   }

   /**
    * Register all the components under a container in the accelerator map.
    *
    * @param parent The container to search for components with accelerator properties.
    */
   private void registerChildren(Container parent)
   {
      Component child;
      String accelerator;
      // Walks the whole subtree depth first, so nested query components are found at any depth.
      Component[] childComponents = parent.getComponents();

      for (int i = 0; i < childComponents.length; i++)
      {
         child = childComponents[i];
         // If this is a query-able component, add its accelerators.
         if (child instanceof InstanceQuery)
         {
            // A component with no accelerator property returns null here and is skipped.
            accelerator = ((InstanceQuery)child).getFrameComponent().
                          getProperty(ACCELERATOR_PROPERTY);
            if (null != accelerator)
               addAccelerators((InstanceQuery)child, accelerator);
         }
         // recurse down the component hierarchy
         if (child instanceof Container)
            registerChildren((Container)child);
      }
   }

   /**
    * Add the specified accelerators for a component.
    * Accelerators have the form:
    *  [CTRL_|ALT_][SHIFT_][<key_event_code>|<ascii_char_with_optional_VK_prefix>]
    * and are separated by the SEPARATOR token.
    * Examples:
    *       B                   means b or B
    *       VK_INSERT           means <insert>
    *
    * @param query The query to add the accelerators for.
    * @param definitions The list of accelerators.
    */
   private void addAccelerators(InstanceQuery query, String definitions)
   {
      String token;
      int keyCode, modifiers;
      char keyChar = (char)0;
      // Empty tokens between separators are skipped by the tokenizer, so ";;" adds nothing.
      StringTokenizer tokenizer = new StringTokenizer(definitions, SEPARATOR);

      while (tokenizer.hasMoreTokens())
      {
         token = tokenizer.nextToken();
         // initialize test modifiers (clear all)
         modifiers = 0;

         // figure out the modifiers
         if (-1 != token.indexOf("CTRL"))
            modifiers += KeyEvent.CTRL_MASK;
         // Modifiers are found by substring anywhere in the token, so each name is counted at most
         // once however often it appears.
         if (-1 != token.indexOf("ALT"))
            modifiers += KeyEvent.ALT_MASK;
         if (-1 != token.indexOf("SHIFT"))
            modifiers += KeyEvent.SHIFT_MASK;

         // figure out the key event code
         keyCode = findKeyCode(token);

         // figure out the key character (ascii)
         keyChar = (char)0xffff;
         // No "VK_" field was found, so the last character of the token becomes a character
         // accelerator, e.g. "CTRL_b" ends in 'b'.
         if (-1 == keyCode)
         {
            // Get the key character.
            keyChar = toUpperAscii(token.charAt(token.length() - 1));
            // If control is pressed, make the key code the event that would be fired.
            // (KEY_TYPED events only fire on non-control-character keys.)
            if (KeyEvent.CTRL_MASK == (modifiers & KeyEvent.CTRL_MASK) &&
                true == isAsciiLetter(keyChar))
            {
               // Ascii keyboard key codes (always upper case)
               keyCode = findKeyCode("VK_" + keyChar);
               // With the key code set, 0xffff marks the character as unused; matching then goes
               // by key code only.
               keyChar = (char)0xffff;
            }
            // character accelerators ignore shift
            if (-1 == keyCode && KeyEvent.SHIFT_MASK == (modifiers & KeyEvent.SHIFT_MASK))
               modifiers -= KeyEvent.SHIFT_MASK;
         }
         // One entry per token; a token that resolves to neither a key code nor a useful character
         // is still added.
         accelerators.add
            (new AcceleratorEntry(keyChar, keyCode, modifiers, query));
      }
   }

   /**
    * Upper-cases ASCII letters only; every other character is returned unchanged.
    */
   private final static char toUpperAscii(char cChar)
   {
      // 'A' - 'a' is -32, so 'b' (98) becomes 'B' (66).
      if ((cChar >= 'a') & (cChar <= 'z'))
         return (char)(('A' - 'a') + cChar);
      return cChar;
   }

   private final static boolean isAsciiLetter(char cChar)
   {
      return (((cChar >= 'a') & (cChar <= 'z')) ||
              ((cChar >= 'A') & (cChar <= 'Z')));
   }

   /**
    * Get the key code int value for the given name of an event code.
    * (uses reflection to get fields from the KeyEvent class)
    *
    * @param accelerator The accelerator containing the name of the keyboard key (event).
    * @return The key code, or -1 if none is found.
    */
   private int findKeyCode(String accelerator)
   {
      int keyCode = -1;
      // The last "VK_" is used, so "CTRL_VK_F5" yields the field name "VK_F5".
      int startToken = accelerator.lastIndexOf("VK_");
      if (-1 == startToken)
         return -1;
      String fieldName = accelerator.substring(startToken);
      try
      {
         // Reads the public static int field of that name from KeyEvent; an unknown name throws
         // and leaves -1.
         keyCode = KeyEvent.class.getField(fieldName).getInt(null);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return keyCode;
   }

   /**
    * Send a key event to the accellerator handler for processing.
    *
    * @param e The key event to try to convert into an action event.
    */
   public void dispatchKeyEvent(KeyEvent e)
   {
      // run through the accelerator registry and fire the matching events
      for (Iterator iter = accelerators.iterator(); iter.hasNext();)
         ((AcceleratorEntry)iter.next()).handleKeyEvent(e);
   }

   /**
    * Utility function for calling methods by name.
    * Searches the specified class first, then its superclasses.
    *
    * @param object     The object to invoke the method on.
    * @param methodName The name of the method to call.
    * @param args       The arguments to the method.
    * @param clazz      The class to invoke the method under.
    */
   public static Object
   invokeMethod(Object object, Class clazz, String methodName, Object[] args)
   {
      // Returns null when no class in the chain declares a method of that name, or when the call
      // throws.
      Object returnValue = null;
      boolean wasCalled = false;

      if (null == clazz)
         return returnValue;
      // Only methods declared on this class are searched here; inherited ones come from the
      // recursive call on the superclass.
      Method[] methods = clazz.getDeclaredMethods();
      // find the method by name (overloading not supported)
      for (int i = 0; i < methods.length; i++)
      {
         // Look for the method to call
         if (0 == methods[i].getName().compareTo(methodName))
         {
            try
            {
               // Only the first method with the matching name is tried; if it throws, the search
               // still goes on to the superclass.
               returnValue = methods[i].invoke(object, args);
               wasCalled = true;
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
            // don't loop anymore
            break;
         }
      }
      // if the method was not called, try the superclass
      if (false == wasCalled)
         returnValue = invokeMethod
            (object, clazz.getSuperclass(), methodName, args);
      return returnValue;
   }

   /**
    * Helper class for keyboard accelerators.
    */
   protected class AcceleratorEntry
   {
      /**
       * Holds 0xffff when this entry matches by key code instead of by character.
       */
      private char keyChar;
      private int keyCode;
      private int modifiers;
      private InstanceQuery query;

      public AcceleratorEntry
      (char keyChar, int keyCode, int modifiers, InstanceQuery query)
      {
         this.keyChar  = keyChar;
         this.keyCode  = keyCode;
         this.modifiers= modifiers;
         this.query    = query;
      }

      protected boolean matches(KeyEvent e)
      {
         // Copied so that shift can be dropped locally without changing the event.
         int eventModifiers = e.getModifiers();
         // is this a key code or character accelerator?
         // Key codes have priority.
         if (-1 != keyCode)
         {
            if (keyCode != e.getKeyCode())
               return false;
         }
         else
         {
            // Both sides are upper-cased, so 'b' and 'B' match the same entry.
            if (keyChar != toUpperAscii(e.getKeyChar()))
               return false;
            // character accelerators ignore shift
            if (KeyEvent.SHIFT_MASK == (eventModifiers & KeyEvent.SHIFT_MASK))
               eventModifiers -= KeyEvent.SHIFT_MASK;
         }

         // Matches if the modifiers are exactly the same
         if (eventModifiers != modifiers)
            return false;
         return true;
      }

      public void fireListeners(InstanceQuery query)
      {
         ActionListener[] listeners;
         // Don't do anything if the component is disabled.
         if (false == query.getBaseComponent().isEnabled())
            return;
         // Listeners are fetched by reflection because InstanceQuery does not declare
         // getActionListeners; if none is found the result is null.
         listeners = (ActionListener[])
            invokeMethod(query, query.getClass(), "getActionListeners", null);
         ActionEvent actionEvent = new ActionEvent
            (query, ActionEvent.ACTION_PERFORMED, null);
         // convert the event into an action event and fire
         for (int i = 0; i < listeners.length; i++)
            listeners[i].actionPerformed(actionEvent);
      }

      public void handleKeyEvent(KeyEvent e)
      {
         // did we match the event?  If so, fire the listeners.
         if (false == matches(e))
            return;
         // Listeners run before consume, so they see the event before it is marked consumed.
         fireListeners(query);
         // remove the event (we're done processing it)
         e.consume();
      }
   }
}
