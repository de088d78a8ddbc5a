/*
 * Loads a zone's client code from a remote peer into a per-zone class loader and then starts one
 * client instance for each queued connection. startLoading spawns a LoadWorker, which asks the
 * SandboxClassLoader for the zone class. findClass serves a class from a shared class cache, from
 * a local code table, or from a blocking requestClass that sends a request through peerThread and
 * waits until addWrapper delivers the reply. Received code is checked against SHA1 digests and
 * against per-class CRC32 values fetched from the server, which are cached first in a static table
 * and then in the cache manager. The worker then hands each ZoneConnection a new instance and
 * waits for its callback before moving to the next.
 */
package qnext.client.zone;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinResourceLoader;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.ClassExtractor;
import com.zalrelix.utility.DigestTool;
import com.zalrelix.utility.Toolbox;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import qnext.client.dialog.AlertDialog;
import qnext.client.implement.PeerClient;
import qnext.client.internal.QNextServerLayer;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceSession;

public final class ZoneLoader {

    protected static final String codebasePrefix = "codebase://";

    /**
     * A reply whose digest equals this value carries a blob of all classes instead of one class's
     * bytes; ClassExtractor turns that blob into codeTable.
     */
    protected static final String codebaseKey = "codebase";

    private String zoneName = null;

    /**
     * ZoneConnection items waiting for a client instance. LoadWorker walks this list once by
     * index, so an item appended after the loop has passed the end gets no instance.
     */
    private ArrayList taskList = new ArrayList();

    private ZoneRegistry registry=null;

    private PeerThread peerThread=null;

    private int pendingRequests=0;

    private SandboxClassLoader classLoader=new SandboxClassLoader();

    /**
     * Static, so every ZoneLoader shares it: parsed CRC tables keyed by crcKey, filled the first
     * time a jar and version are looked up.
     */
    private static Hashtable crcCache=new Hashtable();

    /**
     * Static cache of defined classes keyed by cacheKey (client name, client version, class name),
     * so loaders with the same client name and version get the Class that was defined first.
     */
    private static Hashtable classCache=new Hashtable();

    /**
     * Maps class names to bytecode from the latest codebase blob, either received in requestClass
     * or read from the cache in findClass; it stays empty until one of those happens.
     */
    private Hashtable codeTable=new Hashtable();

    private PeerServiceSession session=null;

    /**
     * Taken from peerThread.getUid(). It is the zone's key in the streamed policy check and is
     * shown in the CRC warning text.
     */
    private int zoneId=0;

    /**
     * peerThread must not be null, because its uid is read at once.
     */
    public ZoneLoader(ZoneRegistry registry, PeerThread peerThread, PeerServiceSession session) {

        this.registry =registry;
        this.session =session;
        this.peerThread=peerThread;

        zoneId=peerThread.getUid();
    }

    public QNextServer getOptions() {

        return registry.getContext().getSession();
    }

    public String getUserName() {

        return session.getClientName();
    }

    public String getZoneName() {

        return zoneName;
    }

    public void setZoneName(String zoneName) {

        this.zoneName =zoneName;
    }

    public boolean addTask(ZoneConnection task) {

        return this.taskList.add(task);
    }

    public boolean removeTask(ZoneConnection task) {
        
        return this.taskList.remove(task);
    }

    /**
     * The zone name and the session's client name must both be set first. The load runs on a new
     * LoadWorker thread and this call returns at once, so true only means the worker was started.
     */
    public boolean startLoading() {

        if ((!(this.zoneName !=null &&
              this.session.getClientName() !=null))
            || this.peerThread==null) {

            return false;
        }
        else {

            new LoadWorker().start();

            return true;
        }
    }

    public void addClassWrapper(ExternalClassWrapper wrapper) {
        
        this.classLoader.addWrapper(wrapper);
    }

    /**
     * Sets the loader's stop flag and wakes any thread blocked in requestClass, which then returns
     * null.
     */
    public void stopLoading() {

        classLoader.stop();
    }

    /**
     * Key for one jar's CRC table; jar "a.jar" with version "2" gives "Service:CRC:a.jar:2". Both
     * crcCache and the cache manager use it.
     */
    private String crcKey(String jar, String version) {

        return "Service:CRC:"+jar+":"+version;
    }

    private String codeTableKey(String zone, String version) {

        return "CodeTable:Client:"+zone+":"+version;
    }

    /**
     * Uses the current zoneName; zone "Chess", resource "img/a.png" and version "3" give
     * "Resource:Client:Chess/img/a.png:3".
     */
    private String resourceKey(String resource, String version) {

        return "Resource:Client:"+zoneName+"/"+resource+":"+version;
    }

    /**
     * Parses "name.class=crc;..." pairs into a map from class name to Long, so
     * "com/x/A.class=4242" becomes "com.x.A" mapped to 4242. A pair with no "=", or any parse
     * error, makes the whole result null.
     */
    private Hashtable parseCrcBlock(String block) {
        
        Hashtable result=new Hashtable();
        
        try {
            
            StringTokenizer parser=new StringTokenizer(block, ";");
            
            while (parser.hasMoreTokens()) {
                
                String current=parser.nextToken();
                
                int divider=current.indexOf("=");
                
                if (divider < 0) {
                    
                    return null;
                }

                // Drops the six characters of ".class" just before "=" and turns path slashes into
                // dots, so the keys match binary class names.
                result.put(current.substring(0, divider-".class".length()).replace('/', '.'),
                           new Long(current.substring(divider+1)));
            }

            return result;
        }
        catch (Throwable e) {

            e.printStackTrace();
            
            return null;
        }
    }
    
    /**
     * Returns the server's CRC32 for className, or 0 when the table can't be obtained or has no
     * entry, so any class whose real CRC isn't 0 then fails the comparison. Lookup order is the
     * static crcCache, then the cache manager, then a server request; a server result is stored
     * back in both caches.
     */
    private long lookupCrc(String jar, String version, String className) {

        try {
        
            byte[] stream=null;

            String key=crcKey(jar, version);

            Hashtable crcTable=(Hashtable)crcCache.get(key);

            if (crcTable==null) {

                // With the "crc" debug flag on, the stored copy is ignored and nothing is written
                // back, so every miss in the static cache goes to the server.
                if (getOptions().isDebugEnabled("crc")) {

                    stream=null;
                }
                else {

                    stream=getOptions().cacheManager.getAsset(key);
                }

                if (stream==null) {

                    if (getOptions().isDebugEnabled("crc")) {

                        System.out.println("Requesting server CRC block on: "+jar+" version "+version);
                    }
                    QNextServerLayer.ServerResponse response=getOptions().redirectLayer.getClassCRCBlock(jar, version);

                    // Only error code 1 is taken as a usable reply; any other code yields 0.
                    if (response.getErrorCode() != 1) {

                        return 0;
                    }
                    else {

                        crcTable=parseCrcBlock((String)response.getServerData());
                        
                        if (crcTable==null) {

                            return 0;
                        }
                        else {

                            int warnOnJarVersionChangeTo=-1;
                            if (!getOptions().isDebugEnabled("crc")) {

                                getOptions().cacheManager.putAsset(key, BitStream.objectToBytes(crcTable), -1L);
                            }
                        }
                    }
                }
                else {

                    crcTable=(Hashtable)BitStream.bytesToObject(stream);
                }

                if (crcTable != null) {

                    crcCache.put(key, crcTable);
                }
            }

            if (crcTable==null) {

                return 0;
            }
            else {

                Long crc=(Long)crcTable.get(className);

                return (crc==null) ? 0 : crc.longValue();
            }
        }
        catch (Throwable e) {

            e.printStackTrace();
            
            return 0;
        }
    }

    /**
     * Defines zone classes from bytes supplied by the peer. requestClass, addWrapper and stop all
     * use this loader's own monitor: requestClass waits on it and the other two notify it.
     */
    public final class SandboxClassLoader extends ClassLoader implements SkinResourceLoader {

        private List wrappers=Collections.synchronizedList(new ArrayList());

        private boolean stopped=false;

        /**
         * True only during loadZoneClass with prefetch set. It makes findClass try the cached code
         * table and ask for the whole codebase rather than a single class.
         */
        private boolean resolving=false;

        /**
         * Set once by markStreamed when a CRC mismatch is accepted. After that canStream returns
         * false and requestClass skips the SHA1 check.
         */
        private boolean streamed=false;

        public synchronized void stop() {

            stopped=true;

            notifyAll();
        }

        private Runnable crcWarningTask=
            new Runnable() {

                public void run() {

                    String buttons[]={
                        getOptions().skin.findStringTableEntry("crc.warn.Ok")};

                    String warning=Toolbox.replaceAll(
                        getOptions().skin.findStringTableEntry("crc.warn.Body"),
                        "%1", Integer.toString(zoneId));

                    AlertDialog.doAlert(getOptions(),
                                        Skin.findImage("Common.Warning"), "notify",
                                        getOptions().getMainFrame(),
                                        warning,
                                        getOptions().skin.findStringTableEntry("crc.warn.Title"),
                                        buttons, 0);
                }
            };
        

        /**
         * Shows the warning only when the streamed policy isn't 1 and registry.beginLoad(true)
         * succeeds. beginLoad sets the registry's loading flag, so the dialog appears at most once
         * per registry.
         */
        private void showCrcWarning() {

            if (!isZoneBlocked() &&
                registry.beginLoad(true)) {

                Toolbox.invokeLater(crcWarningTask);
            }
        }

        /**
         * True when the security manager's streamed policy for zoneId equals 1. In that case CRC
         * mismatches are accepted and no warning is shown.
         */
        private boolean isZoneBlocked() {

            return (getOptions().getSecurityManager().getStreamedPolicy().getPolicy(
                zoneId) == 1);
        }

        /**
         * Compares each codeTable entry's CRC32 with the server value for the wrapper's jar and
         * version and stops at the first mismatch. Any exception also counts as a mismatch, and
         * both failing paths call showCrcWarning.
         */
        private boolean verifyCrcTable(ExternalClassWrapper wrapper) {

            try {

                // The two enumerations are advanced together, so each key is paired with the
                // element at the same position.
                Enumeration entries=codeTable.elements();

                Enumeration classes=codeTable.keys();

                while (classes.hasMoreElements()) {

                    String className=(String)classes.nextElement();

                    byte[] code=(byte[])entries.nextElement();

                    CRC32 crc=new CRC32();

                    crc.update(code);

                    long serverCrc=
                        lookupCrc(wrapper.getJar(), wrapper.getJarVersion(), className);

                    if (crc.getValue() != serverCrc) {

                        showCrcWarning();

                        return false;
                    }                        
                }

                return true;
            }
            catch (Throwable e) {

                e.printStackTrace();

                showCrcWarning();
                
                return false;
            }
        }

        public boolean canStream() {

            return !streamed;
        }
        
        private void markStreamed(String className) {

            if (!streamed) {

                streamed = true;
                
                if (getOptions().isDebugEnabled("codestream")) {

                    System.out.println("Placing streamed codebase into sandbox: "+className);
                }
            }
        }

        /**
         * Sends a request through peerThread, then blocks and releases this monitor until
         * addWrapper supplies a wrapper with the same class name or stop is called. The reply then
         * passes checks in this order: non-null data and digest, the SHA1 digest, the codebase
         * blob CRCs, and the single-class CRC. Any failed check returns null, except that under
         * policy 1 a CRC mismatch is accepted and marks the loader streamed.
         */
        public synchronized ExternalClassWrapper requestClass(String className, boolean remote, boolean codebase) {

            if (stopped) {

                return null;
            }
            else {

                try {

                    if (remote) {

                        // With remote set, message type 105 carries the class name, prefixed for a
                        // codebase request; otherwise type 106 is used, as it is by loadResource.
                        // Both payloads are the user name, a form feed, then the name.
                        String requested=codebase ? codebasePrefix+className : className;
                                                
                        peerThread.sendObject(new PeerWrapper(
                            105,
                            getUserName()+"\f"+requested,
                            peerThread.outbox));
                    }
                    else {

                        peerThread.sendObject(new PeerWrapper(
                            106,
                            getUserName()+"\f"+className,
                            peerThread.outbox));
                    }
                }
                catch (Throwable e) {

                    e.printStackTrace();
                }
            }               
            pendingRequests++;

            ExternalClassWrapper wrapper=null;
            
            // wait is woken by any notifyAll, so the list is rescanned after each wake and the
            // first wrapper with a matching name wins. An interrupt just leads to another scan.
            while (wrapper == null && !stopped) {

                try {

                    wait();
                }
                catch (InterruptedException caught) {                    
                }

                synchronized (wrappers) {

                    for (int i=0; i<wrappers.size(); i++) {

                        ExternalClassWrapper current=
                            (ExternalClassWrapper)wrappers.get(i);

                        if (current != null &&
                            current.getClassName().equals(className)) {

                            wrapper=current;
                            
                            break;
                        }
                    }
                }
            }

            if (stopped) {

                return null;
            }

            if (wrapper != null &&
                (wrapper.getClassData()==null ||
                 wrapper.getDigest()==null)) {

                wrapper=null;
            }
            
            // The SHA1 check applies only to single-class replies, and it is skipped once the
            // loader is marked streamed.
            if (wrapper != null && !codebase && canStream()) {

                DigestTool tool=new DigestTool();

                try {

                    if (!tool.verifyDataDigest("SHA1", wrapper.getDigest(), wrapper.getClassData())) {

                        wrapper=null;
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();

                    wrapper=null;
                }
            }

            // A codebase reply replaces codeTable with the unpacked blob and checks every class in
            // it before any of them is used.
            if (codebase && wrapper != null && wrapper.getDigest().equals(codebaseKey)) {

                codeTable=ClassExtractor.blobToTable(wrapper.getClassData());
                
                boolean match=verifyCrcTable(wrapper);

                if (!match) {

                    if (isZoneBlocked()) {

                        markStreamed(className);
                    }
                    else {
                    
                        // Clearing the table keeps findClass from defining classes out of the
                        // rejected blob.
                        codeTable=new Hashtable();

                        wrapper=null;
                    }
                }
                else {

                    if (getOptions().isDebugEnabled("codestream")) {

                        System.out.println("Storing cached client local codebase: "+className);
                    }
                    
                    // The blob is stored under the requested class name and the wrapper's jar
                    // version; findClass later reads it back using the session's jar version.
                    if (match &&
                        (!getOptions().isDebugEnabled("codebase"))) {

                        getOptions().cacheManager.putAsset(
                            codeTableKey(className, wrapper.getJarVersion()),
                            wrapper.getClassData(), -1L);
                    }
                }

                if (wrapper != null) {

                    // From here on the wrapper describes only the requested class, taken from the
                    // blob, so the CRC check below and defineClass see that single class's bytes.
                    wrapper.className=className;
                
                    wrapper.classData=
                        (byte[])codeTable.get(className);
                }
            }

            // Remote classes are checked against the server CRC even after a codebase check; at
            // this point the check covers the class actually extracted.
            if (wrapper != null && remote) {

                CRC32 crc=new CRC32();

                crc.update(wrapper.getClassData());

                long serverCrc=
                    lookupCrc(wrapper.getJar(), wrapper.getJarVersion(), wrapper.getClassName());

                if (crc.getValue() != serverCrc) {

                    if (isZoneBlocked()) {

                        markStreamed(className);
                    }
                    else {

                        showCrcWarning();

                        wrapper=null;
                    }
                }
            }                
            
            return wrapper;
        }

        public synchronized void addWrapper(ExternalClassWrapper wrapper) {

            wrappers.add(wrapper);

            notifyAll();
        }

        public String resolveResource(String resource) {

            return resource;
        }

        /**
         * Runs the cache read inside doPrivileged, so it uses this code's own permissions rather
         * than those of any zone classes on the call stack.
         */
        private byte[] readCachedResource(String resource) {

            return (byte[])AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {

                        return
                            getOptions().cacheManager.getAsset(
                                resourceKey(resource, session.getJarVersion()));
                    }
                });
        }

        /**
         * Stores under the wrapper's jar version, but readCachedResource reads with the session's
         * jar version, so a cached copy is found only when the two match.
         */
        private void cacheResource(String resource, ExternalClassWrapper wrapper) {

            AccessController.doPrivileged(
                new PrivilegedAction() {
                    public Object run() {

                        getOptions().cacheManager.putAsset(
                            resourceKey(resource, wrapper.getJarVersion()),
                            wrapper.getClassData(), -1L);

                        return null;
                    }
                });                
        }


        /**
         * Tries the local cache unless the "codebase" debug flag is set, then asks the peer.
         * Returns null if the peer has no such resource; any exception, including a call made on
         * peerThread, surfaces as ClassNotFoundException naming the resource.
         */
        public byte[] loadResource(String resource) throws Exception {

            try {
                
                byte[] result=null;

                if ((!getOptions().isDebugEnabled("codebase"))) {

                    result=readCachedResource(resource);

                    if (result != null) {

                        if (getOptions().isDebugEnabled("codestream")) {

                            System.out.println("Found cached client local resource: "+
                                               resourceKey(resource, session.getJarVersion()));
                        }                        
                        
                        return result;
                    }
                }

                // requestClass blocks until a reply is delivered, so it is never called on
                // peerThread itself.
                if (Thread.currentThread()==peerThread) {

                    throw new ClassNotFoundException();
                }
                else {

                    ExternalClassWrapper wrapper=
                        requestClass(resource, false, false);

                    if (wrapper != null) {

                        if (!getOptions().isDebugEnabled("codebase")) {

                            cacheResource(resource, wrapper);
                        }

                        return wrapper.getClassData();
                    }
                    else {

                        System.err.println("External resource not found: "+resource);

                        return null;
                    }
                }
            }
            catch (Exception e) {

                throw new ClassNotFoundException("External Resource: "+resource);
            }
        }
        
        private String cacheKey(String className) {

            return session.getClientName()+":"+
                   session.getClientVersion()+":"+
                   className;
        }
        
        /**
         * Synchronized so the resolving flag set here stays in force for the whole loadClass call
         * and no other load on this loader sees it. loadClass asks the parent loader first and
         * reaches findClass only for classes the parent can't find.
         */
        public synchronized Class loadZoneClass(boolean prefetch, String className)
            throws ClassNotFoundException {

            resolving=prefetch;
            
            Class result=loadClass(className);

            resolving=false;
            
            return result;
        }

        /**
         * Looks first in the shared classCache, then (when prefetching with an empty codeTable) in
         * the cached codebase blob, then in codeTable, and last makes a blocking requestClass.
         * Every class it defines goes into classCache, and any failure becomes
         * ClassNotFoundException naming the class.
         */
        public synchronized Class findClass(String className)
            throws ClassNotFoundException {

            try {

                Class cached=(Class)classCache.get(cacheKey(className));

                if (cached != null) {

                    return cached;
                }
                
                // Only the first prefetch fills the table, using the requested class name and the
                // session's jar version as the key; later loads reuse codeTable as it is.
                if (resolving && (codeTable.size() == 0)) {

                    if (!getOptions().isDebugEnabled("codebase")) {

                        byte[] codeTableData=
                            getOptions().cacheManager.getAsset(
                                codeTableKey(className, session.getJarVersion()));

                        if (codeTableData != null) {

                            if (getOptions().isDebugEnabled("codestream")) {

                                System.out.println("Found cached client local codebase: "+className);
                            }
                            
                            codeTable=ClassExtractor.blobToTable(codeTableData);
                        }
                    }
                }

                if (Thread.currentThread()==peerThread) {

                    throw new ClassNotFoundException();
                }
                else {

                    byte[] classData=(byte[])codeTable.get(className);

                    if (classData != null) {

                        cached=defineClass(className, classData, 0, classData.length);

                        classCache.put(cacheKey(className), cached);

                        return cached;
                    }
                    else {

                        // resolving doubles as the codebase flag, so a prefetch asks for the whole
                        // codebase and any other load asks for one class.
                        ExternalClassWrapper wrapper=
                            requestClass(className, true, resolving);

                        if (wrapper == null) {

                            throw new ClassNotFoundException();
                        }
                        else {

                            cached=defineClass(className,
                                               wrapper.getClassData(), 0,
                                               wrapper.getClassData().length);

                            classCache.put(cacheKey(className), cached);

                            return cached;
                        }
                    }
                }                
            }
            catch (Exception e) {
                
                throw new ClassNotFoundException("External Service: "+className);
            }
        }        
    }

    /**
     * Runs the zone load on its own thread and hands out client instances one connection at a
     * time.
     */
    public class LoadWorker extends Thread {

        private LoadWorker() {

            super();
            
            this.setName("External zone load worker thread");
        }

        public synchronized void notifyWorker() {

            this.notifyAll();
        }

        /**
         * Holds its own monitor for the whole run, so notifyWorker can only get in while run is in
         * wait. Each ZoneConnection gets a fresh instance of the zone class, this worker as its
         * callback, and a memberAdded call; the loop then waits for notifyWorker before the next
         * one, and an interrupt also moves it on. Any failure, including a class that isn't a
         * PeerClient, calls fail(6).
         */
        public synchronized void run() {

            try {

                Class clazz=classLoader.loadZoneClass(true, zoneName);

                // Instances are cast to PeerClient below, so the zone class must be assignable to
                // it.
                if (Class.forName("qnext.client.implement.PeerClient")
                    .isAssignableFrom(clazz)) {

                    try {
                        
                        for (int i=0; i<taskList.size(); i++) {

                            PeerClient worker=(PeerClient)clazz.newInstance();
                            
                            ZoneConnection current=(ZoneConnection)taskList.get(i);

                            current.setCallback(this);
                            
                            current.setClient(worker);

                            registry.getContext().memberAdded(current);
                            
                            // Don't continue until the connection is finished and callback worker is notified
                            
                            try {

                                this.wait();
                            }
                            catch (InterruptedException caught) {                            
                            }
                        }
                    }
                    catch (Throwable e) {

                        // Failed to create an instance of the client bound worker

                        registry.getContext().fail(6);
                        
                        e.printStackTrace();
                    }
                }
                else {


                    // Loaded class is not a PeerClient, so not a zone
                    registry.getContext().fail(6);
                    
                }
            }
            catch (Throwable e) {

                // Class could not be loaded, not a zone

                registry.getContext().fail(6);
                
                e.printStackTrace();
            }
        }
    }
}
