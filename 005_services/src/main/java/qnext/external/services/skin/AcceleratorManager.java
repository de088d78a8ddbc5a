package qnext.external.services.skin;

import com.zalrelix.skin.InstanceQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

/** 
* Provides Accelerator processing for the InstanceQuery components of a Container
* @see	 InstanceQuery
*/
public class AcceleratorManager
{
	/**
	 * Component property holding ";"-separated accelerator specs such as "CTRL+VK_S".
	 */
	private static final String acceleratorProperty = "Accelerator";
	private static final String  separator = ";";
	private List bindings = new LinkedList();
	
	/**
	* initiallises the SkinAccelerator
	* @see	 InstanceQuery
	* @param	 panel panel whose content pane is processed
	*/
	public AcceleratorManager( ServiceFrame panel)
	{
	    JComponent container = null;
	    
        // Mode 2 takes the content pane from the context; every other mode takes it from the skin
        // frame.
        if(2 == panel.getMode())
        {
        	container = panel.getContext().getContentPane();
        }
        else 
        	container = panel.getSkinFrame().getSkinContentPane();

		registerAccelerators( container);
	}

	/**
	* initiallises the SkinAccelerator
	* @see	 InstanceQuery
	* @param	 container Container of objects to process
	*/
	public AcceleratorManager( Container container)
	{
		if( null != container )
			registerAccelerators( container);
		else
			throw new IllegalArgumentException( "Cannot construct accelerator for null conponent's container!");
	}
	
	/**
	* processes for new accelerator bindings.
	* @see	 InstanceQuery
	* @param	 container Container of objects to process
	*/
	private void registerAccelerators( Container container)
	{
		// Recurses through nested containers, so bindings come from the whole component tree.
		Component[] components = container.getComponents();
		
		for( int componentIndex=0; componentIndex < components.length; ++componentIndex)
		{
			if( components[componentIndex] instanceof InstanceQuery)
			{
				InstanceQuery accelerated = (InstanceQuery) components[componentIndex];
				String accelerator = accelerated.getFrameComponent().getProperty( acceleratorProperty);
				if( null != accelerator )
					registerBinding( accelerated, accelerator);
			}
			if( components[componentIndex] instanceof Container )
				registerAccelerators( (Container) components[componentIndex]);
		}
	}
	
	
  private void registerBinding(InstanceQuery accelerated, String specification)
  {
    StringTokenizer tokenizer = new StringTokenizer(specification, separator);
    
    while( tokenizer.hasMoreTokens() )
    {
      String token = tokenizer.nextToken();
      int keyCode;
      
      // Parse included modifiers - CTRL, ALT and SHIFT
      int modifiers = 0;
      // The values match InputEvent CTRL_MASK (2), ALT_MASK (8) and SHIFT_MASK (1). The checks are
      // substring tests anywhere in the token.
      if( -1 != token.indexOf( "CTRL") )
        modifiers += 2;
      if( -1 != token.indexOf( "ALT")  )
        modifiers += 8;
      if( -1 != token.indexOf( "SHIFT")  )
        modifiers += 1;
      
      // Parse key identifier out of the symbolic VK_<name> specification
      keyCode = parseKeyCode(token);
      
      // Extend binding fields in clase keyCode is undefined
      // because only alphanumeric characters bindings
      // accept any symbolic case - both upper- and lowercase and 
      // ignore the SHIFT modifier to be able to be handled properly.
      // Other bindings accept CTRL and ALT modifiers only.
      char keyChar = KeyEvent.CHAR_UNDEFINED;
      // Without a VK_ name, the last character of the token becomes the key. "CTRL+s" turns into
      // the key code for VK_S, because with CTRL held the key char is a control character, not a
      // letter.
      if( -1 == keyCode ) {
        // It will place value of the last symbol - modified case
        // and turn off SHIFT modifier, if it was pressed - to be accepted properly
    	keyChar = toUpperAscii(token.charAt(token.length()-1));
        if( 2 == (modifiers & 2) &&
          true == isAsciiLetter(keyChar) )
        {
          // Search for mapping VK for the character
          keyCode = parseKeyCode("VK_"+keyChar);
          keyChar = KeyEvent.CHAR_UNDEFINED;
        }
        
        // SHIFT is dropped for char bindings; matches() also strips SHIFT from the event, so case
        // does not matter.
        if( -1 == keyCode && 1 == (modifiers & 1) )
          --modifiers;
      }
      
      // Bind combination
      this.bindings.add(new Binding(keyChar, keyCode, modifiers, accelerated));
    }
  }
  
  // Performs Ascii-type upper case conversion
  // but touches only a-z symbols.
  //
  private static final char toUpperAscii(char ch)
  {
	// Only a-z are changed; every other character is returned unchanged.
	return
	  ( ch>='a' & ch<='z' ) ?
				((char)(ch - 'a' + 'A')) : ch;
  }
  
  // Returns true if argument is 
  // a-z or A-Z character in US-ASCII coding.
  //
  private static final boolean isAsciiLetter(char ch)
  {
    return
      ( ch>='a' & ch<='z' ) ||
      ( ch>='A' & ch<='Z');
  }


  /**
   * Resolves "VK_<name>" by reflection on KeyEvent. Returns -1 if the token has no "VK_" or no
   * such field exists.
   */
  private int parseKeyCode(String specification) 
  {
    int index = -1;
    
    if( -1 != (index=specification.lastIndexOf("VK_")) )
    {
      // Takes everything from the last "VK_" to the end of the token, so text after the key name
      // makes the lookup fail.
      String keyName = specification.substring(index);
      try
      {
        return KeyEvent.class.getField(keyName).getInt(null);
      }
      catch(Exception ee)
      {
        ee.printStackTrace();
        return -1;
      }
    }

    return index;
  }

	/*
	this should dispatch an event to the accelerated components
	if an accelerator key is pressed
	*/
	public void dispatch( KeyEvent keyEvent)
	{
		// Every matching binding fires; the event is consumed but dispatch does not stop.
		for (Iterator iterator = this.bindings.iterator(); iterator.hasNext();)
		{
			Binding acceleratedBinding = (Binding) iterator.next();
			acceleratedBinding.process(keyEvent);
		}
	}
	

    /**
     * Invokes the first declared method with given name,
     * searching cls and then its superclasses,
     * applied to the given object.
     * Returns value returned by the invoked method or null.
     * @param object on which will be invoked method.
     * @param cls Class which must have the method defined.
     * @param method name of the invoked method.
     * @param args arguments passed to the invoked method.
     */
    public static Object invokeMethod(
                           Object object,
                           Class cls,
                           String method,
                           Object[] args)
    {
        // If the first declared method with this name throws, the search stops at that class and
        // null is returned.
        Object result = null;
      
        if( null == cls )
          return result;

        Method[] classMethods = cls.getDeclaredMethods();
        boolean methodFound  = false;
        
        for(int mm = 0; mm < classMethods.length; ++mm)
        {
            if( 0 != classMethods[mm].getName().compareTo(method))
                continue;
            
            try
            {
                result = classMethods[mm].invoke(object, args);
                methodFound = true;
            }
            catch(Exception ee)
            {
                ee.printStackTrace();
            }

            break;
        }

        // Moves on to superclasses until cls is null, so an undeclared name ends with null.
        if( !methodFound )
          return invokeMethod(object, cls.getSuperclass(), method, args);
        
        return result;
    }

	/**
	* Manages the binding association between a source accelerator component and an accelerated component
	*/
  protected class Binding {
    
    private char keyChar;
    private int keyCode;
    private int modifiers;
    private InstanceQuery target;
    
    /**
    * Creates a binding
    * @param keyChar the key character, or CHAR_UNDEFINED when keycode is used
    * @param keycode the key code, or -1 when keyChar is used
    * @param modifiers the required modifiers
    * @param target the component that should be accelerated
    */
    public Binding(char keyChar, int keycode, int modifiers, InstanceQuery target)
    {
      this.keyChar = keyChar;
      this.keyCode = keycode;
      this.modifiers = modifiers;
      this.target = target;
    }
    
    protected boolean matches(final KeyEvent keyEvent)
    {
      int imodifiers = keyEvent.getModifiers();
      
      // A binding matches by key code when it has one, otherwise by upper-cased key char.
      if( -1 != keyCode )
      {
        if( keyCode != keyEvent.getKeyCode() )
          return false;
      }
      else
      {
        if( keyChar != toUpperAscii( keyEvent.getKeyChar()) ) 
          return false;
        
        if( InputEvent.SHIFT_MASK == (imodifiers & InputEvent.SHIFT_MASK) )
          --imodifiers;
      }
      
      // The modifiers must be exactly equal, so an extra modifier held down prevents a match.
      if( imodifiers != modifiers)
        return false;
      
      return true;
    }
    
    /*
    * fires the accelerator
    */
    public void fire(InstanceQuery target)
    {
      if( false == target.getBaseComponent().isEnabled() )
        return;
      
      // Assumes the target declares getActionListeners; a null result would fail in the loop
      // below.
      ActionListener[] listeners =
        (ActionListener[])invokeMethod(
            target,
            target.getClass(),
            "getActionListeners",
            null);

      // The event source is the InstanceQuery, not its underlying Swing component.
      ActionEvent event =
        new ActionEvent(
          (Object)target,
          ActionEvent.ACTION_PERFORMED,
          null);
      
      for(int listener = 0; listener < listeners.length; ++listener)
        listeners[listener].actionPerformed(event);
    }

    public void process(KeyEvent keyEvent)    
    {
      if( false == matches(keyEvent) )
        return; 
      
      fire(target);
      keyEvent.consume();
    }
	}

  
}
