/*
 * Interprets skin action commands and condition tests against the components wrapped by
 * InstanceQuery objects. parseAction takes already split command tokens, resolves the
 * brace-enclosed target in args[1] through findQueryTarget, and dispatchAction routes the action
 * name in args[2] to a setter that applies the value in args[3]. A setter acts on the base
 * component, on its ComponentBounds, or by name through InstanceToolBox.invokeMethod.
 * evaluateState instead takes one string of the form {target}.suffix=value and routes it to an
 * is*Equal check that compares the component's current state as text. Both paths use the
 * SkinAction given to the constructor for the frame, skin and content pane, and a transition
 * animates bounds step by step on the calling thread, repainting synchronously between steps.
 */
package com.zalrelix.skin;

import com.zalrelix.sax.Utility;

import java.awt.Rectangle;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JViewport;

/**
 * The helper class provided to manage component actions and state.
 */
public class SkinComponentAction
{
   /**
    * Creates the helper.
    *
    * @param skinAction The action this class is associated to.
    */
   public SkinComponentAction(SkinAction skinAction)
   {
      // Every frame, skin and content-pane lookup below goes through this reference, so it must be
      // non-null before any command or test is processed.
      this.skinAction = skinAction;
   }


   ///////////////////////
   //      Private      //
   ///////////////////////


   private final static String VISIBLE_SUFFIX               = ".visible=";
   /**
    * These suffixes are matched only by evaluateState; each carries the leading "." and the
    * trailing "=", so a successful startsWith also consumes the separator and the rest is the
    * value, and ".image.loop=" cannot match text that begins ".image.loop.delay=".
    */
   private final static String OPAQUE_SUFFIX                = ".opaque=";
   private final static String ENABLE_SUFFIX                = ".enable=";
   private final static String SELECT_SUFFIX                = ".select=";
   private final static String TEXT_SUFFIX                  = ".text=";
   private final static String TOOLTIP_SUFFIX               = ".tooltip=";
   private final static String IMAGE_DELAY_SUFFIX           = ".image.delay=";
   private final static String IMAGE_LOOP_DELAY_SUFFIX      = ".image.loop.delay=";
   private final static String IMAGE_LOOP_SUFFIX            = ".image.loop=";
   private final static String IMAGE_FRAME_SUFFIX           = ".image.frame=";
   private final static String X_SUFFIX                     = ".x=";
   private final static String Y_SUFFIX                     = ".y=";
   private final static String WIDTH_SUFFIX                 = ".width=";
   private final static String HEIGHT_SUFFIX                = ".height=";
   private final static String TAB_INDEX_SUFFIX             = ".tab.index=";
   private final static String ADJUST_ZERO_WIDTH_SUFFIX     = ".adjust.zero.width=";
   private final static String ADJUST_ZERO_HEIGHT_SUFFIX    = ".adjust.zero.height=";
   /**
    * Unlike the suffixes this prefix ends in "." instead of "=", so what follows it is the whole
    * "name=value" or bare "name" that isPropertyEqual splits itself.
    */
   private final static String PROPERTY_PREFIX              = ".property.";


   /**
    * Supplies the active frame, from which the skin (borders, images, frame properties, debug
    * flag) and the content pane (tagged component lookup, byte loading) are reached.
    */
   SkinAction skinAction = null;


   /**
    * Resolves a target token by the text between its first "{" and first "}": "{this}" yields
    * rootQuery, "{status}" yields the component tagged "status" in the frame's content pane, and
    * "{}" or a token without braces yields null, which callers treat as the frame-level target or
    * as no target.
    */
   private InstanceQuery findQueryTarget(InstanceQuery rootQuery, String token)
   {
      int startAt = token.indexOf("{");
      int endAt   = token.indexOf("}");

      if ((startAt < 0) || (endAt < 0))
      {
         return null;
      }

      // For "{status}" startAt is 0 and endAt is 7, so the substring from 1 to 7 is "status".
      String targetName = token.substring(startAt + 1, endAt);

      // An empty name, as in "{}", is not looked up; returning null lets dispatchAction and
      // evaluateState recognise the frame-property form by the raw token.
      if (targetName.length() < 1)
      {
         return null;
      }

      if (targetName.equals("this"))
      {
         return rootQuery;
      }

      // A name that no tagged component carries yields whatever findTaggedComponent returns; a
      // null result makes the command or test do nothing.
      return skinAction.getFrame().getSkinContentPane().findTaggedComponent(targetName);
   }


   /**
    * Only the exact lowercase strings "true" and "false" change the state; any other value, such
    * as "TRUE" or "yes", leaves the component as it was, whereas evaluateState compares
    * case-insensitively.
    */
   private void setEnabledFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if (args[3].equals("true"))
         {
            query.getBaseComponent().setEnabled(true);
         }
         else
         {
            if (args[3].equals("false"))
            {
               query.getBaseComponent().setEnabled(false);
            }
         }
      }
   }


   /**
    * Follows the same strict "true"/"false" rule as setEnabledFromArgs, applied to visibility.
    */
   private void setVisibleFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if (args[3].equals("true"))
         {
            query.getBaseComponent().setVisible(true);
         }
         else
         {
            if (args[3].equals("false"))
            {
               query.getBaseComponent().setVisible(false);
            }
         }
      }
   }


   /**
    * Follows the same strict "true"/"false" rule, but the flag lives in the target's
    * ComponentBounds rather than on the Swing component.
    */
   private void setAdjustZeroWidthFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if (args[3].equals("true"))
         {
            query.getComponentBounds().setAdjustZeroWidth(true);
         }
         else
         {
            if (args[3].equals("false"))
            {
               query.getComponentBounds().setAdjustZeroWidth(false);
            }
         }
      }
   }


   /**
    * Height counterpart of setAdjustZeroWidthFromArgs with the same strict "true"/"false" rule.
    */
   private void setAdjustZeroHeightFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if (args[3].equals("true"))
         {
            query.getComponentBounds().setAdjustZeroHeight(true);
         }
         else
         {
            if (args[3].equals("false"))
            {
               query.getComponentBounds().setAdjustZeroHeight(false);
            }
         }
      }
   }


   /**
    * Follows the same strict "true"/"false" rule, applied to opacity.
    */
   private void setOpaqueFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if (args[3].equals("true"))
         {
            query.getBaseComponent().setOpaque(true);
         }
         else
         {
            if (args[3].equals("false"))
            {
               query.getBaseComponent().setOpaque(false);
            }
         }
      }
   }


   /**
    * Unlike the other boolean setters, any value other than exactly "true" selects false, so
    * "TRUE" or "yes" deselects.
    */
   private void setSelectedFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         boolean  set = (args[3].equals("true"));
         Object[] data = new Object[] { new Boolean(set) };

         // The call is made by name on the query's runtime class with a single Boolean argument,
         // so it works only for target types that expose a matching setSelected.
         InstanceToolBox.invokeMethod(query, query.getClass(), "setSelected", data);
      }
   }


   private void setTextFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         // The value is passed unchanged, so an empty args[3] sets empty text.
         InstanceToolBox.invokeMethod(query, query.getClass(), "setText", new Object[] { (Object)args[3] });
      }
   }


   private void setBorderFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         // The border is looked up by its skin name and wrapped in a SkinBorder before use.
         FrameBorder frameBorder = skinAction.getFrame().getSkin().findBorder(args[3]);
         SkinBorder  skinBorder  = new SkinBorder(frameBorder);

         // The template's margins are added to the wrapped border, so the component keeps its
         // configured spacing inside the new frame border.
         skinBorder.addMargin(query.getComponentTemplate().getAttributes().getMargins());
         query.getBaseComponent().setBorder(skinBorder);
      }
   }


   private void setTooltipFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         query.getBaseComponent().setToolTipText(args[3]);
      }
   }


   /**
    * Accepts either "image {name}", which names an image already held by the skin, or any other
    * value, which the content pane loads as raw bytes and turns into an icon.
    */
   private void setIconFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            ImageIcon imageIcon = null;

            // "image {name}" pulls the image from the skin's image table
            if (args[3].startsWith("image"))
            {
               // Drops the five characters of "image"; for "image {logo}" this leaves " {logo}",
               // which is trimmed to "{logo}" next.
               String query2 = args[3].substring(5);

               query2 = Utility.trimWhiteSpace(query2);

               if (query2.startsWith("{") && query2.endsWith("}"))
               {
                  // Strips the surrounding braces, so "{logo}" becomes the lookup name "logo";
                  // without both braces imageIcon stays null.
                  query2    = query2.substring(1, query2.length() - 1);
                  imageIcon = Skin.findImage(query2);
               }
            }
            else
            {
               // Any value not starting with "image" is treated as a resource name for the content
               // pane to load.
               byte[] imageBytes = skinAction.getFrame().getSkinContentPane().loadBytes(args[3]);

               if (imageBytes != null)
               {
                  imageIcon = SkinUtility.createImageIcon(imageBytes);
               }
            }

            // setIcon is invoked even when no icon was found or loaded, passing a null argument;
            // any exception from lookup, loading or the call is discarded.
            Object[] data = new Object[] { imageIcon };

            InstanceToolBox.invokeMethod(query, query.getClass(), "setIcon", data);
         }
         catch (Exception ex)
         {}
      }
   }


   /**
    * Splits args[3] at its first "=" into name and value and stores the pair on the target
    * component, or on the skin when query is null.
    */
   private void setPropertyFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            // A "value-less" property may be set.
            String name  = "";
            String value = "";
            // For "color=red" index is 5, giving name "color" and value "red"; for "a=b=c" the
            // name is "a" and the value "b=c"; for "flag" there is no "=" and the value stays "".
            int    index = args[3].indexOf("=");

            if (index < 0)
            {
               name  = args[3];
            }
            else
            {
               name  = args[3].substring(0, index);
               value = args[3].substring(index + 1);
            }

            // Frame properties (those with a query of "{}") are kept in the Skin.
            if (query == null)
            {
               // A null query only arrives from dispatchAction's "{}" branch, so this stores a
               // frame-wide property.
               skinAction.getFrame().getSkin().putProperty(name, value);
            }
            else
            {
               query.getFrameComponent().putProperty(name, value);
            }
         }
         catch (Exception ex)
         {}
      }
   }


   /**
    * The value must parse as an int; a non-numeric value throws NumberFormatException, which the
    * catch discards, leaving the delay unchanged. The same holds for the loop delay, loop counter
    * and frame setters below.
    */
   private void setImageDelayFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            int      delay   = Integer.parseInt(args[3]);
            Object[] data    = new Object[] { new Integer(delay) };

            // The Integer is passed by name to the target's setDelay, so only target types
            // exposing that method are affected.
            InstanceToolBox.invokeMethod(query, query.getClass(), "setDelay", data);
         }
         catch (Exception ex)
         {}
      }
   }


   private void setImageLoopDelayFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            int      delay   = Integer.parseInt(args[3]);
            Object[] data    = new Object[] { new Integer(delay) };

            // Passed by name to setLoopDelay on the target's runtime class.
            InstanceToolBox.invokeMethod(query, query.getClass(), "setLoopDelay", data);
         }
         catch (Exception ex)
         {}
      }
   }


   private void setImageLoopCounterFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            int      delay   = Integer.parseInt(args[3]);
            Object[] data    = new Object[] { new Integer(delay) };

            // Passed by name to setLoopCounter; the parsed number is a loop count even though the
            // local is called delay.
            InstanceToolBox.invokeMethod(query, query.getClass(), "setLoopCounter", data);
         }
         catch (Exception ex)
         {}
      }
   }


   private void setImageFrameFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            int       frame = Integer.parseInt(args[3]);
            Object[]  data     = new Object[] { new Integer(frame) };

            // Passed by name to setAnimationFrame to choose the displayed frame.
            InstanceToolBox.invokeMethod(query, query.getClass(), "setAnimationFrame", data);
         }
         catch (Exception ex)
         {}
      }
   }


   /**
    * The value is handed to ComponentBounds as a string without parsing, so whatever form
    * ComponentBounds accepts passes through.
    */
   private void setXFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         // When the component is the view of a JViewport inside an InstanceScrollPane, the
         // position is set on the scroll pane, since the scroll pane is the child whose bounds the
         // layout uses; the y, width and height setters below do the same.
         if ((query.getBaseComponent().getParent() instanceof JViewport) && (query.getBaseComponent().getParent().getParent() instanceof InstanceScrollPane))
         {
            ((InstanceScrollPane)query.getBaseComponent().getParent().getParent()).getComponentBounds().setX(args[3]);
         }
         else
         {
            query.getComponentBounds().setX(args[3]);
         }
      }
   }


   private void setYFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if ((query.getBaseComponent().getParent() instanceof JViewport) && (query.getBaseComponent().getParent().getParent() instanceof InstanceScrollPane))
         {
            ((InstanceScrollPane)query.getBaseComponent().getParent().getParent()).getComponentBounds().setY(args[3]);
         }
         else
         {
            // Outside a scroll pane the value applies to the target's own bounds.
            query.getComponentBounds().setY(args[3]);
         }
      }
   }


   private void setWidthFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if ((query.getBaseComponent().getParent() instanceof JViewport) && (query.getBaseComponent().getParent().getParent() instanceof InstanceScrollPane))
         {
            ((InstanceScrollPane)query.getBaseComponent().getParent().getParent()).getComponentBounds().setWidth(args[3]);
         }
         else
         {
            query.getComponentBounds().setWidth(args[3]);
         }
      }
   }


   private void setHeightFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         if ((query.getBaseComponent().getParent() instanceof JViewport) && (query.getBaseComponent().getParent().getParent() instanceof InstanceScrollPane))
         {
            ((InstanceScrollPane)query.getBaseComponent().getParent().getParent()).getComponentBounds().setHeight(args[3]);
         }
         else
         {
            query.getComponentBounds().setHeight(args[3]);
         }
      }
   }


   /**
    * Only InstanceTab targets react; for any other target the parsed index is ignored, and a
    * non-numeric value is discarded by the catch.
    */
   private void setTabIndexFromArgs(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            int index = Integer.parseInt(args[3]);

            if (query instanceof InstanceTab)
            {
               InstanceTab tab = (InstanceTab)query;

               // Selecting the tab alone does not relayout, so invalidate, validate and repaint
               // follow to lay out and draw the newly shown tab.
               tab.setSelectedIndex(index);
               tab.invalidate();
               tab.validate();
               tab.repaint();
            }
         }
         catch (Exception ex)
         {}
      }
   }


   /**
    * Needs no args[3]; it just asks Swing to move keyboard focus to the target's base component.
    */
   private void requestFocus2(InstanceQuery query)
   {
      query.getBaseComponent().requestFocus();
   }


   /**
    * Applies each non-null entry of args (x, y, width, height) to the target's bounds and writes
    * the current bounds string into each null entry, so after the call args is complete and can be
    * reapplied.
    */
   private void applyBounds(InstanceQuery query, String[] args)
   {
      if (args[0] != null)
      {
         query.getComponentBounds().setX(args[0]);
      }
      else
      {
         // This write changes the caller's array; animateBounds relies on it so that its final
         // reapplication restores the unchanged fields.
         args[0] = query.getComponentBounds().getX();
      }

      if (args[1] != null)
      {
         query.getComponentBounds().setY(args[1]);
      }
      else
      {
         args[1] = query.getComponentBounds().getY();
      }

      if (args[2] != null)
      {
         query.getComponentBounds().setWidth(args[2]);
      }
      else
      {
         args[2] = query.getComponentBounds().getWidth();
      }

      if (args[3] != null)
      {
         query.getComponentBounds().setHeight(args[3]);
      }
      else
      {
         args[3] = query.getComponentBounds().getHeight();
      }
   }


   /**
    * Redirects a bounds change to the enclosing InstanceScrollPane when the target is a scrolled
    * view, matching what setXFromArgs and its siblings do.
    */
   private void applyBoundsToTarget(InstanceQuery query, String[] args)
   {
      if ((query.getBaseComponent().getParent() instanceof JViewport) && (query.getBaseComponent().getParent().getParent() instanceof InstanceScrollPane))
      {
         applyBounds((InstanceScrollPane)query.getBaseComponent().getParent().getParent(), args);
      }
      else
      {
         applyBounds(query, args);
      }
   }


   /**
    * Returns the laid-out pixel rectangle of the same object applyBoundsToTarget changes, so start
    * and end of an animation are measured on the one component.
    */
   private Rectangle getTargetBounds(InstanceQuery query)
   {
      if ((query.getBaseComponent().getParent() instanceof JViewport) && (query.getBaseComponent().getParent().getParent() instanceof InstanceScrollPane))
      {
         return query.getBaseComponent().getParent().getParent().getBounds();
      }
      else
      {
         return query.getBaseComponent().getBounds();
      }
   }


   /**
    * Animates the target from its current rectangle to the bounds given in args over duration
    * milliseconds, one step per pixel of the largest change, and blocks the calling thread until
    * done.
    */
   private void animateBounds(InstanceQuery query, String[] args, int duration)
   {
      SkinFrame  frame      = SkinWindow.getSkinFrame(query.getBaseComponent());
      SkinWindow skinWindow = frame.getSkinContentPane();
      // The starting rectangle must be read before the new bounds are applied, because it is the
      // only record of where the animation begins.
      Rectangle  starting   = getTargetBounds(query);

      // The final bounds are applied and the window relaid out first so the real ending rectangle
      // can be measured, since the args strings are not read as pixels here.
      applyBoundsToTarget(query, args);
      SkinWindow.updateSizedWindow(frame, true, false);

      Rectangle  ending     = getTargetBounds(query);
      // Cycles is the largest absolute change among x, y, width and height; going from
      // (0,0,100,50) to (40,0,200,50) gives changes 40, 0, 100 and 0, so cycles is 100.
      int        cycles     = Math.max(Math.max(Math.abs(ending.x - starting.x), Math.abs(ending.y - starting.y)), Math.max(Math.abs(ending.width - starting.width), Math.abs(ending.height - starting.height)));

      // With no change in any dimension there is nothing to animate, and the target already holds
      // its final bounds.
      if (cycles < 1)
      {
         return;
      }

      String[]   cycleArgs = new String[4];
      long       at        = System.currentTimeMillis();

      // Steps run from 1 to cycles-1; step 0 is the start and the final step is applied after the
      // loop.
      for (int ii = 1; ii < cycles; ii++)
      {
         double xInc = (double)(ending.x - starting.x) / cycles;
         double yInc = (double)(ending.y - starting.y) / cycles;
         double wInc = (double)(ending.width - starting.width) / cycles;
         double hInc = (double)(ending.height - starting.height) / cycles;

         // Intermediate bounds are interpolated linearly and truncated; in the example above step
         // 50 gives x 0+0.4*50=20 and width 100+1.0*50=150.
         cycleArgs[0] = Integer.toString((int)(starting.x + (xInc * ii)));
         cycleArgs[1] = Integer.toString((int)(starting.y + (yInc * ii)));
         cycleArgs[2] = Integer.toString((int)(starting.width + (wInc * ii)));
         cycleArgs[3] = Integer.toString((int)(starting.height + (hInc * ii)));
         // Each step is sent as plain pixel strings, so every intermediate rectangle is absolute.
         applyBoundsToTarget(query, cycleArgs);
         SkinWindow.updateSizedWindow(frame, true, false);
         // paintImmediately draws the step synchronously, as no repaint event could run while this
         // thread sleeps between steps.
         skinWindow.paintImmediately(skinWindow.getBounds());

         // Elapsed time is measured from the start of the loop, so one slow step does not push
         // back the later deadlines.
         long soFar     = System.currentTimeMillis();
         // Step ii is due at its share of the duration; multiplying before dividing keeps a
         // 500 ms duration over 1000 cycles from rounding every step down to 0 ms.
         long untilThen = ((long)duration * ii) / cycles;
         long deltaAt   = soFar - at;

         // With 500 ms over 100 cycles, step 50 is due at 250 ms; at 240 ms elapsed the thread
         // sleeps the remaining 10 ms.
         if (deltaAt < untilThen)
         {
            try
            {
               Thread.currentThread();
               // An interrupt only shortens the pause; the animation continues.
               Thread.sleep(untilThen - deltaAt);
            }
            catch (InterruptedException ex)
            {}
         }
         else
         {
            // Running behind schedule: skip ahead to the step matching the elapsed time.
            ii = Math.max(ii, (int)(deltaAt / ((double)duration / (double)cycles)) - 1);
         }
      }

      // Reapplying the completed args sets the exact end state regardless of truncation or skipped
      // steps, followed by one last layout and synchronous paint.
      applyBoundsToTarget(query, args);
      SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(query.getBaseComponent()), true, false);
      skinWindow.paintImmediately(skinWindow.getBounds());
   }


   /**
    * Parses args[3] as exactly five comma-separated fields x,y,w,h,ms, such as
    * "10,20,300,200,400", and animates the target to those bounds over the given milliseconds.
    */
   private void runTransition(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 3)
      {
         try
         {
            String[]        tokenized = new String[5];
            // Delimiters are returned as tokens so that empty fields can be counted;
            // "10,,300,,400" leaves tokenized[1] and tokenized[3] null, and applyBounds then keeps
            // the current y and height.
            StringTokenizer tree      = new StringTokenizer(args[3], ",", true);
            String          token     = null;
            int             index     = 0;

            while (tree.hasMoreTokens())
            {
               token = tree.nextToken();

               if (token.equals(","))
               {
                  index++;

                  // Reaching a fifth comma means six or more fields, so the command is rejected.
                  if (index == tokenized.length)
                  {
                     return;
                  }
               }
               else
               {
                  // Each field is stored under the number of commas seen so far.
                  tokenized[index] = token;
               }
            }

            // Fewer than four commas means fewer than five fields, so nothing is animated.
            if (index != (tokenized.length - 1))
            {
               return;
            }

            // An empty or non-numeric last field throws NumberFormatException here; the catch
            // below discards it, and it also discards any failure from the animation itself.
            int delay  = Integer.parseInt(tokenized[4]);

            animateBounds(query, tokenized, delay);
         }
         catch (Throwable e)
         {}
      }
   }


   /**
    * Requires an action name in args[2]; every setter also checks for the value in args[3] itself,
    * so a missing value leaves the target untouched.
    */
   private void dispatchAction(InstanceQuery query, String[] args, int numberOfArgs)
   {
      if (numberOfArgs > 2)
      {
         // A resolved target accepts every action below; names that match none of them are
         // ignored.
         if (query != null)
         {
            if (args[2].equals("enable"))
            {
               setEnabledFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("select"))
            {
               setSelectedFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("visible"))
            {
               setVisibleFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("adjust.zero.width"))
            {
               setAdjustZeroWidthFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("adjust.zero.height"))
            {
               setAdjustZeroHeightFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("opaque"))
            {
               setOpaqueFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("text"))
            {
               setTextFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("border"))
            {
               setBorderFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("tooltip"))
            {
               setTooltipFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("icon"))
            {
               setIconFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("property"))
            {
               setPropertyFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("image.delay"))
            {
               setImageDelayFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("image.loop.delay"))
            {
               setImageLoopDelayFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("image.loop"))
            {
               setImageLoopCounterFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("image.frame"))
            {
               setImageFrameFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("x"))
            {
               setXFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("y"))
            {
               setYFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("width"))
            {
               setWidthFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("height"))
            {
               setHeightFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("tab.index"))
            {
               setTabIndexFromArgs(query, args, numberOfArgs);
            }
            else if (args[2].equals("focus"))
            {
               // Focus is the only action that takes no value.
               requestFocus2(query);
            }
            else if (args[2].equals("transition"))
            {
               // Transition is the only action that blocks the caller for the animation's
               // duration.
               runTransition(query, args, numberOfArgs);
            }
         }
         else
         {
            // Without a target only the literal token "{}" is honoured, and only for "property"; a
            // tag that matches no component is silently ignored.
            if (args[1].equals("{}"))
            {
               if (args[2].equals("property"))
               {
                  setPropertyFromArgs((InstanceQuery)null, args, numberOfArgs);
               }
            }
         }
      }
   }


   /////////////////////
   //      Public     //
   /////////////////////


   /**
    * Perform the given task on the given component.
    *
    * <table border=1>
    * <tr><td><strong>Action Command - Token Argument</strong></td><td><strong>Description</strong></td></tr>
    * <tr><td>{dest_comp}.enable=true/false</td><td>The component is enabled or disabled.</td></tr>
    * <tr><td>{dest_comp}.visible=true/false</td><td>The component is shown or hidden.</td></tr>
    * <tr><td>{dest_comp}.adjust.zero.width=true/false</td><td>The components width is automatically adjusted or otherwisethat is not the case.</td></tr>
    * <tr><td>{dest_comp}.adjust.zero.height=true/false</td><td>The components height is automatically adjusted or otherwisethat is not the case.</td></tr>
    * <tr><td>{dest_comp}.opaque=true/false</td><td>The component is opaque or not.</td></tr>
    * <tr><td>{dest_comp}.text=text</td><td>The component displays the given text.</td></tr>
    * <tr><td>{dest_comp}.border=border_name</td><td>The component displays the given border.</td></tr>
    * <tr><td>{dest_comp}.tooltip=text</td><td>The component displays the given tooltip.</td></tr>
    * <tr><td>{dest_comp}.icon=text</td><td>The component displays the given image.</td></tr>
    * <tr><td>{dest_comp}.property=name=value</td><td>Sets a property (key, value) on the specified frame component.</td></tr>
    * <tr><td>{dest_comp}.property=name</td><td>Sets a property (key, value) on the specified frame component.</td></tr>
    * <tr><td>{dest_comp}.image.delay=value</td><td>Sets the time between frames for any animated GIF presently or subsequently loaded.</td></tr>
    * <tr><td>{dest_comp}.image.loop.delay=value</td><td>Sets the time to wait after all frames have been shown for any animated GIF presently or subsequently loaded.</td></tr>
    * <tr><td>{dest_comp}.image.loop=0/value</td><td>Sets the number of times to loop (, or non-zero) for any animated GIF presently or subsequently loaded.</td></tr>
    * <tr><td>{dest_comp}.image.frame=value</td><td>Sets the animated GIF frame to display.</td></tr>
    * <tr><td>{dest_comp}.x=value</td><td>Set the X position of the destination component.</td></tr>
    * <tr><td>{dest_comp}.y=value</td><td>Set the Y position of the destination component.</td></tr>
    * <tr><td>{dest_comp}.width=value</td><td>Set the width of the destination component.</td></tr>
    * <tr><td>{dest_comp}.height=value</td><td>Set the height of the destination component.</td></tr>
    * <tr><td>{dest_comp}.tab.index=value</td><td>Select the tab with the specified index.</td></tr>
    * <tr><td>{dest_comp}.focus</td><td>Assign focus to the specified component.</td></tr>
    * <tr><td>{dest_comp}.transition=x,y,w,h,ms_delay</td><td>Performs a gradual size and/or location change of the component and it's parent over the specified delay.</td></tr>
    * <tr><td>{this}.property=name=value</td><td>Same as above.</td></tr>
    * <tr><td>{this}.property=name</td><td>Same as above.</td></tr>
    * <tr><td>{}.property=name=value</td><td>Sets a property (key, value) on the currently active frame.</td></tr>
    * <tr><td>{}.property=name</td><td>Sets a property (key, value) on the currently active frame.</td></tr>
    * </table>
    *
    * <P>
    * For example:
    * <pre>
    *    {select_me}.text=Sample Text
    * </pre>
    *
    *
    * @param query          The component to query.
    * @param args           The action tokens to perform.
    * @param numberOfArgs   The number of arguments specified.
    */
   protected void parseAction(InstanceQuery query, String[] args, int numberOfArgs)
   {
      // args[1] must be present for the target lookup; the target token is args[1], the action
      // name args[2] and the value args[3].
      if (numberOfArgs > 1)
      {
         dispatchAction(findQueryTarget(query, args[1]), args, numberOfArgs);
      }
   }


   /**
    * Like every check below, the comparison ignores case, so "TRUE" matches a visible component
    * although setVisibleFromArgs would ignore "TRUE".
    */
   private boolean isVisibleEqual(InstanceQuery query, String value)
   {
      // Concatenating with "" turns the boolean into "true" or "false" for comparison.
      return value.equalsIgnoreCase("" + query.getBaseComponent().isVisible());
   }


   private boolean isAdjustZeroWidthEqual(InstanceQuery query, String value)
   {
      // Compares against the flag held in ComponentBounds, the same one setAdjustZeroWidthFromArgs
      // writes.
      return value.equalsIgnoreCase("" + query.getComponentBounds().getAdjustZeroWidth());
   }


   private boolean isAdjustZeroHeightEqual(InstanceQuery query, String value)
   {
      return value.equalsIgnoreCase("" + query.getComponentBounds().getAdjustZeroHeight());
   }


   private boolean isOpaqueEqual(InstanceQuery query, String value)
   {
      return value.equalsIgnoreCase("" + query.getBaseComponent().isOpaque());
   }


   private boolean isEnabledEqual(InstanceQuery query, String value)
   {
      return value.equalsIgnoreCase("" + query.getBaseComponent().isEnabled());
   }


   private boolean isSelectedEqual(InstanceQuery query, String value)
   {
      boolean selected = false;
      // If the call returns anything other than a Boolean, including null, selected counts as
      // false, so a test for "false" succeeds on such a target.
      Object  result   = InstanceToolBox.invokeMethod(query, query.getClass(), "isSelected", new Object[] {});

      if (result instanceof Boolean)
      {
         selected = ((Boolean)result).booleanValue();
      }

      return value.equalsIgnoreCase("" + selected);
   }


   private boolean isTextEqual(InstanceQuery query, String value)
   {
      String result = "";
      // A non-String result is treated as "", so "{c}.text=" matches any target that returns no
      // text.
      Object text   = InstanceToolBox.invokeMethod(query, query.getClass(), "getText", new Object[] {});

      if (text instanceof String)
      {
         result = (String)text;
      }

      return (value.equalsIgnoreCase(result));
   }


   private boolean isTooltipEqual(InstanceQuery query, String value)
   {
      // A missing tooltip is compared as "", so an empty value matches a component without one.
      String result = query.getBaseComponent().getToolTipText();

      if (result == null)
      {
         result = "";
      }

      return (value.equalsIgnoreCase(result));
   }


   private boolean isImageDelayEqual(InstanceQuery query, String value)
   {
      String result = "";
      // A non-Integer result becomes "", so then only an empty test value matches; the loop delay,
      // loop count, frame and tab index checks below follow the same pattern.
      Object delay  = InstanceToolBox.invokeMethod(query, query.getClass(), "getDelay", new Object[] {});

      if (delay instanceof Integer)
      {
         result = ((Integer)delay).toString();
      }

      return value.equalsIgnoreCase(result);
   }


   private boolean isImageLoopDelayEqual(InstanceQuery query, String value)
   {
      String result    = "";
      Object loopDelay = InstanceToolBox.invokeMethod(query, query.getClass(), "getLoopDelay", new Object[] {});

      if (loopDelay instanceof Integer)
      {
         result = ((Integer)loopDelay).toString();
      }

      return value.equalsIgnoreCase(result);
   }


   private boolean isImageLoopEqual(InstanceQuery query, String value)
   {
      String result  = "";
      Object counter = InstanceToolBox.invokeMethod(query, query.getClass(), "getLoopCounter", new Object[] {});

      if (counter instanceof Integer)
      {
         result = ((Integer)counter).toString();
      }

      return value.equalsIgnoreCase(result);
   }


   private boolean isImageFrameEqual(InstanceQuery query, String value)
   {
      String result = "";
      Object frame  = InstanceToolBox.invokeMethod(query, query.getClass(), "getAnimationFrame", new Object[] {});

      if (frame instanceof Integer)
      {
         result = ((Integer)frame).toString();
      }

      return value.equalsIgnoreCase(result);
   }


   private boolean isTabIndexEqual(InstanceQuery query, String value)
   {
      String result = "";
      // Read by name, so it also answers for any target exposing getSelectedIndex, not only
      // InstanceTab.
      Object index  = InstanceToolBox.invokeMethod(query, query.getClass(), "getSelectedIndex", new Object[] {});

      if (index instanceof Integer)
      {
         result = ((Integer)index).toString();
      }

      return value.equalsIgnoreCase(result);
   }


   /**
    * Splits the text after ".property." at its first "=" like setPropertyFromArgs and compares the
    * stored value ignoring case; any exception yields false.
    */
   private boolean isPropertyEqual(InstanceQuery query, String value)
   {
      try
      {
         // A "value-less" property is compared against the empty string.
         String key         = "";
         String testValue   = "";
         String result      = "";
         int    index       = value.indexOf("=");

         if (index < 0)
         {
            key = value;
         }
         else
         {
            key       = value.substring(0, index);
            testValue = value.substring(index + 1);
         }

         // Frame properties (those with a query of "{}") are kept in the Skin.
         if (query == null)
         {
            // A null query comes only from the "{}" branch of evaluateState, so the frame-wide
            // property is read from the skin.
            result = skinAction.getFrame().getSkin().getProperty(key);
         }
         else
         {
            result = query.getFrameComponent().getProperty(key);
         }

         // When the skin's debug flag is set, every property test prints its key, current value
         // and expected value to standard output.
         if (skinAction.getFrame().getSkin().getDebugEval())
         {
            System.out.println("Property Evaluate (" + key + ") current value=" + result + " testing against=" + testValue);
         }

         // An absent property never matches, even for a bare "flag" test whose expected value is
         // ""; the property must exist, with an empty value, to match.
         if (result == null)
         {
            return false;
         }

         return (testValue.equalsIgnoreCase(result));
      }
      catch (Exception ex)
      {}

      return false;
   }


   /**
    * The comparison is textual against the string held in ComponentBounds, not against the
    * laid-out pixel position; the y, width and height checks work the same way.
    */
   private boolean isXEqual(InstanceQuery query, String value)
   {
      return (value.equalsIgnoreCase(query.getComponentBounds().getX()));
   }


   private boolean isYEqual(InstanceQuery query, String value)
   {
      return (value.equalsIgnoreCase(query.getComponentBounds().getY()));
   }


   private boolean isWidthEqual(InstanceQuery query, String value)
   {
      return (value.equalsIgnoreCase(query.getComponentBounds().getWidth()));
   }


   private boolean isHeightEqual(InstanceQuery query, String value)
   {
      return (value.equalsIgnoreCase(query.getComponentBounds().getHeight()));
   }


   /**
    * Test for a strict positive state match on the specified component.
    *
    * <table border=1>
    * <tr><td>{dest_comp}.enable=true/false</td><td>This returns true if the specified component is enabled or disabled.</td></tr>
    * <tr><td>{dest_comp}.visible=true/false</td><td>This returns true if the specified component is shown or hidden.</td></tr>
    * <tr><td>{dest_comp}.opaque=true/false</td><td>This returns true if the specified component is opaque or not.</td></tr>
    * <tr><td>{dest_comp}.text=text</td><td>This returns true if the specified component matches the given text.</td></tr>
    * <tr><td>{dest_comp}.tooltip=text</td><td>This returns true of the specified component matches the given tooltip.</td></tr>
    * <tr><td>{dest_comp}.property=name=value</td><td>This returns true if the specified frame component is associated with the given property.</td></tr>
    * <tr><td>{dest_comp}.property=name</td><td>This returns true if the specified frame component is associated with the given property.</td></tr>
    * <tr><td>{dest_comp}.image.delay=value</td><td>This returns true if the animated GIF delay time matches.</td></tr>
    * <tr><td>{dest_comp}.image.loop.delay=value</td><td>This returns true if the animated GIF loop delay time matches.</td></tr>
    * <tr><td>{dest_comp}.image.loop=0/value</td><td>This returns true if the animated GIF loop count matches.</td></tr>
    * <tr><td>{dest_comp}.image.frame=value</td><td>This returns true if the animated GIF frame is the currently active frame.</td></tr>
    * <tr><td>{dest_comp}.x=value</td><td>This returns true if the component is at the specified X location.</td></tr>
    * <tr><td>{dest_comp}.y=value</td><td>This returns true if the component is at the specified Y location.</td></tr>
    * <tr><td>{dest_comp}.width=value</td><td>This returns true if the component is the specified width.</td></tr>
    * <tr><td>{dest_comp}.height=value</td><td>This returns true if the component is the specified height.</td></tr>
    * <tr><td>{dest_comp}.tab.index=value</td><td>This returns true if the tab control with the given destination has the selected tab at the specified index.</td></tr>
    * <tr><td>{this}.property=name=value</td><td>This returns true if the current component is associated with the given property.</td></tr>
    * <tr><td>{this}.property=name</td><td>This returns true if the current component is associated with the given property.</td></tr>
    * <tr><td>{}.property=name=value</td><td>This returns true if the active frame is associated with the given property.</td></tr>
    * <tr><td>{}.property=name</td><td>This returns true if the active frame is associated with the given property.</td></tr>
    * </table>
    *
    * @param query          The component to query.
    * @param skinFrame      The frame the test is made for.
    * @param testValue      The condition test to perform.
    */
   public boolean evaluateState(InstanceQuery query, SkinFrame skinFrame, String testValue)
   {
      // The first "}" ends the target; for "{status}.visible=true" it is at index 7, so testQuery
      // is "{status}" and the remaining text is ".visible=true".
      int index = testValue.indexOf((int)'}');

      if (index < 0)
      {
         return false;
      }

      String        testQuery = testValue.substring(0, index + 1);
      // skinFrame plays no part in the lookup; the target is resolved against query and
      // skinAction's frame exactly as in parseAction.
      InstanceQuery testTarget = findQueryTarget(query, testQuery);

      // What remains begins with the suffix, and each branch below passes only the text after that
      // suffix to its check.
      testValue = testValue.substring(testQuery.length(), testValue.length());

      if (testTarget != null)
      {
         // Because every suffix ends in "=", at most one branch can match a given text, and
         // border, focus and transition have no test here.
         if (testValue.startsWith(VISIBLE_SUFFIX))
         {
            return isVisibleEqual(testTarget, testValue.substring(VISIBLE_SUFFIX.length()));
         }
         else if (testValue.startsWith(ADJUST_ZERO_WIDTH_SUFFIX))
         {
            return isAdjustZeroWidthEqual(testTarget, testValue.substring(ADJUST_ZERO_WIDTH_SUFFIX.length()));
         }
         else if (testValue.startsWith(ADJUST_ZERO_HEIGHT_SUFFIX))
         {
            return isAdjustZeroHeightEqual(testTarget, testValue.substring(ADJUST_ZERO_HEIGHT_SUFFIX.length()));
         }
         else if (testValue.startsWith(OPAQUE_SUFFIX))
         {
            return isOpaqueEqual(testTarget, testValue.substring(OPAQUE_SUFFIX.length()));
         }
         else if (testValue.startsWith(ENABLE_SUFFIX))
         {
            return isEnabledEqual(testTarget, testValue.substring(ENABLE_SUFFIX.length()));
         }
         else if (testValue.startsWith(SELECT_SUFFIX))
         {
            return isSelectedEqual(testTarget, testValue.substring(SELECT_SUFFIX.length()));
         }
         else if (testValue.startsWith(TEXT_SUFFIX))
         {
            return isTextEqual(testTarget, testValue.substring(TEXT_SUFFIX.length()));
         }
         else if (testValue.startsWith(TOOLTIP_SUFFIX))
         {
            return isTooltipEqual(testTarget, testValue.substring(TOOLTIP_SUFFIX.length()));
         }
         else if (testValue.startsWith(PROPERTY_PREFIX))
         {
            return isPropertyEqual(testTarget, testValue.substring(PROPERTY_PREFIX.length()));
         }
         else if (testValue.startsWith(IMAGE_DELAY_SUFFIX))
         {
            return isImageDelayEqual(testTarget, testValue.substring(IMAGE_DELAY_SUFFIX.length()));
         }
         else if (testValue.startsWith(IMAGE_LOOP_DELAY_SUFFIX))
         {
            return isImageLoopDelayEqual(testTarget, testValue.substring(IMAGE_LOOP_DELAY_SUFFIX.length()));
         }
         else if (testValue.startsWith(IMAGE_LOOP_SUFFIX))
         {
            return isImageLoopEqual(testTarget, testValue.substring(IMAGE_LOOP_SUFFIX.length()));
         }
         else if (testValue.startsWith(IMAGE_FRAME_SUFFIX))
         {
            return isImageFrameEqual(testTarget, testValue.substring(IMAGE_FRAME_SUFFIX.length()));
         }
         else if (testValue.startsWith(X_SUFFIX))
         {
            return isXEqual(testTarget, testValue.substring(X_SUFFIX.length()));
         }
         else if (testValue.startsWith(Y_SUFFIX))
         {
            return isYEqual(testTarget, testValue.substring(Y_SUFFIX.length()));
         }
         else if (testValue.startsWith(WIDTH_SUFFIX))
         {
            return isWidthEqual(testTarget, testValue.substring(WIDTH_SUFFIX.length()));
         }
         else if (testValue.startsWith(HEIGHT_SUFFIX))
         {
            return isHeightEqual(testTarget, testValue.substring(HEIGHT_SUFFIX.length()));
         }
         else if (testValue.startsWith(TAB_INDEX_SUFFIX))
         {
            return isTabIndexEqual(testTarget, testValue.substring(TAB_INDEX_SUFFIX.length()));
         }
      }
      else
      {
         // The literal "{}" resolves to no target, so it is recognised by its text and only
         // supports property tests.
         if (testQuery.equals("{}"))
         {
            if (testValue.startsWith(PROPERTY_PREFIX))
            {
               return isPropertyEqual((InstanceQuery)null, testValue.substring(PROPERTY_PREFIX.length()));
            }
         }
      }

      // An unresolved target or an unrecognised suffix makes the test fail rather than raise an
      // error.
      return false;
   }


}
