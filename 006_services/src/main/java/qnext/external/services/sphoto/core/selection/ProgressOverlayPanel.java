package qnext.external.services.sphoto.core.selection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import qnext.external.services.common.gui.SkinProgressBar;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.buffer.ThumbnailBounds;
import qnext.services.api.SkinAPI;

/*******************************************************************************
 * A panel showing a progress bar with an optional completion icon
 *******************************************************************************/
public class ProgressOverlayPanel implements SelectionCallback, ProgressListener {
	/** The panel holding the progress bar */
	private JPanel container;

	/** The reference to progress bar */
	private SkinProgressBar progressBar;

	/** The data used to index the progress bar values */
	private Span progressValue;

	/** Observers of selection view */
	private ThumbnailBounds observers = new ThumbnailBounds();

	/** True if icon has been added */
	private boolean iconAdded = false;

	/** Icon to draw when progress completed state */
	private ImageIcon icon;

	/** Label showing the icon */
	private JLabel iconLabel;
	/**
	 * This skin is used when the progress bar is built, so it must be set before buildLayout runs.
	 */
	private SkinAPI skinApi;
	/**
	 * Only the value 100 marks success and shows the icon when the bar is full.
	 */
	private int doneValue;
	
	/**
	 * Configure viewing area
	 * @param skinApi The skin used to render components
	 * @param container The panel to place the progress bar in
	 */
	public ProgressOverlayPanel(SkinAPI skinApi, JPanel container) {
		this.container = container;
		this.skinApi = skinApi;

		// The constructor passes null, so no configuration panel is added.
		buildLayout(null);
	}

	/**
	 * Place progress bar elements in container
	 * @param components The components to configure
	 */
	private void buildLayout(Object[] components) {
		// Create a progress bar
		progressBar = new SkinProgressBar(skinApi);
		progressBar.setOpaque(false);
		Color foreground = SkinLayout.getStandardAttributes().getForeground();
		Border lineBorder = BorderFactory.createLineBorder(foreground);
		progressBar.setBorder(lineBorder);
		// The bar stays hidden until updateProgress reports an unfinished value.
		progressBar.setVisible(false);

		// Lay out components in a grid
		GridBagLayout layout = new GridBagLayout();
		container.setLayout(layout);

		// Grow progress bar in vertical and horizontal directions with no padding
		GridBagConstraints progressCons = new GridBagConstraints();
		progressCons.anchor = GridBagConstraints.CENTER;
		progressCons.fill = GridBagConstraints.BOTH;
		progressCons.gridheight = 1;
		// The bar spans two columns; addIconLabel places the icon in column 1 over the same row.
		progressCons.gridwidth = 2;
		progressCons.gridx = 0;
		progressCons.gridy = 0;
		progressCons.insets = new Insets(0, 1, 2, 20);
		progressCons.ipadx = 0;
		progressCons.ipady = 0;
		progressCons.weightx = 1.0;
		progressCons.weighty = 1.0;
		container.add(progressBar);

		// Constraints are set after add, because the add call without constraints registered
		// defaults.
		layout.setConstraints(progressBar, progressCons);

		if (null != components) {
			JPanel configPanel = new JPanel();

			for (int i = 0; i < components.length; i++) {

				// If element is a component
				Object object = components[i];
				if (object instanceof Component) {

					// Add to panel
					Component component = (Component) object;
					configPanel.add(component);
				}
			}

			// BorderLayout.SOUTH is passed to a GridBagLayout, which rejects a constraint that is
			// not a GridBagConstraints.
			container.add(configPanel, BorderLayout.SOUTH);
		}
	}

	/**
	 * Add an icon on the progress bar to indicate work complete state
	 * @param icon The icon to add to the progress bar
	 */
	public void addIconLabel(ImageIcon icon) {
		// If already constructed
		if (iconAdded) {
			// Abandon
			return;
		}

		// The flag is checked again under the lock so only one caller builds the label.
		synchronized (this) {
			// If already constructed
			if (iconAdded) {
				// Abandon
				return;
			}

			iconAdded = true;
		}

		// Take note of icon
		this.icon = icon;

		// Create label for icon
		iconLabel = new JLabel();

		// The label is fixed at 6x6 px whatever the icon size.
		Dimension dimension = new Dimension(6, 6);
		iconLabel.setPreferredSize(dimension);
		iconLabel.setOpaque(false);
		iconLabel.setBorder(null);

		container.add(iconLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, 0, new Insets(
				0, 8, 0, 0), 0, 0));

	}

	/*******************************************************************************
	 * Make icon visible
	 *******************************************************************************/
	public void showIcon() {
		// If no icon
		if (false == iconAdded) {
			// Abandon
			return;
		}

		// Display icon
		iconLabel.setIcon(icon);
	}

	/*******************************************************************************
	 * Hide icon
	 *******************************************************************************/
	public void hideIcon() {
		// If no icon
		if (false == iconAdded) {
			// Abandon
			return;
		}

		// Clear icon
		iconLabel.setIcon(null);
	}

	/*******************************************************************************
	 * Updates the configured rectangle
	 * @param gaze The source model
	 *******************************************************************************/
	public void onChanged(ThumbnailBounds gaze) {
		observers.copyFrom(gaze);
	}

	/**
	 * @param done The value to designate as completed state
	 */
	public void setDoneValue(int done) {
		this.doneValue = done;
		
	}

	/*******************************************************************************
	 * Invoked internally or externally to force re-render
	 * @param progress The progress value
	 *******************************************************************************/
	public void updateProgress(Span progress) {
		// Take note of the progress
		setProgressValue(progress);

		// Span values map straight onto the bar's range. For example, start 0, current 40 and end
		// 100 shows 40%.
		int startLimit = progressValue.getStart();
		int value = progressValue.getCurrent();
		int endLimit = progressValue.getEnd();

		// Define bounds for the progress bar
		progressBar.setMinimum(startLimit);
		progressBar.setMaximum(endLimit);
		progressBar.setValue(value);

		// Calculate progress
		boolean incomplete = value != startLimit || startLimit < 0;

		// If progress has started
		if (incomplete) {
			// Obtain the glass pane
			Component glassPane = container.getRootPane().getGlassPane();

			// Release it if it can be destroyed
			if (glassPane instanceof Destroyable) {
				((Destroyable)glassPane).destroy();
			}
		}
		
		// The bar is checked after setValue, so a value beyond the maximum is clamped and still
		// counts as full.
		if (progressBar.getValue() == progressBar.getMaximum()) {
			// Hide component		
			progressBar.setVisible(false);
			progressBar.repaint();
			
			// If in completed state
			boolean doneState = doneValue == 100;
			if (doneState) {
				// Show icon
				showIcon();
			}
			
			// Otherwise it is inconsistent
			else {
				// Hide icon
				hideIcon();
			}
			
		}else {
		
			// While progress runs, the icon is cleared so a previous completed state is not shown.
			hideIcon();
			// Make visible
			progressBar.setVisible(true);
			
		}
	}
	
	/**
	 * @return The progress value data
	 */
	public Span getProgressValue() {
		// Return value
		return progressValue;
	}

	/**
	 * Define the progress value data
	 * @param progressValue The progress value data
	 */
	public void setProgressValue(Span progressValue) {
		this.progressValue = progressValue;
	}

	/**
	 * @return The progress bar
	 */
	public SkinProgressBar getProgressBar() {
		return progressBar;
	}
}
