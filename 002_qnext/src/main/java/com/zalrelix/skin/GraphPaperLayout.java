package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Hashtable;

/**     
 * A even grid layout in which different components may span multiple cells.
 */
 
public class GraphPaperLayout implements LayoutManager2 {

        int hgap; //horizontal gap
        int vgap; //vertical gap

        /**
         * Columns by rows, always positive when set through the constructor.
         */
        Dimension gridSize; //grid size
        
        //maps a component to an array of rectangles - position 0 specifies
        //the component's relative location and size, and position 1 specifies
        //the component's absolute location and size
        Hashtable constraints;


        /**
         * Defaults to 10x10 grid with no gaps.
         */
        public GraphPaperLayout() {
                this(new Dimension(10, 10));
        }

        /**
         *  Creates a grid layout with the specified grid size
         *  and no gaps.
         */
        public GraphPaperLayout(Dimension gridSize) {
                this(gridSize, 0, 0);
        }
        
        /**     
         * Creates a grid layout manager with the specified grid size and gaps.
         */
        public GraphPaperLayout(Dimension gridSize, int hgap, int vgap) {
                if (gridSize.width <= 0 || gridSize.height <= 0) {
                    throw new IllegalArgumentException("dimensions must be greater than zero");
                }
                // Copied so later changes to the caller's Dimension do not alter this layout.
                this.gridSize = new Dimension(gridSize);
                this.hgap = hgap;
                this.vgap = vgap;

                constraints = new Hashtable();
        }

        /**
         * Returns a copy of the grid size.
         * 
         * @return  The grid size.
         */
        public Dimension getGridSize() {
                return new Dimension(gridSize);
        }

        /**
         * Sets the grid size.
         * 
         * @param size      The new grid size.
         */
        public void setGridSize(Dimension size) {
                setGridSize(size.width, size.height);
        }

        /**
         * Sets the grid size.
         * 
         * @param width     The width of the new grid size.
         * @param height    The height of the new grid size.
         */
        public void setGridSize(int width, int height) {
                // Unlike the constructor, this setter does not check for zero or negative sizes.
                gridSize = new Dimension(width, height);
        }

        /**
         * Associates the <code>specified</code> layout constraints with the
         * specifed component.
         *
         * @param component The component to be modified.
         * @param constraints The constraints to be applied.
         */
        public void setConstraints(Component component, Object constraints) {
                // Stored as given. layoutContainer expects a Rectangle array with a grid rectangle
                // at index 0 and an absolute rectangle at index 1.
                this.constraints.put(component, constraints);
        }

        /**
         * Returns the layout constraints for the specified component.
         *
         * @param component The component to be queried.
         * @return The layout constraints.
         */
        public Object getConstraints(Component component) {
                return constraints.get(component);
        }

        /**
         * Not supported.  This returns without performing any function.
         * 
         * @param name      A parameter not used by this method.     
         * @param component A parameter not used by this method.
         */
        public void addLayoutComponent(String name, Component component) {
        }

        /**
         * Removes the specified component from the layout.
         * 
         * @param component     The component to remove.
         */
        public void removeLayoutComponent(Component component) {
                constraints.remove(component);
        }

        /**
         * Returns the preferred dimensions for this layout given
         * the components in the specified target container.  
         * This method currently returns a Dimension with width and height 
         * equal to 10.
         * //@TODO Find a good preferred dimension.
         * @param parent The component which needs to be laid out 
         * @return The preferred dimensions to lay out the subcomponents of the specified container.
         */
        public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(10, 10);
        }

        /**
         * Returns the minimum dimensions needed to lay out the components
         * contained in the specified target container.  
         * This method currently returns a Dimension with width and height 
         * equal to 10.
         * //@TODO Find a good minimum dimension.
         * @param parent The component which needs to be laid out 
         * @return The minimum dimensions needed to lay out the subcomponents 
         * of the specified container.
         */
        public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(10, 10);
        }

        /**
         * Lays out the specified container according to the constraints
         * and size of each component in the layout.
         * 
         * @param parent The component which needs to be laid out 
         */
        public void layoutContainer(Container parent) {
                // Holds the AWT tree lock so the component list cannot change during layout.
                synchronized (parent.getTreeLock()) {
                        Insets insets = parent.getInsets();
                        int ncomponents = parent.getComponentCount();
                        Component c;
                        if (ncomponents == 0) {
                                return;
                        }
                        
                        Dimension size = parent.getSize();
                        int width = size.width - (insets.left + insets.right);
                        int height = size.height - (insets.top + insets.bottom);

                        // Cell pitch used for positions. Example: width 100 on a 10-column grid
                        // gives 10 px per cell.
                        double wCell = (double)width / (double)gridSize.width;
                        double hCell = (double)height / (double)gridSize.height;

                        // Size unit with the gaps taken out. Example: width 100, 10 columns, hgap
                        // 2 gives (100 - 22) / 10 = 7.8 px.
                        double wUnit = (double)(width - ((gridSize.width + 1) * hgap))
                                / (double)gridSize.width;
                        double hUnit = (double)(height - ((gridSize.height + 1) * vgap))
                                / (double)gridSize.height;


                        for (int i = 0; i < ncomponents; i++) {
                                c = parent.getComponent(i);
                                // Components without constraints keep their current bounds.
                                if (constraints.get(c) == null) {
                                        continue;
                                }
                                Rectangle rs = ((Rectangle[])constraints.get(c))[0];
                                Rectangle ra = ((Rectangle[])constraints.get(c))[1];

                                if (rs == null) {
                                        continue;
                                }

                                // Example with the numbers above: rs.x 1 and rs.width 2 give x =
                                // insets.left + 10 + 2 and w = (int)15.6 - 2 = 13.
                                int x = insets.left + (int)(wCell * rs.x) + hgap;
                                int y = insets.top + (int)(hCell * rs.y) + vgap;
                                int w = (int)(wUnit * rs.width) - hgap;
                                int h = (int)(hUnit * rs.height) - vgap;

                                // A non-zero absolute value overrides the grid value. Negative
                                // values are measured from the right or bottom edge, e.g. ra.x -50
                                // in a 200 px wide parent with no insets gives x 150. Zero means
                                // use the grid value, so an absolute 0 cannot be requested.
                                if (ra.x != 0) {
                                        if (ra.x < 0) {
                                                x = size.width - insets.right + ra.x;
                                        } else {
                                                x = insets.left + ra.x;
                                        }
                                }
                                if (ra.y != 0) {
                                        if (ra.y < 0) {
                                                y = size.height - insets.bottom + ra.y;
                                        } else {
                                                y = insets.top + ra.y;
                                        }
                                }
                                if (ra.width != 0) {
                                        if (ra.width < 0) {
                                                // A negative width stretches the component to that
                                                // far short of the right edge. Example: ra.width -10
                                                // ends the component 10 px before the right inset.
                                                w = size.width - insets.right + ra.width - x;
                                        } else {
                                                w = ra.width;
                                        }
                                }
                                if (ra.height != 0) {
                                        if (ra.height < 0) {
                                                h = size.height - insets.bottom + ra.height - y;
                                        } else {
                                                h = ra.height;
                                        }
                                }

                                Dimension min = c.getMinimumSize();
                                // Width and height never go below 10 px or the component's minimum
                                // size, even if that overflows the cell.
                                w = Math.max(Math.max(w, 10), min.width);
                                h = Math.max(Math.max(h, 10), min.height);
                                c.setBounds(x, y, w, h);
                        }
                }
        }

        /**
         * Constraints are arrays of <code>Rectangle</code>s.
         * 
         * @param comp The component to be added.
         * @param constraints An object specifying the size of the component within the grid.
         */
        public void addLayoutComponent(Component comp, Object constraints) {
                if (constraints instanceof Rectangle[]) {
                        // Only the grid rectangle is validated. layoutContainer also reads index
                        // 1, so the array needs at least two elements.
                        Rectangle rs = ((Rectangle[])constraints)[0];
                        if (rs.width <= 0 || rs.height <= 0) {
                                throw new IllegalArgumentException("cannot add to layout: rectangle must have positive width and height");
                        }
                        if (rs.x < 0 || rs.y < 0) {
                                throw new IllegalArgumentException("cannot add to layout: rectangle x and y must be >= 0");
                        }
                        setConstraints(comp, constraints);
                } else if (constraints != null) {
                        throw new IllegalArgumentException("cannot add to layout: constraints must be Rectangles");
                }
        }

        /**
         * Returns the maximum dimensions needed to lay out the components
         * contained in the specified target container.
         * This method currently returns new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE).
         * 
         * @param target The component which needs to be laid out 
         * @see #minimumLayoutSize
         * @see #preferredLayoutSize
         */
         public Dimension maximumLayoutSize(Container target) {
                 return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
         }

        /**
         * Returns a value of 0.5 to specify that the layout should be centered.
         * 
         * @param target    A parameter not used by this method.
         */
         public float getLayoutAlignmentX(Container target) {
                 return 0.5f;
         }

        /**
         * Returns a value of 0.5 to specify that the layout should be centered.
         * 
         * @param target    A parameter not used by this method.
         */
        public float getLayoutAlignmentY(Container target) {
                return 0.5f;
        }

        /**
         * Invalidates the cached layout. This method does currently nothing.
         * 
         * @param target    A parameter not used by this method.
         */
         public void invalidateLayout(Container target) {
         }
}
