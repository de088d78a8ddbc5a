/*
 * Delays list refreshes: each schedule call restarts a one-shot Swing timer, and only after 500 ms
 * pass without another call are both lists rebuilt, with nothing kept selected.
 */
package qnext.client.audience;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Folds a burst of friend changes into one refresh of the dialog's contact and audience lists,
 * half a second after the last one.
 */
public class Debouncer implements ActionListener
{
	private static final int DELAY_MS = 500;

	private ManageQcastDialog dialog;
	private Timer timer;

	public Debouncer(ManageQcastDialog dialog)
	{
		this.dialog = dialog;
		timer = new Timer(DELAY_MS, this);
		timer.setRepeats(false);
	}

	public void schedule()
	{
		// restart resets the countdown, so calls at 0, 200 and 400 ms give a single refresh at 900
		// ms.
		timer.restart();
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.getContactController().rebuildList(null);
		dialog.getAudienceController().rebuildList(null);
	}
}
