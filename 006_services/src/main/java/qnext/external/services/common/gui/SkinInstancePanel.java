package qnext.external.services.common.gui;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;

import java.awt.Graphics;
import java.awt.Insets;

import qnext.external.services.common.gui.skin.SkinLayout;

/**
 * An InstancePanel customized to render SkinService Skins and components
 */
public class SkinInstancePanel extends InstancePanel
{
  private Object userData;

  /**
   * @param ctx The SkinContext containing the component to draw.
   */
  public SkinInstancePanel(SkinLayout ctx)
  {
    // Builds the panel from the context's frame and the skin's "Default.Static" template, with a
    // new FramePanel and zero insets.
    this(ctx.getSkinFrame(), ctx.getSkinApi().getUtility().getSkin().findTemplate("Default.Static"), new FramePanel(), new Insets(0, 0, 0, 0));
  }

  /**
   * @param skinFrame The Skin frame that this is displaying
   * @param template the template that this is cloned from
   * @param framePanel the parent FramePanel
   * @param insets The border around the contents of the panel
   */
  public SkinInstancePanel(SkinFrame skinFrame, ComponentTemplate template, FramePanel framePanel, Insets insets)
  {
    super(skinFrame, template, framePanel, insets);
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    // Calls the installed UI's paint again after the normal painting, so overlays such as a rubber
    // band draw on top.
    if (null != ui) ui.paint(g, this);
  }

  public Object getUserData()
  { return(userData); }

  public void setUserData(Object userData)
  { this.userData= userData; }
}
