/*
 * A JTabbedPane whose tabs are given zero-size rectangles and whose borders are not painted, so
 * only the selected component shows and pages are switched from code. Once a minimum size is set,
 * it raises both the preferred size and any bounds the parent layout assigns. Removals, title
 * changes and selection changes are reported to a single TabsChangedListener. suppressDepth makes
 * a change that runs through several overridden methods report only once, from the outermost call;
 * for example, setSelectedComponent goes through setSelectedIndex.
 */
package qnext.gui;

import com.zalrelix.skin.Skin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class CustomTabbedPane extends JTabbedPane {
    /**
     * At most one listener is held, and a later setChangeListener replaces it; while it is null,
     * changes go unreported.
     */
    private TabsChangedListener changeListener = null;
    // Nesting depth of changes, so the listener fires only for the outermost one
    private int suppressDepth = 0;
    /**
     * Floor for getPreferredSize and setBounds; while null, no floor applies.
     */
    private Dimension minSize = null;

    public CustomTabbedPane() {
        CustomTabbedPaneUI ui = new CustomTabbedPaneUI();
        ui.installUI(this);
        setUI(ui);
        setFocusable(false);
    }


    /**
     * Unlike the inherited setMinimumSize(Dimension), this only stores the floor used by
     * getPreferredSize and setBounds and leaves getMinimumSize unchanged.
     */
    public void setMinimumSize(int w, int h) {
        minSize = new Dimension(w, h);
    }


    @Override
	public Dimension getPreferredSize() {
        Dimension superDim = super.getPreferredSize();

        if (minSize == null) {
            return superDim;
        } else {
            // Each axis is raised on its own: a super size of 200x40 with a floor of 150x100 gives
            // 200x100.
            return new Dimension(Math.max(superDim.width, minSize.width),
                Math.max(superDim.height, minSize.height));
        }
    }


    @Override
	public void setBounds(int x, int y, int w, int h) {
        // Bounds smaller than the floor are enlarged, so the pane can extend past what its parent
        // allotted; x and y stay as given.
        if (minSize != null) {
            w = Math.max(w, minSize.width);
            h = Math.max(h, minSize.height);
        }

        super.setBounds(x, y, w, h);
    }


    public void setChangeListener(TabsChangedListener l) {
        changeListener = l;
    }


    @Override
	public void remove(Component comp) {
        // Incremented before the super call, so inherited code that calls back into these
        // overrides sees a depth above 1 and stays silent. For example, removeAll removes each tab
        // through removeTabAt, yet the listener hears only one report after the whole change.
        suppressDepth++;
        super.remove(comp);

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    @Override
	public void remove(int index) {
        suppressDepth++;
        super.remove(index);

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    @Override
	public void removeAll() {
        suppressDepth++;
        super.removeAll();

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    @Override
	public void removeTabAt(int index) {
        suppressDepth++;
        super.removeTabAt(index);

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    /**
     * Reports whatever suppressDepth is, for changes made outside these overrides.
     */
    public void notifyChanged() {
        if (changeListener != null) {
            changeListener.onTabsChanged();
        }
    }


    @Override
	public void setTitleAt(int index, String title) {
        suppressDepth++;
        super.setTitleAt(index, title);

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    @Override
	public void setSelectedComponent(Component comp) {
        suppressDepth++;
        super.setSelectedComponent(comp);

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    /**
     * Out-of-range indexes wrap instead of failing: with three tabs, -1 selects index 2, and 3 or
     * 7 selects index 0.
     */
    @Override
	public void setSelectedIndex(int index) {
        if (index < 0) {
            index = getTabCount() - 1;
        }

        if (index >= getTabCount()) {
            index = 0;
        }

        // Checked after the wrapping, because with zero tabs the wrapped index is -1, which is
        // never valid; nothing is selected or reported.
        if (getTabCount() == 0) {
            return;
        }

        suppressDepth++;

        super.setSelectedIndex(index);

        if ((changeListener != null) && (suppressDepth == 1)) {
            changeListener.onTabsChanged();
        }

        suppressDepth--;
    }


    @Override
	public void addTab(String title, Icon icon, Component component, String tab) {
        super.addTab(title, icon, component, tab);
    }


    @Override
	public void addTab(String title, Icon icon, Component component) {
        super.addTab(title, icon, component);
    }


    @Override
	public void addTab(String title, Component component) {
        super.addTab(title, component);
    }


    @Override
	public void insertTab(String title, Icon icon, Component component,
        String tab, int index) {
        super.insertTab(title, icon, component, tab, index);
        // Each insertion, including those made by the inherited addTab methods, selects the new
        // component and, through setSelectedComponent, reports the change.
        setSelectedComponent(component);
    }


    /**
     * Assumes the UI installed by the constructor is still in place; if setUI or updateUI replaces
     * it, the cast throws ClassCastException.
     */
    public void setContentBorderInsets(java.awt.Insets insets) {
        ((CustomTabbedPaneUI) getUI()).setContentBorderInsets(insets);
    }


    @Override
	protected void paintBorder(Graphics g) {
    }


    @Override
	protected void paintComponent(Graphics g) {
        Skin.validateThread();
        super.paintComponent(g);
    }

    class CustomTabbedPaneUI extends BasicTabbedPaneUI {
        /**
         * The content border is not drawn, but the insets set through setContentBorderInsets still
         * reserve space around the selected component.
         */
        @Override
		protected void paintContentBorder(Graphics g, int tabPlacement,
            int selectedIndex) {
        }


        /**
         * Replaces the inset object that the inherited layout reads when it places the selected
         * component.
         */
        public void setContentBorderInsets(Insets contentBorderInsets) {
            this.contentBorderInsets = contentBorderInsets;
        }


        @Override
		protected LayoutManager createLayoutManager() {
            return new ClearTabRectsLayout();
        }


        // Collapses every tab rectangle so that no tabs are shown
        public class ClearTabRectsLayout extends BasicTabbedPaneUI.TabbedPaneLayout {
            public ClearTabRectsLayout() {
            }

			/**
			 * Overrides the inherited calculation so every tab has an empty rectangle; clicks
			 * therefore never land on a tab, and selection changes only through the methods above.
			 */
			@Override
            protected void calculateTabRects(int tabPlacement, int tabCount) {
                for (int i = 0; i < tabCount; i++) {
                    rects[i].x = 0;
                    rects[i].y = 0;
                    rects[i].width = 0;
                    rects[i].height = 0;
                }
            }
        }
    }

    /**
     * Runs synchronously inside the changing method, after the super call has completed.
     */
    public interface TabsChangedListener {
        public void onTabsChanged();
    }
}
