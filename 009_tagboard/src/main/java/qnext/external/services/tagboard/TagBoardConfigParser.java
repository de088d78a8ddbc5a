/*
 * Turns tagboard configuration XML into a TagBoardConfig by acting as the handler for the SAX
 * Parser. The Parser receives tagNames, and characters() matches the current element path against
 * the TAG_ indices to fill fields of the shared config. TagBoardConfig.toXml writes the same
 * tagboard, background/color, created and uid elements that this handler reads back.
 */
package qnext.external.services.tagboard;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.xml.sax.SAXException;

import qnext.services.api.BaseAPI;
import qnext.services.api.ConfigurationAPI;

// parser for creating a TagBoardConfig from xml text
public class TagBoardConfigParser extends SAXHandler {
  
  /**
   * Each constant is the index of its element name in tagNames, and the tokenPath paths are built
   * from these constants, so the constants and the array must stay in step.
   */
  private static final int TAG_TAGBOARD = 0;
  private static final int TAG_BACKGROUND = 1;
  private static final int TAG_COLOR = 2;
  private static final int TAG_CREATED = 3;
  private static final int TAG_UID = 4;
    
  private String[] tagNames = 
                 { "tagboard",
                   "background",
                   "color",
                   "created",
                   "uid"
                  };
                   
  /**
   * Each parser instance has one config, so repeated parse calls on the same instance write into
   * the same object.
   */
  public TagBoardConfig config = new TagBoardConfig();
    
  // parse xml data into the config and return it, or null on a parse error
  public TagBoardConfig parse(String xml) {
    try{
      // The XML string is encoded to UTF-8 bytes before it is parsed.
      new Parser(this, tagNames).parse(xml.getBytes("UTF-8"));
    }catch(SAXException se){
      se.printStackTrace(); 
      return null;     
    }catch(IOException ie){
      ie.printStackTrace();
      return null;
    }
    return config;
  }
  
  public class TagBoardConfig{
    public Vector messages;
    public boolean enabled;
    public Color backgroundColor;
    public Color defaultBackground;
    public Color textColor;  
    public long createdTime;
    public int uid;
    
    /**
     * These defaults remain for any field the XML leaves out, and createdTime defaults to the
     * moment of construction.
     */
    public TagBoardConfig(){
      messages = new Vector();
      enabled = true;
      backgroundColor = new Color(0xf5,0xf5,0xff);
      defaultBackground = new Color(0xf5,0xf5,0xff);
      textColor = new Color(0x00,0x00,0x00);
      createdTime = System.currentTimeMillis();
      uid = 0;
    }
    
    public void save(ConfigurationAPI api){
      String accountPath = ((BaseAPI) api).getAccountPath();
      String namePath = accountPath+'_'+Long.toString(createdTime);
      try{
        new FileInputStream(namePath);
        new FileOutputStream(namePath);       
      }catch(Exception e){
      }
    }
    
    /**
     * The uid element takes the argument i, not the uid field, and the text color, enabled flag
     * and messages are not written.
     */
    public String toXml(int i){
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n";
      xml += "<tagboard>\n";
      xml += "<background>\n"; 
      xml += "\t<color>"+colorToString(backgroundColor)+"</color>\n";
      xml += "</background>\n";
      xml += "\t<created>"+Long.toString(createdTime)+"</created>\n";
      xml += "\t<uid>"+Integer.toString(i)+"</uid>\n";
      xml += "</tagboard>\n";
      return xml;
    }
  }
  
  /**
   * Example: the default background (0xf5,0xf5,0xff) becomes "245,245,255".
   */
  public String colorToString(Color color){
    return Integer.toString(color.getRed())+","+
           Integer.toString(color.getGreen())+","+
           Integer.toString(color.getBlue());
  }

  @Override
  public void characters(String characters) throws SAXException {
    // Only text directly inside one of these three element paths is used; text anywhere else is
    // ignored.
    if(tokenPath(new int[]{ TAG_TAGBOARD, TAG_UID })){
      config.uid = Integer.parseInt(characters);
      return;
    }
    
    if(tokenPath(new int[]{ TAG_TAGBOARD, TAG_CREATED })){
      config.createdTime = Long.parseLong(characters);
      return;
    }
    
    if(tokenPath(new int[]{ TAG_TAGBOARD, TAG_BACKGROUND, TAG_COLOR })){
      config.backgroundColor = parseEncodedColor(characters);
      return;
    }

  }
}
