package com.zalrelix.common.dialog.choosers.base;

import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.services.api.SkinAPI;

/**
 * Base class for chooser panels whose GUI is defined in a skin XML file.
 */
public abstract class BasicChooser
{
    private final int id;

    protected final SkinAPI skinAPI;

    private static int instanceCount = 0;
    
    protected JPanel panel;

    private IConfirmationListener confirmationListener;
    
    private ChangeListener selectionChangeListener;
    
    protected BasicChooser(SkinAPI skinAPI)
    {
        // The counter is not synchronized, so two choosers built at once on different threads
        // could get the same id.
        id = instanceCount++;
        this.skinAPI = skinAPI;
    }
    
    /**
     * Sub classes should override this method to return XML file that defines the Skin GUI elements.
     */
    protected abstract String getXMLFile();
    
    /**
     * Sub classes should override this method to return ID that identifies the Skin GUI frame.
     * Since a chooser may be added multiple times, the final IDs differ by the number suffix.
     */
    protected abstract String getFrameID();

    /**
     * Sub classes should override this method and perform the initialization of the chooser.
     * Can safely access the panel element after call to super.initGUI().
     */
    protected void initGUI()
    {
    }
    
    protected final boolean isGUICreated()
    {
        return panel != null;
    }
    
    /**
     * Creates the chooser GUI in the given panel. Does nothing if the GUI was already created.
     */
    public final void createGUI(JPanel panel)
    {
        if (this.panel != null)
        {
            return;
        }

        // Assigning the panel first makes any repeated call return early, even if the template
        // setup below throws.
        this.panel = panel;
        
        final String frameID = getFrameID();
        final String frameFile = getXMLFile();
        
        // With either the frame ID or the XML file null, no template is added and only initGUI
        // runs.
        if (frameID != null && frameFile != null)
        {
            if (!skinAPI.getSkin().frameExists(frameID))
            {
                CommonResourceLoader.loadSkinExtension(skinAPI, this, frameFile);
            }
            skinAPI.getUtility().addChildTemplate(SkinWindow.getSkinFrame(panel), new ApplicationCallback()
            {
                public void parseAction(InstanceQuery query, String[] args, int startIndex)
                {
                    BasicChooser.this.parseAction(query, args, startIndex);
                }
            }, frameID, panel, id);
        }
        
        initGUI();
    }
    
    /**
     * Subclasses should override this method to perform any action from the parseAction()
     * @param query instance on which to perform the action
     * @param args complete set of arguments that follow the action command
     * @param startIndex index of where to start processing
     */
    protected void parseAction(InstanceQuery query, String[] args, int startIndex)
    {
    }

    /**
     * The prefix is ignored; the lookup always uses the frame ID.
     */
    protected final InstanceQuery findComponent(String instanceIDPrefix, String instanceIDSufix)
    {
        return findComponent(instanceIDSufix);
    }

    /**
     * Builds IDs of the form frameID.suffix.id, for example "F.Button.3". The extra 12 characters
     * in the capacity cover the two dots and the digits of the id.
     */
    protected final InstanceQuery findComponent(String instanceIDSufix)
    {
        final String frameID = getFrameID();
        StringBuffer sb = new StringBuffer(frameID.length() + instanceIDSufix.length() + 4 + 8);
        sb.append(frameID).append('.').append(instanceIDSufix).append('.').append(id);
        return SkinWindow.getSkinFrame(panel).getSkinContentPane().findComponent(sb.toString());
    }

    /**
     * Sets the change listener that will get notified whenever selection is changed on panel.
     */
    public final void setSelectionChangeListener(ChangeListener changeListener)
    {
        this.selectionChangeListener = changeListener;
    }

    /**
     * Subclasses should invoke this method on selection change event on the panel.
     */
    protected final void fireSelectionChangeEvent()
    {
        if (selectionChangeListener != null)
        {
            selectionChangeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Sets the listener that is notified on confirmation.
     */
    public final void setConfirmationListener(IConfirmationListener confirmationListener)
    {
        this.confirmationListener = confirmationListener;
    }

    /**
     * Notifies the confirmation listener if it is enabled. This should be called by implementers from parseAction()
     * upon confirmation event.
     */
    protected final void fireConfirmationEvent()
    {
        // A disabled confirmation is ignored, so a confirm action cannot get through while the Ok
        // button is disabled.
        if (confirmationListener != null && confirmationListener.isEnabled())
        {
            confirmationListener.confirmed();
        }
    }
    
    /**
     * Enables the given confirmation button (e.g. "Ok", "Invite", etc)
     */
    protected final void enableConfirmation(boolean enabled)
    {
        if (confirmationListener != null && enabled != confirmationListener.isEnabled())
        {
            confirmationListener.setEnabled(enabled);
        }
    }
    
    /**
     * Dispose this instance of chooser panel.
     */
    public void dispose()
    {
        // Without a skin frame the panel is emptied directly; calling this before createGUI has a
        // null panel.
        final SkinFrame skinFrame = SkinWindow.getSkinFrame(panel);
        if (skinFrame != null)
        {
            skinAPI.getUtility().removeChildTemplate(skinFrame, panel);
        }
        else
        {
            panel.removeAll();
        }
    }
}
