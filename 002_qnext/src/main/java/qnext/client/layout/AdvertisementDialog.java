/*
 * Lets the user edit a local zone's advertisement settings in a skinned dialog: an active flag, a
 * content flag, a description and keywords. The constructor builds the dialog, looks up its four
 * controls by skin ID, fills them from the zone's advertisement and sets the title. The dialog
 * listens for peer events only between showDialog and the window being hidden. Events are moved
 * onto the Swing event thread, where they can retitle or hide the dialog. The "apply" action
 * copies the controls back into the advertisement, saves the configuration, pushes the change to
 * the selected session and closes the dialog.
 */
package qnext.client.layout;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import java.awt.EventQueue;

import qnext.client.events.LocalZoneEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.Zone;
import qnext.services.api.SkinAPI;

/**
 * Dialog for editing the advertisement settings of a zone
 */
public class AdvertisementDialog implements ApplicationCallback, PeerEventListener
    {
    private QNextServer client = null;
    private Zone user = null;
    private SkinDialog dialog = null;
    private SkinAPI skinApi = null;
	
	// dialog controls
	private InstanceCheckBox activeCheckBox = null;
	private InstanceCheckBox contentCheckBox = null;
	private InstanceTextPane descriptionPane = null;
	private InstanceTextPane keywordsPane = null;
    
    
    /**
     * Constructor
     * 
     * @param client QNextServer Client object
     * @param user local zone
     */
    public AdvertisementDialog (QNextServer client, Zone user)
        {
    	this.client = client;
    	this.user = user;
    	skinApi = new SkinAPI(this.client);
    	try
	        {
	        // The dialog must exist before the hide listener can be attached. The listener undoes
	        // the addListener call in showDialog, so no peer events arrive while the dialog is
	        // hidden.
	        buildDialog();
	        dialog.addSkinFrameListener(new SkinFrameAdapter(){
				public boolean windowHide()
					{
					client.eventHandler.removeListener(AdvertisementDialog.this);
					return true;
					}
				});
	        }
	    catch (Exception e)
	        {
	        // A failed build is only printed. The object still exists, possibly with a null
	        // dialog, which is why show, hide and dispose all check for null.
	        e.printStackTrace();
	        }
        }
    
    /**
     * Setter for zone
     * 
     * @param user Local zone
     */
    public void setUser (Zone user)
        {
        this.user = user;
        // Reloading the controls throws away any unapplied edits in the dialog, so the new zone's
        // values are always the ones shown.
        refreshFields();
        updateTitle();
        }
    
    /**
     * Show dialog
     */
	public void showDialog()
		{
		client.eventHandler.addListener(this);
		if (dialog != null)
			dialog.setVisible(true);
		}
	
	/**
     * Hide dialog
     */
	public void hideDialog()
		{
		if (dialog != null)
			dialog.setVisible(false);
		}
	
	/**
     * Dispose dialog
     */
	public void disposeDialog()
		{
		if (dialog != null)
			dialog.dispose();
		}
	
	/**
     * Handle event from server
     * 
     * @param event PeerEvent object
     */
    public void updateEvent(PeerEvent event)
        {
        try
	        {
	        ZoneEventTask task = new ZoneEventTask(event);
	        // Controls must only be touched on the Swing thread. The task runs inline when already
	        // on that thread and is queued otherwise. Any exception while building or queuing the
	        // task is silently ignored.
	        if (EventQueue.isDispatchThread())
	            task.run();
	        else
	            EventQueue.invokeLater(task);
	        }
        catch (Exception e)
            {
            }
        }
    
    /**
     * Update title string
     */
    private void updateTitle()
        {
    	String title = dialog.getSkin().findStringTableEntry("config.advertisment");
        // Fills the "%1" placeholder in the skin's string table entry with the zone name. For
        // example, "Advertise %1" for a zone named "Home" becomes "Advertise Home".
        title = Toolbox.replaceAll(title, "%1", user.getName());
        dialog.getSkinContentPane().setTitle(title);
        }
    
    /**
     * Refresh advertisement information
     */
    private void refreshFields()
        {
        activeCheckBox.setSelected(user.getAdvertisement().isActive());
        contentCheckBox.setSelected(user.getAdvertisement().isContent());
        descriptionPane.setText(user.getAdvertisement().getDescription());
        keywordsPane.setText(user.getAdvertisement().getKeywords());
        }
    
    /**
     * Build skinned dialog
     */
    private void buildDialog()
        throws Exception
        {
        dialog = new SkinDialog(client.skin, this, client.getParentFrame(), "ADVERTISEMENT", false, null);
        
        activeCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("ADVERTISEMENT.active", InstanceCheckBox.class, true);
        contentCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent("ADVERTISEMENT.content", InstanceCheckBox.class, true);
        descriptionPane = (InstanceTextPane) dialog.getSkinContentPane().findComponent("ADVERTISEMENT.description", InstanceTextPane.class, true);
        keywordsPane = (InstanceTextPane) dialog.getSkinContentPane().findComponent("ADVERTISEMENT.keywords", InstanceTextPane.class, true);
        
        // Both calls read the controls and the dialog, so they can only run after every
        // findComponent lookup above has finished.
        refreshFields();
        updateTitle();
        }
    
    /**
     * Parse action command for dialog
     * 
     * @param query skin instance query
     * @param tokens dynamic action command
     * @param position token position
     */
	public void parseAction(InstanceQuery query, String[] tokens, int position)
	    {
		// Token 2 holds the action name, and it is read only when position is greater than 2.
		if ((position > 2) && tokens[2].equalsIgnoreCase("apply"))
		    {
		    // The description is saved before the fields are overwritten, so a change can be
		    // detected after the apply.
		    String oldDescription = user.getAdvertisement().getDescription();
		    
            user.getAdvertisement().setActive(activeCheckBox.isSelected());
            user.getAdvertisement().setContent(contentCheckBox.isSelected());
            user.getAdvertisement().setDescription(descriptionPane.getText());
            user.getAdvertisement().setKeywords(keywordsPane.getText());
            
            // The configuration is written every time. A session update is scheduled only when the
            // selected session treats this zone as public.
            client.writeConfig();
            if(client.getUserAccounts().getSelectedSession().isZonePublic(user))
            	client.getUserAccounts().getSelectedSession().scheduleUpdate();
            
            // update the zone node when the description changed
            if (!oldDescription.equals(user.getAdvertisement().getDescription()))
            	{
            	// The world node of the selected session is refreshed only when the description
            	// text actually changed. Changes to the flags or keywords alone skip this step.
            	ClientTreeNode node = client.getUserAccounts().getSelectedSession().getPeers().getWorldNode();
            	client.updateZoneAccess(node, user, true, false);
            	}
		    
			// hide advertisement dialog
			hideDialog();
		    }
	    }
	
	/**
	 * Event update task
	 */
	private class ZoneEventTask implements Runnable 
		{
		PeerEvent event = null;
		public ZoneEventTask (PeerEvent event)
			{
			this.event = event;
			}
	
		public void run()
			{
			if (event instanceof LocalZoneEvent)
				{
				LocalZoneEvent zoneEvent = (LocalZoneEvent) event;
				// Events for other zones are ignored. For this zone, reason 2 refreshes the title,
				// reason 1 hides the dialog, and any other reason does nothing.
				if (zoneEvent.getUID() == user.getUid())
					{
					if (zoneEvent.getReason() == 2)
						{
						updateTitle();
						}
					else if (zoneEvent.getReason() == 1)
						{
						hideDialog();
						}
					}
				}
			}
		}
    }
