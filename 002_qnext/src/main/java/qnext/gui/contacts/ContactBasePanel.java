package qnext.gui.contacts;

import com.zalrelix.skin.InstanceToolBox;
import com.zalrelix.skin.Skin;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JToolTip;

/**
 * Base panel for the tree node renderers, giving them skinned tooltips and a way to stop editing.
 */
public class ContactBasePanel
	extends JPanel
{
	//
	// public methods ---------------------------------------------------------
	//

	/**
	 * <p>Adds a cancel listener that stops editing.</p>
	 *
	 *	@param tree			The tree to stop.
	 *	@param shouldStop	Whether or not we should stop when the mouse
	 *						button is pressed.
	 */
	public void addStopEditingOnPress(final ContactTree tree,
									  final boolean shouldStop) {
		// Every call with true adds another listener; they are never removed.
		if(shouldStop) {
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent mouseEvent) {
					tree.stopEditing();
				}
			});
		}
	}

	/**
	 * Creates a tooltip for this panel.
	 *
	 *	@return A tooltip.
	 */
	public JToolTip createToolTip() {
		// Without a skin the plain Swing tooltip is used.
		if(skin != null)
			return InstanceToolBox.setToolTip(
				skin, InstanceToolBox.createToolTip(this));
		return super.createToolTip();
	}

	///////////////////////////////////////////////////////////////////////////
	// protected methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * <p>Sets the dynamic skin.</p>
	 *
	 *	@param theSkin		The current skin.
	 */
	protected void setSkin(Skin theSkin) {
		this.skin = theSkin;
	}

	///////////////////////////////////////////////////////////////////////////
	// private variables
	///////////////////////////////////////////////////////////////////////////

	/** The current skin. */
	private Skin skin = null;
}
