package qnext.client.dialog;

import com.zalrelix.sax.Utility;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.awt.Insets;
import java.awt.Point;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JViewport;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import qnext.client.ExternalClassLoader;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerClient;
import qnext.client.server.QNextServer;
import qnext.client.url.QNURL;
import qnext.client.user.PeerServiceSession;
import qnext.client.zone.ZoneExtension;
import qnext.client.zone.ZoneMemberList;

/**
 * This class implements help display logic including previous / next browsing
 * functionality suitable for use with the HTML QNext help content.  This version
 * implements standard navigation model, e.g. a list containing the content and all of
 * the previous / next links.
 */
public final class HelpPageDialog
{
	protected static final int PAGE_LIVE_NO_ZONE = 0;
	protected static final int PAGE_CONFIG_NO_ZONE = 1;
	protected static final int PAGE_CONFIG_ZONE = 2;
	protected static final int PAGE_LIVE_ZONE = 3;
	
	protected static final int BUTTON_LIVE = 0;
	protected static final int BUTTON_BACK = 1;
	protected static final int BUTTON_FORWARD = 2;
	
	private static final String JAR_FILE_PREFIX = "jar:file:/";
	private static final String CLIENT_PAGE = "client.html";
	private static final String CONFIG_PAGE = "config.html";
	private static final String LIVE_PAGE = "live.html";
	
	private InstanceTextPane textPane = null;
	private QNextServer server = null;
	private List history = Collections.synchronizedList(new ArrayList());
	/**
	 * -1 means no entry is selected; it is only valid while the history is empty, and every
	 * non-empty state keeps it in 0..size-1.
	 */
	private int historyIndex = -1;
	/**
	 * Holds the page actually rendered, with the base as the document reports it, so revisits of
	 * the same page can be skipped without reloading.
	 */
	private HistoryEntry currentPage = null;
	private InstanceQuery[] navButtons = null;
	
	/**
	 * Private class used to represent a single entry in the history queue.
	 */
	private class HistoryEntry
	{
		private String html;
		private String base;
		
		/**
		 * Constructor, represents an activated page in the browser and its base URL.
		 */
		public HistoryEntry(String html, String base)
		{
			this.html = html;
			this.base = base;
		}
	}
	
	/**
	 * Construct an HTML help page dialog given the instance text pane and an initial page.
	 * 
	 * @param server instance of the QNextServer API
	 * @param textPane instance of the text pane used for help display
	 * @param page one of the PAGE_XXX_XXX constants indicating the first page to display
	 * @param navButtons array containing instance references for the nav buttons (if available)
	 */
	public HelpPageDialog(QNextServer server,
						  InstanceTextPane textPane,
						  int page,
						  InstanceQuery[] navButtons) 
	{
		
		this.textPane = textPane;
		this.server = server;
		this.navButtons = navButtons;
		
		if(textPane != null) {
			
			textPane.setContentType("text/html");
			textPane.setMargin(new Insets(0, 0, 0, 0));
			textPane.addHyperlinkListener(new HyperlinkListener() {
				public void hyperlinkUpdate(HyperlinkEvent event) {
					if(event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
						onLinkActivated(event.getURL());
					}
				}
			});
			
			showHelpPage(page);
		}
	}
	
	/**
	 * Update the nav buttons based on current history.
	 */
	private void updateNavButtons()
	{
		// The array is indexed by the BUTTON_ constants and must hold at least three slots;
		// individual slots may be null, but a null array throws here.
		if(navButtons[BUTTON_LIVE] != null) {
			navButtons[BUTTON_LIVE].getBaseComponent().setEnabled(hasHistory());
		}
		
		if(navButtons[BUTTON_BACK] != null) {
			navButtons[BUTTON_BACK].getBaseComponent().setEnabled(canGoBack());
		}
		
		if(navButtons[BUTTON_FORWARD] != null) {
			navButtons[BUTTON_FORWARD].getBaseComponent().setEnabled(canGoForward());
		}
	}
	
	/**
	 * Clear the history queue.
	 */
	private void clearHistory()
	{
		synchronized(history)
		{
			history.clear();
			historyIndex = -1;
			updateNavButtons();
		}
	}
	
	/**
	 * Add an entry to the history.
	 */
	private void addToHistory(String html, String base)
	{
		synchronized(history)
		{
			// make sure we remove any entries which appear after the current 
			// history index e.g. this reflects a navigation that occurred
			// after hitting back,
			
			while ( history.size()-1 > historyIndex ) {
				history.remove(history.size()-1);
			}

			HistoryEntry entry = new HistoryEntry(html, base);
			history.add(entry);
			historyIndex = history.size()-1;
			
			updateNavButtons();
		}
	}
	
	/**
	 * Check if we can go back one entry.
	 */
	public boolean canGoBack()
	{
		// Index 0 is the oldest page, so going back needs an index of at least 1; with index -1
		// (empty history) this is false.
		return historyIndex > 0;
	}
	
	/**
	 * Check if we can go forward one entry.
	 */
	public boolean canGoForward()
	{
		// With an empty history this compares -1 < -1 and is false; with 3 entries and index 1 it
		// is true.
		return historyIndex < history.size()-1;
	}
	
	/**
	 * Check if we have any history at all.
	 */
	public synchronized boolean hasHistory()
	{
		return history.size() > 0;
	}
	
	/**
	 * Return to the first page in the history queue.
	 */
	public void goToFirstPage()
	{
		synchronized(history)
		{
			// The index is moved even when the target page is already shown, so the buttons may
			// not reflect it until the next update.
			if ( hasHistory() ) {
				
				HistoryEntry entry = (HistoryEntry)history.get(0);
				historyIndex = 0;
				if ( !isCurrentPage(entry.html, entry.base) ) {
					showPage(entry.html, entry.base, false, true);
					updateNavButtons();
				}
			}
		}
	}
	
	/**
	 * Go back in the history queue.
	 */
	public void goBack()
	{
		synchronized(history)
		{
			if ( canGoBack() ) {
				
				HistoryEntry entry = (HistoryEntry)history.get(historyIndex-1);
				historyIndex--;
				if ( !isCurrentPage(entry.html, entry.base) ) {
					showPage(entry.html, entry.base, false, true);
					updateNavButtons();
				}
			}
		}
	}
	
	/**
	 * Go forward in the history queue.
	 */
	public void goForward()
	{
		synchronized(history)
		{
			if ( canGoForward() ) {
				
				HistoryEntry entry = (HistoryEntry)history.get(historyIndex+1);
				historyIndex++;
				if ( !isCurrentPage(entry.html, entry.base) ) {
					showPage(entry.html, entry.base, false, true);
					updateNavButtons();
				}
			}
		}
	}
	
	/**
	 * Is the given page identifier for the page which is currently visible on screen.
	 */
	private boolean isCurrentPage(String html, String base)
	{
		// The base is matched exactly but the HTML ignoring case; a null html or base never
		// matches the current page.
		if ( currentPage != null &&
			 currentPage.base.equals(base) && 
			 currentPage.html.equalsIgnoreCase(html) ) {
			return true;
		}
		
		return false;
	}

	/**
	 * Display the given page in the text pane.
	 */
	private void showPage(final String html, 
						  final String base, 
						  final boolean addHistory,
						  final boolean setbase)
	{
		// A null page is ignored silently, so nothing is shown and no history entry is added.
		if (html == null) {
			return;
		}
		if (textPane == null) {
			return;
		}
		
		// Rendering is deferred to the UI thread, so history and currentPage change only after the
		// caller returns; a check made right after this call still sees the previous page.
		Toolbox.invokeLater(new Runnable() {
			public void run() {
				try {
					
					if ( !(textPane.getDocument() instanceof HTMLDocument) ) {
						textPane.setContentType("text/html");
					}
					HTMLDocument doc = (HTMLDocument)textPane.getDocument();
					if ( setbase ) {
						try {
							// A malformed base is ignored, leaving the document's previous base in
							// place for resolving relative links.
							doc.setBase(new URL(base));
						}
						catch(Throwable ignore) {
						}
					}
					// The text is replaced before scrolling, so the reset to the top applies to
					// the new content.
					textPane.setText(html);
					((JViewport)textPane.getParent()).setViewPosition(new Point(0, 0));
					// Assumes the pane sits directly inside a scroll viewport; any other parent
					// throws and is caught below.
					textPane.setCaretPosition(0);
					
					if ( addHistory ) {
						addToHistory(html, base);
					}
					
					// Uses the base the document actually holds, which stays unchanged if setting
					// it failed above.
					currentPage = new HistoryEntry(html, doc.getBase().toString());
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Return the package path of the given class.
	 */
	private String getPackagePath(Class clazz)
	{
		// For a class named a.b.C this gives "a/b"; a class in the default package has no slash
		// and throws here.
		String path = clazz.getName().replace('.', '/');
		int index = path.lastIndexOf("/");
		return path.substring(0, index);
	}
	
	/**
	 * Extract the contents of the given filename and return as text
	 */
	private String readResourceText(String jarPath, String path)
	{
		byte[] b = FileTools.extractFile(jarPath, path);
		if (b != null) {
			try {
				// The bytes are decoded as UTF-8; a missing file or a decoding failure both yield
				// null.
				return new String(b, "utf-8");
			}
			catch(Throwable t) {
			}
		}
		return null;
	}
	
	/**
	 * Handle activation of an anchor link.
	 */
	private void onLinkActivated(URL url)
	{
		if (url == null) {
			return;
		}
		// get the string reference
		String urlText = url.toExternalForm();
		
		// if the URL is absolute, check to see if the referenced page is 
		// located within a jar file
		
		if (urlText.startsWith(JAR_FILE_PREFIX)) {
			// get the jar file name and package path of the referenced file
			String jarFilename = QNURL.paramDecode("/" + urlText.substring(JAR_FILE_PREFIX.length(), urlText.indexOf("!")));
			// The entry path follows "!/", e.g. "p/q.html".
			String jarPackagePath = urlText.substring(urlText.indexOf("!/")+2);
			
			// render the resource content unless it is already shown
			String text = readResourceText(jarFilename, jarPackagePath);
			// The raw text is compared, not the filled template, and the entry path, not a full
			// URL, so this rarely matches the current page.
			if ( !isCurrentPage(text, jarPackagePath) ) {
				showPage(fillTemplate(null, text), urlText, true, true);
			}
		}
		else {
			// pass control to the native browser
			server.nativeLink.activateBrowser(urlText);
		}
	}
	
	/**
	 * Display the help page which corresponds to one of the PAGE_XXX_XXX constants.
	 */
	public void showHelpPage(int page)
	{
		String fileName = "";
		// Any other value, including PAGE_LIVE_ZONE, leaves the name empty and points at the help
		// directory itself.
		switch (page) {
			case PAGE_LIVE_NO_ZONE: fileName = "live.nozone.html"; break;
			case PAGE_CONFIG_NO_ZONE: fileName = "config.nozone.html"; break;
			case PAGE_CONFIG_ZONE: fileName = "config.zone.html"; break;
		}
		
		String text = readResourceText(server.getJarPath(), "qnext/help/" + fileName);
		String jarURL = QNURL.getJarURL(server.getJarPath(), "qnext/help/" + fileName);
		// Opening a new top-level page starts a fresh history, unless it is already shown.
		if ( !isCurrentPage(text, jarURL) ) {
			clearHistory();
			showPage(fillTemplate(null, text), jarURL, true, true);
		}
	}
	
	/**
	 * Build the list of active services.
	 */
	private String buildServiceList(ZoneExtension ext)
	{
		String list = "";
		ZoneMemberList members = ext.getMembers();
		ArrayList serviceNames = new ArrayList();
		
		for (int i = 0; i < members.size(); i++) {
			if (members.getMember(i).isConnected()) {
				
				PeerServiceSession session = members.getMember(i).getClientNode();
				// Each owner id is listed once; only linked owners are recorded, so an owner
				// without a help page may appear more than once.
				if (! serviceNames.contains(session.getOwnerId())) {
					
					PeerClient client = members.getMember(i).getClient();
					// Only services loaded from an external jar can supply a client help page.
					if (client.getClass().getClassLoader() instanceof ExternalClassLoader) {
						ExternalClassLoader loader = (ExternalClassLoader)client.getClass().getClassLoader();
						if (readResourceText(loader.getJarPath(), getPackagePath(client.getClass()) + "/" + CLIENT_PAGE) != null) {
							String link = Utility.xmlEncode(QNURL.getJarURL(loader.getJarPath(), getPackagePath(client.getClass()) + "/" + CLIENT_PAGE));
							serviceNames.add(session.getOwnerId());
							list += "<a href=\"" + link + "\">" + session.getOwnerId() + "</a><br>";
							continue;
						}
					}
					list += session.getOwnerId() + "<br>";
				}
			}
		}
		return list;
	}
	
	/**
	 * Fills in all template values using the given help page.
	 */
	private String fillTemplate(LiveZonePanel clientZone, String template)
	{
		// Missing content renders as an empty page rather than being skipped.
		if (template == null) {
			return "";
		}
			
		String backgroundURL = QNURL.getJarURL(server.getJarPath(), "qnext/help/bkg.jpg");
		template = Toolbox.replaceAll(template, "%PARAGRAPH%", "<p style='margin-left: 3; margin-top: 8'>");
		template = Toolbox.replaceAll(template, "%FONT%", "<font face='Arial' style='font-size: 11'>");
		template = Toolbox.replaceAll(template,	"%BODY%", "<body bgcolor='#FFFFF0' background=" + backgroundURL + ">");
		template = Toolbox.replaceAll(template, "%UID%", Integer.toString(server.getActiveAccountId()));

		if (server.getLocalNode() != null) {
			template = Toolbox.replaceAll(template, "%OWNER%", server.getLocalNode().getName());
		}

		// The zone placeholders stay unreplaced for any other panel or for null.
		if (clientZone instanceof ZoneExtension)
		{
			template = Toolbox.replaceAll(template, "%ZONENAME%", ((ZoneExtension)clientZone).getUserGroup().getName());
			template = Toolbox.replaceAll(template, "%ZONEUID%", Integer.toString(((ZoneExtension)clientZone).getOwnerId()));
			template = Toolbox.replaceAll(template, "%ZONEOWNER%", ((ZoneExtension)clientZone).getOwnerName());
			template = Toolbox.replaceAll(template, "%SERVICELIST%", buildServiceList((ZoneExtension)clientZone));
		}
		
		return template;
	}
	
	/**
	 * Display the live help page for the given zone panel.
	 */
	public void showLiveHelp(LiveZonePanel clientZone)
	{
		String text = "";
		String jarURL = "";
		
		if (clientZone == null) {
			text = readResourceText(server.getJarPath(), "qnext/help/live.nozone.html");
			jarURL = QNURL.getJarURL(server.getJarPath(), "qnext/help/live.nozone.html");
		}
		else if (clientZone instanceof ZoneExtension) {
			
			text = readResourceText(server.getJarPath(), "qnext/help/live.zone.html");
			jarURL = QNURL.getJarURL(server.getJarPath(), "qnext/help/live.zone.html");
		}
		else {
			
			// A loader that is not an ExternalClassLoader throws here and is ignored, keeping the
			// empty text and URL set above.
			try {
				ExternalClassLoader loader = (ExternalClassLoader)clientZone.getClass().getClassLoader();
				text = readResourceText(loader.getJarPath(), getPackagePath(clientZone.getClass()) + "/" + LIVE_PAGE);
				jarURL = QNURL.getJarURL(loader.getJarPath(), getPackagePath(clientZone.getClass()) + "/" + LIVE_PAGE);
				// A service without its own live page falls back to the generic no-zone page.
				if (text == null) {
					text = readResourceText(server.getJarPath(), "qnext/help/live.nozone.html");
					jarURL = QNURL.getJarURL(server.getJarPath(), "qnext/help/live.nozone.html");
				}
			}
			catch (Throwable ignore) {
			}
		}
		
		if ( !isCurrentPage(text, jarURL) ) {
			clearHistory();
			showPage(fillTemplate(clientZone, text), jarURL, true, true);
		}
	}
	
	/**
	 * Display the configuration page associated with the given service class.
	 */
	public void showConfigHelp(Class serviceClass)
	{
		String text = null, url = null;
		
		try
		{
			// A class from another loader throws here and is ignored, so no page is shown.
			ExternalClassLoader loader = (ExternalClassLoader)serviceClass.getClassLoader();
			text = readResourceText(loader.getJarPath(), getPackagePath(serviceClass) + "/" + CONFIG_PAGE);
			url = QNURL.getJarURL(loader.getJarPath(), getPackagePath(serviceClass) + "/" + CONFIG_PAGE);
			
			if (text == null) {
				text = readResourceText(server.getJarPath(), "qnext/help/config.service.html");
				url = QNURL.getJarURL(server.getJarPath(), "qnext/help/config.service.html");
			}
			
			if ( !isCurrentPage(text, url) ) {
				clearHistory();
				showPage(fillTemplate(null, text), url, true, true);
			}
		}
		catch (Throwable t) {
		}
	}
}
