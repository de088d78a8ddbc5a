package com.zalrelix.common.dialog.choosers.font;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * This class defines a dialog box with a {@link FontChooser} as its chooser.
 */
public class FontChooserDialog extends BasicChooserDialog {

	/**
	 * Shared by all instances: set on each confirmation and used as the preselection whenever none
	 * is given.
	 */
	private static Font lastFont = null;

	private final FontChooser chooser;

	/**
	 * Creates the font chooser dialog.
	 *
	 * @param skinAPI						The API containing the resources.
	 * @param parent  parent frame. A modal dialog is either centered above
	 *   that parent component or if no parent component is provided above
	 *   an invisible component centered behind the center of the graphics
	 *   device the application is running on.
	 * @param preselect  the font to select, or <code>null</code>
	 */
	public FontChooserDialog(SkinAPI skinAPI, JFrame parent, Font preselect) {
		this(skinAPI, (Component) parent, preselect);
	}


	/**
	 * Creates the font chooser dialog.
	 *
	 * @param skinAPI						The API containing the resources.
	 * @param parent  parent component. A modal dialog is either centered above
	 *   that parent component or if no parent component is provided above
	 *   an invisible component centered behind the center of the graphics
	 *   device the application is running on.
	 * @param preselect  the font to select, or <code>null</code>
	 */
	public FontChooserDialog(SkinAPI skinAPI, Component parent, Font preselect) {
		super(skinAPI, parent);

		setTitle(CommonResourceLoader.getString(skinAPI, "IDS_FONT_CHOOSER_DIALOG_TITLE"));

		chooser = new FontChooser(skinAPI);
		chooser.setConfirmationListener(this);
		// A null preselect falls back to the font from the last confirmed dialog; that may also be
		// null, which leaves nothing selected.
		chooser.setSelectedFont(preselect == null ? lastFont : preselect);
	}


	public FontChooserDialog(SkinAPI skinAPI, JFrame parent) {
		this(skinAPI, (Component) parent, lastFont);
	}


	public FontChooser getChooser() {
		return chooser;
	}


	@Override
	public void dispose() {
		chooser.dispose();
		super.dispose();
	}


	@Override
	public void confirmed() {
		// store the current selection
		lastFont = chooser.getSelectedFont();
		super.confirmed();
	}


	/**
	 * Modal convenience method.
	 *
	 * Creates a font chooser and shows it. The chosen font is returned.
	 *
	 * @param skinAPI						The API containing the resources.
	 * @param parent				parent frame. A modal dialog is either centered above that parent
	 *							frame or if no parent component is provided above an invisible component
	 *							centered behind the center of the graphics device the application is
	 *							running on.
	 * @return the chosen font, or <code>null</code> if no selection was made.
	 */
	public static Font showDialog(SkinAPI skinAPI, JFrame parent) {
		// Mode 1 is the mode both JFrame overloads use.
		return showDialog(skinAPI, parent, lastFont, 1);
	}


	/**
	 * Modal convenience method.
	 *
	 * Creates a font chooser and shows it. The chosen font is returned.
	 *
	 * @param skinAPI						The API containing the resources.
	 * @param parent  parent component. A modal dialog is either centered above that parent
	 *   component or if no parent component is provided above an invisible component
	 *   centered behind the center of the graphics device the application is running on.
	 * @param preselect  the font to select, or <code>null</code>
	 * @return the chosen font, or <code>null</code> if no selection was made.
	 */
	public static Font showDialog(SkinAPI skinAPI, JFrame parent, Font preselect) {
		return showDialog(skinAPI, parent, preselect, 1);
	}


	/**
	 * Creates a font chooser and shows it. The chosen font is returned.
	 *
	 * @param skinAPI						The API containing the resources.
	 * @param parent  parent component. A modal dialog is either centered above that parent
	 *   component or if no parent component is provided above an invisible component
	 *   centered behind the center of the graphics device the application is running on.
	 * @param preselect  the font to select, or <code>null</code>
	 * @param mode  the desired presentation mode
	 * @return the chosen font, or <code>null</code> if no selection was made.
	 */
	public static Font showDialog(SkinAPI skinAPI, final Component parent, final Font preselect, final int mode) {
		final FontChooserDialog[] dialog = { null };

		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				dialog[0] = new FontChooserDialog(skinAPI, parent, preselect);
			}
		});

		// show(mode) is called on the caller's thread; creating the dialog and reading its result
		// both go through invokeAndWait.
		dialog[0].show(mode);

		final Font[] result = { null };

		Toolbox.invokeAndWait(new Runnable() {
			public void run() {
				// The font is read before dispose() and only when confirmed; a cancelled dialog
				// gives null.
				result[0] = dialog[0].isConfirmed() ? dialog[0].getChooser().getSelectedFont() : null;
				dialog[0].dispose();
			}
		});

		return result[0];
	}


	/**
	 * Non-blocking convenience method.
	 *
	 * Creates a font chooser and shows it. The dialog is disposed automatically when it
	 * is hidden.
	 *
	 * @param parent  parent component. A modal dialog is either centered above that parent
	 *   component or if no parent component is provided above an invisible component
	 *   centered behind the center of the graphics device the application is running on.
	 * @param preselect  the font to select, or <code>null</code>
	 * @param mode  the desired presentation mode
	 * @param hideListener  this listener is notified if the dialog is hidden
	 */
	public static void showDialog(SkinAPI skinAPI, final Component parent, final Font preselect,
								  final int mode, final IHideListener hideListener) {
		// Returns at once; the dialog is disposed by AutoDisposeHideListener when it is hidden.
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				new FontChooserDialog(skinAPI, parent, preselect)
					.show(mode, new BasicSkinDialog.AutoDisposeHideListener(hideListener));
			}
		});
	}


	@Override
	protected BasicChooser getBasicChooser() {
		return chooser;
	}


	@Override
	protected Dimension getDefaultSize() {
		// Falls back to 407 by 186 when the skin defines no "FontChooserDialog" dimension.
		return CommonResourceLoader.getDimension(getSkinAPI(), "FontChooserDialog", 407, 186);
	}

}
