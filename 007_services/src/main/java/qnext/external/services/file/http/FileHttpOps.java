/*
 * Integer operation codes shared by this package's HTTP classes: the request parser maps four op
 * names onto them, and the responder switches on them to choose how a reply is written.
 */
package qnext.external.services.file.http;

import qnext.external.services.common.http.ResponseType;

interface FileHttpOps
    extends ResponseType
{
    // op codes
    public static final int LIST_OP = 100;
    public static final int DOWNLOAD_OP = 110;
    public static final int DOWNLOAD_BYTES_OP = 111;
    public static final int CLOSE_OP = 112;
    public static final int DOWNLOAD_CHUNKED_OP = 113;
    public static final int RENAME_OP = 114;
    public static final int COPY_OP = 115;
    public static final int CREATE_FOLDER_OP = 116;
    public static final int SEARCH_OP = 130;
    public static final int INFO_OP = 131;
}
