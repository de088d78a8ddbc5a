/*
 * Wraps a skin template in a panel placed inside an ordinary Swing container. create builds it on
 * the "Default.Static" template with zero insets and puts it at the host's center. It also resizes
 * the skin frame's content on every resize, while setLogo keeps at most one logo visible.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.FramePanel;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.services.api.SkinAPI;

/**
 * A skinned panel that fills a plain host panel, so a skin template can be laid out inside a
 * window that is not itself skinned; it can show a logo image of the template.
 */
public class SkinDecoratorPanel extends SkinInstancePanel
{
	private InstanceImage logo;

	private SkinDecoratorPanel(SkinFrame skinFrame, SkinAPI api)
	{
		// The constructor is private, so create is the only way to get an instance, and every
		// instance has its host layout and resize hook in place.
		super(skinFrame, api.getUtility().getSkin().findTemplate("Default.Static"), new FramePanel(), new Insets(0, 0, 0, 0));
	}

	/**
	 * Creates the panel and puts it into the host panel, filling it; the template laid out in it
	 * follows its size.
	 */
	public static SkinDecoratorPanel create(JPanel host, SkinAPI api, final SkinFrame skinFrame)
	{
		final SkinDecoratorPanel panel = new SkinDecoratorPanel(skinFrame, api);
		host.setLayout(new BorderLayout());
		host.add(panel, BorderLayout.CENTER);
		// validate lays the host out at once, so the panel has a size before its first resize
		// event.
		host.validate();
		panel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				skinFrame.getSkinContentPane().resizeComponents(panel);
			}
		});
		return panel;
	}

	/**
	 * Shows the given image of the template as the logo.
	 */
	public void setLogo(InstanceImage logo)
	{
		// The old logo is hidden first, so switching logos, or passing null, never leaves two
		// logos showing.
		if (null != this.logo)
		{
			this.logo.setVisible(false);
		}
		this.logo = logo;
		if (null != logo)
		{
			logo.setVisible(true);
		}
	}
}
