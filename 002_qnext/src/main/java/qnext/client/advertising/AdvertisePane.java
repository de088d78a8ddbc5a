/*
 * Shows an HTML advertisement in a borderless, read-only, non-focusable text pane, and passes
 * activated links to the owner's native browser hook. setAdvertisment loads a page on a background
 * thread, falling back to the construction-time URL when given null. When the "page" property
 * changes, the new markup is scanned for a refresh directive. A one-shot Swing timer then calls
 * setAdvertisment again with the derived URL, so ads keep rotating as long as each loaded page
 * carries such a directive.
 */
package qnext.client.advertising;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

import qnext.client.internal.QNextServerLayer;
import qnext.client.server.QNextServer;

public class AdvertisePane extends JTextPane
  implements QNextServerLayer.AdvertiseCallback
{
  /**
   * Fallback for setAdvertisment when it is passed null; if this is also null, nothing loads.
   */
  private String defaultUrl;
  /**
   * Supplies nativeLink, which opens clicked links outside the pane.
   */
  private QNextServer owner;

  private static final String BODY_TAG            = "<body";
  private static final String CONTENT_ATTR        = "content=\"";
  private static final String QUOTE               = "\"";
  private static final String URL_KEY             = "url=";

  public AdvertisePane(QNextServer inServer,String initialURL)
  {
  	defaultUrl = initialURL;

    owner = inServer;

    setContentType("text/html");
    setMargin(new Insets(0,0,0,0));
    setOpaque(false);
    setBorder(null);
    setEditable(false);
    setFocusable(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

    // Only ACTIVATED events act; hover enter and exit events are ignored.
    addHyperlinkListener(new HyperlinkListener(){
      public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent){
        if(hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
          owner.nativeLink.activateBrowser(hyperlinkEvent.getURL().toExternalForm());
        }
      }
    });

    // The "page" property changes once setPage has installed a new page, so getText here returns
    // that page's markup for refresh parsing.
    addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent propertyChangeEvent)
      {
        if(propertyChangeEvent.getPropertyName().equals("page"))
        {
          String text = getText();
          parseMetaRefresh(text);
        }
      }
    });

  }

  /**
   * The action runs on the Swing event thread and setRepeats(false) makes it fire once, so each
   * loaded page schedules at most one follow-up load; delay is in milliseconds.
   */
  private void scheduleRefresh(int delay,String newURL)
  {
    final String url = newURL;
    AbstractAction action = new AbstractAction(){
      public void actionPerformed(ActionEvent actionevent){
        setAdvertisment(url);
      }
    };
    Timer timer = new Timer(delay,action);
    timer.setRepeats(false);
    timer.start();
  }

  // Reads a refresh value of the form content="N; url=/path" after the body tag
  // and schedules loading that path from the current host after N seconds.
  private void parseMetaRefresh(String s)
  {
    int index = s.indexOf(BODY_TAG);
    if(index < 0)
      return;

    int start = s.indexOf(CONTENT_ATTR,index);
    if(start >= 0)
      start += CONTENT_ATTR.length();

    // If no content attribute follows the body tag, start stays negative and the check below
    // returns; an empty value (start == end) is rejected too.
    int end = s.indexOf(QUOTE,start);
    if(start < 0 || end < 0 || start == end)
      return;

    String meta = s.substring(start,end);
    int separator = meta.indexOf(";");
    if(separator < 0)
      return;

    String timeString = meta.substring(0,separator).trim();
    // The key is matched case-insensitively, and the same offset is then used on the original-case
    // string.
    int urlIndex = meta.toLowerCase().indexOf(URL_KEY);
    if(urlIndex < 0)
      return;

    int nextURL = urlIndex + URL_KEY.length();
    HTMLDocument document = (HTMLDocument)getDocument();
    String url = document.getBase().getProtocol() + "://" + document.getBase().getHost() + meta.substring(nextURL).trim();
    try
    {
      // For meta "30; url=/ad2.html", timeString is "30" and the delay is 30000 ms; a non-numeric
      // value throws and no refresh is scheduled.
      int timeInMillis = 1000 * Integer.parseInt(timeString);
      scheduleRefresh(timeInMillis,url);
    }
    catch(Exception exception)
    {
    }
  }

  public void setAdvertisment(String url)
  {
  	if(url == null)
  		url = defaultUrl;

  	if(url == null)
  		return;

    // Each call starts its own thread, so the caller never waits on the network, and several loads
    // can overlap.
    new PageLoadThread(url).start();
  }

  private class PageLoadThread extends Thread
  {
    private String url;

    public PageLoadThread(String inURL)
    {
      url = inURL;
      setName("Advertising Panel - " + inURL);
    }

    public void run()
    {
      try
      {
        // Anything thrown by setPage is discarded, so a failed load ends the thread without
        // notice.
        setPage(url);
      }
      catch(Throwable throwable)
      {
      }
    }
  }

}
