/*
 * Asks the user whether to open a resource, and can remember an "open" answer per key so later
 * requests skip the dialog. The key is the text after the last dot of the resource name.
 * Remembered keys live in a Hashtable kept as peer-menu instance data under ConfirmViewList. The
 * constructor loads that table and builds the skinned dialog. showDialog either activates the
 * resource at once or shows the dialog on the event thread. parseAction handles the dialog's
 * "open" and "reset" actions.
 */
package qnext.peernode.transfer;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.util.Hashtable;

import javax.swing.JFrame;

import qnext.services.api.PeerMenuAPI;

public class ConfirmViewDialog implements ApplicationCallback
{
	private static final String CONFIRM_VIEW_LIST_KEY="ConfirmViewList";
	private SkinDialog dialog=null;
	private String resourceName=null;
	private String fileName=null;
	private PeerMenuAPI peerMenu=null;
	private InstanceCheckBox askCheckBox=null;
	private InstanceLabel fileLabel=null;
	private InstanceButton okButton=null;
	private InstanceLabel statusLabel=null;
	private StatusControl statusControl=null;
	private Hashtable viewList=null;

	//------------------------------------
	public ConfirmViewDialog(PeerMenuAPI peerMenu, JFrame skinFrame, String resourceName)
	{	this.resourceName=resourceName;
		this.peerMenu=peerMenu;
		// For "notes.txt" the key is "txt". With no dot, lastIndexOf gives -1, so the key is the
		// whole name.
		this.fileName=resourceName.substring(resourceName.lastIndexOf(".")+1);
		this.viewList=(Hashtable)peerMenu.getInstanceData(CONFIRM_VIEW_LIST_KEY);
		// On first use there is no stored table, so start with an empty one.
		if (viewList == null) this.viewList=new Hashtable();
		// If build fails, dialog stays null and showDialog shows nothing for keys that are not
		// remembered.
		try
		{	build(skinFrame,resourceName);
		}
		catch(Exception ex)
		{	ex.printStackTrace();
	}	}

	public void showDialog()
	{	String viewObj=(String)viewList.get(fileName);
		// Only the exact value "open" bypasses the dialog.
		if ((viewObj != null) && viewObj.equals("open"))
		{	peerMenu.activateResource(resourceName);
		}
		else
		{	Toolbox.invokeAndWait(new Runnable()
			{   public void run()
				{	if (dialog != null)
					{	dialog.setVisible(true);
						// dispose runs once setVisible returns, so each dialog instance is shown
						// once.
						dialog.dispose();
			}	}	});
		}
	}

	//------------------------------------
	void build(JFrame skinFrame, String path)
	throws Exception
	{	dialog=peerMenu.skin.getUtility().createSkinDialog(this,skinFrame,"CONFIRM_VIEW",true,null);
		askCheckBox=(InstanceCheckBox)dialog.getSkinContentPane().findComponent("CONFIRM_VIEW.ask", InstanceCheckBox.class);
		// The ask box starts checked, so a key is remembered only when the user unchecks it before
		// pressing open.
		askCheckBox.setSelected(true);
		fileLabel=(InstanceLabel)dialog.getSkinContentPane().findComponent("CONFIRM_VIEW.file", InstanceLabel.class);
		File pathFile=new File(path);
		fileLabel.setText(pathFile.getName());
		okButton=(InstanceButton)dialog.getSkinContentPane().findComponent("CONFIRM_VIEW.ok", InstanceButton.class);
		okButton.requestFocusInWindow();
		statusLabel=(InstanceLabel)dialog.getSkinContentPane().findComponent("Status", InstanceLabel.class);
		statusControl=new StatusControl(statusLabel);
	}
	//------------------------------------
	public void parseAction(InstanceQuery query, String[] tag, int tlen)
	{   if (tlen>2)
        {	if (tag[2].equalsIgnoreCase("open"))
			{	if (!askCheckBox.isSelected() && (fileName.length() > 0))
				{	viewList.put(fileName,"open");
					// The updated table is stored and then saved, so the choice persists.
					peerMenu.setInstanceData(CONFIRM_VIEW_LIST_KEY,viewList,false);
					peerMenu.saveInstanceData();
				}
				peerMenu.activateResource(resourceName);
				dialog.setVisible(false);
			}
			else if (tag[2].equalsIgnoreCase("reset"))
			{	askCheckBox.setSelected(true);
				// Reset replaces the whole table, which clears every remembered key, not just this
				// one.
				viewList=new Hashtable();
				peerMenu.setInstanceData(CONFIRM_VIEW_LIST_KEY,viewList,false);
				peerMenu.saveInstanceData();
				statusControl.setTimedStatus(0, peerMenu.skin.getSkin().findStringTableEntry("confirm.view.type.reset"));
	}	}	}
}
