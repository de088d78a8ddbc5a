/*
 * Shows a fixed palette as a grid of coloured cells and tracks one selected index. The constructor
 * sizes the grid. initGUI builds one cell per colour: skin labels positioned by expressions
 * relative to the parent when the panel sits in a skin frame, otherwise plain JLabels placed at
 * pixel positions. Mouse presses, optional hovering and the arrow keys change the selection, which
 * is shown by the selected cell's border. A click or Enter fires confirmation. An index set before
 * the GUI exists is kept in pendingIndex.
 */
package com.zalrelix.common.dialog.choosers.color;

import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.SkinWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import qnext.services.api.SkinAPI;

public class ColorIndex extends BasicChooser {
	/**
	 * Unselected cells use the bevel border. The selected cell uses the black or the grey line,
	 * depending on whether the panel owns focus.
	 */
	private static final Border defaultBorder = new BevelBorder(BevelBorder.LOWERED, Color.LIGHT_GRAY, Color.GRAY);
	private static final Border focusedBorder = new LineBorder(Color.BLACK, 2);
	private static final Border unfocusedBorder = new LineBorder(Color.GRAY, 2);

	/**
	 * Bit flags combined in options. This one leaves cells without their index text.
	 */
	public static final int OPT_NO_NUMBERS = 1;
	
	/**
	 * With this flag, moving the mouse over a cell selects it without a press.
	 */
	public static final int OPT_CHANGE_SELECTION_ON_MOUSE_ENTERED = 2;

	private final int columns, rows, options;
	private final JComponent cells[];
	/**
	 * -1 means nothing is selected.
	 */
	private int selectedIndex = -1;
	
	private Color[] colors;
	/**
	 * Defaults to 0, so cell 0 is selected once the GUI is built unless another index was set
	 * earlier.
	 */
	private int pendingIndex;
	
	private final IndexKeyHandler keyHandler = new IndexKeyHandler();
	/**
	 * The panel's original focusability, restored in dispose.
	 */
	private boolean wasFocusable;

	public ColorIndex(SkinAPI skinAPI, Color[] colors, int columns) {
		this(skinAPI, colors, columns, 0);
	}

	public ColorIndex(SkinAPI skinAPI, final Color[] colors, int columns, int options) {
		super(skinAPI);
		if (colors == null || colors.length == 0) {
			throw new IllegalArgumentException("Cannot display an empty palette.");
		}
		// A column count below 1 or above the palette size becomes one row holding every colour.
		if (columns < 1 || columns > colors.length) {
			columns = colors.length;
		}
		this.columns = columns;
		// Ceiling division: 10 colours in 4 columns gives 1 + 9/4 = 3 rows.
		this.rows = 1 + ((colors.length - 1) / columns);
		this.options = options;
		cells = new JComponent[colors.length];
		this.colors = colors;
	}
	
	protected String getXMLFile() {
		return null;
	}
	
	protected String getFrameID() {
		return null;
	}
	
	protected void initGUI(){
		
		// The panel must be focusable for the key handler to receive arrow keys and Enter.
		wasFocusable = panel.isFocusable();
		panel.setFocusable(true);
		panel.addKeyListener(keyHandler);
		panel.addFocusListener(keyHandler);

		Dimension gapSize = getGapSize();
		// Skin-expression layout is used only when the panel belongs to a skin frame.
		boolean textured = SkinWindow.getSkinFrame(panel) != null;
		String widthEx = null, heightEx = null;
		Dimension entrySize = null;
		InstanceLabel templateLabel = null;
		if (textured) {
			// With a gap width of 2 and 4 columns, this gives "(Parent.Width-10)/4", which splits
			// the space left after the five gaps.
			widthEx = "(Parent.Width-" + (gapSize.width * (columns + 1)) + ")/" + columns;
			heightEx = "(Parent.Height-" + (gapSize.height * (rows + 1)) + ")/" + rows;
		} else {
			entrySize = getEntrySize();
			templateLabel = createLabel();
		}
		for (int i = 0; i < cells.length; i++) {
			JComponent c;
			if (textured) {
				InstanceLabel p = createLabel();
				c = p;
				FrameLabel fp = (FrameLabel)p.getFrameComponent();
				if ((options & OPT_NO_NUMBERS) == 0) {
					fp.setJustification(2);
					p.setText(String.valueOf(i));
				}
				fp.setSkinBounded(true);
				ComponentBounds cb = p.getComponentBounds();
				cb.setWidth(widthEx);
				cb.setHeight(heightEx);
				// A cell at column i % columns starts at (cell width + gap) times that column,
				// plus one leading gap. Y does the same with the row i / columns.
				cb.setX("(tag{this}.width+" + gapSize.width + ")*" + (i % columns) + "+" + gapSize.width);
				cb.setY("(tag{this}.height+" + gapSize.height + ")*" + (i / columns) + "+" + gapSize.height);
			} else {
				JLabel p = new JLabel();
				c = p;
				if ((options & OPT_NO_NUMBERS) == 0) {
					p.setHorizontalAlignment(JLabel.CENTER);
					p.setText(String.valueOf(i));
				}
				p.setForeground(templateLabel.getForeground());
				p.setFont(templateLabel.getFont());
				p.setSize(entrySize);
				// With 15-pixel cells and a 2-pixel gap, a cell in column 2 is placed at x =
				// (15+2)*2+2 = 36.
				p.setLocation((entrySize.width + gapSize.width) * (i % columns) + gapSize.width, 
					(entrySize.height + gapSize.height) * (i / columns) + gapSize.height);
			}
			cells[i] = c;
			c.setBackground(colors[i]);
			c.setOpaque(true);
			final int cellIndex = i;
			// A press selects the cell before the click that follows it confirms, so confirmation
			// sees the pressed cell.
			c.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					setSelectedIndex(cellIndex);
				}
				public void mouseClicked(MouseEvent evt) {
					fireConfirmationEvent();
				}
				public void mouseEntered(MouseEvent evt) {
					if ((options & OPT_CHANGE_SELECTION_ON_MOUSE_ENTERED) != 0) {
						setSelectedIndex(cellIndex);
					}
				}
			});
			c.setBorder(defaultBorder);
			panel.add(c);
		}
		// The colours now live only as cell backgrounds, which getSelectedColor reads.
		colors = null;
		setSelectedIndex(pendingIndex);
	}

	/**
	 * The index must lie within 0..cells.length-1 once the GUI exists. Re-selecting the current
	 * index fires no event.
	 */
	public void setSelectedIndex(int index) {
		if (!isGUICreated()){
			pendingIndex = index;
			return;
		}
		if (index != selectedIndex) {
			if (selectedIndex != -1) {
				cells[selectedIndex].setBorder(defaultBorder);
			}
			cells[index].setBorder(panel.isFocusOwner() ? focusedBorder : unfocusedBorder);
			selectedIndex = index;
			fireSelectionChangeEvent();
		}
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public Color getSelectedColor() {
		return selectedIndex == -1 ? null : cells[selectedIndex].getBackground();
	}
	
	public void dispose() {
		// Undoes the focus changes made in initGUI before the base class disposes.
		panel.setFocusable(wasFocusable);
		panel.removeFocusListener(keyHandler);
		panel.removeKeyListener(keyHandler);
		super.dispose();
	}
	
	public Dimension getPreferredSize() {
		Dimension size = getEntrySize();
		Dimension gap = getGapSize();
		// For 4 columns, 3 rows, 15-by-15 cells and a 2-by-3 gap, this gives 4*17+2 = 70 wide and
		// 3*18+3 = 57 high.
		return new Dimension(columns * (size.width + gap.width) + gap.width, rows * (size.height + gap.height) + gap.height);
	}
	
	private Dimension getGapSize() {
		// Both sizes come from the skin resources, using these numbers as fallbacks.
		return CommonResourceLoader.getDimension(skinAPI, "ColorIndex.gap", 2, 3);
	}
	
	private Dimension getEntrySize() {
		return CommonResourceLoader.getDimension(skinAPI, "ColorIndex.entry", 15, 15);
	}

	private InstanceLabel createLabel() {
		return skinAPI.getUtility().createTemplateLabel("Service.Font.Standard");
	}
	
	private class IndexKeyHandler extends KeyAdapter implements FocusListener {
		
		/**
		 * Arrows wrap within the grid. With 4 columns and 10 cells: LEFT from 8 goes to 11, which
		 * is clamped to 9. RIGHT from 9 goes to 10, which is past the end and drops back to the
		 * row start, 8. UP from 3 gives -1+12 = 11, which does not exist, so it becomes 7. DOWN
		 * from 7 gives 11, which wraps to 11%4 = 3.
		 */
		public void keyPressed(KeyEvent evt) {
			switch (evt.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				{
					int i = selectedIndex - 1;
					if ((selectedIndex % columns) == 0) {
						i += columns;
						if (i >= cells.length) {
							i = cells.length - 1;
						}
					}
					setSelectedIndex(i);
					evt.consume();
				}
				break;
			case KeyEvent.VK_RIGHT:
				{
					int i = selectedIndex + 1;
					if ((i % columns) == 0) {
						i -= columns;
					} else if (i >= cells.length) {
						i -= (i % columns);
					}
					setSelectedIndex(i);
					evt.consume();
				}
				break;
			case KeyEvent.VK_UP:
				{
					int i = selectedIndex - columns;
					if (i < 0) {
						i += (rows * columns);
						if (i >= cells.length) {
							i -= columns;
						}
					}
					setSelectedIndex(i);
					evt.consume();
				}
				break;
			case KeyEvent.VK_DOWN:
				{
					int i = selectedIndex + columns;
					if (i >= cells.length) {
						i %= columns;
					}
					setSelectedIndex(i);
					evt.consume();
				}
				break;
			case KeyEvent.VK_ENTER:
				fireConfirmationEvent();
				evt.consume();
				break;
			}
		}
		
		/**
		 * Changing focus recolours only the selected cell's border.
		 */
		public void focusGained(FocusEvent evt) {
			cells[selectedIndex].setBorder(focusedBorder);
		}
		
		public void focusLost(FocusEvent evt) {
			cells[selectedIndex].setBorder(unfocusedBorder);
		}
		
	}

}
