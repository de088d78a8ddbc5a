package qnext.peernode.video.conference;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Dimension;
import java.awt.event.MouseListener;

@SuppressWarnings("serial")
final class PanelPopupMenu extends SkinPopupMenu {

	private final InstancePanel panel;
	private final MouseListener mouseListener;

	/**
	 * Constructor
	 * 
	 * @param popupPanel
	 * @param mouseListener
	 */
	public PanelPopupMenu(final InstancePanel popupPanel,
			final MouseListener mouseListener) {

		super();
		// Heavyweight popup, so the menu can show over heavyweight components.
		setLightWeightPopupEnabled(false);

		// Listen for events:
		panel = popupPanel;
		this.mouseListener = mouseListener;
		// Children get the same listener because their mouse events do not reach the panel.
		panel.addMouseListener(mouseListener);
		for (int i = 0; i < panel.getComponentCount(); ++i) {

			// Listen to all components inside the panel:
			panel.getComponent(i).addMouseListener(mouseListener);
		}
		// Set the new size:
		panel.setVisible(true);
		// No layout manager: the panel keeps its own size and the menu is sized to match it.
		this.setLayout(null);
		this.setSize(panel.getSize());
		this.setPreferredSize(panel.getSize());
		this.add(panel, 0);
		this.validate();
	}

	/**
	 * Removes mouse listeners and all components.
	 */
	public void dispose() {
		
		// Cleanup listeners:
		for (int i = 0; i < panel.getComponentCount(); ++i) {

			// Stop listening to the components inside the panel:
			panel.getComponent(i).removeMouseListener(mouseListener);
		}
		// Undoes exactly what the constructor added; components added to the panel after
		// construction were never registered.
		panel.removeMouseListener(mouseListener);

		removeAll();		
	}
	
	/**
	 * Min and max both equal the preferred size, so the menu cannot be resized away from the
	 * panel's size.
	 */
	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}
	
	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public InstancePanel getPanel() {
		return panel;
	}
}
