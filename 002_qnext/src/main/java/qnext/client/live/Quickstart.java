/*
 * Owns the skinned quickstart dialog, whose content is an HTML pane driven by a JavaBrowserPanel
 * so that links in it can run client commands. The constructor builds the dialog and loads the
 * URLSU page. show() swaps in the URLQS page only while the dialog is hidden. A 'toggle' action
 * from the skin keeps the session's guide flag as the inverse of the hide checkbox.
 */
package qnext.client.live;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinDialog;

import java.awt.BorderLayout;

import qnext.client.server.QNextServer;

public class Quickstart
implements ApplicationCallback
{
	private QNextServer server             = null;
	private SkinDialog dialog               = null;
	private InstanceCheckBox hideCheckBox    = null;
	private InstancePanel contentPanel        = null;
	private JavaBrowserPanel browser;
	private HTTPCommandParser parser;
	
	public Quickstart(QNextServer server)
	{
		this.server = server;
		
		// Build errors are printed and not rethrown.
		try
		{
			buildDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void show()
	{
		if (!dialog.isVisible())
		{
			show(server.urlSettings.getUrlOrDefault("URLQS"));
		}
	}
	
	/**
	 * Synchronized so two callers cannot interleave loading a page and showing the dialog.
	 */
	public synchronized void show(String html)
	{
		browser.loadURL(html);
		dialog.setVisible(true);
	}
	
	private void buildDialog() throws Exception
	{
		dialog = new SkinDialog(server.skin, this, server.getMainFrame(), "QUICKSTART", false, null);
		contentPanel = (InstancePanel) dialog.getSkinContentPane().findComponent(
				"QUICKSTART.contents", InstancePanel.class);
		
		hideCheckBox = (InstanceCheckBox) dialog.getSkinContentPane().findComponent(
				"QUICKSTART.hide", InstanceCheckBox.class);
		hideCheckBox.requestFocusInWindow();
		// Checked when guide is off, so the box reads as 'hide'; parseAction writes its inverse
		// back to the session.
		hideCheckBox.setSelected(!server.getUserAccounts().getSelectedSession().isGuide());

		InstanceTextPane pane = (InstanceTextPane) server.skin.utility.createTemplateTextEdit(
				false,
				true);

		InstanceScrollPane scrollPane = server.skin.utility.wrapInScrollPane(
				pane, "Default.ScrollPane.Borderless");

		scrollPane.setViewportBorder(null);
		
		browser = new JavaBrowserPanel(server.getHttpCommandParser(), pane);
		
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add("Center", scrollPane);

		browser.loadURL(server.urlSettings.getUrlOrDefault("URLSU"));
	}
	
	public void parseAction(InstanceQuery query, String[] parameters, int pos)
	{
		// The action name is the third parameter, so calls with pos of two or less are ignored.
		if (pos > 2)
		{
			if (parameters[2].equalsIgnoreCase("toggle"))
			{
				server.getUserAccounts().getSelectedSession().setGuide(!hideCheckBox.isSelected ());
			}
		}
	}
}
