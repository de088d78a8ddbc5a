/*
 * Provides the settings side of the board service and describes the service to the host.
 * initializeConfiguration parses the stored data and builds a disabled preview of the board inside
 * a GrayPanel helper on skin frame 2. showProperties edits the background colour on the parsed
 * boardData, and saveConfiguration writes that object back as XML. Both of them therefore depend
 * on initializeConfiguration having produced a non-null boardData.
 */
package qnext.external.services.tagboard;

import com.zalrelix.common.dialog.choosers.color.ColorChooserDialog;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.Wizard;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JPanel;

import qnext.services.DefaultConfiguration;
import qnext.services.api.BaseAPI;
import qnext.wizard.newzone.CreateWizard;

public class TagBoardConfiguration
		extends DefaultConfiguration
{
	/**
	 * This flag is static and so shared by all instances; once one description request has loaded
	 * the qnservice language table, later requests skip loading it again.
	 */
	static boolean languageLoaded = false;

	TagboardClient board = null;
	
	TagBoardConfigParser.TagBoardConfig boardData = null;
	
	protected static final String RESOURCE_PATH = "qnext/external/services/tagboard";
	
	public TagBoardConfiguration()
	{
		super();
	}

	public String getName()
	{
		return "TagBoard";
	}
	
	public String getIdentification()
	{
		return "PLTBOARDCFG";
	}

	public String getVersion()
	{
		return "03.00.00.06";
	}

	public String getInstancedCategory()
	{
		return "Support";
	}

	public String getShortDescription()
	{
		if(!languageLoaded)
		{
			new SkinRegistry(super.api.skin.getSkin()).loadLanguage("qnservice");
			languageLoaded = true;
		}
		
		return super.api.skin.getSkin().findStringTableEntry(
				"IDS_SHORT_DESCRIPTION_TAGBOARD");
	}

	public String getLongDescription()
	{
		if(!languageLoaded)
		{
			new SkinRegistry(super.api.skin.getSkin()).loadLanguage("qnservice");
			languageLoaded = true;
		}
		
		return super.api.skin.getSkin().findStringTableEntry(
				"IDS_LONG_DESCRIPTION_TAGBOARD");
	}

	public boolean isMainService()
	{
		return false;
	}

	public boolean isSupportingService()
	{
		return true;
	}

	public boolean isInstancedService()
	{
		return false;
	}

	public boolean hasProperties()
	{
		return true;
	}
	
	public Insets getDefaultLocation()
	{
		return new Insets( 0, 0, 100, 30 );
	}

	public boolean initializeConfiguration(
		JPanel panel,
		String data,
		String userServiceUID)
	{
		super.initializeConfiguration(panel, data, userServiceUID);
		
		GrayPanel helper = GrayPanel.createGrayPanel(
				panel,
				super.api.skin,
				SkinWindow.getSkinFrame(panel));
		
		boardData = new TagBoardConfigParser().parse(data);
		
		if(boardData != null)
		{
			try
			{
				// The preview gets no API and no broadcast node (both are null), so it only
				// displays; the message field is disabled just below so nothing can be typed into
				// it.
				board = new TagboardClient(
						null,
						super.api.skin.getSkinFrame(2),
						helper,
						super.api.skin,
						null,
						boardData);
				
				board.messageField.setEnabled(false);
				panel.setOpaque(false);
				panel.validate();
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		
		// Reports failure when the data could not be parsed; an exception while building the
		// preview has already returned false above.
		return boardData != null;
	}

	public void closeConfiguration()
	{
		super.closeConfiguration();
		// Removes the layout component from skin frame 2, the frame the preview was built on.
		super.api.skin.getUtility().removeChildTemplate(
				super.api.skin.getSkinFrame(2),
				super.layoutComponent);
	}

	public void saveConfiguration()
	{
		// Serialises boardData together with the client thread ID, then stores the text both in
		// this configuration and through the API.
		super.data = boardData.toXml(((BaseAPI)super.api).getClientThreadID());
		super.api.setData(super.data);
	}

	public void showProperties(JFrame parent)
	{
		// The board's one setting is its background colour: a confirmed choice goes into the
		// board data, which saveConfiguration writes, and the preview is painted in it.
		Color color = ColorChooserDialog.showDialog(super.api.skin, parent, boardData.backgroundColor);
		
		if(color != null)
		{
			boardData.backgroundColor = color;
			board.resetAndRefresh();
		}
	}
	
	public boolean showWizardConfiguration(Wizard wizard, CreateWizard owner)
	{
		// Parses the wizard's data, rewrites it as XML with the client thread ID and hands it back
		// to the wizard. The method returns false whether or not parsing succeeded.
		boardData = new TagBoardConfigParser().parse(owner.getData());
		if(boardData == null)
		{
			return false;
		}
		super.data = boardData.toXml(((BaseAPI)super.api).getClientThreadID());
		owner.setData(super.data);
		return false;
	}
}
