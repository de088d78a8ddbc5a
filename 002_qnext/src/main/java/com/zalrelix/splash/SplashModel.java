/*
 * Holds the splash descriptor that the parser builds: the text font, color and position, the
 * window size and the ordered list of frames. The dialog and its animation thread read it after
 * loading. Fields the file does not set keep their defaults, such as a 320 by 200 window and 11
 * point plain SansSerif text at 0,0.
 */
package com.zalrelix.splash;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//=============================================================================
/**
 *  SplashWindow data model for window backgrounds.
 *  
 *  This data model holds all the contents of the splash window descriptor.
 */
public class SplashModel 
{
   private Font                  font = new Font("SansSerif", Font.PLAIN, 11); 
   private Color                 color = new Color(0,0,0);
   private Point                 location = new Point(0,0);
   /**
    * The list is synchronized because the animation thread reads frames. Index 0 is the frame the
    * dialog shows first.
    */
   private List                  frames = Collections.synchronizedList(new ArrayList());
   private Dimension             size = new Dimension(320, 200);

   public SplashModel() { }

   public Font getFont() { return this.font; }
   public void setFont(Font font) { this.font = font; }
   
   public Point getLocation() { return this.location; }
   public void setLocation(Point location) { this.location = location; }

   public Color getColor() { return this.color; }
   public void setColor(Color color) { this.color = color; }
   
   /**
    * Returns the stored Dimension itself, so the parser sets width and height by writing into it
    * directly.
    */
   public Dimension getSize() { return this.size; }
   public void setSize(Dimension size) { this.size = size; }
   
   public int getFrameCount() { return this.frames.size(); }
   public SplashFrame getFrame(int index)
   {
      // Any index out of range, including any index on an empty list, gives null instead of
      // throwing.
      if ((index < 0) || (index >= frames.size())) return null;
      return (SplashFrame)this.frames.get(index);
   }
   public SplashFrame findFrame(String id)
   {
      // Holding the list's lock stops the count and the indexes from changing during the scan. Ids
      // are compared ignoring case, and the first match in list order wins.
      synchronized(this.frames)
      {
         for (int index=0; index<getFrameCount(); index++)
         {
            SplashFrame frame = getFrame(index);
            // found frame
            if (frame.getId().equalsIgnoreCase(id)) return frame;
         }
         // no frame found
         return null;
      }
   }
   public void addFrame(SplashFrame frame)
   {
      this.frames.add(frame);
   }
}
//=============================================================================
