/*
 * Skinned dialog that reports an error or a warning for an external protocol client, showing the
 * protocol name, a level string from the skin's string table and the message text. The dialog is
 * built once in the constructor. showMessage fills the labels and shows the dialog, while hide and
 * dispose act only when the dialog exists.
 */
package qnext.peernode.message.external;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;

import qnext.services.api.PeerMenuAPI;

public class ProtocolAdminDialog implements ApplicationCallback {

	private InstanceLabel protocolLabel = null;
	private InstanceLabel levelLabel = null;
	private InstanceLabel messageLabel = null;
	private SkinDialog dialog = null;
	private PeerMenuAPI api;

	public ProtocolAdminDialog(PeerMenuAPI menuApi)
	{
		api = menuApi;
		try
		{
			createDialog();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void showMessage(ExternalClient client, boolean error, String message)
	{
		// If the dialog was never built, messages are dropped.
		if (dialog == null)
		{
			return;
		}
		protocolLabel.setText(client.getProtocolName());
		// The error flag picks protocol.admin.Error; otherwise protocol.admin.Warning is shown.
		String levelString = error ? 
			api.skin.getSkin().findStringTableEntry("protocol.admin.Error") :
			api.skin.getSkin().findStringTableEntry("protocol.admin.Warning");
		levelLabel.setText(levelString);
		messageLabel.setText(message);
		ProtocolAccountDialog.setProtocolIcon(dialog, client.getProtocol());
		dialog.setVisible(true);
	}
	
	public void hide()
	{
		if (dialog != null)
		{
			dialog.setVisible(false);
		}
	}
	
	public void dispose()
	{
		if (dialog != null)
		{
			dialog.dispose();
		}
	}
	
	/**
	 * Actions from the skin are accepted and ignored.
	 */
	public void parseAction(InstanceQuery sourceQuery, String[] actionData, int actionPosition)
	{
		
	}
	
	private void createDialog() throws Exception
	{
		dialog = api.skin.getUtility().createSkinDialog(this, api.skin.getFrame(0), "PROTOCOL_ADMIN", false, null);
		protocolLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_ADMIN.protocol", InstanceLabel.class, true);
		levelLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_ADMIN.level", InstanceLabel.class, true);
		messageLabel = (InstanceLabel)dialog.getSkinContentPane().findComponent("PROTOCOL_ADMIN.message", InstanceLabel.class, true);

	}
}
