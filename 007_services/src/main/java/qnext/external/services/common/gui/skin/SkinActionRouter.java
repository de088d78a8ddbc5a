package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The skin callback handler used to route skin action events to the GUI layout classes
 */
public abstract class SkinActionRouter implements ApplicationCallback
{
   /**
    * The handler we will route action events to.
    */
   protected SkinActionHandler handler;

   /**
    * The component that we must be an ancestor of if we are to take events for the layout.
    */
   protected JComponent rootComponent;

   /**
    * Used to print debugging messages
    */
   private static final boolean DEBUG_ENABLED = false;

   /**
    * The minimum number of tokens expected in the action command.
    */
   private static final int MIN_ARGS = 3;
   /**
    * The offset of the arguments in the array.
    */
   private static final int ARG_OFFSET = 2;
   
   /**
    * The prefix of all application action commands.
    */
   public static final String APPLICATION_PREFIX = "application";

   /**
    * Method definition.
    * @see com.zalrelix.skin.ApplicationCallback
    */
   public void parseAction(InstanceQuery query, String[] tokens, int tokenCount)
   {
      // check the action command and parse it
      if (false == isApplicationAction(tokens))
         return;

      // if there are not enough arguments, don't do a thing!
      int argCount = tokenCount - ARG_OFFSET;
      // With MIN_ARGS of 3 and ARG_OFFSET of 2, "application name x" yields the single argument
      // "x".
      if ((tokenCount < MIN_ARGS) || (argCount < 1))
         return;
      Collection tokenCollection = new Vector(argCount);
      // fill in the tokens (automatically shifted)
      for (int i = 0; i < argCount; i++)
         tokenCollection.add(tokens[i + ARG_OFFSET]);
      // only handle queries inside the root component
      if (false == rootComponent.isAncestorOf(query.getBaseComponent()))
         return;
      onAction(query, tokenCollection);
   }

   /*
    * Define application callback methods.
    */
   protected abstract void onAction(InstanceQuery query, Collection tokens);

   /**
    * Determine if we have a callback intended for this application.
    * Format: "application <name> ..."
    * 
    * @param tokens     The tokens passed with the callback.
    * @return Whether the callback is intended for this application.
    */
   private boolean isApplicationAction(String[] tokens)
   {
      // The application name must be non-null; tokens shorter than MIN_ARGS are rejected.
      if ((null != tokens) && // was enough tokens received?
            (tokens.length >= MIN_ARGS) && // have tokens for correct application?
            (APPLICATION_PREFIX.equals(tokens[0])) && // is command for application?
            (getApplicationName().equals(tokens[1])))
         return true;
      return false;
   }

   /**
    * @return The application name to decode callbacks for.
    */
   protected abstract String getApplicationName();
   
   /**
    * Set the handler for an action router object.
    * 
    * @param handler the skin action handler.
    */
   public void setHandler( SkinActionHandler handler)
   {
      this.handler = handler;
   }
   /**
    * @return the handler for this class.
    */
   
   public SkinActionHandler getHandler()
   {
      return handler;
   }


   /**
    * Sets the root component of the action router.
    *
    * @param rootComponent The new root component for the router.
    */
   protected void setRootComponent(JComponent rootComponent)
   {
      this.rootComponent = rootComponent;
   }

   /**
    * Print a list of tokens.
    *
    * @param query   The query that got the tokens.
    * @param tokens  The tokens as a collection.
    */
   protected void printTokens(InstanceQuery query, Collection tokens)
   {
      int index = 0;
      for (Iterator iter = tokens.iterator(); iter.hasNext();)
        {
         System.err.println(toString() + "token[" + (index++) + "]=" + iter.next());
        }
   }
}
