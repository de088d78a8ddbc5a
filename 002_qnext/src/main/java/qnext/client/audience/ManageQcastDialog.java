/*
 * Drives a skinned, non-modal dialog that lists zones, contacts and audience. buildDialog finds
 * the named skin components and attaches one controller to each list. Selecting a zone sets
 * selectedZone, which the controllers read back through the getters. Skin button actions arrive
 * through parseAction, and peer events arrive through updateEvent. The dialog registers as an
 * event listener when shown and unregisters when hidden, saving the config on hide only when asked
 * to.
 */
package qnext.client.audience;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.utility.Toolbox;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.events.FriendEvent;
import qnext.client.events.LocalZoneEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.wizard.newzone.CreateZoneWizard;

public final class ManageQcastDialog implements ApplicationCallback, PeerEventListener
{
	private QNextServer			session = null;
	private SkinDialog			dialog = null;
	private InstanceList		qcastList = null;
	private InstanceList		contactList = null;	
	private InstanceList		audienceList = null;
	private InstanceButton		editButton = null;
	private InstanceButton		updateButton = null;
	private ZoneListRenderer	qcastController;
	private PeerNodeListRenderer	contactController;
	private AudienceListController	audienceController;
	private ZoneAssigner		inviteState;
	private Zone				selectedZone = null;
	private Debouncer			friendListener = null;
	private boolean				closeOnHide = false;
	
	public ManageQcastDialog(QNextServer session)
	{
		this.session = session;
		// Created before buildDialog, because refreshAll inside buildDialog calls
		// updateUpdateButton, which reads inviteState.
		inviteState = new ZoneAssigner(session, this);
		
		try
		{
			buildDialog();
			
			dialog.addSkinFrameListener(new SkinFrameAdapter()
			{
				// Unregisters on every hide so a hidden dialog gets no peer events; showDialog
				// registers it again. The config is written only if markCloseOnHide was called
				// since the last hide, and the flag is then cleared.
				public boolean windowHide()
				{
					session.eventHandler.removeListener(ManageQcastDialog.this);
					
					if (closeOnHide)
					{
						session.writeConfig();
						closeOnHide = false;
					}
					
					return true;
				}
			});
		}
		catch(Exception e)
		{
			// A build failure is only printed, and the constructor still returns normally.
			e.printStackTrace();
		}
	}
	
	
	public void bringToFront()
	{
		dialog.getWindow().toFront();
	}
	
	
	public void showDialog(Zone zone)
	{
		
		// The lists are rebuilt only when addListener reports true.
		if (session.eventHandler.addListener(ManageQcastDialog.this))
			refreshAll();
		
		// Setting the list selection fires SelectionListener, which updates selectedZone. A null
		// zone or the already selected zone leaves the selection alone.
		if (zone != selectedZone && zone != null)
			qcastList.setSelectedValue(zone, true);
		
		dialog.setVisible(true);		
	}
	
	
	private void hideDialog()
	{
		dialog.setVisible(false);
	}
	
	
	public boolean isShowing()
	{
		return dialog.isVisible();
	}
	
	
	protected void markCloseOnHide()
	{
		closeOnHide = true;
	}
	
	
	void buildDialog() throws Exception
	{
		dialog = new SkinDialog(session.skin,
								this,
								session.getMainFrame(),
								"MANAGE_QCAST",
								false,
								null);
		
		// These names must match components in the MANAGE_QCAST skin layout, and each result is
		// cast straight to the expected type.
		qcastList = (InstanceList)dialog.getSkinContentPane().findComponent("qcasts", InstanceList.class);
		contactList = (InstanceList)dialog.getSkinContentPane().findComponent("contacts", InstanceList.class);
		audienceList = (InstanceList)dialog.getSkinContentPane().findComponent("audience", InstanceList.class);
		editButton = (InstanceButton)dialog.getSkinContentPane().findComponent("edit", InstanceButton.class);
		updateButton = (InstanceButton)dialog.getSkinContentPane().findComponent("update", InstanceButton.class);
 				
		qcastController = new ZoneListRenderer(session, this, qcastList);
		
		audienceController = new AudienceListController(session, this, audienceList);
		contactController = new PeerNodeListRenderer(session, this, contactList);
		
		// The listener is attached before refreshAll, so that selecting index 0 there already sets
		// selectedZone.
		qcastList.addListSelectionListener(new SelectionListener());		
		friendListener = new Debouncer(this);
		refreshAll();
	}
	
	
	protected AudienceListController getAudienceController()
	{
		return audienceController;
	}
	
	
	protected PeerNodeListRenderer getContactController()
	{
		return contactController;
	}
	
	
	protected Zone getSelectedZone()
	{
		return selectedZone;
	}
	
	
	protected ZoneAssigner getInviteController()
	{
		return inviteState;
	}
	
	
	protected SkinDialog getDialog()
	{
		return dialog;
	}

	
	private void updateEditButton()
	{	
		editButton.setEnabled(qcastList.getSelectedIndex() >= 0);
	}
	
	
	// the button reads "close" when nothing is left to assign
	protected void updateUpdateButton()
	{
		String resId;
		
		// The string ids are skin string table keys. The label is recomputed after zone edits,
		// local zone events and refreshes.
		resId = inviteState.assignAll(false)?  "close" : "manage.qcast.invite";
		updateButton.setText(session.skin.findStringTableEntry(resId));
	}
	
	
	public void updateEvent(final PeerEvent event)
	{
		if (event instanceof FriendEvent)
		{
			// Friend events with reason 7 are ignored. Every other friend event is handed to the
			// debouncer's schedule instead of being handled here.
			if (((FriendEvent)event).getReason() != 7)
				friendListener.schedule();
		}
		else if (event instanceof LocalZoneEvent)
		{
			// Local zone changes are applied synchronously through Toolbox.invokeAndWait. The
			// current selection is passed to refreshList.
			Toolbox.invokeAndWait(new Runnable()
			{
				public void run()
				{
					if (event instanceof LocalZoneEvent)
					{
						qcastController.refreshList((Zone)qcastList.getSelectedValue());
						updateUpdateButton();
					}
				}
			});
		}
	}
	
	
	private void refreshAll()
	{
		qcastController.refreshList(null);
		contactController.rebuildList(null);
		audienceController.rebuildList(null);
		// This runs before index 0 is selected, so it uses the earlier selectedZone. If a new
		// selection follows, SelectionListener sets the enabled state again.
		contactList.setEnabled(selectedZone != null);
		
		if (qcastList.getModel().getSize() > 0)
			qcastList.setSelectedIndex(0);
		
		updateEditButton();
		updateUpdateButton();
	}

	
	protected synchronized void editZone()
	{
		if (selectedZone != null)
		{
			Zone outZone = new CreateZoneWizard(session,
										 		session.skin,
										 		dialog.getFrame(),
										 		selectedZone,
										 		null).showAndGetZone();
			// A null result from the wizard leaves the selection unchanged, but the dialog is
			// still raised and the button label refreshed.
			if (outZone != null)
				qcastList.setSelectedValue(outZone, true);
			
			bringToFront();
			updateUpdateButton();
		}
	}
	
	
	public void parseAction(InstanceQuery query, String [] actionStrings, int index)
	{
		// Actions with index 2 or less are ignored. Otherwise actionStrings[2] names the button
		// and is compared without regard to case.
		if (index > 2)
		{
			if (actionStrings[2].equalsIgnoreCase("ok"))
				hideDialog();
			else if (actionStrings[2].equalsIgnoreCase("create"))
			{
				Zone outZone = new CreateZoneWizard(session,
											 		session.skin,
											 		dialog.getFrame(),
											 		null,
													null).showAndGetZone();
				if (outZone != null)
				{
					qcastList.setSelectedValue(outZone, true);
					// Once the zone is created, a separate thread selects it in the local zone
					// tree.
					new CreateZoneThread(outZone).start(); 
				}
				
				bringToFront();
			}
			else if (actionStrings[2].equalsIgnoreCase("edit"))
				editZone();
			else if (actionStrings[2].equalsIgnoreCase("new"))
			{
				session.qnextApp.getUserTree().showProperties(null, dialog.getWindow());
			}
			else if (actionStrings[2].equalsIgnoreCase("update"))
			{
				// The dialog closes only when assignAll(true) returns true; otherwise it stays
				// open.
				if (inviteState.assignAll(true))
					hideDialog();
			}
		}
	}
	
	// selects the new zone in the user tree after a short delay
	private class CreateZoneThread extends Thread
	{
		private Zone zone;
		
		private CreateZoneThread(Zone zone)
		{
			this.zone = zone;
		}
		
		/**
		 * run is synchronized because wait needs the thread's own monitor. wait(1000) pauses for
		 * up to a second, and an interrupt just ends the pause early. The tree selection is then
		 * posted to the event thread with invokeLater.
		 */
		public synchronized void run()
		{
			try
			{
				wait(1000);
			}
			catch(InterruptedException ie)
			{
			}
			
				Toolbox.invokeLater(new Runnable()
				{
					public void run()
					{
						session.qnextApp.getLocalZoneTree().selectZone(zone);					
					}
				});
		}
	}
	
	private class SelectionListener implements ListSelectionListener
	{	
		public void valueChanged(ListSelectionEvent e) 
		{
			Zone oldZone = selectedZone;
			
			// selectedZone becomes null whenever nothing is selected. The dependents update only
			// when the reference changes, so reselecting the same zone does nothing.
			selectedZone = null;
			
			if (qcastList.getSelectedIndex() >= 0)
				selectedZone = (Zone)qcastList.getSelectedValue();						
			
			if (selectedZone != oldZone)
			{		
				contactController.onStateChanged();
				contactList.setEnabled(selectedZone != null);
				contactList.repaint();
				audienceController.refreshSelection();
				
				updateEditButton();
			}
		}
	}
}
