/*
 * Hosts the shared board view in a service panel. initializeClient parses the descriptor data into
 * board settings, builds a TagboardClient view around the panel and then wires up its input field
 * and add button. Text the user confirms goes out over the broadcast node with the prefix 01.
 * Incoming string data arrives through parseData, which hands it to handleMessage to update the
 * view according to its prefix. bindListeners has to run after tagBoard exists, because every
 * listener it adds, and its closing broadcast, read from it.
 */
package qnext.external.services.tagboard;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import qnext.client.user.PeerServiceDescriptor;
import qnext.services.DefaultClient;
import qnext.services.api.BroadcastNode;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonMenuListener;

public class TagBoardClient
		extends DefaultClient
		implements ActionListener, EmoticonMenuListener
{
	TagboardClient tagBoard = null;
	
	TagBoardConfigParser.TagBoardConfig boardData = null;
	
	public TagBoardClient()
	{
		super();
	}

	public String getName()
	{
		return "Tagboard Client";
	}
	
	public String getIdentification()
	{
		return "PLTBOARDCLNT";
	}

	public String getVersion()
	{
		return "03.00.00.06";
	}
	
	public Dimension getMinimumSize()
	{
		return new Dimension(80, 80);
	}

	public boolean initializeClient(
			BroadcastNode bn,
			JPanel panel,
			PeerServiceDescriptor usd)
	{
		super.initializeClient(bn, panel, usd);

		// A null result means the data could not be read as board settings, so the client refuses
		// to start and no view is built.
		boardData = new TagBoardConfigParser().parse(usd.getData());
		
		if(boardData != null)
		{
			try
			{
				tagBoard = new TagboardClient(
						super.api,
						super.api.skin.getSkinFrame(1),
						panel,
						super.api.skin,
						bn,
						boardData);
				
				// This runs only after the view is built, because every listener it adds reaches
				// into tagBoard.messageField.
				bindListeners();
				
				return true;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public void closeClient()
	{
		super.closeClient();
		// Removes super.component from the template of skin frame 1, the same frame that
		// initializeClient passed to the view.
		super.api.skin.getUtility().removeChildTemplate(
				super.api.skin.getSkinFrame(1),
				super.component);
	}

	public boolean parseData(BroadcastNode bn, Object oData)
	{
		// Only string payloads are handled; anything else is reported back as not parsed by
		// returning false.
		if(!(oData instanceof String))
		{
			return false;
		}
		
		handleMessage((String)oData);
		
		return true;
	}

	private void bindListeners()
	{
		((JTextField) tagBoard.messageField).addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Pressing Enter in the field and clicking the add button do the same thing:
					// send the current text, then clear the field. An empty field still sends a
					// bare 01.
					sendMessage(((JTextComponent) tagBoard.messageField).getText());
					((JTextComponent) tagBoard.messageField).setText("");
				}
			});
		
		((AbstractButton) tagBoard.addButton).addActionListener(
			new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					sendMessage(((JTextComponent) tagBoard.messageField).getText());
					((JTextComponent) tagBoard.messageField).setText("");
				}
			});
		
		((Component) tagBoard.messageField).addKeyListener(
			new KeyListener()
			{
				public void keyTyped(KeyEvent e)
				{

				}

				public void keyReleased(KeyEvent e)
				{

				}

				public void keyPressed(KeyEvent e)
				{
					handleKey(e);
				}
			});
			
		// Focus goes to the client component first and then to the message field, so that typing
		// lands in the field.
		super.component.requestFocus();
		((JComponent) tagBoard.messageField).requestFocus();
			
		// Announces this board with the prefix 07 followed by the decimal creation time; for
		// example, a creation time of 1234 goes out as 071234.
		super.broadcastNode.broadcast("07" + Long.toString(boardData.createdTime));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		InstanceMenuItem mi = (InstanceMenuItem) e.getSource();
		System.err.println("Menu item: " + super.api.skin.getSkin().skinMenu.getMenuItemID(mi));
	}

	public void emoticonSelected(Emoticon emoticon)
	{
		System.err.println("Emoticon selected: " + emoticon.getTag());
	}

	private InstanceMenuItem createMenuItem(
		JComponent popup,
		String menuItemID,
		int initialState)
	{
		return super.api.skin.getSkin().skinMenu.constructMenuItem(
			menuItemID,
			"Menu Item",
			this,
			popup,
			initialState);
	}

	private SkinPopupMenu createPopupMenu()
	{
		SkinPopupMenu pm = new SkinPopupMenu();

		super.api.skin.getSkin().skinMenu.initializePopup(pm);

		createMenuItem(pm, "Service.Chat.Test.NoIcon", 1);
		createMenuItem(pm, "Service.Chat.Test.Icon", 2);

		return pm;
	}

	private void handleKey(KeyEvent e)
	{
		switch(e.getKeyCode())
		{
			// Escape clears the field without sending anything; every other key is left untouched.
			case KeyEvent.VK_ESCAPE:
				((JTextComponent) tagBoard.messageField).setText("");
				break;
		}
	}

	private void sendMessage(String message)
	{
		// For the message hi, the broadcast string is 01hi.
		super.broadcastNode.broadcast("01" + message);
	}

	// Dispatches an incoming message by its two-character command prefix
	private void handleMessage(String message)
	{
		// An empty message is dropped. The prefixes are tested in order, and anything that matches
		// none of 08, 04, 05, 06 or 09 is ignored; a one-character message matches none of them.
		if(message.length() < 1)
		{
			return;
		}
		else if(message.startsWith("08"))
		{
			// The payload is everything after the two-character prefix, so 08abc passes abc.
			String name = message.substring(2);
			tagBoard.setAccessLevel(name);
		}
		else if(message.startsWith("04"))
		{
			tagBoard.clearMessages();
		}
		else if(message.startsWith("05"))
		{
			String tag = message.substring(2);
			tagBoard.addMessage(tag);
		}
		else if(message.startsWith("06"))
		{
			tagBoard.resetAndRefresh();
		}
		else if(message.startsWith("09"))
		{
			String xml = message.substring(2);
			tagBoard.setScrollRow(xml);
		}
	}
}
