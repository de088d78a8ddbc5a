/*
 * Runs a shared message board that keeps posts in a per-account log file and serves them both to
 * connected threads over the broadcast API and to web browsers over HTTP. Each post is one
 * comma-separated UTF-8 line, newest first; readMessages is the single reader, writeMessages
 * rewrites the whole file, and both locate the file through getLogId. Thread commands arrive via
 * parseData, go to handleCommand, and end with sendMessages pushing the full list to every thread.
 * Browser posts go through processPost and addMessage, while buildHtml renders the list for the
 * "load" query. The cached messageCount and lastTimestamp are refreshed by each readMessages call
 * and served to browsers for polling.
 */
package qnext.external.services.tagboard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.Time;
import java.text.Bidi;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.client.http.HTTPConnect;
import qnext.services.DefaultServer;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ResourceAPI;

public class TagBoardService extends DefaultServer {
  protected static final String PACKAGE_NAME = "qnext/external/services/tagboard";
  public static final String RESOURCE_ROOT = "wwwroot";
  public static final String INDEX_PAGE = RESOURCE_ROOT + "/index.html";
  public static final String OPERA_PAGE = RESOURCE_ROOT + "/indexOpera.html";
  public static final String FIREFOX_PAGE = RESOURCE_ROOT + "/indexFFox.html";

  public static final String DEFAULT_NAME_FIELD = "name";
  public static final String EMAIL_PLACEHOLDER = "e-mail/url";
  public static final String MESSAGE_PLACEHOLDER = "message";
  public static final String GO_LABEL = "Go";
  public static final String ANONYMOUS_NAME = "anonymous";

  /**
   * Used as the five field positions passed to TagboardClient.getField, in the order formatMessage
   * joins them: name, thread ID, e-mail/url, timestamp, message; MODE_0 also serves as list index
   * 0, where the newest post sits.
   */
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public static final int MODE_2 = 2;
  public static final int MODE_3 = 3;
  public static final int MODE_4 = 4;

  public static final int MAX_COUNT = 50000;

  public static final String LINE_SEPARATOR = "\r\n";
  public static final String FIELD_SEPARATOR = ",";

  ImageIcon configurationIcon = null;
  ImageIcon contactIcon = null;
  ImageIcon wizardIcon = null;

  public static final String TAGBOARD_DIR = "tagBoard";
  public static final String LOG_EXTENSION = ".log";

  /**
   * Thread commands are these two-character prefixes; handleCommand reads any argument from
   * substring(2), so "023" deletes item 3.
   */
  public static final String CMD_00 = "00";
  public static final String CMD_POST = "01";
  public static final String CMD_DELETE = "02";
  public static final String CMD_CLEAR = "03";
  public static final String CMD_BEGIN_LIST = "04";
  public static final String CMD_ITEM = "05";
  public static final String CMD_END_LIST = "06";
  public static final String CMD_07 = "07";
  public static final String CMD_THREAD_ADDED = "08";
  public static final String CMD_INDEX = "09";

  /**
   * Cached as strings so processPost can answer "count" and "date" without touching the file;
   * readMessages and the clear command keep them current.
   */
  String messageCount = "0";
  String lastTimestamp = "0";


  /**
   * Constructor. Loads icons.
   */
  public TagBoardService() {
    // Each icon loads on its own, so a missing image leaves only that field null and its getter
    // then returns null.
    try {
      configurationIcon = ResourceAPI.getImageIcon(this.getClass(), "service.png");
    } catch (Exception e) {
    }

    try {
      wizardIcon = ResourceAPI.getImageIcon(this.getClass(), "wizard.png");
    } catch (Exception e) {
    }

    try {
      contactIcon = ResourceAPI.getImageIcon(this.getClass(), "contact.png");
    } catch (Exception e) {
    }

    try {
      loadResources();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Returns printable service name.
   *
   * @return Printable service name.
   */
  public String getName() {
    return "Tagboard";
  }

  /**
   * Returns communications identification for server.
   *
   * @return Service server identification.
   */
  public String getIdentification() {
    return "PLTBOARDSRV";
  }

  /**
   * Returns dotted version for this service.
   *
   * @return Service server version.
   */
  public String getVersion() {
    return "03.00.00.06";
  }

  /**
   * Returns communications identification for client.
   *
   * @return Service client identification.
   */
  public String getClientIdentification() {
    return "PLTBOARDCLNT";
  }

  /**
   * Returns dotted version for the service client.
   *
   * @return Service client version.
   */
  public String getClientVersion() {
    return "03.00.00.06";
  }

  /**
   * Returns communications identification for configuration.
   *
   * @return Service configuration identification.
   */
  public String getConfigurationIdentification() {
    return "PLTBOARDCFG";
  }

  /**
   * Returns dotted version for the service configuration.
   *
   * @return Service configuration version.
   */
  public String getConfigurationVersion() {
    return "03.00.00.06";
  }


  /**
   * Returns configuration icon for service.
   *
   * @return Service configuration icon.
   */
  public Icon getConfigurationIcon() {
    return configurationIcon;
  }

  /**
   * Returns configuration icon for wizard.
   *
   * @return Wizard configuration icon.
   */
  public Icon getWizardIcon() {
    return wizardIcon;
  }

  /**
   * Returns contact icon for service.
   *
   * @return Service contact icon.
   */
  public Icon getContactIcon() {
    return contactIcon;
  }


  /**
   * Initialises the TagBoard Service.
   *
   * @return Always true.
   */
  public boolean initializeService(String apiVersion, String version) {
    super.initializeService(apiVersion, version);
    return true;
  }

  /**
   * Handles data received from a client.
   *
   * @param source
   *            Thread node message was broadcast from.
   * @param dataObj
   *            Received data; only strings are handled.
   * @return True if the data was a string, false otherwise.
   */
  public boolean parseData(BroadcastNode source, Object dataObj) {
    // Anything that is not a string reports false; a string that is blank after trimming is
    // accepted but ignored.
    if (!(dataObj instanceof String)) {
      return false;
    }

    String command = (String) dataObj;
    command = command.trim();
    if (command.length() == 0) {
      return true;
    }

    handleCommand(source, command);
    return true;

  }

  public void closeService() {
  }


  public void threadRemoved(BroadcastNode thread, int threadID) {}

  public void threadAdded(final BroadcastNode thread, int threadID) {
    // Tells the new thread its own active ID with a "08" command addressed only to that ID.
    int myThreadID = api.getActiveThreadID(thread);
    api.broadcast(CMD_THREAD_ADDED + Integer.toString(myThreadID), myThreadID, 0);
  }



  public long getLogId() {
    long logId = 0;
    TagBoardConfigParser parser = new TagBoardConfigParser();
    // The configuration's creation time names the log file, so every read and write goes to the
    // same file; without a parsable configuration the ID falls back to 0, giving "0.log".
    TagBoardConfigParser.TagBoardConfig config = parser.parse(super.configurationData);
    if (config != null)
      logId = config.createdTime;
    return logId;
  }


  public void writeMessages(Vector messages, boolean notify) {
    long logId = getLogId();
    String dirName = ((BaseAPI) api).getAccountPath() + TAGBOARD_DIR;
    String fileName = Long.toString(logId);
    // The path is the account directory plus "tagBoard/<logId>.log"; the directory is created on
    // demand below.
    fileName = dirName + "/" + fileName + LOG_EXTENSION;
    try {
      File dir = new File(dirName);
      if (dir.exists() == false) {
        dir.mkdirs();
      }

      // Opening without append truncates the file, so the vector passed in must hold every post to
      // keep; a null vector leaves an empty file.
      FileOutputStream s = new FileOutputStream(fileName);

      if (messages != null) {
        for (int i = 0; i < messages.size(); i++) {
          String message = (String) messages.get(i);
          // One UTF-8 line per post ending in CRLF, which readMessages splits back with readLine.
          s.write((message + LINE_SEPARATOR).getBytes("UTF8"));
        }

      }
      s.close();
    } catch (Exception e) {
      System.err.println(e.toString());
    }
  }

  public boolean fileExists(String fileName) {
    try {
      // Existence is tested by opening the file, so a file that exists but cannot be opened counts
      // as missing.
      new FileInputStream(fileName).close();
      return true;
    } catch (Exception e) {
    }
    return false;


  }


  public boolean isValidMessage(String message) {

    if (message == null) {
      return false;
    }

    // A line is kept only if all five fields can be extracted and, below, its timestamp field
    // parses as a long; other lines are dropped when the file is read.
    if (TagboardClient.getField(message, MODE_0, false) == null || TagboardClient.getField(message, MODE_1, false) == null || TagboardClient.getField(message, MODE_2, false) == null || TagboardClient.getField(message, MODE_3, false) == null || TagboardClient.getField(message, MODE_4, true) == null) {
      return false;

    }

    try {
      Long.parseLong(TagboardClient.getField(message, MODE_3, false));
    } catch (Exception e) {
      return false;
    }

    return true;
  }


  public Vector readMessages() {
    long logId = getLogId();
    String dirName = ((BaseAPI) api).getAccountPath() + TAGBOARD_DIR;
    String fileName = Long.toString(logId);
    fileName = dirName + "/" + fileName + LOG_EXTENSION;
    Vector messages = new Vector();

    // A missing log is created empty first; if it still cannot be opened, null tells callers the
    // board is unavailable.
    if (fileExists(fileName) == false) {
      writeMessages(null, false);
    }
    if (fileExists(fileName) == false) {
      return null;
    }
    try {
      FileInputStream s = new FileInputStream(fileName);
      BufferedReader reader = new BufferedReader(new InputStreamReader(s, "UTF8"));
      String message = reader.readLine();
      while (message != null) {
        if (isValidMessage(message)) {
          messages.add(message);
        }
        message = reader.readLine();
      }
      reader.close();
    } catch (Exception e) {
      return null;
    }
    // Posts are stored newest first, so the timestamp of index 0 is the latest post time; an empty
    // board reports "0".
    messageCount = Integer.toString(messages.size());
    if (messages.size() == 0) {
      lastTimestamp = "0";
    } else {
      lastTimestamp = TagboardClient.getField((String) messages.get(MODE_0), MODE_3, false);
    }

    return messages;

  }

  private void sendMessages(int delItem) {
    // Each thread gets its own framed list: begin, one item command per post, an optional index,
    // then end; the file is reread for every thread.
    for (int i = 0; i < api.threadCount(); i++) {
      int threadID = api.getThread(i);
      api.broadcast(CMD_BEGIN_LIST, threadID, 0);
      Vector messages = readMessages();
      if (messages != null) {
        for (int j = 0; j < messages.size(); j++) {
          String message = (String) messages.get(j);
          api.broadcast(CMD_ITEM + message, threadID, 0);
        }


      }
      // handleCommand passes 0 for non-delete commands, so those also send index "090"; a delete
      // whose argument failed to parse passes -1 and no index is sent.
      if (delItem >= 0) {
        api.broadcast(CMD_INDEX + Integer.toString(delItem), threadID, 0);
      }
      api.broadcast(CMD_END_LIST, threadID, 0);

    }

  }

  /**
   * Commas in name and e-mail become "_" so the first four fields keep their places; the message
   * is last and may keep commas, and every CR or LF becomes a space so a post always stays on one
   * line.
   */
  private String formatMessage(String userName, int threadID, String email, long timeStamp, String message) {
    userName = userName.replaceAll(FIELD_SEPARATOR, "_");
    email = email.replaceAll(FIELD_SEPARATOR, "_");
    if (email.equals("")) {
      email = "_";
    }
    return (userName + FIELD_SEPARATOR + Integer.toString(threadID) + FIELD_SEPARATOR + email + FIELD_SEPARATOR + Long.toString(timeStamp) + FIELD_SEPARATOR + message).replaceAll("[\r\n]", " ");


  }

  /**
   * Turns the placeholder tokens sent by the web page back into the characters they stand for; "%"
   * is restored after the others.
   */
  private String decodeSpecialChars(String value) {


    value = value.replaceAll("CHAR_ADD", "+");
    value = value.replaceAll("CHAR_EQ", "=");
    value = value.replaceAll("CHAR_AND", "&");
    value = value.replaceAll("CHAR_PER", "%");
    value = value.replaceAll("CHAR_U", "\u0418");
    value = value.replaceAll("CHAR_H", "\u05D8");
    return value;
  }



  /**
   * Every command, including an unrecognised one, ends by resending the full list to all threads.
   */
  private void handleCommand(BroadcastNode source, String command) {
    int delItem = 0;
    Vector messages = null;
    if (command.startsWith(CMD_CLEAR)) {
      messages = readMessages();
      if (messages != null) {
        // Clearing writes an empty list rather than deleting the file, so the same log keeps being
        // used.
        messages.removeAllElements();
        writeMessages(messages, false);
        messageCount = "0";
        lastTimestamp = "0";
      }

    } else if (command.startsWith(CMD_DELETE)) {
      try {
        delItem = Integer.parseInt(command.substring(2));
      } catch (NumberFormatException e) {
        delItem = -1;
      }
      messages = readMessages();
      // Out-of-range or unparsable indexes leave the file untouched, but the list is still resent.
      if (messages != null && delItem >= 0 && delItem < messages.size()) {
        messages.remove(delItem);
        writeMessages(messages, false);
      }

    } else if (command.startsWith(CMD_POST)) {
      int threadID = api.getActiveThreadID(source);
      String message = command.substring(2);
      messages = readMessages();
      if (messages != null && message.length() > 0) {
        if (messages.size() > 0) {
          if (message.compareTo((String) messages.get(messages.size() - 1)) == 0) {
            return;
          }


        }
        // Thread posts store the sender's thread ID in the second field with "_" as e-mail/url,
        // and go in at index 0 so the newest appears first.
        messages.add(MODE_0, formatMessage(api.getUser(threadID), threadID, "_", System.currentTimeMillis(), message));
        writeMessages(messages, true);
      }


    }

    sendMessages(delItem);

  }

  public int getSupportLevel() {
    return 1;
  }

  private String escapeHtml(String value) {


    // "&" must be replaced first; doing it after the others would turn "&lt;" into "&amp;lt;".
    value = value.replaceAll("&", "&amp;");
    value = value.replaceAll("<", "&lt;");
    value = value.replaceAll(">", "&gt;");
    value = value.replaceAll("'", "&#39;");
    return value;
  }

  private boolean isWebAddress(String value) {
    try {
      // Only well-formedness is tested by constructing a URL; nothing is fetched.
      new URL(value);
      return true;
    } catch (MalformedURLException exception) {
      return false;
    }
  }

  public String buildHtml(String offset) {
    Vector posts = readMessages();
    String rowLabel = "";
    String html = "";
    String color = "";
    try {
      // A null list from readMessages throws on size() and lands in the catch, so an unavailable
      // board renders as an empty string.
      for (int i = 0; i < posts.size(); i++) {
        String post = (String) posts.get(i);
        String name = TagboardClient.getField(post, MODE_0, false);
        String email = TagboardClient.getField(post, MODE_1, false);
        String url = TagboardClient.getField(post, MODE_2, false);
        String ts = TagboardClient.getField(post, MODE_3, false);
        String message = TagboardClient.getField(post, MODE_4, true);
        long lts = Long.parseLong(ts);
        Time timestamp = new Time(lts);
        Date displaydate = new Date(lts);
        // The offset is minutes with the sign of a JavaScript-style getTimezoneOffset: 300 gives
        // "GMT-5:00", and -330 gives o=5, m=30, "GMT+5:30".
        int off = Integer.parseInt(offset);
        String timezone = "GMT";
        String timezone_m = "00";
        int o = Math.abs(off) / 60;
        int m = Math.abs(off) - (o * 60);
        if (m != 0) {
          timezone_m = Integer.toString(m);
        }

        if (off >= 0) {
          timezone = "GMT-" + Integer.toString(o) + ":" + timezone_m;
        } else {
          timezone = "GMT+" + Integer.toString(o) + ":" + timezone_m;
        }

        TimeZone tz = TimeZone.getTimeZone(timezone);
        DateFormat df = new SimpleDateFormat();
        df.setTimeZone(tz);
        String displayTime = df.format(displaydate);

        color = "";
        // Odd rows get the suffix "2" on their CSS classes, so row styles alternate.
        if ((i % 2) != 0) {
          color = "2";
        }

        boolean webAddress = isWebAddress(url);
        name = escapeHtml(name);
        email = escapeHtml(email);
        url = escapeHtml(url);
        message = escapeHtml(message);
        html = html + "<div class='dataTime" + color + "' align='right'> " + displayTime + " " + rowLabel + "</div>\n";
        Bidi bidi = new Bidi(name, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
        if (bidi.baseIsLeftToRight()) {
          html = html + "<div class='row" + color + "'> <a class='name" + color + "'>" + name + "</a>";
        } else {
          html = html + "<div class='row" + color + "'> <a class='name" + color + "'>" + name + "</a>";
        }
        // The second field holds a thread ID; posts from addMessage store -1 there and show no
        // parenthesised value, while thread posts show their ID.
        if (!email.equals("-1")) {
          html = html + " (<a class='email" + color + "'>" + email + "</a>)";
        }
        if (!url.equals("_")) {
          // An "@" after the first character makes a mailto link; other values that parse as URLs
          // open in a named window; anything else is plain text.
          if (url.indexOf("@") > 0) {
            // Make it a mailto link
            html = html + " (<a class='email" + color + "' href='mailto:" + url + "'>" + url + "</a>)";
          } else if (webAddress) {
            // Assume it is an Internet address and open in new window
            html = html + " (<a class='email" + color + "' href='" + url + "' target='exampleWindow' >" + url + "</a>)";
          } else {
            html = html + " (<a class='email" + color + "'>" + url + "</a>)";
          }
        }
        html = html + ": " + message + "</div>";


      }
    } catch (Exception e) {
      System.err.println("Error reading from History File");
      System.err.println(e.toString());
    }

    return html;


  }

  public boolean processPost(HTTPConnect connect) {
    int queryElements = connect.request.countQuery();
    // Query shapes are decided by count: none gives "Ok", one is a lookup, three is a new post;
    // any other count just gets "Ok".
    if (queryElements < 1) {
      connect.response.out("Ok");
      connect.response.commit();
      return true;
    }

    if (queryElements == 1) {
      String command = connect.request.getQueryKey(0);
      String rc = "0";
      // "load" takes its value as the browser's timezone offset for buildHtml; an unknown single
      // key answers "0".
      if (command.equals("load")) {
        rc = buildHtml((String) connect.request.getQuery(command));
      } else if (command.equals("count")) {
        rc = messageCount;
      } else if (command.equals("date")) {
        rc = lastTimestamp;
      }


      connect.response.out(rc);
      connect.response.commit();
      return true;
    }


    if (queryElements == 3) {
      // The three values are read by position, not by key name: url, then name, then message.
      String url = (String) connect.request.getQuery(connect.request.getQueryKey(0));
      String name = (String) connect.request.getQuery(connect.request.getQueryKey(1));
      String message = (String) connect.request.getQuery(connect.request.getQueryKey(2));
      if (!url.equals(EMAIL_PLACEHOLDER) && url.indexOf("@") <= 0) {
        if (url.startsWith("www.")) {
          url = "http://" + url;
        }
        try {
          new URL(url);
        } catch (MalformedURLException exception) {
          url = EMAIL_PLACEHOLDER;
        }

      }


      if (addMessage(name, url, message)) {
        // A successful web post triggers a resend to all threads, with 0 sent as the index.
        sendMessages(MODE_0);
      }

    }


    connect.response.out("Ok");
    connect.response.commit();
    return true;

  }

  private boolean isOpera(HTTPConnect connect) {
    String userAgent = connect.request.getHeader("User-Agent");
    if (userAgent == null) {
      return false;
    }

    if (userAgent.indexOf("Opera") >= 0) {
      return true;
    }
    return false;
  }

  private boolean isIE(HTTPConnect connect) {
    String userAgent = connect.request.getHeader("User-Agent");
    if (userAgent == null) {
      return false;
    }

    if (userAgent.indexOf("MSIE") >= 0) {
      return true;
    }
    return false;
  }

  private boolean isFirefox(HTTPConnect connect) {
    String userAgent = connect.request.getHeader("User-Agent");
    if (userAgent == null) {
      return false;
    }

    if (userAgent.indexOf("Firefox") >= 0) {
      return true;
    }
    return false;
  }


  public boolean processGet(HTTPConnect connect) {
    // The checks run in order and the last match wins, so an agent string containing both "Opera"
    // and "MSIE" gets INDEX_PAGE; unmatched agents get the Firefox page.
    String url = FIREFOX_PAGE;

    if (isOpera(connect)) {
      url = OPERA_PAGE;
    }

    if (isFirefox(connect)) {
      url = FIREFOX_PAGE;
    }

    if (isIE(connect)) {
      url = INDEX_PAGE;
    }


    byte data[] = ResourceAPI.findServiceResource(this.getClass(), url);
    String html = new String(data);
    if (html == null) {
      return false;
    }


    connect.response.out(html);
    connect.response.addHeader("Content-Type", "text/html");
    connect.response.commit();
    return true;
  }

  public boolean sendingResource(HTTPConnect connect, String URL) {
    return true;
  }

  public boolean processResourceRequest(HTTPConnect connect) {
    String url = connect.getResource();
    if (url == null) {
      return false;
    }


    // The requested path is appended to the resource root, so "/style.css" looks up
    // "wwwroot/style.css".
    String resource = RESOURCE_ROOT + url;
    byte data[] = ResourceAPI.findServiceResource(this.getClass(), resource);
    if (data == null) {
      System.err.println("Error loading resource: " + resource);
      return false;
    }
    String html = new String(data);
    if (html == null) {
      return false;
    }

    // The type comes from the lower-cased suffix, so "/img/Logo.PNG" becomes image/x-png; unknown
    // suffixes stay text/html.
    String temp = url.toLowerCase();
    String type = "text/html";
    if (temp.endsWith("js")) {
      type = "application/x-javascript";
    }

    if (temp.endsWith("xml")) {
      type = "application/xml";
    }

    if (temp.endsWith("css")) {
      type = "text/css";
    }

    if (temp.endsWith("txt")) {
      type = "text/plain";
    }

    if (temp.endsWith("jpg")) {
      type = "image/jpeg";
    }

    if (temp.endsWith("png")) {
      type = "image/x-png";
    }

    // Images go out as raw bytes; all other types are sent as the string built from the bytes.
    if (type.startsWith("image/")) {
      connect.response.send(data, type, -1, false);
      return true;
    }

    connect.response.out(html);
    connect.response.addHeader("Content-Type", type);
    connect.response.commit();
    return true;
  }

  public boolean addMessage(String name, String url, String message) {
    String deCodeName = "";
    String deCodeUrl = "";
    String deCodeMessage = "";
    Vector posts = readMessages();
    try {
      String ttName = name;
      String ttUrl = url;
      String ttMessage = message;

      // Each value is turned back into bytes with the platform default charset and reread as
      // UTF-8, then placeholder tokens are decoded; if UTF-8 were unsupported the raw inputs would
      // be used.
      ttName = new String(name.getBytes(), "UTF8");
      ttUrl = new String(url.getBytes(), "UTF8");
      ttMessage = new String(message.getBytes(), "UTF8");
      deCodeName = decodeSpecialChars(ttName);
      deCodeUrl = decodeSpecialChars(ttUrl);
      deCodeMessage = decodeSpecialChars(ttMessage);
    } catch (UnsupportedEncodingException ex) {
      deCodeName = name;
      deCodeUrl = url;
      deCodeMessage = message;
      //use preEncode Strings
    }


    // Empty messages and the untouched form placeholder are rejected; a default or empty name
    // becomes "anonymous", and an empty or placeholder url becomes "_".
    if (deCodeMessage.equals("") || deCodeMessage.equals(MESSAGE_PLACEHOLDER)) {
      //don't add blank posts
      return false;
    }
    if (deCodeName.equals("") || deCodeName.equals(DEFAULT_NAME_FIELD)) {
      deCodeName = ANONYMOUS_NAME;
    }
    if (deCodeUrl.equals("") || deCodeUrl.equals(EMAIL_PLACEHOLDER)) {
      deCodeUrl = "_";
    }
    // The web post is stored with -1 as its thread ID at index 0, the whole file is rewritten, and
    // readMessages runs again only to refresh messageCount and lastTimestamp.
    posts.add(MODE_0, formatMessage(deCodeName, -1, deCodeUrl, System.currentTimeMillis(), deCodeMessage));
    writeMessages(posts, true);
    readMessages();
    return true;

  }


  private void loadResources() throws Exception {}

}
