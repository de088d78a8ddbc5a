/*
 * Serves the file share over HTTP: listings, keyword search, single-entry info and downloads of
 * one file or of several files zipped on the fly. createResponse sends each request to a handler
 * by its operation code. The XML handlers ask the FileOperations service for the BROWSE and
 * DOWNLOAD status of each path and turn the answers into a files element with one file child per
 * entry. Downloads are written to the connection as a header response followed by data fragments;
 * for zips a daemon thread feeds a stored zip into a pipe that the request thread drains.
 */
package qnext.external.services.file.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Element;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.http.AbstractHttpServer;
import qnext.external.services.common.http.HttpResponse;
import qnext.external.services.common.http.RequestInfo;
import qnext.external.services.file.FileShareService;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.file.common.data.resource.KFSListResource;
import qnext.external.services.file.common.transfer.MessageSender;
import qnext.external.services.file.operation.api.FileOperations;
import qnext.external.services.file.operation.api.SearchEntry;
import qnext.external.services.lib.zip.ZipWriter;
import qnext.external.services.lib.external.util.FileHasher;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.text.util.StringUtils;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
 * Class handles web requests of the file share: listing, search, file info and downloads.
 *
 */
public final class FileWebHandler extends AbstractHttpServer implements FileHttpOps {
	
	private final static boolean DEBUG = false;
	
	// XML (and JSON) constants
	private final static String FILES_TAG = "files";
    private final static String FILE_TAG = "file";
    private final static String PATH_TAG = "path";
    private final static String NAME_TAG = "name";
    private final static String PERMISSIONS_TAG = "permissions";
    private final static String SIZE_TAG = "size";
    private final static String MODIFIED_TAG = "modified";
    private final static String IS_FOLDER_TAG = "isFolder";
    
    private final static String KEYWORD_TAG = "keyword";    
    
    // search tooltip info
    private final static String CTRAV_TAG = "ctrav";
    private final static String CNOTRAV_TAG = "cnotrav";
   
    /** placeholders for HTML template */
    private final static String[] TRACE_PLACEHOLDERS = new String[] {
        "isDEBUG = false;",
        
        "TRACE_MODE = 'none';",
        
        "%TITLE_SERVICE%",
        "%ZONE_NAME%"
    };
    
    /** Single simple date format for use in meta-tags. */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm 'GMT'");
    
    static {
    	// The pattern ends with a literal GMT, so the formatter's time zone must be GMT for that
    	// suffix to be true.
    	DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    /**
     * Decides every permission check and resolves virtual paths to local files; all handlers go
     * through it.
     */
    private final FileOperations shareService;
    private final String serviceTitle;    
        
    /**
     * Pairs of operation and permission letter; the row order is the order of letters in a flags
     * string, and BROWSE must stay first because buildPermissionFlags stops at a BROWSE failure.
     */
    private static final Object[][] OPERATION_TABLE = new Object[][] {
    	{	KFSOperation.BROWSE, "b" },
    	{	KFSOperation.DOWNLOAD, "d"	}
    };
    
    public FileWebHandler(FileOperations shareService, String serviceTitle) {
    	this.shareService = shareService;
    	this.serviceTitle = serviceTitle;
    }
    
    /**
     * Returns the name unchanged; every listing and search attribute that carries a name or path
     * goes through here.
     */
    private final String toAttributeValue(String name) {
    	return name;
    }    
        
    /**
     * Method collects file attributes and builds and XML data for client.
     * 
     * @param request is file request
     * @return request processing result
     */
    private FileHttpResponder describePath(FileHttpRequest request) {    	
    	ShareVirtualPath path = request.getPath();
    	if (null == path) {
    		DebugLog.log("Cannot get path from the request: " + request, LogLevel.ERROR, true);
    		return null;
    	}
    	
    	// An empty string means BROWSE was refused for the folder itself, so nothing inside it is
    	// listed.
    	String pathAccess = buildPermissionFlags(path);    	    	
    	
    	if ((null != pathAccess) && (pathAccess.length() > 0 )) {   		    		
    		Element root = XmlUtil.createRoot(FILES_TAG);
    		
            // The root carries the requested folder path; child entries carry only their names.
            root.setAttribute(PATH_TAG, toAttributeValue(path.getFullName()));
    		
    		appendFileEntries(root, path, pathAccess);
    		
            String xmlData = XmlUtil.serialize(root.getOwnerDocument());
            return new FileHttpResponder(100, xmlData);
    	} else {
			// A refused folder yields code 12 with no body instead of an empty listing.
			return new FileHttpResponder(12, null);    			
    	}
    }
    
    /**
     * Method search files by keyword in current activity.<br>
     * Return list with found files.
     *  
     * @param request is search request
     * @return found files list. Empty list for this request return if nothing found 
     */
    private FileHttpResponder searchFiles(FileHttpRequest request) {
    	ShareVirtualPath path = request.getPath();
    	if (null == path) {
    		DebugLog.log("Cannot get path from the request: " + request, LogLevel.ERROR, true);
    		return null;
    	}
    	
    	String keyword = request.getKeyword();
    	
    	// Blank or whitespace-only keywords are refused with a null response before any permission
    	// check.
    	if (null == keyword || keyword.trim().length() <=0 ) {
            DebugLog.log("FSS Web: try search with empty keyword", LogLevel.ERROR, false);	
            
            return null;
    	}
    	
    	// Only the search root is checked here; each hit gets its own permission flags in
    	// ListingCollector.
    	KMessageStatus statusMsg = shareService.updateStatus(KFSOperation.BROWSE, path, null);
    	if (false == statusMsg.isSucceed())
    		return new FileHttpResponder(12, null);
    	
		Element root = XmlUtil.createRoot(FILES_TAG);
        root.setAttribute(PATH_TAG, path.getFullName());
        root.setAttribute(KEYWORD_TAG, keyword);
        
		ListingCollector queryListing = new ListingCollector(root);
		Long nRequest = Long.valueOf(0L);
		// Hits arrive through queryListing.send as status messages, each adding a file element
		// under root; the document is serialized right after openHandle returns.
		shareService.openHandle(nRequest, path, keyword, 0, queryListing);
    	
        String xmlData = XmlUtil.serialize(root.getOwnerDocument());
        return new FileHttpResponder(100, xmlData);
    }
    
    /**
     * MessageSender that turns search results into file elements under one root element and counts
     * how many it added.
     */
    private class ListingCollector implements MessageSender {
    	
    	private final Element rootElement;
    	
    	private int count = 0;
    	
    	public ListingCollector(Element rootElement) {
    		this.rootElement = rootElement;
    	}
    	    	
        @Override
		public void send(KFSStatusMessage statusMessage) {
    		try {
    			// The finishing message carries no resource, so it adds no element.
    			if (statusMessage.isFinished())
    				return;    			    			
    			    			
				ResourceData resource = (ResourceData) statusMessage.getResource();			
    			    			
				ShareVirtualPath path = (ShareVirtualPath) statusMessage.getMessageStatus().getPath();    			
    			
    			Element fileElement = XmlUtil.appendChild(rootElement, FILE_TAG);    			
    			
    			// Permissions are computed per hit rather than inherited from the search root,
    			// because hits can come from different folders.
    			String pathAccess = buildPermissionFlags(path);    			
    			
				fileElement.setAttribute(PATH_TAG, toAttributeValue(path.getFullName()));
    			
    			// Unlike the folder listing, any hit with a non-positive size, file or folder,
    			// gets -1 so setFileAttributes leaves out the size attribute.
    			long size = resource.getSize();
        		if (size <= 0L)
        			size = -1L;        		
        		
        		setFileAttributes(fileElement, resource.getName(), pathAccess, 
        				size, resource.getLastModified(),
        				resource.isTraversable(), -1, -1);
        		count++;
    		} catch (RuntimeException x) {
    			DebugLog.log(x, LogLevel.WARNING);
    		}		
		}       
        
        public int getCount() {
        	return count;
        }
        
    }
    
    /**
     * Method builds permission flags for current file activity.
     * 
     * @param path is path to the file
     * @return string with permission
     */
    private String buildPermissionFlags(ShareVirtualPath path) {
    	// Builds a string of letters from OPERATION_TABLE, one letter for each operation the
    	// service allows on the path.
    	StringBuffer sb = new StringBuffer(30);
    	
    	for (int i=0, opers = OPERATION_TABLE.length; i<opers; i++) {
    		final KOperationBase operationType = (KOperationBase) OPERATION_TABLE[i][0];
    		    		    		
    		// and just get the status
    		KMessageStatus result = shareService.updateStatus(operationType, path, null);
    		// Example: BROWSE allowed and DOWNLOAD refused gives "b"; both allowed gives "bd".
    		if (result.isSucceed()) {
    			sb.append(OPERATION_TABLE[i][1]);
    		} else {
	    		// no "browse" operation at all - no proceed he
	    		if (KFSOperation.BROWSE.equals(operationType)
	    		) {
	    			// A BROWSE refusal returns an empty string at once, even if later operations
	    			// would succeed.
	    			return "";
	    		}
    		}
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Method adds entries with the attributes of each file in the folder.
     * 
     * @param root is files tag collector
     * @param path is path to requested folder
     * @param permissions is permission flags for the files
     */
    private void appendFileEntries(Element root, ShareVirtualPath path, String permissions) {
       	// The resource of the prepared message is expected to be a KFSListResource; without a
       	// resource the root keeps no file children.
       	KFSStatusMessage resultMessage = shareService.prepareMessage(path, false);
       	if (false == resultMessage.hasResource()) {
       		return;
    	}
    	
    	KFSListResource listResource = (KFSListResource) resultMessage.getResource();
    	Enumeration resourcesEnumeration = listResource.getEnumResValues();
    	
    	// walk through each resource
    	while (resourcesEnumeration.hasMoreElements()) {
    		final ShareVirtualPath resPath;
    		long size;
    		ResourceData r = (ResourceData) resourcesEnumeration.nextElement();
    		
    		// Plain files inherit the flags of the listed folder; only folders are checked on
    		// their own.
    		String pathAcc = permissions;
    			
    		size = r.getSize();
    		    			
    		// Each subfolder's own path is checked, and a folder without BROWSE is left out of the
    		// listing entirely.
    		if (r.isTraversable()) {
    			resPath = new ShareVirtualPath(path, r.getName());
    			final String dirPermission = buildPermissionFlags(resPath);
    			// flag that folder has some permissions
    			if ((null == dirPermission) || (dirPermission.length() <= 0))
    				continue;    			
    			
    			// A folder with size 0 becomes -1 so its size attribute is omitted, while a plain
    			// file of size 0 still shows size 0.
    			if (size <= 0L)
    				size = -1L;
    			
    			pathAcc = dirPermission;
    		}
    		
    		Element fileElement = XmlUtil.appendChild(root, FILE_TAG);
    		
    		setFileAttributes(fileElement, r.getName(), pathAcc, 
    				size, r.getLastModified(),
    				r.isTraversable(), -1, -1);
    		    		
    	} // while
    }
    
    private void setFileAttributes(Element fileElement, String name, String pathAcc, long size, 
    			long modTimeMs, 
    			boolean isFolder,
    			int countOfFiles,
    			int cnotrav) {
    	
        
    	// Name and isFolder are always written; the other attributes appear only when their value
    	// passes its check.
    	fileElement.setAttribute(NAME_TAG, toAttributeValue(name));
    	// getFileInfo passes null here, so its entry has no permissions attribute.
    	if (null != pathAcc)
    		fileElement.setAttribute(PERMISSIONS_TAG, pathAcc);    		    			

        if (size >= 0L)
            fileElement.setAttribute(SIZE_TAG, String.valueOf(size)); 
        // Times of 0 or less are omitted; others are written in GMT as day.month.year hour:minute
        // followed by GMT.
        if (modTimeMs > 0L)
        	fileElement.setAttribute(MODIFIED_TAG, 
        			DATE_FORMAT.format(new Date(modTimeMs)));
	    						
        fileElement.setAttribute(IS_FOLDER_TAG, String.valueOf(isFolder));
        
        // Listing and search pass -1 for both counts, so ctrav and cnotrav appear only in
        // getFileInfo output.
        if (countOfFiles >= 0) 
        	fileElement.setAttribute(CTRAV_TAG, String.valueOf(countOfFiles));
        
        if (cnotrav >= 0) 
        	fileElement.setAttribute(CNOTRAV_TAG, String.valueOf(cnotrav));
                      		
    }
    
    /**
     * Method handles download operation.
     * 
     * @param request is request for download operation, zipped download if set creates zip-flow
     * @return result of the request
     */
    private FileHttpResponder handleDownload(FileHttpRequest request) {
    	final FileHttpResponder result;
    	// The zipped flag chooses the many-file path, which reads the request's file list instead
    	// of its single path.
    	if (request.isZipped()) {
    		result = downloadMany(request);
    	} else {
    		result = downloadFile(request);
    	}
    	
    	return result;
    }
    
    /**
     * Method downloads single file.
     * 
     * @param request is download request
     * @return request processing result
     */
    private FileHttpResponder downloadFile(FileHttpRequest request) {
		ShareVirtualPath path = request.getPath();
		if (null == path) {
			DebugLog.log("Cannot get path from the request: " + request, LogLevel.ERROR, true);
			return null;
		}
		
		FileHttpResponder result;
	    		    		
	    // A refused DOWNLOAD gives code 12, the same code the listing uses for a refused BROWSE.
	    final KMessageStatus downloadMessage = shareService.updateStatus(KFSOperation.DOWNLOAD, path, null);
	    		    
	    if (false == downloadMessage.isSucceed())
	    	result = new FileHttpResponder(12, null);
	    else {
	    	final LocalPath localPath = shareService.resolvePath(KFSOperation.DOWNLOAD, path);

            // sendFile covers the case where resolvePath gives null or a path that is not
            // available.
            result = sendFile(request.getConnection(), localPath);
	    }
	    
	    return result;
    }
    
    /**
     * Method downloads multiple files as zipped flow.
     * 
     * @param request is multiple download request
     * @return request processing result
     */
    private FileHttpResponder downloadMany(FileHttpRequest request) {
    	List uriPaths = request.getFileList();
		if (null == uriPaths) {
			DebugLog.log("Cannot get list with paths from the request: " + request, LogLevel.ERROR, true);
			return null;
		}
		
		// Paths the user may not download are dropped silently, so the archive can hold fewer
		// files than were requested.
		ZipArchive zipArchive = collectArchive(uriPaths, KFSOperation.DOWNLOAD);
		
		// When every path was refused or unresolved the response is null and no zip thread is
		// started.
		if (zipArchive.fileCount() <= 0) {
			DebugLog.log("There is no files with permissions to download " +
					"in the request: " + request, LogLevel.ERROR, true);
			return null;
		}
		
		return streamZip(zipArchive, request);	    
    }
    
    /** collects archive for given paths and operation (by cur. usr permissions) */
    private ZipArchive collectArchive(final List /* ShareVirtualPath */ folders, final KOperationBase fileOperation) {
        
    	final List filesForZip = new ArrayList(folders.size());
    	
    	// parent holds the shared parent folder of the accepted items, or null once two of them
    	// differ; setPrnt marks that the first accepted item has been seen.
    	ShareVirtualPath parent = null;
		boolean setPrnt = false;
    	
    	for (int i=0, count=folders.size(); i< count; i++) {
    		final ShareVirtualPath pathItem = (ShareVirtualPath) folders.get(i);
    		    	    		
    		// Refused items are skipped before resolving, so they never affect the archive name.
    		KMessageStatus statusMessage = shareService.updateStatus(fileOperation, pathItem, null);
    		if (false == statusMessage.isSucceed())
    			continue;
    		
    		final LocalPath localPath = shareService.resolvePath(fileOperation, pathItem);
    		if (null != localPath) {
    			filesForZip.add(localPath.getFile());    			
    			
    			// The first accepted item sets the candidate parent; any later item with another
    			// parent clears it, and once null it stays null.
    			if (false == setPrnt) {
					parent = pathItem.getParent();
					setPrnt = true;
    			} else {
    				final ShareVirtualPath prnt = pathItem.getParent();
    				if ((null != parent) && (false == parent.sameAs(prnt)))
    					parent = null;
    			}
    		} else {
    			DebugLog.log("Cannot add to zip: " + pathItem, LogLevel.WARNING, true);
    		}
    		
    	} // for
    	
    	// Archive name
    	String rootName = null;
    	// Example: one accepted file x.txt names the archive after x.txt; a/x.txt and a/y.txt name
    	// it after folder a; files from different folders, or several files in the root, fall back
    	// to serviceTitle.
    	if (null != parent) {
    		if (filesForZip.size() == 1) {
    			rootName = ((File) filesForZip.get(0)).getName();
    		} else {
    			if (false == parent.isRoot())
    				rootName = parent.getItemName();
    		}    			
    	}
    	
    	// default name
    	if ((null == rootName) || (rootName.trim().length() <= 0))
    		rootName = serviceTitle;
    	
    	// ZipArchive turns the chosen name into the final .zip file name.
    	return new ZipArchive(filesForZip, rootName);
    }
    
    
    private FileHttpResponder streamZip(final ZipArchive zipArchive, FileHttpRequest request) {
    	// zipping may be so long and takes time for large folder / files
    	// so we want to do zipping in separate thread
    	final PipedInputStream in;
    	final PipedOutputStream out;
    	// The pipe lets the zip be produced while it is sent, without holding the archive in
    	// memory or on disk.
    	try {
    		in = new PipedInputStream();
    		out = new PipedOutputStream(in);
    	} catch (IOException x) {
    		DebugLog.log(x, LogLevel.ERROR);
    		return new FileHttpResponder(116, x.getMessage()); 
    	}
    	
    	// Set by the request thread when the client stops taking data, so the worker's resulting
    	// write error is not logged as a warning.
    	final AtomicBoolean cancelled = new AtomicBoolean(false);
    	
    	final Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Writes a stored zip into the pipe; each write blocks while the pipe buffer is
				// full, so zipping advances only as fast as the connection drains it.
				final ZipWriter zipWriter = ZipWriter.createStored(out);
				
				try {
					for (int i=0, count=zipArchive.files.size(); i<count; i++) {
						zipWriter.addFile((File) zipArchive.files.get(i));
					}
					
					zipWriter.finish();
				} catch (IOException x) {
					if (false == cancelled.get())
						DebugLog.log(x, LogLevel.WARNING);
				} finally {
					try {
						// Closing the write end is what lets the reader's read return -1, ending
						// pumpStream normally.
						out.close();
					} catch (IOException x) {
						DebugLog.log(x, LogLevel.ERROR);
					}
				}
			}
    		
    	}, "FSS zipping [" + zipArchive.getTimestamp() + "]");
    	
    	// Daemon, so a worker stuck on a pipe nobody reads does not keep the JVM alive.
    	t.setDaemon(true);
    	// and let it run...
    	t.start();
    	
    	// and send filed archived response
        Object[] mace = new Object[] {
		        	zipArchive.getUnlimited(),
		        	zipArchive.getArchiveName()
            	};
            	
        final HTTPConnect connect = request.getConnection();
        
        // The header goes out as code 113 with -1 in the place where sendFile puts the byte
        // length, plus the archive name, before any zipped data exists.
        new FileHttpResponder(113, mace).send(connect);
        
        // now pump input (zipped) stream to the HTTP connect
        FileHttpResponder result;
        try {
        	// Each chunk read from the pipe is sent as a code 114 fragment; a failed send gives
        	// code 112, a completed stream code 115.
        	if (false == pumpStream(connect, in, true)) {
        		cancelled.set(true);
        		result = new FileHttpResponder(112, null);
        	} else {
        		result = new FileHttpResponder(115, null);
        	}
        } catch (IOException x) {
            DebugLog.log(x, LogLevel.ERROR);
            result = new FileHttpResponder(115, null);
        } finally {
        	// Closing the read end makes any further write by the worker fail, which ends the
        	// worker if the pump stopped early.
        	try {
        		in.close();
        	} catch (IOException x) {
        		DebugLog.log(x, LogLevel.ERROR);
        	}
        	try {
        		out.close();
        	} catch (IOException x) {
        		DebugLog.log(x, LogLevel.ERROR);
        	}
        }
        
        return result;
	    		
    }    
		
	/**
	 * Method sends requested local file to established HTTP connection.
	 * 
	 * @param httpcon is established http connection ready for writing
	 * @param localPath is file instance of required path
	 * @return result of sending file
	 */
    private FileHttpResponder sendFile(HTTPConnect httpcon, LocalPath localPath) {
        		
	    if (null == localPath || false == localPath.isAvailable()) {
	    	final String message = "Cannot send: " + localPath;
	    	DebugLog.log(message, LogLevel.WARNING, true);
	        // Skipped when the path is null or not an available file; the caller gets code 116
	        // with the text that was logged.
	        return new FileHttpResponder(116, message);
	    }
	    
	    final File fileToSend = localPath.getFile();
	    
	    // The length is sent in the header as an int, so files longer than Integer.MAX_VALUE bytes
	    // are refused with code 116 before being opened.
	    final long fileLength = fileToSend.length();
	    final InputStream fis;
	    if (fileLength > Integer.MAX_VALUE) {
	    	final String message = "Cannot transfer so big file: " + fileToSend + " [" + fileLength + ']';
	    	DebugLog.log(message, LogLevel.ERROR, true);
	    	return new FileHttpResponder(116, message);
	    } else
			try {
				fis = new FileInputStream(fileToSend);
			} catch (FileNotFoundException x) {
				DebugLog.log(x, LogLevel.ERROR);
				return new FileHttpResponder(116, x.getMessage());
			}
			
		// Header payload for code 110: the file length as an int and the bare file name.
		Object[] mace = new Object[] {
				(int) fileLength,
				fileToSend.getName()
			};
		FileHttpResponder result;
		new FileHttpResponder(110, mace).send(httpcon);
		try {
			// An empty file gets the header only, with no data fragments.
			if (fileLength > 0L) {
				pumpStream(httpcon, fis, false);
			}
			
			// The result is code 112 whether every fragment was sent, a send was refused, or an
			// IOException stopped the copy.
			result = new FileHttpResponder(112, null);
		} catch (IOException x) {
			DebugLog.log(x, LogLevel.ERROR);
			result = new FileHttpResponder(112, null);
		} finally {
			try {
				if (null != fis)
					fis.close();
			} catch (IOException x) {
				DebugLog.log(x, LogLevel.ERROR);
			}
		}
			
		
		return result;
    }
    
    /**
     * Method sends the stream to the http connection in fragments.
     * 
     * @param connect is http connection to write to
     * @param in is stream to send
     * @param zip flag that means that stream is zipped
     * @return false if a fragment could not be sent
     */
    private boolean pumpStream(final HTTPConnect connect, final InputStream in, boolean zip) throws IOException {
    	// Reads the stream in 8 KiB chunks and sends each chunk as its own response.
    	final byte[] buffer = new byte[8*1024];
    	    	
        do {
            int bytesRead = in.read(buffer);
            // quit on EOF
            if (bytesRead == -1)
            	break;
            
            final byte[] realBytes;            
            // A short read is copied into an exact-size array so the fragment carries only the
            // bytes read; example: a 20480-byte file goes out as 8192, 8192 and a copied 4096.
            if (bytesRead < buffer.length) {
                realBytes = new byte[bytesRead];
                System.arraycopy(buffer, 0, realBytes, 0, realBytes.length);
            } else
                realBytes = buffer;
            
            final FileHttpResponder r;
            // Code 114 marks zip fragments and 111 plain file fragments.
            if (zip)
            	r = new FileHttpResponder(114, realBytes);
            else
            	r = new FileHttpResponder(111, realBytes);
            final boolean ok = r.send(connect);
            
            // Stops at the first fragment that fails to send; the caller decides what that means.
            if (false == ok)
                return false;
        } while (true);
        
        return true;
    }
    
    @Override
    protected int responseTypeOf(RequestInfo request) {
        // An operation code of -1 means the request named no operation, so the base class chooses
        // the response type.
        final int HTTP_OPER_CODE_MIS = -1;        
        
        int operCode = ((FileHttpRequest) request).getOperationCode();
        
        return (HTTP_OPER_CODE_MIS == operCode)
            ? super.responseTypeOf(request) : operCode;
    }
    
    @Override
    public RequestInfo createRequest(HTTPConnect cnct, int sessionId) {
        // The session id is not used; each request wraps only its connection.
        return new FileHttpRequest(cnct);
    }    
        
    @Override
    public HttpResponse createResponseFor(int responseCode, Object messageData) {
        return new FileHttpResponder(responseCode, messageData);
    }

    @Override
    public HttpResponse createResponse(RequestInfo req) {
        FileHttpRequest request = (FileHttpRequest) req;        
        
        switch (responseTypeOf(request)) {
            case 100: return describePath(request);
            case 110: return handleDownload(request);
            case 130: return searchFiles(request);
            case 131: return getFileInfo(request);
            default:
                // Codes without a handler here go to dispatchRequest, which still serves a
                // download when the request has a path.
                return dispatchRequest(req);
        }
    }

    @Override
    protected BaseService getSettings() {
        return FileShareModule.getInstance();
    }

    @Override
    protected Class getResourceBase() {
        return FileShareService.class;
    }
    
    @Override
    protected String readIndexHtml() {
        final String template = super.readIndexHtml();
        
        String traceMode = "none";
    	
		// Both values are escaped before they are placed in the page template.
		final String titleService = StringUtils.escape(FileShareModule.getInstance().getLocationName(6)); 
		final String serviceTitleMeta = StringUtils.escape(serviceTitle);
        
        // Must match TRACE_PLACEHOLDERS index by index: entry i replaces placeholder i, and the
        // first entry is the same text as its placeholder.
        final String[] replacements = new String[] {
            "isDEBUG = false;",                        
            "TRACE_MODE = '" + traceMode + "';",
            
            titleService, 
            serviceTitleMeta
        };
    	
    	return StringUtils.replace(template, TRACE_PLACEHOLDERS, replacements);        
    }
    
    protected HttpResponse dispatchRequest(RequestInfo request) {
        // A request with a path but no known operation is treated as a single-file download, which
        // keeps its DOWNLOAD permission check; otherwise the base class answers.
        final FileHttpRequest fileRequest = (FileHttpRequest) request;
        
        // download single file with no protocol command
        if (null != fileRequest.getPath())
            return downloadFile(fileRequest);
        else
            return super.createResponse(request);
    }
    
    private static final boolean ENABLED_FLAG = true;
    
    /**
     * Method gets single file info for single path.
     *  
     * @param request is file info request
     * @return single file description
     */
    private HttpResponse getFileInfo(FileHttpRequest request) {
    	final ShareVirtualPath pathItem = request.getPath();
		if (null == pathItem) {
			DebugLog.log("Cannot get path from the request: " + request, LogLevel.ERROR, true);
			return null;
		}
		
    	Element root = XmlUtil.createRoot(FILES_TAG);
        root.setAttribute(PATH_TAG, pathItem.getFullName());
        
    	// The message resource is read as a SearchEntry; with no resource the response is null
    	// rather than an empty files element.
    	KFSStatusMessage resultMessage = shareService.createMessage(pathItem);
    	if (resultMessage.hasResource()) {
    		final Element fileElement = XmlUtil.appendChild(root, FILE_TAG);
    		final SearchEntry searchEntry = (SearchEntry) resultMessage.getResource();
    		// count and offset of the entry go out as the ctrav and cnotrav attributes.
    		setFileAttributes(fileElement, searchEntry.getName(), 
    				null, searchEntry.getSize(), searchEntry.getLastModified(),
    				searchEntry.isTraversable(), searchEntry.getCount(), searchEntry.getOffset());

            String xmlData = XmlUtil.serialize(root.getOwnerDocument());
            return new FileHttpResponder(100, xmlData);
    	}
    	
    	return null;
    }
    
    /**
     * Holds the files to zip, the final archive name and its creation time, which is used only in
     * the worker thread name and toString.
     */
    private static class ZipArchive {
    	private final static String DEFAULT_ARCHIVE_NAME = "ExampleFileWebcast.zip";
    	
    	private final List /*File*/ files;
    	// creation time of the archive
    	private final long createdTime;
    	private final String archiveName;
    	public ZipArchive(List files, String archiveName) {
    		this.files = files;
    		createdTime = System.currentTimeMillis();
    		// A non-empty name is passed through FileHasher.sanitize and gets .zip appended; a
    		// null or empty name falls back to DEFAULT_ARCHIVE_NAME.
    		if ((null != archiveName) && archiveName.length() > 0)
    			this.archiveName = FileHasher.sanitize(archiveName, -1, 60, '_') + ".zip";
    		else
    			this.archiveName = DEFAULT_ARCHIVE_NAME;
    	}
    	
    	public int fileCount() {
    		return files.size();
    	}
    	
    	/**
    	 * Supplies the -1 that streamZip sends in the length slot of its header.
    	 */
    	public Integer getUnlimited() {
    		// unlimited
    		return -1;
    	}
    	
    	public String getArchiveName() {
    		return archiveName;
    	}
    	
    	public String getTimestamp() {
    		return String.valueOf(createdTime);
    	}
    	
    	@Override
    	public String toString() {
    		return getTimestamp() + " files count=" + files.size();
    	}
    }

}
