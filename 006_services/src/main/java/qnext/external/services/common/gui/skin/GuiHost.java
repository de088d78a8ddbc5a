/*
 * Declares what a skinned view offers its parts: its skin frame and component, the skin API, texts
 * looked up by an integer code, its panel parameters and a configuration that can be read or
 * replaced.
 */
package qnext.external.services.common.gui.skin;

import javax.swing.JComponent;

import qnext.services.api.SkinAPI;

/**
 * A view that hosts skinned parts: its skin layout and component, the skin API and texts, its
 * skin parameters and its GUI configuration.
 */
public interface GuiHost
{
	public SkinLayout getSkinFrame();

	public JComponent getSkinComponent();

	public SkinAPI getSkinApi();

	public String getLocalizedText(Integer code);

	public SkinPanelParams getContext();

	public GuiConfiguration getGuiConfiguration();

	public void setGuiConfiguration(GuiConfiguration guiConfiguration);

	/**
	 * Lays the host's component out again and repaints it.
	 */
	public void reset();
}
