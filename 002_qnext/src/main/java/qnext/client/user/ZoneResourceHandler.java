/*
 * Serves the HTTP resources of one zone, with handleRequest routing by path. The zone page is
 * built as absolutely positioned iframes, one for each web-capable service. The avatar is read
 * from the account directory and created first if missing. Paths under the server-load prefix are
 * fetched from an external frames host and may be kept in a static cache that all zones share. Any
 * other path is extracted from the client jar under the web content root. HTML from the jar or the
 * remote host has its username, service-name and zone-name tokens replaced with XML-encoded values
 * before it is written. Any exception makes handleRequest return false.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.List;

import qnext.client.http.HTTPConnect;
import qnext.client.http.MimeTypes;
import qnext.client.implement.HTTPService;
import qnext.client.server.QNextServer;
import qnext.gui.contacts.PeerDescriptionStore;

public class ZoneResourceHandler {
        /**
         * Ten seconds, used only as the connect timeout of external fetches; no read timeout is
         * set.
         */
        private static final int timeoutMillis = 10 * 1000;

        private static final String DEBUG_FRAMES_URL = "http://res.staging.example/ws/frames/";

        private static final String RELEASE_FRAMES_URL = "http://res.service.example/ws/frames/";

        private static final String ZONE_PAGE = "/zone.html";
        
        private static final String AVATAR_PATH = "/avatar.png";

        private static final String SERVER_LOAD_PREFIX = "/server.load.";

        private static final String USERNAME_TOKEN = "[%%USERNAME%%]";

        private static final String SERVICE_NAME_TOKEN = "[%%SERVICE_NAME%%]";

        private static final String ZONE_NAME_TOKEN = "[%%ZONE_NAME%%]";

        private static final String CONTENT_ROOT = "qnext/resources/web/content";

        private QNextServer server;

        private Zone zone;

        /**
         * Static, so every zone shares one cache, keyed by the path after the load prefix. Entries
         * are only ever added, never removed or refreshed.
         */
        private static Hashtable resourceCache = new Hashtable();

        public ZoneResourceHandler(QNextServer server, Zone zone) {
                this.server = server;
                this.zone = zone;
        }

        private boolean writeZonePage(List services, HTTPConnect connection) {
                connection.response.out("<html>");
                connection.response.out("<head>");
                connection.response.out("<title>" + Utility.xmlEncode(zone.getName()) + "</title>");
                connection.response.out("</head>");
                connection.response.out("<body style=\"padding: 0; margin: 0;\">");

                synchronized (services) {
                        for (int i = 0; i < services.size(); i++) {
                                PeerServiceSession session = (PeerServiceSession) services.get(i);
                                
                                // Only services whose support level has bit 1 set get a frame. The
                                // cast requires each session's service to implement HTTPService.
                                if ((((HTTPService) session.getService()).getSupportLevel() & 1) != 0) {
                                        // build the frame source
                                        String frameSource = connection.request.getURLProtocol()
                                                + "://" + connection.request.getHost() + "/" + server.getUserAccounts().getCurrentSessionId()
                                                + "/" + session.getHash() + "/";

                                        // write out the frame
                                        String frame_ = "<iframe style=\"position: absolute; top: "
                                                        + session.getAnchor().y + "%; " + "left: "
                                                        + session.getAnchor().x + "%; " + "height: "
                                                        + session.getAnchor().height + "%; " + "width: "
                                                        + session.getAnchor().width + "%;\" " + "border=\"0\" "
                                                        + "frameborder=\"0\" " + "src=\"" + Utility.xmlEncode(frameSource) + "\">" + "</iframe>";

                                        // The frame's position and size come from the session's
                                        // anchor, read as percents; an anchor at x 0, y 0 with
                                        // width 50 and height 100 fills the left half of the page.
                                        // The source points back at the request's own protocol and
                                        // host, under the current session id and the service's
                                        // hash.
                                        connection.response.out(frame_);
                                }
                        }
                }

                connection.response.out("</body>");
                connection.response.out("</html>");
                // The response is committed only after all frames are written, and the method
                // always reports the request as handled.
                connection.response.commit();

                return true;
        }
        
        private boolean serveAvatar(HTTPConnect connection, String resource) throws Exception {
                String path = server.getAccountDir() + "avatar.png";
                
                // see if we need to create an avatar to send out
                File avatarFile = new File(path);
                
                // A missing avatar file is first created through
                // PeerDescriptionStore.saveAvatarToFile. If the file still cannot be read, the
                // null bytes leave the request unhandled.
                if (avatarFile.exists() == false)
                        PeerDescriptionStore.saveAvatarToFile(server);
                
                byte[] bytes = FileTools.readFile(path);
                
                if (bytes != null) {
                        // Sends the file's modification time with the bytes. The MIME type is
                        // chosen from the requested path, not from the file.
                        long time = avatarFile.lastModified();
                        String mime = MimeTypes.getMimeType(resource);
                        
                        connection.response.send(bytes, mime, time, true);
                        return true;
                } else {
                        return false;
                }
        }

        private boolean serveBytes(HTTPConnect connection, String resource, byte[] bytes, long timestamp) throws Exception {
                String contentType = MimeTypes.getMimeType(resource);

                // Only text/html is treated as a template: its bytes are decoded as UTF-8 and
                // every occurrence of the three tokens is replaced. The timestamp is not used for
                // pages; other types are sent as raw bytes together with it.
                if (contentType.equals("text/html")) {
                        // substitute the page tokens
                        String page = Toolbox.replaceAll(new String(bytes, "utf-8"), USERNAME_TOKEN, Utility.xmlEncode(server.getUserAccounts().getSelectedSession().getName()));
                        // Requires the zone to have a main service with an attached service.
                        // Otherwise an exception reaches handleRequest's catch and the request is
                        // reported unhandled.
                        page = Toolbox.replaceAll(page, SERVICE_NAME_TOKEN, Utility.xmlEncode(zone.getMainService(server).getService().getName()));
                        page = Toolbox.replaceAll(page, ZONE_NAME_TOKEN, Utility.xmlEncode(zone.getName()));
                        
                        connection.response.out(page);
                        connection.response.commit();
                } else {
                        connection.response.send(bytes, contentType, timestamp, true);
                }

                return true;
        }

        private boolean serveBundled(HTTPConnect connection, String resource) throws Exception {
                // The requested path is appended directly to the content root, so "/index.html" is
                // looked up as index.html under that root inside the jar.
                String location = CONTENT_ROOT + resource;

                // see if we can extract our data
                byte[] bytes = FileTools.extractFile(server.getJarPath(), location);

                // A path not found in the jar leaves the request unhandled.
                if (bytes == null)
                        return false;

                return serveBytes(connection, resource, bytes, FileTools.getFileTime(server.getJarPath(), location));
        }

        private CachedResource fetchExternal(String path) {
                try {
                        URL url = new URL(path);
                        URLConnection urlConnection = url.openConnection();
                        urlConnection.setConnectTimeout(timeoutMillis);

                        String mime = urlConnection.getContentType();

                        // HTML is read line by line in the platform default charset and rejoined
                        // with a newline after every line, so the text always ends in one. It is
                        // then encoded as UTF-8, matching the UTF-8 decoding in serveBytes.
                        if (mime.trim().toLowerCase().startsWith("text/html")) {
                                StringBuffer data = new StringBuffer();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                                String line;

                                while ((line = reader.readLine()) != null)
                                        data.append(line).append('\n');

                                reader.close();

                                String dataString = data.toString();
                                byte[] dataBytes = dataString.getBytes("utf-8");

                                // send the bytes
                                System.err.println("Request to send external HTML resource: \"" + path + "\"" 
                                	+ "\nMime: " + mime 
                                	+ "\nResults: " + dataString.length() + " characters"
                                    + "\nResults: " + dataBytes.length + " bytes");

                                // The local fetch time becomes the resource's timestamp.
                                return new CachedResource(dataBytes, System.currentTimeMillis());
                        } else {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                InputStream is = urlConnection.getInputStream();
                                byte[] bytes = new byte[4096];
                                int count;

                                // Copies in 4096-byte chunks until the end of the stream. An empty
                                // body returns null, so serveCached reports the request unhandled.
                                while ((count = is.read(bytes)) >= 0)
                                        baos.write(bytes, 0, count);

                                is.close();

                                byte[] data = baos.toByteArray();

                                System.err.println("Request to send external resource: " + path + "\nMime: " + mime + "\nResults: " + data.length + " bytes");
                                
                                if (data.length > 0)
                                	return new CachedResource(data, System.currentTimeMillis());
                                else
                                	return null;
                        }
                } catch (Exception e) {
                        // Any failure while connecting or reading is printed and yields null.
                        e.printStackTrace();
                        return null;
                }
        }

        private boolean serveCached(HTTPConnect connection, String path, String query, boolean cache) throws Exception {
        	// Caching happens only when the caller asks for it and the connection allows it;
        	// handleRequest asks only when the parameter string is empty.
        	cache = cache
        		? connection.getAllowCache()
        		: false;
        	
                // The lookup uses the path alone and happens before any cache decision, so a
                // cached entry is served even to a request that would not itself be cached.
                CachedResource cachedBytes = (CachedResource) resourceCache.get(path);

                if (cachedBytes == null) {
                        // fetch, then cache the resource
                        String frameUrl = QNextServer.isDebugMode()
                        	? DEBUG_FRAMES_URL
                        	: RELEASE_FRAMES_URL;

                        // The query is appended straight after the path; for path "a.js" and an
                        // empty query, the fetch targets the chosen frames base followed by a.js.
                        cachedBytes = fetchExternal(frameUrl + path + query);
                        
                        	if (cachedBytes == null)
                        		return false;
                        
                        System.err.println("Cache: " + cache);
                        
                        if (cache) {
	                        resourceCache.put(path, cachedBytes);
                        }
                }

                return serveBytes(connection, path, cachedBytes.data, cachedBytes.timestamp);
        }

        /**
         * Pairs fetched bytes with the time they were fetched; a cache hit serves the same array
         * every time.
         */
        private class CachedResource {
                byte[] data;

                long timestamp;

                public CachedResource(byte[] data, long timestamp) {
                        this.data = data;
                        this.timestamp = timestamp;
                }
        }

        protected boolean handleRequest(List services, HTTPConnect connection, String resource) {
                try {
                        // Exact matches are checked first, then the load prefix, and everything
                        // else falls through to the jar. Jar files named zone.html or avatar.png
                        // under the content root are therefore never served.
                        if (resource.equals(ZONE_PAGE)) {
                                return writeZonePage(services, connection);
                        } else if (resource.equals(AVATAR_PATH)) {
                                return serveAvatar(connection, resource);
                        } else if (resource.startsWith(SERVER_LOAD_PREFIX)) {
                                // Strips the prefix, so "/server.load.app.js" fetches "app.js";
                                // caching is requested only when there are no parameters.
                                return serveCached(connection, resource.substring(SERVER_LOAD_PREFIX.length()), connection.getParamString(),
                                                connection.getParamString().length() == 0);
                        } 
                        
                        return serveBundled(connection, resource);
                } catch (Throwable t) {
                        return false;
                }
        }
}
