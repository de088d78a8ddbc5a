/*
 * Shows conference participants in a skinned editable list and keeps its model, selection and the
 * window's user toolbar in step with the roster entries kept by the base class. The constructor
 * wires an AudioListModel, a cell editor and a renderer, plus a selection listener that pushes the
 * chosen participant's remove, mute and volume state to the skin and slider. Every change to
 * entries (add, remove, label, mode) is followed by a matching model notification so the list
 * repaints. A full reset undoes the constructor's wiring.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseListener;

import javax.swing.DefaultListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.external.services.common.gui.list.KListEditable;
import qnext.peernode.video.PeerNodeDropTarget;
import qnext.services.api.PeerMenuAPI;

/**
 * Roster implementation that shows the conference participants in an
 * editable list.
 */
public class ConferenceListPanel extends AbstractRoster {
	
	private final KListEditable conferenceList;
	private final MouseListener rowMouseListener;
	
	/**
	 * Constructor.
	 * 
	 * @param maxEntries
	 * @param panel
	 * @param api
	 * @param dropTarget
	 * @param mouseListener
	 * @param selectedParticipantSlider
	 * @param frame
	 * @param removable
	 */
	@SuppressWarnings("hiding")
	protected ConferenceListPanel(final int maxEntries,
			final InstancePanel panel,
			final PeerMenuAPI api,
			final PeerNodeDropTarget dropTarget,
			final MouseListener mouseListener,
			final InstanceSlider selectedParticipantSlider,
			final ConferenceWindow frame,
			final boolean removable) {

		super(maxEntries, panel, api, frame, removable);

		// Kept so a full reset can detach the same listener instance it attached.
		this.rowMouseListener = mouseListener;

		Skin skin = api.skin.getSkin();
		conferenceList = KListEditable.createDefault(skin, true);
		conferenceList.setFocusable(true);
		conferenceList.setCellEditor(new AudioListCellEditor(api, conferenceList));
		conferenceList.setCellRenderer(new PeerCellRenderer(api));
		conferenceList.setDropTarget(dropTarget);
		conferenceList.setModel(new AudioListModel(this, api.getClientThreadID()));
		conferenceList.addListSelectionListener(new ListSelectionListener() {
			@SuppressWarnings("synthetic-access")
			public void valueChanged(ListSelectionEvent e)
			{
				// -1 means no row is selected, so the toolbar is left as it is.
				int id = getSelectedId();
				if (id != -1) {

					final RosterEntry entry = findEntry(id);
					if(null != entry) {

						// The local user's own row hides the user toolbar; only rows for other
						// participants get the remove, mute and volume controls.
						final boolean self = id == api.getClientThreadID();
						skin.performStateAction(SkinWindow.getSkinFrame(panel),
									"ShowUserToolbar=" + !self);
						if(!self) {

							skin.performStateAction(SkinWindow.getSkinFrame(panel),
									"EnableRemoveUser=" + ConferenceListPanel.this.removable); 
							skin.performStateAction(SkinWindow.getSkinFrame(panel),
									"AVCMutedUser=" + entry.getEntry().isMuted()); 												
							selectedParticipantSlider.setValue(entry.getEntry().getVolume());
						}
						
						// Revalidation is needed so toolbar items shown or hidden by the state
						// actions are laid out again.
						SkinWindow.getSkinFrame(panel).getSkinContentPane().validate();
					}
				}
			}
		});
		conferenceList.addMouseListener(mouseListener);
		layoutComponents();
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.conference.AbstractRoster#layoutComponents()
	 */
	@Override
	public void layoutComponents() {

		super.layoutComponents();
		
		panel.setLayout(new BorderLayout());
		panel.add(conferenceList.getOuterComponent(), BorderLayout.CENTER);
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.conference.AbstractRoster#reset(boolean)
	 */
	@Override
	public void reset(final boolean full) {

		super.reset(full);

		if(full) {
			
			// Undoes each piece of the constructor's wiring; the empty DefaultListModel replaces
			// the AudioListModel that refers back to this roster.
			panel.remove(conferenceList.getOuterComponent());
			conferenceList.removeAll();
			conferenceList.close();
			conferenceList.removeEditor();
			conferenceList.setModel(new DefaultListModel<ListEntry>());
			conferenceList.setCellRenderer(null);
			conferenceList.setCellEditor(null);
			conferenceList.setDropTarget(null);
			conferenceList.removeMouseListener(rowMouseListener);
			conferenceList.removeListSelectionListener(
					conferenceList.getListSelectionListeners()[0]);
		}
	}

	/**
	 * Add new participant to the models
	 * @param sid
	 * @param name
	 */
	public void addParticipant(final int sid, final String name) {

		Skin skin = api.skin.getSkin();
		final String defaultComment = skin.findStringTableEntry("IDS_LABEL_CONF_COMMENT_DEF");
		// New participants start with state 1 and the skin's default comment. If addEntry rejects
		// the entry because the roster is full, the model is still notified.
		ListEntry listEntry = new ListEntry(sid, name, 1, defaultComment);
		EntryView entryView = new EntryView(listEntry, this, api);
		this.addEntry(entryView);

		((AudioListModel) conferenceList.getModel()).fireItemAdded();
		// Selecting the first row lets the selection listener set up the toolbar for it.
		if (getEntryCount() == 1) { // Select first row:
			conferenceList.setSelectedIndex(0);
		}

		final int id = api.getClientThreadID();
		final RosterEntry myEntry = findEntry(id);
		// The local user's comment is sent to listeners again after each add.
		fireCommentChanged(id, myEntry.getEntry().getComment());
	}

	@Override
	public void removeEntry(final RosterEntry entry) {

		if (entry != null) {
			
			// The index must be read before the base removes the entry, since indexOfEntry returns
			// -1 afterwards. This override is also reached from the base class's delayed removal
			// timer and stale-entry cleanup, so those paths update the list model too.
			final int index = indexOfEntry(entry);
			super.removeEntry(entry);
			((AudioListModel) conferenceList.getModel()).fireItemRemoved(index);
			// If the removed row was the selected one, the first remaining row is selected, which
			// refreshes the toolbar.
			if (conferenceList.getSelectedValue() == null &&
					getEntryCount() > 0) {
				
				conferenceList.setSelectedIndex(0);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see qnext.peernode.video.conference.AbstractRoster#setLabel(int, java.lang.String)
	 */
	@Override
	public void setLabel(final int id, final String label) {

		// The base updates the entry's comment; the model notification then redraws that row.
		super.setLabel(id, label);

		((AudioListModel) conferenceList.getModel()).fireItemChanged(id);
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.conference.AbstractRoster#setParticipantMode(int, int)
	 */
	@Override
	public void setParticipantMode(final int id, final int mode) {

		super.setParticipantMode(id, mode);

		((AudioListModel) conferenceList.getModel()).fireItemChanged(id);
	}

	/**
	 * getLocation
	 * 
	 * @param id
	 * @param point
	 * @return null
	 */
	@Override
	public Point getLocation(final int id, final Point point) {

		// The list is laid out by BorderLayout, not by per-participant positions or sizes.
		return null;
	}

	/**
	 * getPreferredSize
	 * 
	 * @return null
	 */
	@Override
	public Dimension getPreferredSize() {

		return null;
	}
	
	/**
	 * Start editing the selected entry of the conference list.
	 */
	protected void removeSelectedEntry() {
		
		// Despite the name, this opens the cell editor on the selected row. It does nothing when
		// no row is selected, because getSelectedIndex is then -1.
		int editingRowIndex = conferenceList.getSelectedIndex();
		if (editingRowIndex >= 0) {
			
			conferenceList.editCellAt(editingRowIndex, null);
		}
	}
	
	/**
	 * @return id of the selected participant, or -1 if none is selected
	 */
	public int getSelectedId() {

		ListEntry selected = (ListEntry) conferenceList.getSelectedValue();
		if (selected != null) {
		
			return selected.getId();
		}
		else {
		
			return -1;
		}
	}
}
