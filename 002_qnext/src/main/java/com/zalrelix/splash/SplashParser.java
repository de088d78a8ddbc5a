/*
 * Reads a splash XML file into a SplashModel through callbacks that report elements as integer tag
 * ids. load records the source and path, works out the directory used for image files, and runs
 * Parser over this handler and the tag name table. startElement creates the frame, region, island
 * or point being built. characters fills in their values and the model's settings. endElement
 * attaches each finished object to its parent and clears its field. Each handler passes tokenPath
 * a sequence of tag ids to choose which nesting an event applies to, so a tag such as x means
 * different things in different places.
 */
package com.zalrelix.splash;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinRegion;

import java.awt.Font;

import org.xml.sax.SAXException;

//=============================================================================
public class SplashParser extends SAXHandler
{
   private static final int            TAG_SPLASH = 0x00;
   private static final int            TAG_NAME = 0x01;
   private static final int            TAG_FONT = 0x02;
   private static final int            TAG_STYLE = 0x03;
   private static final int            TAG_SIZE = 0x04;
   private static final int            TAG_TEXT = 0x05;
   private static final int            TAG_LOCATION = 0x06;
   private static final int            TAG_X = 0x07;
   private static final int            TAG_Y = 0x08;
   private static final int            TAG_FRAME = 0x09;
   private static final int            TAG_ID = 0x0a;
   private static final int            TAG_IMAGE = 0x0b;
   private static final int            TAG_TIME = 0x0c;
   private static final int            TAG_GOTO = 0x0d;
   private static final int            TAG_WIDTH = 0x0e;
   private static final int            TAG_HEIGHT = 0x0f;
   private static final int            TAG_REGION = 0x10;
   private static final int            TAG_ISLAND = 0x11;
   private static final int            TAG_MOVETO = 0x12;
   private static final int            TAG_LINETO = 0x13;
   private static final int            TAG_ARCTO = 0x14;
   private static final int            TAG_CIRCLETO = 0x15;
   private static final int            TAG_X2 = 0x16;
   private static final int            TAG_Y2 = 0x17;
   private static final int            TAG_COLOR = 0x18;

   /**
    * Each name's position must equal its TAG_ constant, because tag ids are these indexes; for
    * example "frame" is at index 9, which is TAG_FRAME. A new tag needs both a name at the
    * matching position and a constant.
    */
   private String[]                    TAG_NAMES = {
      "splash","name","font","style","size","text",
      "location","x","y","frame","id","image","time",
      "goto","width","height","region","island",
      "moveto","lineto","arcto","circleto", "x2","y2", "color"};
   /**
    * The font parts are collected while a font element is open and combined into a Font only at
    * its end tag.
    */
   private String                      fontName = "";
   private int                         fontStyle = 0;
   private int                         fontSize = 0;
   /**
    * Each object under construction is set at its start tag and cleared once its end tag hands it
    * to its parent.
    */
   private SplashFrame                 frame = null;
   private SkinRegion                  region = null;
   private SkinRegion.RegionIsland     island = null;
   private SkinRegion.RegionCode       point = null;
   private SplashModel                 model = null;
   
   private String                      skinSource = "";
   private String                      skinPath = "";
   private String                      baseDir = "";

   public SplashParser() { }
   
   public boolean load(String source, String path, SplashModel model)
   {
      this.model = model;
      this.skinSource = source;
      this.skinPath = path;
      // Keeps everything up to and including the last slash, so "anim/splash.xml" gives "anim/".
      // With no slash, lastIndexOf returns -1 and the base becomes empty.
      this.baseDir = path.substring(0, path.lastIndexOf("/")+1);
      
      try
      {
         // Any exception from building or running the parser is printed and reported as false, and
         // the model may already be partly filled.
         Parser parser = new Parser(this, TAG_NAMES);
         parser.parse(source, path);
         return true;
      }
      catch (Exception e) 
      {
         e.printStackTrace();
         return false;
      }
   }
   
   public void startElement(int tagid)
      throws SAXException 
   {
      switch(tagid)
      {
         case TAG_FONT:
            // Each font element starts again from SansSerif, plain, 11, so parts it leaves out do
            // not carry over from an earlier font element.
            this.fontName  = "SansSerif";
            this.fontStyle = Font.PLAIN;
            this.fontSize  = 11;
            break;
         case TAG_FRAME:
            // A frame element is started only directly under splash; elsewhere it is ignored.
            if (tokenPath(new int[] { TAG_SPLASH, TAG_FRAME } ))
               this.frame = new SplashFrame();
            break;
         case TAG_REGION:
            if (tokenPath(new int[] { TAG_FRAME, TAG_REGION } ))
               this.region = new SkinRegion();
            break;
         case TAG_ISLAND:
            if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND } ))
               this.island = this.region.createIsland();
            break;
         case TAG_MOVETO:
         case TAG_LINETO:
         case TAG_ARCTO:
         case TAG_CIRCLETO:
            // tagid is the last step of the path, so a point is created only when its element sits
            // directly in an island inside a region. The kind code passed to createPoint runs from
            // 0 to 3 in the order moveto, lineto, arcto, circleto.
            if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, tagid } ))
               switch (tagid)
               {
                  case TAG_MOVETO:   this.point = this.island.createPoint(0); break;
                  case TAG_LINETO:   this.point = this.island.createPoint(1); break;
                  case TAG_ARCTO:    this.point = this.island.createPoint(2); break;
                  case TAG_CIRCLETO: this.point = this.island.createPoint(3); break;
               }
            break;
      }
   }
   
   public void endElement(int tagid)
      throws SAXException 
   {
      switch(tagid)
      {
         case TAG_FONT:
            // The Font is built at every font end tag, but it is stored only when the font element
            // sits directly under splash.
            Font font = new Font(this.fontName, this.fontStyle, this.fontSize);
            if (tokenPath(new int[] { TAG_SPLASH, TAG_FONT } ))
               model.setFont(font);
            break;
         case TAG_FRAME:
            if (tokenPath(new int[] { TAG_SPLASH, TAG_FRAME } ))
            {
               // Frames are added in document order, so the first frame element becomes index 0
               // and the frame the dialog shows first.
               model.addFrame(this.frame);
               this.frame = null;
            }
            break;
         case TAG_REGION:
            if (tokenPath(new int[] { TAG_FRAME, TAG_REGION } ))
            {
               // The region is attached to whichever frame is open at that moment.
               this.frame.setRegion(this.region);
               this.region = null;
            }
            break;
         case TAG_ISLAND:
            if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND } ))
            {
               this.region.addIsland(this.island);
               this.island = null;
            }
            break;
         case TAG_MOVETO:
         case TAG_LINETO:
         case TAG_ARCTO:
         case TAG_CIRCLETO:
            if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, tagid } ))
            {
               this.island.addPoint(this.point);
               this.point = null;
            }
            break;
      }
   }
   
   public void characters(String chars)
      throws SAXException 
   {
      // Numeric text is trimmed and then parsed, so text that is not a number throws
      // NumberFormatException out of this callback. Width and height are written straight into the
      // model's Dimension.
      if (tokenPath(new int[] { TAG_SPLASH, TAG_WIDTH } ))
         model.getSize().width = new Integer(chars.trim()).intValue();
      else if (tokenPath(new int[] { TAG_SPLASH, TAG_HEIGHT } ))
         model.getSize().height = new Integer(chars.trim()).intValue();
      else if (tokenPath(new int[] { TAG_TEXT, TAG_COLOR } ))
         model.setColor(parseEncodedColor(chars));
      else if (tokenPath(new int[] { TAG_TEXT, TAG_LOCATION, TAG_X } ))
         model.getLocation().x = new Integer(chars.trim()).intValue();
      else if (tokenPath(new int[] { TAG_TEXT, TAG_LOCATION, TAG_Y } ))
         model.getLocation().y = new Integer(chars.trim()).intValue();
      else if (tokenPath(new int[] { TAG_FONT, TAG_NAME} ))
         this.fontName = chars;
      else if (tokenPath(new int[] { TAG_FONT, TAG_STYLE } ))
         this.fontStyle = new Integer(chars.trim()).intValue();
      else if (tokenPath(new int[] { TAG_FONT, TAG_SIZE } ))
         this.fontSize = new Integer(chars.trim()).intValue();
      else if (tokenPath(new int[] { TAG_FRAME, TAG_ID } ))
         this.frame.setId(chars);
      else if (tokenPath(new int[] { TAG_FRAME, TAG_TIME } ))
         this.frame.setTime(new Long(chars.trim()).longValue());
      else if (tokenPath(new int[] { TAG_FRAME, TAG_GOTO } ))
         this.frame.setTarget(chars);
      else if (tokenPath(new int[] { TAG_FRAME, TAG_IMAGE } ))
      {
         // Image names are resolved against baseDir; for example, "f1.png" in "anim/splash.xml"
         // loads "anim/f1.png". If no bytes come back, setImage leaves the frame without an image.
         byte[] imagedata = SkinParser.loadBytes(this.skinSource, null, this.baseDir + chars);
         this.frame.setImage(imagedata);
      }
      // Region Points
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_MOVETO, TAG_X } ))
         this.point.setX(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_MOVETO, TAG_Y } ))
         this.point.setY(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_LINETO, TAG_X } ))
         this.point.setX(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_LINETO, TAG_Y } ))
         this.point.setY(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_X } ))
         this.point.setX(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_Y } ))
         this.point.setY(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_CIRCLETO, TAG_X } ))
         this.point.setX(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_CIRCLETO, TAG_Y } ))
         this.point.setY(0, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_X2 } ))
         this.point.setX(1, chars);
      else if (tokenPath(new int[] { TAG_REGION, TAG_ISLAND, TAG_ARCTO, TAG_Y2 } ))
         this.point.setY(1, chars);
   }

}
//=============================================================================
