/*
 * Cell selection table with a sortable header. Each constructor stores the skin, then builds a
 * SortHeaderRenderer from it, sets it as the header's default renderer and attaches a
 * HeaderClickListener that shares the same renderer. setColumnState writes into that renderer, and
 * destroy detaches the click listener before handing off to the superclass.
 */
package qnext.external.services.common.gui.table.header;

import com.zalrelix.skin.ComponentTable;
import com.zalrelix.skin.FrameTable;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinFrame;

import java.awt.Insets;

import javax.swing.table.JTableHeader;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table2.SortHeaderRenderer;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * A table that implements a cell selection model and a sortable header.
 * 
 *
 */
public class SortableSelectionTable extends CellSelectionTable implements Destroyable {

    private SkinToolbarBase skin;
    private HeaderClickListener         clickListener;
    private SortHeaderRenderer          sorter;
    private int disposeState = 0;

    public SortableSelectionTable(SkinFrame skinFrame, ComponentTable table, FrameTable frames, Insets colInsets, SkinToolbarBase skin)
    {
        super(skinFrame, table, frames, colInsets);
        // The skin is stored before installListeners because the header renderer is built from
        // this field.
        this.skin = skin;
        
        installListeners();        
    }
    
    public SortableSelectionTable(SkinAPI api, InstanceTable table, SkinToolbarBase skin)
    {
        super(api, table);
        this.skin = skin;
        
        installListeners();
    }    

    /**
     * Sets the skin.
     * 
     * @param skin
     */
    public void setSkin(SkinToolbarBase skin)
    {
        // Only the field changes; the renderer created in installListeners is not rebuilt with the
        // new skin.
        this.skin = skin;
    }
    
    /**
     * @return Returns the skin.
     */
    public SkinToolbarBase getSkin2()
    {
        return skin;
    }
    
    
    /**
     * Installs listeners: column mouse handler and column header renderer.
     *
     */
    private void installListeners()
    {
        JTableHeader header = getTableHeader();
        
        sorter = new SortHeaderRenderer(skin);
        clickListener = new HeaderClickListener(header,sorter);
        header.addMouseListener(clickListener);
        header.setDefaultRenderer(sorter);
    }

    /**
     * Set the sort state for the specified column.
     * 
     * @param column
     * @param state
     */
    public void setColumnState(int column, int state)
    {
        sorter.setSortState(column,state);
    }
    

    /**
     * 
     * @return The Mouse handler for the header.
     */
    public HeaderClickListener getClickListener()
    {
        return clickListener;
    }


    @Override
    public void destroy()
    {
        // The first call moves disposeState from 0 to 1 and goes on to remove the listener and
        // destroy the superclass; a later call that finds 1 returns at once.
        if (disposeState == 0)
        {
            synchronized (this)
            {
                if (disposeState == 0)
                {
                    disposeState = 1;
                }
            }
        }
        else if (disposeState == 1)
        {
            return;
        }

        getTableHeader().removeMouseListener(clickListener);
        super.destroy();
    }
}
