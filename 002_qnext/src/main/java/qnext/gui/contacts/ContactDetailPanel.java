/*
 * Lays out a contact-tree detail row as two columns of three labels, headers on the left and
 * values on the right, after a fixed indent. It also paints the tree's row dividers over the row.
 * The constructor styles each column from an optional skin template and nests the panels, while
 * the protected labels get no text here, leaving subclasses or package code to fill them.
 * paintComponent hands the divider drawing to the owning ContactTreePainter, then fills a small
 * strip at the top right in the tree's background color.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.Skin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ContactDetailPanel
	extends JPanel
{
	//
	// public methods ---------------------------------------------------------
	//

	//
	// Painting
	//

	/**
	 * Paints the various row dividers.
	 *
	 *	@param g			The graphics handle.
	 */
	public void paintComponent(Graphics g) {
		// Default painting runs first so the divider lines are drawn after it.
		super.paintComponent(g);

		// getBounds is in the container's coordinates, so the origin is reset to 0,0 for this
		// panel's own space, and the width drops by 9. For a 200-pixel-wide panel the lines use x
		// 0 to 190, and the strip filled below covers x 191 to 199 on row y 0.
		Rectangle cellBounds = getBounds();
		cellBounds.width -= 9;
		cellBounds.x = 0; cellBounds.y = 0;
		parent.paintRowLines(g, cellBounds, true, false);

		// Fills the 9-by-1 strip right of the narrowed bounds, along the top edge, with the tree's
		// background color.
		g.setColor(parent.getTree().getBackground());
		g.fillRect(cellBounds.x + cellBounds.width, 0,
				   9, 1);
	}

	///////////////////////////////////////////////////////////////////////////
	// public constructors
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Default constructor.
	 *
	 *	@param parent			The parent painter.
	 *	@param headerTemplate	The header interface instance.
	 *	@param valueTemplate	The value interface instance.
	 */
	public ContactDetailPanel(ContactTreePainter parent,
							  InstanceLabel headerTemplate,
							  InstanceLabel valueTemplate) {
		this.parent = parent;
		setOpaque(false);
		setLayout(new BorderLayout());

		// The indent is the width of the skin's empty protocol-state image plus 4 pixels, so a
		// 16-pixel image gives a 20-pixel column; the image must exist in the skin.
		ImageIcon ii = Skin.findImage("Protocol.State.Empty");
		JPanel westPanel = new JPanel();
		westPanel.setOpaque(false);
		westPanel.setPreferredSize(new Dimension(ii.getIconWidth() + 4, 1));

		JPanel centerPanel = new JPanel();
		centerPanel.setOpaque(false);
		centerPanel.setLayout(new BorderLayout());

		JPanel westParent = new JPanel();
		westParent.setOpaque(false);
		westParent.setLayout(new BorderLayout());
		JPanel eastParent = new JPanel();
		eastParent.setOpaque(false);
		eastParent.setLayout(new BorderLayout());

		titleLabel.setOpaque(false);
		subtitleLabel.setOpaque(false);
		footerLabel.setOpaque(false);
		valueLabel.setOpaque(false);
		extraLabel.setOpaque(false);
		noteLabel.setOpaque(false);

		// A null header template leaves the three left labels with Swing's default font and color;
		// the value template below works the same way.
		if(headerTemplate != null) {
			titleLabel.setForeground(headerTemplate.getForeground());
			titleLabel.setFont(headerTemplate.getFont());
			subtitleLabel.setForeground(headerTemplate.getForeground());
			subtitleLabel.setFont(headerTemplate.getFont());
			footerLabel.setForeground(headerTemplate.getForeground());
			footerLabel.setFont(headerTemplate.getFont());
		} // if(headerTemplate != null) {

		if(valueTemplate != null) {
			valueLabel.setForeground(valueTemplate.getForeground());
			valueLabel.setFont(valueTemplate.getFont());
			extraLabel.setForeground(valueTemplate.getForeground());
			extraLabel.setFont(valueTemplate.getFont());
			noteLabel.setForeground(valueTemplate.getForeground());
			noteLabel.setFont(valueTemplate.getFont());
		} // if(valueTemplate != null) {

		// The left column stacks title, subtitle and footer in the north, center and south slots,
		// and the right column stacks value, extra and note the same way.
		westParent.add(titleLabel, BorderLayout.NORTH);
		westParent.add(subtitleLabel, BorderLayout.CENTER);
		westParent.add(footerLabel, BorderLayout.SOUTH);
		eastParent.add(valueLabel, BorderLayout.NORTH);
		eastParent.add(extraLabel, BorderLayout.CENTER);
		eastParent.add(noteLabel, BorderLayout.SOUTH);

		// A 3-pixel gap separates the header column from the values, and the center panel adds 4
		// pixels above and 2 below.
		westParent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 3));
		centerPanel.add(westParent, BorderLayout.WEST);
		centerPanel.add(eastParent, BorderLayout.CENTER);
		centerPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));

		// Only the spacer's preferred width counts here; its height stretches to the row.
		add(westPanel, BorderLayout.WEST);
		add(centerPanel, BorderLayout.CENTER);
	}

	///////////////////////////////////////////////////////////////////////////
	// protected variables
	///////////////////////////////////////////////////////////////////////////
	
	/** Title label. */
	protected JLabel titleLabel;

	/** Subtitle label. */
	protected JLabel subtitleLabel;

	/** The footer label. */
	protected JLabel footerLabel;

	/** Value label. */
	protected JLabel valueLabel;

	/** Extra label. */
	protected JLabel extraLabel;

	/** Note label. */
	protected JLabel noteLabel;
	
	///////////////////////////////////////////////////////////////////////////
	// private variables
	///////////////////////////////////////////////////////////////////////////

	/** Parent painter. */
	private ContactTreePainter parent = null;
	
	///////////////////////////////////////////////////////////////////////////
	// instance initializer
	///////////////////////////////////////////////////////////////////////////

	{
		// The initializer runs before the constructor body, so the labels exist when the
		// constructor styles and places them.
		titleLabel = new JLabel();
		subtitleLabel = new JLabel();
		footerLabel = new JLabel();
		valueLabel = new JLabel();
		extraLabel = new JLabel();
		noteLabel = new JLabel();
	}
}
