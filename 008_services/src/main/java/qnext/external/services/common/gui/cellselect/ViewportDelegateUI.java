package qnext.external.services.common.gui.cellselect;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicViewportUI;

import qnext.external.services.common.gui.RubberBandUI;

/**
 * <p>
 * Title: ViewportDelegateUI
 * </p>
 * <p>
 * Description: Viewport UI that forwards install, uninstall and paint to a
 * RubberBandUI.
 * 
 * </p>
 */
public class ViewportDelegateUI extends BasicViewportUI
{
  private RubberBandUI delegate;

  public ViewportDelegateUI(RubberBandUI delegate)
  {
    super();
    this.delegate = delegate;
  }

  @Override
  public void installUI(JComponent c)
  {
    // The delegate learns of the component before the basic viewport installs itself.
    delegate.addComponent(c);
    super.installUI(c);
  }

  @Override
  public void uninstallUI(JComponent c)
  {
    delegate.removeComponent(c);
    super.uninstallUI(c);
  }

  @Override
  public void paint(Graphics g, JComponent c)
  {
    super.paint(g, c);
    // Drawn after the viewport's own painting, so the rubber band appears on top.
    delegate.paint(g, c);
  }

}
