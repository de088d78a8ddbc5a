/*
 * Turns a file-service HTTP request into typed values: an operation code, one virtual path, a list
 * of virtual paths, a zipped flag and a search keyword. Raw values come from the RequestInfo base
 * through getParam, getResource and getQuery, and are URL-decoded with Request.decode. A path is
 * accepted only when ShareVirtualPath.hasPrefix marks it absolute, or, inside a list, when it is
 * relative to an absolute base path. Rejected input is logged as a warning or error and yields
 * null, -1 or a dropped entry rather than an exception.
 */
package qnext.external.services.file.http;

import java.util.ArrayList;
import java.util.List;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.http.RequestInfo;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.client.http.Request;

class FileHttpRequest
    extends RequestInfo
{
    public FileHttpRequest(
            final HTTPConnect connect)
    {
        super(connect);
    }

    private String getOperation()
    {
        return getParam(OP_PARAM);
    }

    /**
     * A missing parameter stays null and is not passed to decode, so callers can test for absence
     * after decoding.
     */
    private String getDecodedParam(
            final String param)
    {
        String decoded = getParam(param);

        if(null != decoded)
        {
            decoded = Request.decode(decoded, false);
        }

        return decoded;
    }

    public ShareVirtualPath getPath()
    {
        // The resource path is tried first, with one leading slash removed so that hasPrefix sees
        // the path itself.
        String rawPath = getResource();

        if(null != rawPath && rawPath.startsWith("/"))
        {
            rawPath = rawPath.substring(1);
        }

        ShareVirtualPath vPath = null;

        // The prefix is checked on the raw resource, and the resource is decoded only after it
        // passes; otherwise the path parameter is used instead.
        if(null != rawPath && ShareVirtualPath.hasPrefix(rawPath))
        {
            // absolute path taken from the request path
            rawPath = Request.decode(rawPath, true);
            vPath = new ShareVirtualPath(rawPath);
        }
        else
        {
            // path given as a request parameter
            rawPath = getDecodedParam(PATH_PARAM);

            if(null != rawPath)
            {
                if(ShareVirtualPath.hasPrefix(rawPath))
                {
                    // absolute path
                    vPath = new ShareVirtualPath(rawPath);
                }
                else
                {
                    // A relative path parameter has no base to resolve against, so it is logged
                    // and the method returns null.
                    DebugLog.log("FSS HTTP requested path is not absolute: " + rawPath,
                            DebugLog.LogLevel.WARNING, false);
                }
            }
        }

        return vPath;
    }

    public List getFileList()
    {
        // An invalid base path is set to null below, so afterwards only absolute list entries can
        // be accepted.
        String rawBasePath = getDecodedParam(PATH_PARAM);

        if(null != rawBasePath)
        {
            if(false == ShareVirtualPath.hasPrefix(rawBasePath))
            {
                // invalid base path
                DebugLog.log("FSS HTTP: Invalid base path: " + rawBasePath,
                        DebugLog.LogLevel.WARNING, false);

                rawBasePath = null;
            }
        }

        // If getParam yields no list, the raw query value is read and decoded instead.
        String rawFilesList = getDecodedParam(LIST_PARAM);

        if(null == rawFilesList)
        {
            // try the alternate lookup
            final String temp = (String)getQuery(LIST_ALT_PARAM);

            if(null != temp)
            {
                rawFilesList = Request.decode(temp, false);
            }
        }

        List<ShareVirtualPath> parsedList = null;

        if(null != rawFilesList)
        {
            // allocate enough space, not caring about trimming null params
            final String[] files = rawFilesList.split("\\|");
            parsedList = new ArrayList<ShareVirtualPath>(files.length);

            for(int i = 0; i < files.length; ++i)
            {
                final boolean hasPrefix = ShareVirtualPath.hasPrefix(files[i]);

                ShareVirtualPath vPath = null;

                // With a base path, an entry must be relative, so path=B and list="a|b" give (B,
                // a) and (B, b); without a base, an entry must be absolute, and a mix of the two
                // is rejected.
                if(null != rawBasePath && false == hasPrefix)
                {
                    vPath = new ShareVirtualPath(rawBasePath, files[i]);
                }
                else if(null == rawBasePath && true == hasPrefix)
                {
                    vPath = new ShareVirtualPath(files[i]);
                }
                else
                {
                    // invalid path
                    DebugLog.log("FSS HTTP Invalid current path: " + files[i],
                            DebugLog.LogLevel.WARNING, false);
                }

                if(null != vPath)
                {
                    parsedList.add(vPath);
                }
            }
        }

        // The result is null when no list was sent, and an empty list when every entry was
        // rejected.
        return parsedList;
    }

    public boolean isZipped()
    {
        final String zipped = getParam(ZIPPED_PARAM);
        // Boolean.parseBoolean is true only for "true" in any letter case, so a missing or other
        // value gives false.
        return Boolean.parseBoolean(zipped);
    }

    public String getKeyword()
    {
        return Request.decode(getParam(KEYWORD_PARAM), false);
    }

    /**
     * Only the op values list, download, search and info are recognised; op=search, for example,
     * yields SEARCH_OP (130). An unknown or missing op yields -1 and an error log entry.
     */
    public int getOperationCode()
    {
        final int opcode;

        final String op = getOperation();
        
        if(null != op)
        {
            if(op.equals(LIST_PARAM))
            {
                opcode = FileHttpOps.LIST_OP;
            }
            else if(op.equals(DOWNLOAD_PARAM))
            {
                opcode = FileHttpOps.DOWNLOAD_OP;
            }
            else if(op.equals(SEARCH_PARAM))
            {
                opcode = FileHttpOps.SEARCH_OP;
            }
            else if(op.equals(INFO_PARAM))
            {
                opcode = FileHttpOps.INFO_OP;
            }
            else
            {
                opcode = -1;
                DebugLog.log("FSS Unknown HTTP request: " + op, DebugLog.LogLevel.ERROR, false);
            }
        }
        else
        {
            opcode = -1;
            DebugLog.log("FSS No operation in HTTP request:" + this.toString(),
                    DebugLog.LogLevel.ERROR, false);
        }

        return opcode;
    }

    // strings
    private static final String OP_PARAM = "op";
    /**
     * The value "list" serves both as an op name and as the name of the list parameter.
     */
    private static final String LIST_PARAM = "list";
    private static final String DOWNLOAD_PARAM = "download";
    private static final String SEARCH_PARAM = "search";
    private static final String INFO_PARAM = "info";
    private static final String PATH_PARAM = "path";
    private static final String LIST_ALT_PARAM = "list";
    private static final String ZIPPED_PARAM = "zipped";
    private static final String KEYWORD_PARAM = "keyword";
}
