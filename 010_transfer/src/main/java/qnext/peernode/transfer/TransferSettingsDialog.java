/*
 * Skinned dialog for editing transfer settings. build finds the visitors, sound and limit controls
 * and fills them from the current config. show displays the dialog and then disposes it. An "ok"
 * action writes the controls back into the active config object and the static concurrency limit,
 * then saves the configuration.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import qnext.services.api.PeerMenuAPI;

public class TransferSettingsDialog implements ApplicationCallback
{
	private TransferNode transferNode=null;
	private InstanceCheckBox visitorsBox=null;
	private InstanceCheckBox soundBox=null;
	private InstanceTextField limitField=null;
	private SkinDialog dialog=null;
	private PeerMenuAPI peerMenu=null;

	//------------------------------------
	public TransferSettingsDialog(TransferNode transferNode, SkinFrame skinFrame)
	{	this.transferNode=transferNode;
		peerMenu=transferNode.getPeerMenuAPI();
		// If build fails, dialog stays null and show does nothing.
		try
		{	build(skinFrame);
		}
		catch(Exception ex)
		{	ex.printStackTrace();
	}	}

	public void show()
	{	if (dialog != null)
		{	dialog.setVisible(true);
			dialog.dispose();
	}	}

	//------------------------------------
	public void parseAction(InstanceQuery query, String[] tag, int tlen)
	{   if ((tlen>2) && tag[2].equalsIgnoreCase("ok"))
		{	save();
	}	}

	//------------------------------------
	private void save()
	{	dialog.setCursor(peerMenu.getCursorWait());
		// The config object comes from the node and is changed in place, so the new values take
		// effect before writeConfiguration saves them.
		TransferConfig config=transferNode.getActiveConfigurationParameters();
		config.setVisitors(visitorsBox.isSelected());
		config.setSound(soundBox.isSelected());
		// Non-numeric text, or a denied permission, is swallowed and the old limit is kept.
		// Numeric input is clamped to 1..99, so "0" becomes 1.
		try
		{	TransferConfig.setMaxConcurrent(Integer.parseInt(limitField.getText()));
		}catch(Exception ex){}
		peerMenu.writeConfiguration();
		dialog.setCursor(peerMenu.getCursorNormal());
		dialog.setVisible(false);
	}
	//------------------------------------
	private void load()
	{	//load the current config
		TransferConfig config=transferNode.getActiveConfigurationParameters();
		visitorsBox.setSelected(config.getVisitors());
		soundBox.setSelected(config.getSound());
		limitField.setText(Integer.toString(TransferConfig.getMaxConcurrent()));
	}
	//------------------------------------
	private void build(SkinFrame skinFrame)
	throws Exception
	{	dialog=new SkinDialog(peerMenu.skin.getSkin(),this,
							  skinFrame.getFrame(),"PN_FILE_TRANSFER.PROPERTIES",true,null);
		visitorsBox=(InstanceCheckBox)dialog.getSkinContentPane().findComponent("FTO.visitors", InstanceCheckBox.class);
		soundBox=(InstanceCheckBox)dialog.getSkinContentPane().findComponent("FTO.sound", InstanceCheckBox.class);
		limitField=(InstanceTextField)dialog.getSkinContentPane().findComponent("FTO.limit", InstanceTextField.class);
		// load must run after the fields are found, since it writes into them.
		load();
}	}
