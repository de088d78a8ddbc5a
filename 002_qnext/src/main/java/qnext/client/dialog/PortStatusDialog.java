/*
 * Shows whether incoming connections are open, closed or relayed through a proxy, reading that
 * state once when the dialog is built. A static instance keeps one dialog at a time: show creates
 * it on demand, and hiding it disposes the dialog and clears the instance, so the next show builds
 * a fresh one with current texts. A "wizard" action passes menu action 304 to the main menu.
 */
package qnext.client.dialog;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Toolkit;

import qnext.client.server.QNextServer;

public class PortStatusDialog  implements ApplicationCallback
{
private SkinDialog		dialog = null;
private QNextServer		server = null;
private InstanceLabel	helpLabel = null;
private InstanceLabel	statusLabel = null;

/**
 * Shared by show and the hide listener; null whenever no dialog is open.
 */
private static PortStatusDialog	instance = null;

/**
 * Initializes the port status dialog.
 */
private PortStatusDialog(QNextServer _server)
{
	server = _server;

	try
	{
		//------ Build the QNextContentPane
		initialize();
	}

	catch (Exception e) { e.printStackTrace(); }

	//------ Frame Listener for closing
	dialog.addSkinFrameListener(new SkinFrameAdapter()
	 { public void windowHidden() { instance.dialog.dispose(); instance = null; } } );
}

/**
 * Dialog execution starts here.
 */
public static void show(QNextServer _server)
{
	// A second call while the dialog is open reuses it and only makes it visible again.
	if (instance == null)		instance = new PortStatusDialog(_server);
	instance.dialog.setVisible(true);
}

public void parseAction(InstanceQuery instance, String[] tokenList, int totalTokens)
{
	if (totalTokens > 2 && tokenList[2].equalsIgnoreCase("wizard"))
		server.qnextApp.getMainMenu().performAction(304, null);
}

/**
 * Allocates the component objects.
 */
private void initialize() throws Exception
{
	//------ create the InstanceDialog
	dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "PORT_STATUS", false, null);

	helpLabel = (InstanceLabel)dialog.getSkinContentPane
		().findComponent("PORT_STATUS.help", InstanceLabel.class);
	statusLabel = (InstanceLabel)dialog.getSkinContentPane
		().findComponent("PORT_STATUS.status", InstanceLabel.class);

	// Three cases in order: no proxy needed means open; proxy needed but not enabled in the peer
	// registry means closed; otherwise proxy.
	if (!server.isProxyRequired())
	{
		helpLabel.setText(server.skin.findStringTableEntry("connection.body.open"));
		statusLabel.setText(server.skin.findStringTableEntry("connection.incoming.open"));
	}

	else if (!server.getPeerNodeRegistry().isProxyEnabled())
	{
		helpLabel.setText(server.skin.findStringTableEntry("connection.body.close"));
		statusLabel.setText(server.skin.findStringTableEntry("connection.incoming.close"));
	}

	else
	{
		helpLabel.setText(server.skin.findStringTableEntry("connection.body.proxy"));
		statusLabel.setText(server.skin.findStringTableEntry("connection.incoming.proxy"));
	}

	// The size is fixed before positioning so the centring below uses the final size.
	dialog.autoSize();
	Dimension screenSize = Toolkit.getDefaultToolkit
		().getScreenSize();
	// Centred horizontally and placed a third of the way down the free space plus 20 pixels; on a
	// 1024x768 screen a 400x300 dialog lands at 312, 176.
	dialog.setLocation
		((screenSize.width - dialog.getSize().width) / 2,
		(screenSize.height - dialog.getSize().height) / 3 + 20);
}

}//end PortStatusDialog
