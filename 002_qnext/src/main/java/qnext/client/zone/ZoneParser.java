/*
 * Handles zone messages that the base PeerData parser leaves unhandled. Zone-window wrappers go
 * straight to the window, and PeerWrapper messages are dispatched by ID. 101 asks for a zone and
 * is answered with zone XML as 102, and 102 applies incoming zone XML to the window. 103 replies
 * with a client's class name, 104 sets a member value on the window, and 105 and 106 stream class
 * bytes, a jar blob or a resource back as an ExternalClassWrapper. Every path except the streaming
 * and client-info replies needs zoneWindow set first; otherwise the resulting exception makes
 * parseData report the message as unhandled.
 */
package qnext.client.zone;

import com.zalrelix.sax.Utility;
import com.zalrelix.utility.ClassExtractor;

import java.util.StringTokenizer;

import qnext.client.ExternalClassLoader;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.parser.PeerData;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.Zone;
import qnext.gui.CustomTabbedPane;
import qnext.services.proxy.LiveZonePanelCalls;
import qnext.services.proxy.PeerServiceCalls;

public class ZoneParser extends PeerData {
    /**
     * Window that receives wrapper, member and zone-name updates; it stays null until
     * setZoneWindow is called.
     */
    private ZoneExtension zoneWindow = null;

    public ZoneExtension getZoneWindow() {
        return zoneWindow;
    }

    public void setZoneWindow(ZoneExtension zoneWindow) {
        this.zoneWindow = zoneWindow;
    }

    public String getName() {
        return "PeerLink Zone Parser";
    }

    /**
     * The base parser gets first refusal. Any exception thrown below, including one from a null
     * zoneWindow, is printed and turned into false so the caller treats the message as not
     * consumed.
     */
    public boolean parseData(Object obj) {
        if (super.parseData(obj)) {
            return true;
        }

        try {
            if (obj instanceof ExternalClassWrapper) {
                return zoneWindow.handleWrapper((ExternalClassWrapper) obj);
            } else if (!(obj instanceof PeerWrapper))
                return false;

            return dispatchMessage2((PeerWrapper) obj);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The payload is decoded once, using this peer's outbox, for IDs 103 to 106; 101 and 102
     * decode it again from the wrapper themselves. Case 102 returns true whatever updateZoneName
     * returns, and unknown IDs return false.
     */
    public boolean dispatchMessage2(PeerWrapper wrapper) {
        String data = wrapper.getStringData(peer.outbox);

        switch (wrapper.getMessageID()) {
            case 101:
                return handleZoneRequest(wrapper);
            case 102:
                updateZoneName(wrapper);
                return true;
            case 103:
                return sendClientInfo(data);
            case 104:
                return routeToZone(data);
            case 105:
                return streamCode(data);
            case 106:
                return streamResource(data);
        }

        return false;
    }

    /**
     * Strips the server base directory from the jar path when it is a prefix. For example, jar
     * "/srv/app/svc/a.jar" with base "/srv/app/" gives "svc/a.jar"; a jar outside the base keeps
     * its full path.
     */
    private String relativeCodePath(ExternalClassLoader classLoader) {
        String jarPath = classLoader.getJarPath();
        String baseDir = getServerLayer().getBaseDir();

        if (jarPath.startsWith(baseDir)) {
            jarPath = jarPath.substring(baseDir.length());
        }

        return jarPath;
    }

    /**
     * Example: class "a.B" at jar version "7" gives "CodeTable:Server:a.B:7". Because the version
     * is part of the key, a new jar version never hits entries cached for an older one.
     */
    private String buildCodeTableKey(String className, String versionStamp) {
        return new StringBuffer().append("CodeTable:Server:").append(className).append(":").append(versionStamp).toString();
    }

    /**
     * Expects the client ID and the class name separated by a form feed. StringTokenizer skips
     * empty fields, so a message with a blank field fails the two-token check and returns false.
     */
    private boolean streamCode(String data) {
        try {
            StringTokenizer tokens = new StringTokenizer(data, "\f"); // 0: clientID 1: classname

            if (tokens.countTokens() != 2) {
                return false;
            }

            String clientID = tokens.nextToken();
            String className = tokens.nextToken();
            boolean codebaseRequest = false;

            if (className.startsWith("codebase://")) {
                className = className.substring("codebase://".length());
                codebaseRequest = true;
            }

            // An unknown client ID gives null here, and a client whose loader is not an
            // ExternalClassLoader fails the casts. The outer catch reports both cases as false.
            PeerClient client = (PeerClient) getServerLayer().getHostClients().findClient(clientID);
            final ClassLoader classLoader = client.getClass().getClassLoader();
            final String relativePath = relativeCodePath((ExternalClassLoader) classLoader);
            final String versionStamp = ((ExternalClassLoader) classLoader).getJarVersion();

            byte[] classBytes = null;
            String digest = null;

            if (codebaseRequest) {
                try {
                    // Both the cache read and the later cache write are skipped under codebase
                    // debugging, so every request re-extracts the jar.
                    if (!getServerLayer().isDebugEnabled("codebase")) { // no caching while codebase debugging is enabled
                        classBytes = getServerLayer().cacheManager.getAsset(buildCodeTableKey(className, versionStamp));

                        if ((classBytes != null) && getServerLayer().isDebugEnabled("codestream")) {
                            System.out.println(new StringBuffer().append("Found cached server local codebase: ").append(className).toString());
                        }
                    }

                    if (classBytes == null) {
                        // Reached on a cache miss; the extracted blob is then stored under the
                        // same versioned key so that later requests for this class and version are
                        // served from the cache.
                        final ClassExtractor extractor = new ClassExtractor(((ExternalClassLoader) classLoader).getJarPath());

                        classBytes = extractor.getBlob();

                        if (!getServerLayer().isDebugEnabled("codebase")) {
                            if (getServerLayer().isDebugEnabled("codestream")) {
                                System.out.println(new StringBuffer().append("Storing cached server local codebase: ").append(className).toString());
                            }

                            getServerLayer().cacheManager.putAsset(buildCodeTableKey(className, versionStamp), classBytes, -1L);
                        }
                    }

                    digest = "codebase"; // marker sent in place of a digest
                } catch (Exception e) {
                    // If the lookup or extraction throws before bytes are obtained, classBytes
                    // stays null and the single-class path below takes over.
                    ; // fall back to normal 
                }
            }

            // Used for plain requests and for codebase requests that produced no bytes. The true
            // flag selects a class entry, and the SHA1-Digest manifest attribute for that entry
            // becomes the digest.
            if (classBytes == null) {
                try {
                    classBytes = ((ExternalClassLoader) classLoader).readClassBytes(className, true);
                    digest = ((ExternalClassLoader) classLoader).getManifestAttribute(className, true, "SHA1-Digest");
                } catch (Throwable t) {
                    ; // proceed without file bytes and digest
                }
            }

            if (getServerLayer().isDebugEnabled("codestream")) {
                System.out.println(new StringBuffer().append("Sending streamed code: ").append(className).toString());
            }

            // The reply is built and sent even when the bytes and digest are still null, so the
            // requester gets an answer either way. It carries the requested name without the
            // codebase prefix.
            final ExternalClassWrapper wrapper = new ExternalClassWrapper(relativePath, versionStamp, clientID, digest, className, classBytes);

            peer.sendObject(wrapper);

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * Like streamCode, but the resource is resolved inside the package of the client's class, and
     * there is no codebase or cache path.
     */
    private boolean streamResource(String data) {
        try {
            StringTokenizer tokens = new StringTokenizer(data, "\f"); // 0: clientID 1: resource

            if (tokens.countTokens() != 2) {
                return false;
            }

            String clientID = tokens.nextToken();
            String resourceName = tokens.nextToken();

            PeerClient client = (PeerClient) getServerLayer().getHostClients().findClient(clientID);
            final ClassLoader classLoader = client.getClass().getClassLoader();
            final String relativePath = relativeCodePath((ExternalClassLoader) classLoader);
            final String versionStamp = ((ExternalClassLoader) classLoader).getJarVersion();
            // Example: client class "com.x.Foo" becomes "com/x/Foo", the package part is "com/x",
            // and resource "img.png" resolves to "com/x/img.png". A class in the default package
            // has no '/', so substring throws and the outer catch returns false.
            final String packagePath = client.getClass().getName().replace('.', '/');
            final String packageName = packagePath.substring(0, packagePath.lastIndexOf('/'));
            final String className = new StringBuffer().append(packageName).append("/").append(resourceName).toString();

            byte[] classBytes = null;
            String digest = null;

            try {
                classBytes = ((ExternalClassLoader) classLoader).readClassBytes(className, false); // false = resource
                digest = ((ExternalClassLoader) classLoader).getManifestAttribute(className, false, "SHA1-Digest");
            } catch (Throwable t) {
                ; // carry on without bytes and digest
            }

            if (getServerLayer().isDebugEnabled("codestream")) {
                System.out.println(new StringBuffer().append("Sending streamed resource: ").append(className).toString());
            }

            // The reply names the resource as requested, not by its package-qualified path.
            final ExternalClassWrapper wrapper = new ExternalClassWrapper(relativePath, versionStamp, clientID, digest, resourceName, classBytes);

            peer.sendObject(wrapper);

            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return false;
    }

    /**
     * The payload must be a member name and a zone name separated by a form feed; any other token
     * count is reported to the window as fail(6).
     */
    private boolean routeToZone(String data) {
        final StringTokenizer tokens = new StringTokenizer(data, "\f");

        if (tokens.countTokens() != 2) {
            zoneWindow.fail(6);

            return false;
        }

        final String memberName = tokens.nextToken();
        String zoneName = tokens.nextToken();

        return zoneWindow.setMemberValue(memberName, zoneName);
    }

    /**
     * The whole payload is used as the client ID. Clients that are missing, not streamable, or
     * whose check throws an Exception or an Error all return false without sending a reply.
     */
    private boolean sendClientInfo(String clientID) {
        PeerClient client = (PeerClient) getServerLayer().getHostClients().findClient(clientID);

        if (client == null) {
            return false;
        }

        try {
            if (!qnext.services.proxy.PeerClientHelper.isPeerStreamable(client)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (Error e) {
            e.printStackTrace();
            return false;
        }

        // Replies with ID 104, carrying the client ID and the client's fully qualified class name
        // separated by a form feed.
        peer.sendObject(new PeerWrapper(104, new StringBuffer().append(clientID).append("\f").append(client.getClass().getName()).toString(),
                peer.outbox));
        return true;
    }

    /**
     * Parses the zone XML into the window's user group and then refreshes the display. A null
     * group is treated as the name "", and a parse failure is reported as fail(5).
     */
    private boolean updateZoneName(PeerWrapper wrapper) {
        final String oldZoneName = (zoneWindow.getUserGroup() != null) ? zoneWindow.getUserGroup().getName() : "";

        if (!new ZoneXmlHandler().parseZone(wrapper.getStringData(peer.outbox), zoneWindow.getUserGroup())) {
            zoneWindow.fail(5);

            return false;
        }

        final String newZoneName = (zoneWindow.getUserGroup() != null) ? zoneWindow.getUserGroup().getName() : "";

        try {
            // The label and tab title change only when the name actually changed. The tab is found
            // by its panel, and the title becomes "owner: name".
            if (!oldZoneName.equals(newZoneName)) {
                zoneWindow.setZoneLabel(newZoneName);

                final CustomTabbedPane tabbedPane = zoneWindow.getSession().getZoneTabs();
                final int index = tabbedPane.indexOfComponent(LiveZonePanelCalls.getPanelZone(zoneWindow));

                if (index >= 0) {
                    tabbedPane.setTitleAt(index, new StringBuffer().append(zoneWindow.getOwnerName()).append(": ").append(newZoneName).toString());
                    zoneWindow.getSession().getFrame().repaint();
                }
            }
        } catch (Exception e) {
            // Display errors are swallowed on purpose, so that buildMembers below still runs after
            // a successful parse.
            ;
        }

        zoneWindow.buildMembers();

        return true;
    }

    /**
     * Looks the zone up by ID in the selected session and returns null if it is absent. The result
     * is a <zone> element with a <service> entry per service. Names, descriptions and data are
     * XML-encoded, while the IDs, hash and geometry are appended as they are.
     */
    public static String buildZoneXml(QNextServer serverLayer, int zoneNumber, boolean skipClientMembers) {
        final Zone userGroup = serverLayer.getUserAccounts().getSelectedSession().getZones().findZoneById(zoneNumber);

        if (userGroup == null) {
            return null;
        }

        // The 4096 is only an initial capacity; the buffer grows as needed.
        final StringBuffer report = new StringBuffer(4096);

        report.append("<zone>");
        report.append(new StringBuffer().append("<name>").append(Utility.xmlEncode(userGroup.getName())).append("</name>").toString());
        report.append(new StringBuffer().append("<uid>").append(userGroup.getUid()).append("</uid>").toString());
        report.append(new StringBuffer().append("<hash>").append(userGroup.getHash()).append("</hash>").toString());
        report.append(new StringBuffer().append("<web>").append(userGroup.supportsHttp()).append("</web>").toString());
        report.append(new StringBuffer().append("<description>").append(Utility.xmlEncode(userGroup.getAdvertisement().getDescription())).append("</description>").toString());
        report.append("<services>");

        for (int i = 0; i < userGroup.getServiceCount(); i++) {
            PeerServiceSession service = userGroup.getService(i);

            report.append("<service>");
            report.append("<anchor>");
            report.append(new StringBuffer().append("<x>").append(service.getAnchor().x).append("</x>").toString());
            report.append(new StringBuffer().append("<y>").append(service.getAnchor().y).append("</y>").toString());
            report.append(new StringBuffer().append("<w>").append(service.getAnchor().width).append("</w>").toString());
            report.append(new StringBuffer().append("<h>").append(service.getAnchor().height).append("</h>").toString());
            report.append("</anchor>");
            report.append(new StringBuffer().append("<width>").append(service.getWidth()).append("</width>").toString());
            report.append(new StringBuffer().append("<height>").append(service.getHeight()).append("</height>").toString());
            report.append(new StringBuffer().append("<top>").append(service.getTop()).append("</top>").toString());
            report.append(new StringBuffer().append("<left>").append(service.getLeft()).append("</left>").toString());
            report.append(new StringBuffer().append("<name>").append(Utility.xmlEncode(service.getName2())).append("</name>").toString());

            // skipClientMembers leaves out each service's <data> element and nothing else.
            if (!skipClientMembers) {
                report.append(new StringBuffer().append("<data>").append(Utility.xmlEncode(service.getData())).append("</data>").toString());
            }

            report.append(new StringBuffer().append("<uid>").append(service.getLocalId()).append("</uid>").toString());

            PeerService livePeerService = serverLayer.findService(service.getName2());

            // The jar, client and synopsis elements are added only when the server has a live
            // service registered under this service's name; otherwise the entry ends after <uid>.
            if (livePeerService != null) {
                ExternalClassLoader classLoader = (ExternalClassLoader) livePeerService.getClass().getClassLoader();

                report.append(new StringBuffer().append("<jar>").append(classLoader.getJarVersion()).append("</jar>").toString());

                report.append("<client>");
                report.append(new StringBuffer().append("<name>").append(Utility.xmlEncode(PeerServiceCalls.getServiceClientIdentification(livePeerService))).append("</name>").toString());
                report.append(new StringBuffer().append("<version>").append(Utility.xmlEncode(PeerServiceCalls.getServiceClientVersion(livePeerService))).append("</version>").toString());
                report.append("</client>");

                report.append("<synopsis>");
                report.append(new StringBuffer().append("<server>").append(Utility.xmlEncode(service.getService().getName())).append("</server>").toString());

                PeerClient client = (PeerClient) serverLayer.getHostClients().findClient(PeerServiceCalls.getServiceClientIdentification(livePeerService));

                // An empty element is written when no hosted client matches the service's client
                // identification.
                report.append(new StringBuffer().append("<client>").append(Utility.xmlEncode((client != null) ? client.getName() : "")).append("</client>").toString());
                report.append("</synopsis>");
            }

            report.append("</service>");
        }

        report.append("</services>");
        report.append("</zone>");

        return report.toString();
    }

    /**
     * Builds the XML first and returns false without sending if the zone is missing. Threads other
     * than the main pipe are registered with the zone before the reply is sent, and any exception
     * yields false.
     */
    public static boolean sendZoneXml(QNextServer serverLayer, PeerThread thread, int zoneNumber, boolean skipClientMembers, int messageType) {
        try {
            final String replyPayload = buildZoneXml(serverLayer, zoneNumber, skipClientMembers);

            if (replyPayload == null) {
                return false;
            }

            if (!thread.isMainPipe()) {
                final Zone userGroup = serverLayer.getUserAccounts().getSelectedSession().getZones().findZoneById(zoneNumber);

                if (userGroup == null) {
                    return false;
                }

                userGroup.addThread(thread);
            }

            thread.sendObject(new PeerWrapper(messageType, replyPayload, thread.outbox));

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    /**
     * The payload must be a decimal zone number, such as "12" for zone 12; a non-numeric payload
     * is printed and returns false.
     */
    private boolean handleZoneRequest(PeerWrapper wrapper) {
        int zoneNumber = 0;

        try {
            zoneNumber = Integer.parseInt(wrapper.getStringData(peer.outbox));
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        // Sends the full XML, including service data, as ID 102, which dispatchMessage2 routes to
        // updateZoneName on the receiving parser.
        return sendZoneXml(getServerLayer(), peer, zoneNumber, false, 102);
    }
}
