package qnext.client.layout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;

/**
 * Layout grid panel holding the service cells of a zone layout tab.
 */
public class GridPanel extends JPanel 
	{

    /**
     * Each grid dimension is split into GRID_SIZE units, so grid coordinates run from 0 to 100.
     * Cells sit in padding insets of CELL_PADDING pixels.
     */
    private static final Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
    
    public static final int GRID_SIZE = 100;
    public static final int CELL_PADDING = 4;
    public static final int BORDER_WIDTH = CELL_PADDING * 2;
    
    private ZoneLayoutTab parent = null;
    private Font font = null;
    private int lineHeight = 0;
    /**
     * The top inset grows to lineHeight when titles are shown and padding is enabled. With padding
     * off, all four insets are 0.
     */
    private Insets insets = new Insets(CELL_PADDING, CELL_PADDING, CELL_PADDING, CELL_PADDING);
    private boolean paddingEnabled = true;
    private boolean titleShown = false;
    private boolean gridVisible = true;
	
	/**
	 * Public constructor
     * 
	 * @param parent ZoneLayoutTab object
	 */
	public GridPanel (ZoneLayoutTab parent)
		{
		this.parent = parent;
		setFocusable(true);
		setEnabled(true);
		
		// key listener
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent event)
				{
				if (event.getKeyCode() == KeyEvent.VK_DELETE)
					{
					// Delete clears the tab's services. The meaning of the two flags is defined by
					// ZoneLayoutTab.
					GridPanel.this.parent.clearServices(false, true);
					}
				}
			});
		}
	
	/**
	 * Get tab layout instance.
     * 
     * @return tab layout instance
	 */
	public ZoneLayoutTab getTab()
		{
		return parent;
		}

	/**
	 * Is the grid visible
     * 
     * @return boolean grid visibility state
	 */
	public boolean isGridVisible() 
		{
		return gridVisible;
		}

	/**
	 * Set the grid visible
     * 
     * @param gridVisible grid visibility state
	 */
	public void setGridVisible(boolean gridVisible) 
		{
		this.gridVisible = gridVisible;
		repaint();
		}

	/**
	 * Is padding enabled
     * 
     * @return boolean true if enabled
	 */
	public boolean isPaddingEnabled() 
		{
		return paddingEnabled;
		}

	/**
	 * Set padding enabled
	 * 
     * @param paddingEnabled boolean enabled state
	 */
	public void setPaddingEnabled(boolean paddingEnabled) 
		{
		if(this.paddingEnabled == paddingEnabled)
			return;
		
		this.paddingEnabled = paddingEnabled;
		if(paddingEnabled)
			{
			// lineHeight is 0 until the font is first initialized. initFont then sets the top
			// inset if titles are already shown.
			if(titleShown)
				insets.top = lineHeight;
			else
				insets.top = CELL_PADDING;
			
			insets.left = CELL_PADDING;
			insets.right = CELL_PADDING;
			insets.bottom = CELL_PADDING;
			}
		else
			{
			insets.left = 0;
			insets.top = 0;
			insets.right = 0;
			insets.bottom = 0;
			}

		Component[] comps = getComponents();
		// Index 0 is skipped because the first child is not a ServiceBoxPanel. Every later child
		// must be one, or the cast fails.
		for (int a = 1; a < comps.length; a++)
			{
			((ServiceBoxPanel) comps[a]).revalidate();
			}
		repaint();
		}

	/**
	 * Is title shown
     * 
     * @return boolean true if shown
	 */
	public boolean isTitleShown() 
		{
		return titleShown;
		}

	/**
	 * Set title shown
	 * 
     * @param titleShown boolean shown state
	 */
	public void setTitleShown(boolean titleShown) 
		{
		if(this.titleShown == titleShown)
			return;
		
		this.titleShown = titleShown;
		
		if(!paddingEnabled)
			return;

		if(titleShown)
			insets.top = lineHeight;
		else
			insets.top = CELL_PADDING;

		Component[] comps = getComponents();
		for (int a = 1; a < comps.length; a++)
			{
			((ServiceBoxPanel) comps[a]).revalidate();
			}
		repaint();
		}

	/**
     * Get padding insets
     * 
     * @return padding insets
     */
	public Insets getPaddingInsets() 
		{
		return insets;
		}
	
	/**
     * Get panel font
     * 
     * @return Font object
     */
	public Font getFont() 
		{
		return font;
		}

	/**
     * Optimized draw enabled
     * 
     * @return boolean false always
     */
	public boolean isOptimizedDrawingEnabled() 
		{
		// Returns false because cells may overlap, so Swing must not assume children never overlap
		// when painting.
		return false;
		}

	/**
     * Initialize panel font
     * 
     * @param g Graphics object
     */
	public void initFont(Graphics g)
		{
		if(font == null)
			{
			font = defaultFont;
			// Line height plus 2 pixels plus padding, rounded. For example, a 13.2 pixel line
			// gives 13 + 2 + 4 = 19.
			lineHeight = (int) ( g.getFontMetrics(font).getLineMetrics("Xj", g).getHeight() + 0.5) + 2 + CELL_PADDING;
			if(paddingEnabled && titleShown)
				insets.top = lineHeight;
			revalidate();
			repaint();
			}
		}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) 
		{
		if(font == null)
			{
			// The first paint only measures the font and asks for a repaint. Nothing is drawn on
			// that pass.
			initFont(g);
			return;
			}
		try 
			{
			// Exceptions thrown while painting are swallowed, so a failing child leaves that area
			// unpainted.
			super.paint(g);
			} 
		catch (Exception e)
			{
			}
		}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintBorder(java.awt.Graphics)
	 */
	protected void paintBorder(Graphics g) 
		{
		}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g) 
		{
		super.paintComponent(g);
		
		if (gridVisible)
			{
			Insets ins = getInsets();
			g.setColor(Color.GRAY);
			Rectangle rectangle = getBounds();
			// Pixels per grid unit. For example, a 508 pixel wide panel with 4+4 insets gives 5.0.
			double widthIncrement = ((double) (rectangle.width - (ins.left + ins.right))) / GRID_SIZE;
			double heightIncrement = ((double) (rectangle.height - (ins.top + ins.bottom))) / GRID_SIZE;
			// Dots are skipped when a unit is under 3 pixels, which keeps the 101×101 dots
			// readable.
			if(widthIncrement < 3 || heightIncrement < 3)
				return;
			
			for (int xa = 0; xa <= GRID_SIZE; xa++)
				{
				int x = (int) (xa * widthIncrement) + ins.left;
				for (int ya = 0; ya <= GRID_SIZE; ya++)
					{
					int y = (int) (ya * heightIncrement) + ins.top;
					g.drawLine(x, y, x, y);
					}
				}
			}
		}
	
	/**
     * Clamp rectangle to grid bounds
     * 
     * @param rect rectangle to clamp
     */
	public static void clampRectangle(Rectangle rect)
		{
		// clamp left and top edges
		rect.x = Math.max(rect.x, 0);
		// x and y are kept within 0..99 so that at least one unit of width is possible. The width
		// and height are cut to end at 100 at most. Negative sizes are left unchanged.
		rect.x = Math.min(rect.x, GRID_SIZE - 1);
		rect.y = Math.max(rect.y, 0);
		rect.y = Math.min(rect.y, GRID_SIZE - 1);
		
		// clamp right and bottom edges
		if ((rect.x + rect.width) > GRID_SIZE)
			rect.width = GRID_SIZE - rect.x;
		if ((rect.y + rect.height) > GRID_SIZE)
			rect.height = GRID_SIZE - rect.y;
		}
	
	/**
     * Determine count of checked boxes
     * 
     * @return count of checked boxes
     */
	public int countChecked()
	    {
	    int count = 0;
	    Component[] comps = getComponents();
        for (int a = 1; a < comps.length; a++)
            {
            ServiceBoxPanel p = (ServiceBoxPanel) comps[a];
            if (p.isSelected())
                count++;
            }
	    return count;
	    }
	
	/**
     * Determine number of hidden cells
     * 
     * @return count of hidden cells
     */
	public int countHiddenCells()
		{
		int count = 0;
        Component[] comps = getComponents();
        for (int a = 1; a < comps.length; a++)
            {
            ServiceBoxPanel cell = (ServiceBoxPanel) comps[a];
            ServiceConfiguration item = parent.getBinding(cell);
            // A cell counts as hidden only when it is invisible and its binding is marked hidden.
            // getBinding must return a binding for every cell.
            if ((!cell.isVisible()) && item.isHidden())
            	count++;
            }
        return count;
		}
	
	/**
     * Determine count of shown cells
     * 
     * @return count of shown cells
     */
	public int countShownCells()
		{
		int count = 0;
        Component[] comps = getComponents();
        for (int a = 1; a < comps.length; a++)
            {
            ServiceBoxPanel cell = (ServiceBoxPanel) comps[a];
            ServiceConfiguration item = parent.getBinding(cell);
            // This is not the complement of countHiddenCells, because an invisible cell that isn't
            // marked hidden counts as shown.
            if (cell.isVisible() || (!item.isHidden()))
            	count++;
            }
        return count;
		}
	
	/**
     * Deselect all other cells and calculate aggregate cells bounding box
     * 
     * @param includeCell cell left unchanged and excluded from the bounding box
     * @param bounds return parameter for bounding box - not cleared prior to use
     * @return boolean true if cells deselected
     */
	public boolean deselectOthers(ServiceBoxPanel includeCell, Rectangle bounds)
	    {
	    boolean changed = false;
	    Component[] comps = getComponents();
        for (int a = 1; a < comps.length; a++)
            {
            ServiceBoxPanel cell = (ServiceBoxPanel) comps[a];
            if (cell == includeCell) // ignore self
                continue;
            if (cell.isSelected()) // deselect if selected
                {
                // The first deselected cell sets the bounds and later ones widen them. If nothing
                // is deselected, bounds keep their previous value.
                if (!changed)
                    bounds.setBounds(cell.getBounds());
                else
                    bounds.add(cell.getBounds());
                cell.setSelected(false);
                changed = true;
                }
            }
	    return changed;
	    }
	}
