package com.zalrelix.skin;

import java.awt.Font;

/**
 * A namespace for skin constant object.
 *
 **/


public class SkinConstants
{
   /**
    * Shared default font for skin components; the fonts are created once and shared by all users.
    */
   public static final Font font      = new Font("SansSerif", Font.PLAIN, 11);

   public static final Font accelFont  = new Font("SansSerif", Font.PLAIN, 10);


}
