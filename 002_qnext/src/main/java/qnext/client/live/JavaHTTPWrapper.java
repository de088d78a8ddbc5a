/*
 * A live-zone tab that shows one web page in a JavaBrowserPanel. setURL stores the address and
 * title and renames an existing tab. When asked to focus, it calls display, which either reloads
 * and activates the registered instance or creates one and builds its panel. The parser must be
 * set before the panel is built, since buildPanel passes it to the browser panel.
 */
package qnext.client.live;

import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.util.Hashtable;

import qnext.client.server.QNextServer;
import qnext.gui.CustomTabbedPane;
import qnext.services.DefaultLiveZoneExtension;

public class JavaHTTPWrapper extends DefaultLiveZoneExtension
{
	private final String IDENTIFICATION = "QNLIVE.JAVA_HTTP_WRAPPER";

	private String fullURL = null;
	private String loadedURL = null;
	private String url = null;
	private String title = "";
	private String params = "";
	
	private HTTPCommandParser parser;
	private JavaBrowserPanel browserPanel = null;

	private boolean firstLoad = true;
	
	/**
	 * Only the first non-null parser is kept; later calls are ignored.
	 */
	public void setParser(HTTPCommandParser parser)
	{
		if (this.parser == null)
		{
			this.parser = parser; 
		}
	}
	
	/**
	 * Returns the name of the tab representing this object.
	 * @return String
	 */
	public String getName()
	{
		return title;
	}

	public String getTitle()
	{
		return title;
	}
		
	public String getIdentification()
	{
		return IDENTIFICATION;
	}
	
	public String getURL()
	{
		return url;
	}
	
	public void initialize(boolean embryonic, java.util.Hashtable pieces)
	{
		api.add(this);
	}
	
	public void close()
	{
		api.remove(this);
		
		panel.removeAll();
	}
	
	public void setParams(String params)
	{
		this.params = params;
	}
	
	public void setURL(final QNextServer server, String fullURL, String url, String title, boolean focus)
	{
		this.fullURL = fullURL + this.params;
		this.url = url;
		this.title = title;
		
		if (focus)
		{
			display();
		}

		CustomTabbedPane tabbedPane = server.getZoneTabs();
		
		int offset = tabbedPane.indexOfComponent(getZonePanel());
		
		if (offset >= 0)
		{
			// force rename
			
			tabbedPane.setTitleAt(offset, getName());
			server.getLiveFrame().scheduleUpdate(true);
		}

		// The collapsed application is expanded on every call except the first.
		if (!firstLoad)
		{
			if (server.qnextApp.isCollapsed())
			{
				Toolbox.invokeAndWait(new Runnable()
				{
					public void run()
					{
						server.qnextApp.toggleCollapse();
					}
				});
			}
		}
		
		firstLoad = false;
	}
	
	private void buildPanel()
	{
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				panel.setLayout(new java.awt.BorderLayout());

				browserPanel = new JavaBrowserPanel(parser, null);

				panel.add("Center", browserPanel.getComponent());
				
				browserPanel.loadURL(fullURL);
				loadedURL = fullURL;
			}
		});
	}
	
	public void display()
	{
		Object[] results = api.getInstances(getIdentification());

		if (results.length > 0)
		{
			// have an instance

			if ((loadedURL != null) && (loadedURL != fullURL))
			{
				browserPanel.loadURL(fullURL);
				loadedURL = fullURL;
			}

			api.activate(this);

			api.update();
		}
		else
		{
			// create a new instance

			api.create(this, null, !firstLoad);
			
			buildPanel();
		}
	}
}
