package qnext.peernode.video.conference;

import java.awt.Dimension;

import qnext.services.api.PeerMenuAPI;

/**
 * Conference list entry view.
 */
public class EntryView extends RosterEntry {
	
	/**
	 * Constructor internal to the package.
	 * 
	 * @param i_entry
	 * @param i_listener
	 * @param api
	 */
	EntryView(ListEntry i_entry, RosterListener i_listener, PeerMenuAPI api) {
		
		super(i_entry, i_listener, api);
	}

	/* (non-Javadoc)
	 * @see qnext.peernode.video.conference.RosterEntry#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize() {

		return null;
	}
}
