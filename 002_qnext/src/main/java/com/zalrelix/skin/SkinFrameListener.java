package com.zalrelix.skin;

/**
 * windowShow and windowHide may veto by returning false. windowShown and windowHidden run only
 * after the change has happened, except that a modal SkinDialog, whose show blocks until it is
 * hidden, runs windowShown just before it shows.
 */
public
interface SkinFrameListener
{

  public boolean windowShow();
  public void    windowShown();
  public boolean windowHide();
  public void    windowHidden();

}
