/*
 * No-op SkinFrameListener that allows every show and hide, so subclasses override only the
 * callbacks they need.
 */
package com.zalrelix.skin;

public class SkinFrameAdapter
       implements SkinFrameListener
{

  public boolean windowShow()
  { return true;
  }

  public void windowShown()
  {
  }

  public boolean windowHide()
  { return true;
  }

  public void windowHidden()
  {
  }

}
