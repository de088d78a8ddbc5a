/*
 * Edits the watermark settings in a skinned dialog built on DrmSettingsPanel: an on/off flag, the
 * text and a size index. createWatermarkDialog wires the panel to the skin API, frame, parent
 * dialog and a DrmQueryHandler, then has the panel create the dialog of the given class. configure
 * must run next: it takes the panel from the context layout, installs the listeners and seeds the
 * values. The getters read the values back from the panel. OK marks the result confirmed and hides
 * the dialog; hiding clears the flag and schedules destroy.
 */
package qnext.external.services.sphoto.dialogs;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.sphoto.browser.settings.DrmQueryHandler;
import qnext.external.services.sphoto.browser.settings.DrmSettingsPanel;
import qnext.services.api.SkinAPI;

/**
 * Dialog for the watermark on/off setting, text and image size. The result counts only if
 * isConfirmed() is true after it has been hidden.
 */
public class WatermarkDialog extends SkinDialogBase {
	/**
	 * Installed as the callback's handler; its destroy does nothing.
	 */
	private class PlaceholderComponent extends qnext.external.services.sphoto.skin.PhotoCommands {
		public void destroy() {
		}
	}
	
	private DrmSettingsPanel settingsPanel;
	
	private PlaceholderComponent placeholder;
	
	private OkListener okListener;
	
	private boolean confirmed;
	
	/**
	 * main must be a JDialog, or the cast throws. dialogClass must create a WatermarkDialog.
	 */
	public static WatermarkDialog createWatermarkDialog(SkinAPI skinAPI, JFrame parent, SkinDialog main, Class dialogClass) {
		DrmSettingsPanel settingsPanel = new DrmSettingsPanel();
		settingsPanel.getContext().setSkinApi(skinAPI);
		settingsPanel.getContext().setFrame(parent);
		settingsPanel.getContext().setDialog((JDialog)main);
		DrmQueryHandler queryHandler = new DrmQueryHandler(settingsPanel);
		settingsPanel.getContext().setCallback(queryHandler);
		return (WatermarkDialog) settingsPanel.createChildDialog(dialogClass);
	}
	
	public WatermarkDialog(SkinPanelParams params) throws SkinException {
		super(params);
		confirmed = false;
	}

	public WatermarkDialog(SkinPanelParams params, boolean setVisible) throws SkinException {
		super(params, setVisible);
		confirmed = false;
	}
	
	public void configure(boolean isEnabled, String text, int sizeIndex) {
		// Uses the DrmSettingsPanel that createWatermarkDialog set up as this dialog's layout.
		settingsPanel = (DrmSettingsPanel)context.getLayout();
		
		settingsPanel.getSkinFrame().getSkinContentPane().resizeComponents();
		
		placeholder = new PlaceholderComponent();
		settingsPanel.getCallback().setHandler(placeholder);
		
		okListener = new OkListener();
		settingsPanel.getOkButton().addActionListener(okListener);
		addComponentListener(componentListener);
		
		setTitle(settingsPanel.getTitle());
		
		// The size index is held in the quality slider, so its value range limits the index.
		settingsPanel.getQualitySlider().setValue(sizeIndex);
		settingsPanel.getWatermarkField().setText(text);
		// This key is the one isWatermarkEnabled reads back.
		settingsPanel.setBoolean("WatermarkEnabled", isEnabled);
		// Fired only after all three values are set.
		settingsPanel.fireUpdate();
	}
	
	public boolean isWatermarkEnabled() {
		return settingsPanel.getBoolean("WatermarkEnabled");
	}

	public int getSizeIndex() {
		return settingsPanel.getQualitySlider().getValue();
	}

	public String getWatermarkText() {
		return settingsPanel.getWatermarkField().getText();
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * Triggered when Ok is pressed
	 */
	private class OkListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// Hides the dialog, which also runs the hide listener, then sets confirmed.
			setVisible(false);
			confirmed = true;
		}
	}
	
	private ComponentListener componentListener = new ComponentListener() {
		public void componentHidden(ComponentEvent event) {
			// Clears the result on every hide. destroy is deferred to a later event-thread turn so
			// this hide handling finishes first.
			confirmed = false;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					destroy();
				}
			});
		}

		public void componentMoved(ComponentEvent event) {
		}

		public void componentResized(ComponentEvent event) {
		}

		public void componentShown(ComponentEvent event) {
		}
		
	};
	
}
