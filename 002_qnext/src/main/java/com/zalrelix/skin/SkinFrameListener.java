package com.zalrelix.skin;

/**
 * windowShow and windowHide may veto by returning false. windowShown and windowHidden run only
 * after the change has happened.
 */
public
interface SkinFrameListener
{

  public boolean windowShow();
  public void    windowShown();
  public boolean windowHide();
  public void    windowHidden();

}
