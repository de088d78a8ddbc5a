/*
 * Ties a host's browse-view toolbar to the active photo panel. bindButtons collects the buttons
 * when the host's frame is a PhotoBrowseView. refreshButtons then enables the size, slideshow and
 * check buttons while the panel has photos, and the rotate button while it has a selection.
 * Subclasses set panel and call the bind methods, and destroy detaches the popup listener and
 * drops every reference.
 */
package qnext.external.services.sphoto.core.selection;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;

/**
 * The photo toolbar of a host: the thumbnail size, slideshow, check and rotate buttons of its
 * browse view, enabled while the active photo panel has photos (rotate while some are selected).
 */
public abstract class ToolbarButtons implements ListHost, Destroyable {

	protected GuiHost skin;

	/**
	 * The active photo panel.
	 */
	protected PhotoViewPanel panel;

	/**
	 * Starts empty, so refreshButtons and disableButtons do nothing until bindButtons finds a
	 * browse view.
	 */
	private AbstractButton[] photoButtons = new AbstractButton[0];
	private AbstractButton rotateButton;

	public ToolbarButtons(GuiHost skin) {
		this.skin = skin;
	}

	/**
	 * Takes the buttons of the host's browse view.
	 */
	protected void bindButtons() throws Exception {
		// Any other kind of frame leaves the buttons unbound.
		if (skin.getSkinFrame() instanceof PhotoBrowseView) {
			PhotoBrowseView view = (PhotoBrowseView) skin.getSkinFrame();
			photoButtons = new AbstractButton[] {view.getIncreaseThumbsButton(), view.getDecreaseThumbsButton(),
					view.getSlideshowButton(), view.getCheckAllButton(), view.getUnCheckAllButton()};
			rotateButton = view.getRotateButton();
		}
	}

	/**
	 * The active panel's menu opens on the host's component too.
	 */
	protected void bindPopupButton() {
		JComponent component = skin.getSkinComponent();
		// Skipped quietly when either the panel or the component is missing.
		if (null != panel && null != component) {
			panel.addPopupListener(component);
		}
	}

	public PhotoViewPanel getListModel() {
		return panel;
	}

	/**
	 * Repaints the host's component and updates the buttons; the panel's own refreshDisplay calls
	 * this, so the panel is not refreshed from here.
	 */
	public void repaintAll() {
		JComponent component = skin.getSkinComponent();
		if (null != component) {
			component.repaint();
		}
		refreshButtons();
	}

	public void refreshButtons() {
		// A null panel, or a null or empty photo list, counts as having no photos, and the buttons
		// are then disabled.
		boolean hasPhotos = (null != panel) && (null != panel.getPhotos()) && (0 < panel.getPhotos().size());
		boolean hasSelection = (null != panel) && (null != panel.getSelectedPhotos()) && (0 < panel.getSelectedPhotos().size());
		for (int i = 0; i < photoButtons.length; i++) {
			// The browse view may return null for some buttons; those are skipped.
			if (null != photoButtons[i]) {
				photoButtons[i].setEnabled(hasPhotos);
			}
		}
		if (null != rotateButton) {
			rotateButton.setEnabled(hasSelection);
		}
	}

	public void disableButtons() {
		for (int i = 0; i < photoButtons.length; i++) {
			if (null != photoButtons[i]) {
				photoButtons[i].setEnabled(false);
			}
		}
		if (null != rotateButton) {
			rotateButton.setEnabled(false);
		}
	}

	public void destroy() {
		if (null != panel) {
			// Removes the listener that bindPopupButton added, before the panel reference is
			// dropped.
			panel.removePopupListener(skin.getSkinComponent());
		}
		// After destroy no buttons are held, so a later refresh does nothing until bindButtons
		// runs again.
		photoButtons = new AbstractButton[0];
		rotateButton = null;
		panel = null;
	}
}
