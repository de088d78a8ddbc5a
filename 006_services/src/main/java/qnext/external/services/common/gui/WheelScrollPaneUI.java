package qnext.external.services.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicScrollPaneUI;
import javax.swing.plaf.metal.MetalScrollPaneUI;

/**
 * A fancy scroll pane based on the Metal l-n-f.  The only fancy part is the
 * fact that it smoothly animates the scrolling process.
 */
public class WheelScrollPaneUI extends MetalScrollPaneUI
{
  /*Integer values used to set the step sizes for successive frames of
  the scrolling animation. The end of this array represents the furthest
  distance that the scrollbar should be from its target destination, 
  whereas the beginning of the array represents the closest distance.*/
  private int[] distanceThresholds = new int[] {0, 100, 300, 1000};
  /**
   * Matched by position with distanceThresholds: a distance up to 100 uses step 4, up to 300 uses
   * 8, up to 1000 uses 10. A distance over 1000 matches no threshold, so the step is 0 and the bar
   * jumps straight to the target.
   */
  private int[] stepSizes = new int[] { 0, 4, 8, 10 };

  private Timer          scrollTimer;             // The timer which is used to scroll the pane.
  private int            targetValue;             // The position the scroll pane will stop at.
  private boolean        adjusting;               // True when the scroller is adjusting the position; used to filter the change events.
  private JScrollBar     verticalBar;             // The vertical scrollbar component.

  public WheelScrollPaneUI()
  {
  }

  public void installListeners(JScrollPane scrollpane)
  {
    super.installListeners(scrollpane);

    verticalBar= scrollpane.getVerticalScrollBar();
    // Fires about every millisecond and moves the knob part of the way toward targetValue; it
    // stops itself once the knob arrives.
    scrollTimer= new Timer(1, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int currentValue= verticalBar.getValue();  //Current value of the scrollbar's knob
        if (targetValue == currentValue)
        {
          scrollTimer.stop();
          return;
        }

        int currentStepSize=0;
        int distance= targetValue - currentValue;
        for (int i=0; i<distanceThresholds.length; i++)
        {
          if (Math.abs(distance) <= distanceThresholds[i])
          {
        	currentStepSize= stepSizes[i];
        	break;
          }
        }

        // Calculates the next position of the scrollbar's knob
        int increment= (int)Math.ceil((Math.abs(distance)/20.0)*currentStepSize) * ( (distance < 0) ? -1 : 1);
        // Example: a distance of 200 gives step 8, so ceil(200/20*8) = 80 pixels in this tick.
        int nextValue= currentValue + increment;
        // A zero step jumps straight to the target, so the animation always ends.
        if (0 == increment) nextValue= targetValue;

        //Handles the scrollbar's boundaries
        int max= verticalBar.getMaximum()-verticalBar.getModel().getExtent();
        int min= verticalBar.getMinimum();
        // Clamping also moves the target, otherwise the timer would keep chasing a value it can
        // never reach.
        if (max < nextValue)
        {
          nextValue= max;
          targetValue= max;
        }
        else if (nextValue < min)
        {
          nextValue= min;
          targetValue= min;
        }

        //Force the scroller to stop at the target value
        if (0 < distance)
        {
          if (targetValue < nextValue) nextValue= targetValue;
        }
        else
        {
          if (nextValue < targetValue) nextValue= targetValue;
        }

        // Marks our own setValue so the change listener does not reset the target halfway through
        // the animation.
        adjusting= true;
        verticalBar.setValue(nextValue);
        adjusting= false;
      }
    });

    verticalBar.getModel().addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        if (true == adjusting) return;
        // Outside moves, such as dragging the knob, become the new target, so the animation never
        // pulls against the user.
        targetValue= verticalBar.getValue();
      }
    });
  }

  protected MouseWheelListener createMouseWheelListener()
  {
    return new WheelHandler();
  }

  //Method used to handle the scrollbar's change of position
  private void scrollByWheel(JScrollBar scrollBar, int direction, int amount)
  {
    int increment;
    if (direction > 0)
    {
       // Positive Scroll
       increment = amount * scrollBar.getUnitIncrement(direction);
    }
    else
    {
       // Negative Scroll
       increment = amount * -scrollBar.getUnitIncrement(direction);
    }

    // The animation only drives the vertical bar; other bars move at once.
    if (scrollBar != verticalBar)
    {
      scrollBar.setValue(scrollBar.getValue() + increment);
      return;
    }

    // Builds on the pending target and not the knob's current value, so quick wheel turns add up.
    int current= targetValue;
    int position= current + increment;

    //Check for the scrollbar's boundaries
    if ((increment > 0) && (position < current))
    {
       position= scrollBar.getMaximum();
    }
    else if ((increment < 0) && (position > current))
    {
      position = scrollBar.getMinimum();
    }

    targetValue= position;
    if (false == scrollTimer.isRunning()) scrollTimer.start();
  }

  private void pageScroll(JScrollBar scrollBar, int direction)
  {
     // Block scrolls are not animated, and targetValue is then synced by the change listener.
     int newValue= scrollBar.getValue() + scrollBar.getBlockIncrement(direction) * (direction > 0 ? 1 : -1);
     scrollBar.setValue( newValue );
  }
    

  /*
     The class responsible for handling the MouseWheelEvents. Vertical unit scrolls are
     animated through scrollByWheel(), block scrolls move a page at once.
  */
  private class WheelHandler extends BasicScrollPaneUI.MouseWheelHandler
  {
    public void mouseWheelMoved(MouseWheelEvent e)
    {
       if (!scrollpane.isWheelScrollingEnabled() || e.getScrollAmount() == 0)
       {
          return;
       }
       
        
       // Find scrollbar by which to scroll
       JScrollBar scrollBar = scrollpane.getVerticalScrollBar();
       // Falls back to the horizontal bar only when the vertical one is missing or hidden.
       if (scrollBar == null || !scrollBar.isVisible())
       {
          scrollBar = scrollpane.getHorizontalScrollBar();
          if (scrollBar == null || !scrollBar.isVisible())
          {
             return;
          }
       }
       
       int direction = e.getWheelRotation() < 0 ? -1 : 1;
       if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL)
       {
           scrollByWheel(scrollBar, direction, e.getScrollAmount());
       }
       else if (e.getScrollType() == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
       {
           pageScroll(scrollBar, direction);
       }
    }
  }
}
