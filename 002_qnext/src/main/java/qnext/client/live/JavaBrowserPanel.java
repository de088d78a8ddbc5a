/*
 * Wraps a read-only, transparent HTML JTextPane as a minimal browser. Clicked links go first to
 * the HTTPCommandParser, and only links it does not treat as commands are loaded into the pane
 * through loadURL, which also records the current address.
 */
package qnext.client.live;

import com.zalrelix.utility.Toolbox;

import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class JavaBrowserPanel
{
	private JTextPane pane;
	private String currentURL = "";
	private HTTPCommandParser parser;
		
	public JavaBrowserPanel(HTTPCommandParser parser, JTextPane targetPanel)
	{
		if (targetPanel == null)
		{
			targetPanel = new JTextPane();
		}

		this.parser = parser;
		this.pane = targetPanel;
		this.pane.setContentType("text/html");
		this.pane.setOpaque(false);
		this.pane.setBorder(null);
		this.pane.setEditable(false);
		this.pane.setFocusable(false);
		this.pane.addHyperlinkListener(new HyperlinkListener()
		{
			public void hyperlinkUpdate(HyperlinkEvent event)
			{
				URL url = event.getURL();

				if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				{
					String absoluteURL = url.toExternalForm();
					
					// A click on a link to the page already shown, compared ignoring case, does
					// nothing.
					if (!absoluteURL.equalsIgnoreCase(currentURL))
					{
						if (!JavaBrowserPanel.this.parser.processURL(absoluteURL))
						{
							loadURL(absoluteURL);
						}
					}
				}
			}
		});
	}
	
	public JComponent getComponent()
	{
		return this.pane;
	}
	
	public void loadURL(String url)
	{
		this.currentURL = url;
		// setPage runs through invokeAndWait, so the caller blocks until it returns; load errors
		// are printed, not thrown.
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					JavaBrowserPanel.this.pane.setPage(JavaBrowserPanel.this.currentURL);
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
		});
	}
}
