/*
 * Holds the pieces of a custom mouse cursor (image, hot spot, name), which the protected setters
 * fill in and createCursor turns into an AWT cursor. Until that succeeds, getReference hands out
 * the platform default cursor instead.
 */
package com.zalrelix.skin;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

public class SkinCursor
{
  private ImageIcon       image   = null;
  private Point           hotSpot = new Point(0, 0);
  private String          name    = "Anonymous";
  /**
   * Stays null until createCursor succeeds. The cursor is built from the image and hot spot as
   * they are at that moment, so later setter calls change nothing until createCursor runs again.
   */
  private java.awt.Cursor cursor  = null;

  //--------------------------------------------------------------
  //                        public methods
  //--------------------------------------------------------------

  public void output()
  {
    System.out.println("\tName: " + name);
    System.out.println("\tHotSpot X: " + hotSpot.x);
    System.out.println("\tHotSpot Y: " + hotSpot.y);
    System.out.println("\tImage Width: " + image.getIconWidth());
    System.out.println("\tImage Height: " + image.getIconHeight());
  }

  protected void createCursor()
  { try {
    cursor = Toolkit.getDefaultToolkit().createCustomCursor(image.getImage(),
                                                            hotSpot,
                                                            name);

    } catch(Exception e) {
    e.printStackTrace();
    }
  }

  public java.awt.Cursor getReference()
  { if(cursor == null)
    return java.awt.Cursor.getDefaultCursor();
    else
    return cursor;
  }

  public String toString()
  { return name;
  }

  public String getName()
  { return toString();
  }

  protected void setName(String name)
  { this.name = name;
  }

  public ImageIcon getImage()
  { return image;
  }

  protected void setImage(byte[] data)
  { if(data != null)
    image = Skin.findImage(data);
  }

  /**
   * Returns the live Point, so changes made through it also move the hot spot used by the next
   * createCursor.
   */
  public Point getHotSpot()
  { return hotSpot;
  }

  protected void setHotSpotX(int x)
  { hotSpot.x = x;
  }

  protected void setHotSpotY(int y)
  { hotSpot.y = y;
  }
}
