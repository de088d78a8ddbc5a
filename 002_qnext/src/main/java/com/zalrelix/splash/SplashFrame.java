/*
 * Holds one keyframe of the splash animation: an id, an optional image, how long it is shown, the
 * id of the frame that follows, and an optional window region. The parser fills it in through the
 * setters, and the dialog reads it back while animating.
 */
package com.zalrelix.splash;

import com.zalrelix.skin.SkinRegion;

import javax.swing.ImageIcon;

public class SplashFrame 
{
   private String      id       = null;
   private ImageIcon   image    = null;
   private long        time     = 0;
   private String      target   = null;
   private SkinRegion  region   = null;
   
   public SplashFrame() { }
   
   public void setId(String id) { this.id = id; }
   public String getId() { return this.id; }
   
   public void setImage(ImageIcon image) { this.image = image; }
   
   /**
    * A null byte array leaves the current image unchanged.
    */
   public void setImage(byte bytes[])
   {
      if (bytes != null) this.image = new ImageIcon(bytes); 
   }
   
   public ImageIcon getImage() { return this.image; }
   
   public void setTime(long time) { this.time = time; }
   public long getTime() { return this.time; }
   
   public void setTarget(String target) { this.target = target; }
   public String getTarget() { return this.target; }
   
   public void setRegion(SkinRegion region) { this.region = region; }
   public SkinRegion getRegion() { return this.region; }
   
}
