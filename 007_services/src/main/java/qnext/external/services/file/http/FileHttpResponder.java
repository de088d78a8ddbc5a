/*
 * Writes the reply for one file-service operation onto an HTTPConnect's response, choosing what to
 * write by the event code from FileHttpOps. Listing, search and info replies turn caching off and
 * then go through the base HttpResponse.write with type 3. Rename, copy and create-folder also use
 * the base writer, each with its own fixed type. Download events set their headers themselves and
 * send either a byte array or an attachment header; close writes nothing. The stored content is
 * read according to the event, and write returns the send or base-writer result.
 */
package qnext.external.services.file.http;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Response;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import qnext.external.services.common.http.HttpResponse;

class FileHttpResponder
    extends HttpResponse
{
    public FileHttpResponder(
            final int operation,
            final Object message)
    {
        super(operation, message);
    }

    @Override
    public boolean write(
            final HTTPConnect connect,
            final int event)
    {
        final Response response = connect.response;

        boolean ok = true;

        switch(event)
        {
            case FileHttpOps.LIST_OP:
            case FileHttpOps.SEARCH_OP:
            case FileHttpOps.INFO_OP:
            {
                setNoCache(connect);
                ok = super.write(connect, 3);
                break;
            }
            case FileHttpOps.DOWNLOAD_BYTES_OP:
            {
                ok = response.send((byte[])content);
                break;
            }
            case FileHttpOps.DOWNLOAD_OP:
            {
                // Download content must be an Object[] holding an Integer length and then a String
                // file name; any other shape fails with ClassCastException.
                final Object[] content = (Object[])this.content;
                final int length = (Integer)content[0];
                final String fileName = (String)content[1];

                // A negative length leaves out Content-Length; a length of 2048, for example, sets
                // it to 2048.
                if(length >= 0)
                {
                    setContentLength(response, length);
                }
                response.addHeader("Content-Disposition", "attachment; filename=" + encodeFileName(fileName));
                ok = response.send(null, "application/octet-stream", System.currentTimeMillis(), false);
                break;
            }
            case FileHttpOps.DOWNLOAD_CHUNKED_OP:
            {
                final Object[] content = (Object[])this.content;
                final int length = (Integer)content[0];
                final String fileName = (String)content[1];

                // Unlike DOWNLOAD_OP, this case never sets a Content-Length; only a negative
                // length adds Transfer-Encoding: chunked.
                if(length < 0)
                {
                    // send chunked
                    response.addHeader("Transfer-Encoding", "chunked");
                }
                response.addHeader("Content-Disposition", "attachment; filename=" + encodeFileName(fileName));
                ok = response.send(null, "application/octet-stream", System.currentTimeMillis(), false);
                break;
            }
            case FileHttpOps.CLOSE_OP:
            {
                // Nothing is written for close, and ok stays true.
                break;
            }
            case FileHttpOps.RENAME_OP:
            {
                ok = super.write(connect, 14);
                break;
            }
            case FileHttpOps.COPY_OP:
            {
                ok = super.write(connect, 15);
                break;
            }
            case FileHttpOps.CREATE_FOLDER_OP:
            {
                ok = super.write(connect, 0);
                break;
            }
            default:
            {
                // Codes not listed here go to the base writer unchanged.
                ok = super.write(connect, event);
            }
        }

        return ok;
    }

    /**
     * The file name as it may stand in a Content-Disposition header: URL-encoded as UTF-8, a
     * space as %20.
     */
    private static String encodeFileName(
            final String fileName)
    {
        // For example, "a b+c.txt" encodes to "a+b%2Bc.txt" and then becomes "a%20b%2Bc.txt"; a
        // literal plus is already %2B, so the replace only changes spaces.
        return URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
