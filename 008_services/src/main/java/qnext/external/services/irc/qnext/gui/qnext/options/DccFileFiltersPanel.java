package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

    /**
     * File filters panel
     */
    public class DccFileFiltersPanel extends ConfigurablePanel
    {
        // skin component fields
        private InstanceCheckBox fileFiltersCheckBox;
        private InstanceTable fileFiltersTable;
        
        @Override
        protected SkinComponentBase createTemplate()
        {
            return DccFileFiltersSkin.getInstance();
        }
        
        /**
         * Re-retrieves all the objects from the
         * skin layout.
         */
        @Override
        protected void onLoaded()
        {
            super.onLoaded();
            
            DccFileFiltersSkin skin = (DccFileFiltersSkin)getSkinKeys();
            // get all tab UI objects
            fileFiltersCheckBox = 
                (InstanceCheckBox)findComponent(skin.enableCheckBoxKey);
            fileFiltersTable =
                (InstanceTable)findComponent(skin.fileTypesTableKey);
        }
        
        public InstanceTable getFileFiltersTable() { return fileFiltersTable; }
        
        public boolean isFileFiltersSelected()
        {
            return fileFiltersCheckBox.isSelected();
        }
        
        /**
         * Sets "enable dcc file filters" checkbox state.
         * Needs to ensure, that <code>fireFileFiltersListeners()</code> method
         * is fired as well when state is set.
         * @param state
         *  Boolean state
         */
        public void setFileFiltersSelected(boolean state)
        {
            // The property name matches DccFileFiltersSkin.dccFiltersSelectedEvent; the listeners
            // run on every call.
            if (true == updateProperty("DCCFileFiltersCheckboxSelected", String.valueOf(state)))
            {
                fireUpdate();
            }
            fireFileFiltersListeners();
        }

        /**
         * Fires all action listeners that are attached to checkbox,
         * as a button push would.
         */
        private void fireFileFiltersListeners()
        {
            // Each listener is called directly with an ACTION_PERFORMED event whose command is
            // null.
            ActionListener[] list = fileFiltersCheckBox.getActionListeners();
            for (int i = 0; i < list.length; i++)
            {
                list[i].actionPerformed(
                    new ActionEvent(
                        getEventSource(),
                        ActionEvent.ACTION_PERFORMED,
                        null));
            }
        }

        public void updateDeleteState(boolean state)
        {
            // both properties are always updated
            boolean item = updateProperty("TableItemSelected", String.valueOf(state));
            boolean deleteState = updateProperty("EnableDeleteState", String.valueOf(state));
            if ((true == item) ||
                (true == deleteState))
            {
                fireUpdate();
            }
        }
        
        /**
         * Sets control state regardless of
         * table state.
         * 
         * @param state
         *  Boolean state
         */
        public void setDeleteStateEnabled(boolean state)
        {
            // Changes only EnableDeleteState and leaves TableItemSelected unchanged.
            if (true == updateProperty("EnableDeleteState", String.valueOf(state)))
            {
                fireUpdate();
            }
        }
    }
