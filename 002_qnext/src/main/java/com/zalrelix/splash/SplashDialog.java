package com.zalrelix.splash;

import com.zalrelix.dependent.NativeLink;
import com.zalrelix.skin.SkinRegion;
import com.zalrelix.utility.Toolbox;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

//=============================================================================
/**
 *  A dialog window with an animated splash window effect.
 *  
 *  This window provides a frameless animated splash window.  The animation
 *  is defined by an XML source file that specifies an event based keyframe
 *  animation.  Each frame of the animation is specified with an image, frame
 *  display time duration and the next frame in the sequence to display.  It 
 *  is also possible to loop the animation using the current frame as the 
 *  target of the next frame.  
 *  
 *  This splash window also provides a bounding region that can be applied and
 *  removed on a frame by frame basis.  The region can consist of multiple 
 *  islands and points, each island describing polygon areas within the region
 *  and each point describing specific point locations within the polygon areas.
 *  
 *  The only form of text supported at the moment is single line text with a
 *  single color and single font.  The text provided by this splash window is
 *  displayed over all the images rendered by the splash animation.  
 */
public class SplashDialog extends JDialog
{
   private int            windowHandle      = 0;
   private NativeLink     nativeLink        = null;
   private SplashPanel    panel             = new SplashPanel();
   private boolean        ready             = false;
   
   private SplashModel    model             = new SplashModel();
   private SplashFrame    frame             = null;
   private AnimationThread animator          = null;
   
   //==========================================================================
   /**
    *  Constructor that initializes and prepares splash window resources.
    *  
    *  @param owner  This is the JFrame owning this dialog.  The splash window
    *                is created as an unmanaged JDialog.  It is also possible
    *                to supply a NULL owner causing the window to not depend
    *                on a parent window.
    *  
    *  @param title  This is the title assigned to the dialog.
    *  
    *  @param source This is the source of the skin file, passed to the parser
    *                together with the path.
    *  
    *  @param path   This is the path to the XML skin file for the splash
    *                window animation.  This also provides the path to related
    *                image files.
    */
   public SplashDialog(JFrame owner, String title, String source, String path)
   {
      super(owner);
      
      try
      {
         // make sure the native resource factory is constructed for resource access
         this.nativeLink = new NativeLink(null, false);
      }
      catch (Exception e) { }
      
      // prepare a borderless, unmanaged window frame
      setModal(false);
      setUndecorated(true);

      // A failed parse leaves ready false, so setVisible and setText do nothing for this dialog.
      if (!(new SplashParser()).load(source, path, model)) return;
      
      // check to see if a frame is present to be displayed
      this.frame = model.getFrame(0);
      // Frame 0 is the first frame added by the parser, so the first frame element in the file is
      // always the starting frame.
      this.ready = (this.frame != null);
      
      // ready to go?
      if (!this.ready) return;
      
      try
      {
         // setup the window contents
         setContentPane(this.panel);
         pack();
         
         // assign a unique title, look up the native window handle and set 
         // the title back to the supplied parameter
         setTitle("java_dialog_frame_splash");
         // A handle of zero or less disables registration and region shaping in setVisible.
         this.windowHandle = this.nativeLink.getWindowHandle(getTitle());
         setTitle(title);
         
         // center window location
         Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
         // Centering uses the packed size, which comes from the model size via getPreferredSize.
         super.setLocation((size.width - super.getSize().width)/2, (size.height - super.getSize().height)/2);
      }
      catch (Exception e) { e.printStackTrace(); }
   }

   //==========================================================================
   /**
    *  Implements the setVisible(boolean) method to act as a show/hide method.  
    *  This dialog starts and stops a runnable timer thread to control the
    *  background drawing updates.
    *  
    *  @param visible TRUE will form and display the window and create a 
    *                 background animator, FALSE will stop the animator and 
    *                 hide the window.
    */
   public void setVisible(boolean visible)
   {
      if (visible)
      {
         if (!this.ready) return;
         
         // turn off all display background settings
         getLayeredPane().setOpaque(false);
         getRootPane().setOpaque(false);

         // register the window resources with the system
         if (this.windowHandle > 0)
         {
            nativeLink.registerWindow(this.windowHandle);
            // apply region
            SkinRegion region = this.frame.getRegion();
            if (region != null)
               nativeLink.setWindowRegion(this.windowHandle, region.calculate(this.model.getSize().width, this.model.getSize().height));
         }
         
         // make sure superclass is visible and start animation thread
         super.setVisible(true);
       
         // A new thread is made each time the window is shown; the old one is dropped when hidden,
         // since a terminated thread cannot be restarted.
         this.animator = new AnimationThread();
         this.animator.start();
      }
      else
      {
         if (!this.ready) return;
         
         // release window system resources
         super.setVisible(false);
         if (this.windowHandle > 0)
            this.nativeLink.unregisterWindow(this.windowHandle);
         
         // stop the animator timer thread
         if (this.animator != null)
         {
            this.animator.terminate();
            this.animator = null;
         }
      }
   }
   
   //==========================================================================
   /**
    *  Refreshes the display contents of the splash panel.
    */
   private void refreshPanel() { this.panel.requestBlit(); }
   
   //==========================================================================
   /**
    *  Blits the display contents of the panel to the window surface.
    */
   private void blitPanel() { this.panel.blitToWindow(); }
   
   //==========================================================================
   /**
    *  This method allows the setting of the text displayed on the splash panel.
    *  Only single line text is accepted by this method.
    *  
    *  @param text The text to be displayed.  This parameter becomes the new
    *              splash window text value.
    */
   public void setText(String text)
   {
      // Text set before a successful load is discarded rather than stored.
      if (!this.ready) return;
      
      // The text must not be null, since paintComponent draws it directly.
      this.panel.setText(text);
      refreshPanel();
   }
   
   //==========================================================================
   /**
    *  This thread provides a separate background execution thread that is 
    *  used to control the timing of the splash window animation.  At the
    *  very minimum is useful to support the animation and controlled, timely 
    *  feedback to the end user that the application initialization is making 
    *  progress.
    */
   private class AnimationThread extends Thread
   {
      private long            startTime   = 0;
      private boolean         stopped     = false;

      //=======================================================================
      /**
       *  The constructor that prepares the runnable thread.
       */
      public AnimationThread()
      {
         super();

         // prepare for execution
         setPriority(Thread.NORM_PRIORITY+2);
         
         // prepare the timing system for this thread
         startTime = Calendar.getInstance().getTime().getTime();
      }

      //=======================================================================
      /**
       *  This method provides a mechanism to trigger the terminate thread 
       *  condition.  The promise of this method is that it will terminate
       *  the timer thread at an appropriate time during the timer cycle.
       */
      public synchronized void terminate()
      {
         // Setting the flag inside the monitor and notifying wakes run from its timed wait at
         // once, so it exits without waiting out the current frame time.
         this.stopped = true;
         
         // wake the waiting thread to trigger an exit event
         this.notifyAll();
      }
      
      //==========================================================================
      /**
       *  This provides the general execution loop for the main timer thread 
       *  for this class.
       */
      public synchronized void run()
      {
         while (!this.stopped)
         {
            //*****************************************************************
            // Execution code for timer thread
            //*****************************************************************
            try { wait(frame.getTime()); } catch (InterruptedException e) { }
            // Rechecked after waking, so a terminate during the wait never advances or redraws a
            // frame.
            if (!this.stopped)
            {
               // transition to next frame
               SplashFrame nextFrame = model.findFrame(frame.getTarget()); 
               // An unknown or missing goto target keeps the current frame, which then repeats
               // with its own time.
               if (nextFrame != null)
               {
                  frame = nextFrame;
                  SkinRegion region = frame.getRegion();
                  // A frame without a region keeps the previous frame's window shape.
                  if (region != null)
                     nativeLink.setWindowRegion(windowHandle, region.calculate(model.getSize().width, model.getSize().height));
               }
               // post (synchronous) blitting request
               blitPanel();
            }
            //*****************************************************************
            // End
            //*****************************************************************
         }
      }
   }
   
   //==========================================================================
   /**
    *  This inner class serves as the panel for drawing the splash window
    *  contents.
    */
   private class SplashPanel extends JPanel
   {
      private String                text              = "";

      //==========================================================================
      /**
       *  Default constructor.
       */
      public SplashPanel()
      {
         super();
         
         // no border and a transparent background
         setBorder(null);
         setOpaque(false);
      }
      
      //==========================================================================
      /**
       *  The paint method for this panel.  Paints the current frame image,
       *  if any, and the splash text on top of it.
       *  
       *  @param g   The graphics context to which the paint should be sent.
       */
      public void paintComponent(Graphics g)
      {
         // paint text and icons on top of the background image
         g.setFont(model.getFont());
         // Font and color come from the model and apply to the text only.
         g.setColor(model.getColor());
         // suppress drawing image if no image available
         if (frame.getImage() != null)
            g.drawImage(frame.getImage().getImage(), 0, 0, null);
         // always draw text
         g.drawString(this.text, model.getLocation().x, model.getLocation().y);
      }

      //==========================================================================
      /**
       *  Force painting of the panel contents to the window's surface.
       */      
      public synchronized void blitToWindow()
      {
          // The buffer type has no alpha, so areas not covered by the image are black in the blit
          // rather than transparent.
          BufferedImage img = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_3BYTE_BGR);

          Graphics g = img.createGraphics();
          if (g != null)
          {
             // draw the contents to the graphics context
             paintComponent(g);

             // lose the graphics context
             g.dispose();
          }
          
          // Returns null while the panel is not displayable, in which case the frame is rendered
          // but not shown.
          Graphics wg = panel.getGraphics();
          if (wg != null)
          {
             // Blit the image to the window
             wg.drawImage(img, 0, 0, img.getWidth(), img.getHeight(), null);

             wg.dispose();
          }
          
          // destroy now unused buffer
          img.flush();
      }
            
      //=======================================================================
      /**
       *  Makes a request to invoke the blit method on the Swing event thread.
       */
      private void requestBlit()
      {
         // Unlike the animation thread, text updates are drawn on the event thread.
         Toolbox.invokeLater(new Runnable() { public void run() { blitToWindow(); } } );
      }

      //=======================================================================
      /**
       *  Control handler that sets the splash text value.
       *  
       *  @param text   New text to be drawn.  This may not be null.
       */
      private void setText(String text)
      {
         this.text = text;
      }
     
      //==========================================================================
      /**
       *  Returns the preferred size for this component.
       *  
       *  @return  The preferred size for this component.
       */
      public Dimension getPreferredSize()
      {
         // The window size always follows the model size from the skin file, not the image sizes.
         return model.getSize();
      }
   }
}
//=============================================================================
