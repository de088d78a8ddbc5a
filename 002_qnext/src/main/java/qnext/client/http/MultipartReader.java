/*
 * Parses a multipart/form-data request body held in a byte array into parts, handing each part's
 * header values and byte range to a Part along with the connection. The constructor takes the
 * boundary from the request's content type, detects the line terminator from the first CR or LF,
 * skips text before the first boundary, then reads parts until none remain. Header lines are read
 * as text through a BufferedReader, while the byte offset "position" is tracked by hand so that
 * part bodies and the next boundary can be found in the raw bytes. After each part, the reader is
 * rebuilt over the bytes that follow that part's boundary.
 */
package qnext.client.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class MultipartReader	{
	/**
	 * Matched against lowercased header lines, so header names are case-insensitive here.
	 */
	private static final String CONTENT_TYPE_PREFIX = "content-type:";
	private static final String CONTENT_DISPOSITION_PREFIX = "content-disposition: ";
	private static final String NAME_PREFIX = "name=";
	private static final String FILENAME_PREFIX = "filename=\"";
	private static final String BOUNDARY_PREFIX = "boundary=";
	private HTTPConnect connection;
	private byte[] data;
	private int position;
	private String encoding = "iso-8859-1";
	/**
	 * Byte length of one line break: 2 for CRLF, 1 for a lone CR or LF. It is set by
	 * detectTerminator before any line is read.
	 */
	private int terminatorLength = 0;
	private String boundary;
	byte[] boundaryBytes;
	private BufferedReader reader;

	protected MultipartReader(HTTPConnect connection, byte[] data, String encoding) throws IOException	{
		position = 0;
		this.connection = connection;
		this.data = data;
		if (encoding != null)
			this.encoding = encoding;
		boundary = extractBoundary(connection.request.getContentType());
		if (boundary == null)
			throw new IOException("Multipart boundary was not specified");
		try	{
			boundaryBytes = boundary.getBytes(this.encoding);
		} catch (Exception ex)	{
			throw new IOException("Unable to decode multipart boundary");
		}
		detectTerminator(data);
		reader = new BufferedReader(
			new InputStreamReader(
				new ByteArrayInputStream(data), this.encoding));
		skipPreamble();
		// Parts are read until an empty header line or the end of input makes readPart return
		// null.
		while (readPart() != null)	{ }
		reader.close();
	}

	private Part readPart() throws IOException	{
		String line = readLogicalLine();
		int nextBoundaryPosition;
		if (line == null)
			return null;
		// An empty first line means no headers follow the boundary, which ends parsing.
		if (line.length() == 0)
			return null;
		Part part = new Part();
		while (line.length() > 0)	{
			if (line.toLowerCase().startsWith(CONTENT_DISPOSITION_PREFIX))
				parseContentDisposition(part, line);
			else if (line.toLowerCase().startsWith(CONTENT_TYPE_PREFIX))
				parseContentType(part, line);
			line = readLogicalLine();
			if (line == null)
				throw new IOException("Corrupt form data: premature ending");
		}
		// The body runs from position, just after the blank header line, up to the line break that
		// precedes the next boundary. Example with CRLF: a boundary found at 100 gives a body
		// ending at 98, and the next part starts at 100 plus the boundary length plus 2.
		nextBoundaryPosition = findNextBoundary();
		part.setContent(connection, data, position, nextBoundaryPosition - terminatorLength);
		position = nextBoundaryPosition + boundaryBytes.length + terminatorLength;
		// The BufferedReader has read ahead past the body, so a fresh reader over the remaining
		// bytes keeps text reading in step with position.
		reader.close();
		reader = new BufferedReader(
			new InputStreamReader(
				new ByteArrayInputStream(
					data, position, data.length - position), encoding));
		return part;
	}

	private int findNextBoundary() throws IOException	{
		int p, pp;
		// Byte-by-byte search starting at position. When no boundary is found, the body extends to
		// the end of data.
		int limit = data.length - boundaryBytes.length;
		for (p = position; p < limit; p++)	{
			for (pp = 0; pp < boundaryBytes.length && data[p + pp] == boundaryBytes[pp]; pp++)
				;
			if (pp == boundaryBytes.length)
				return p;
		}
		return data.length;
	}

	private void parseContentType(Part part, String line) throws IOException	{
		String lcline = line.toLowerCase();
		// Parameters after the first semicolon are dropped, e.g. "Content-Type: text/plain;
		// charset=utf-8" yields "text/plain".
		int i = lcline.indexOf(";");
		if (i < 0)
			i = lcline.length();
		part.setContentType(
			lcline.substring(
				CONTENT_TYPE_PREFIX.length(), i).trim());
	}

	private void parseContentDisposition(Part part, String line) throws IOException	{
		String dline = line;
		line = line.toLowerCase();
		int ln = line.indexOf(CONTENT_DISPOSITION_PREFIX);
		int ln2 = line.indexOf(";");
		String disposition;
		int namestart;
		int nameend;
		String name;
		int filenamestart;
		int filenameend;
		if (ln < 0 || ln2 < 0)
			throw new IOException(
				"Content disposition corrupt: "+dline);
		// The lowercased disposition between the prefix and the first semicolon must be exactly
		// "form-data".
		disposition = line.substring(ln + CONTENT_DISPOSITION_PREFIX.length(), ln2);
		if (disposition.equals("form-data") == false)
			throw new IOException(
				"Invalid content disposition: "+disposition);
		namestart = line.indexOf(NAME_PREFIX, ln2);
		if (namestart < 0)	{
			throw new IOException(
				"Content disposition corrupt: "+dline);
		}
		nameend = line.indexOf(";", namestart + NAME_PREFIX.length());
		if (nameend < 0)
			nameend = line.length();
		// The name is cut from the original line so its case is kept. A leading quote strips the
		// first and last characters, e.g. name="file1" gives file1.
		name = dline.substring(namestart + NAME_PREFIX.length(), nameend);
		if (name.length() < 1)	{
			throw new IOException(
				"Content disposition corrupt: "+dline);
		}
		if (name.charAt(0) == '\"') {
			name = name.substring(1, name.length() - 1);
		}
		part.setName(name);
		// The search starts two characters past the name's end to step over "; ". The file name is
		// set only when both the opening filename=" and its closing quote are found.
		filenamestart = line.indexOf(FILENAME_PREFIX, nameend + 2);
		filenameend = line.indexOf("\"", filenamestart + FILENAME_PREFIX.length());
		if (filenamestart >= 0 && filenameend >= 0)	{
			part.setFileName(
				dline.substring(filenamestart + FILENAME_PREFIX.length(), filenameend));
		}
	}

	private void detectTerminator(byte[] data) throws IOException	{
		int i;
		// Only the first CR or LF in the data decides the terminator for the whole body.
		for (i = 0; i < data.length; i++)	{
			if (data[i] == '\r')	{
				if (i < data.length - 1 && data[i + 1] == '\n')
					terminatorLength = 2;
				else
					terminatorLength = 1;
				return;
			}
			else if (data[i] == '\n')	{
				terminatorLength = 1;
				return;
			}
		}
		throw new IOException("Corrupt form data: no terminator");
	}

	private void skipPreamble() throws IOException	{
		String line;
		while (true)	{
			line = readLogicalLine();
			if (line == null)
				throw new IOException("Corrupt form data: premature ending");
			// Lines before the first one that starts with the boundary are preamble and are
			// discarded.
			if (line.startsWith(boundary))
				return;
		}
	}

	private String extractBoundary(String contentType)	{
		// The last boundary= parameter wins. A quoted value is cut at its final quote, and "--" is
		// prefixed to match delimiter lines, e.g. boundary="abc" gives --abc.
		int index = contentType.lastIndexOf(BOUNDARY_PREFIX);
		String boundary;
		if (index == -1)
			return null;
		boundary = contentType.substring(index + BOUNDARY_PREFIX.length());
		if (boundary.charAt(0) == '\"')
			boundary = boundary.substring(1, boundary.lastIndexOf('\"'));
		return "--" + boundary;
	}

	private String readLogicalLine() throws IOException	{
		// Joins a header line with following lines that start with a space or tab, dropping that
		// first character. Returns null at end of input.
		StringBuffer line = new StringBuffer();
		while (true)	{
			String templine;
			templine = reader.readLine();
			if (templine == null)
				break;
			// Each physical line adds its terminator to position. The line's text bytes are added
			// once at the end, in the configured encoding.
			position += terminatorLength;
			if (line.length() == 0)	{
				line.append(templine);
				// The mark lets the next line be peeked and pushed back. A peeked line longer than
				// 2048 characters would make reset fail.
				reader.mark(2048);
				if (templine.length() == 0)
					return "";
			}
			else if (templine.length() > 0 && (templine.charAt(0) == ' ' || templine.charAt(0) == '\t'))	{
				line.append(templine.substring(1));//Drop the leading whitespace, the line continues the logical line
				reader.mark(2048);//set a new point near the end
			}
			else	{
				// The peeked line belongs to the next logical line, so its terminator is taken
				// back off position and the reader is rewound.
				position -= terminatorLength;
				reader.reset();
				break;//Break this loop, we've hit the end of the line, return it.
			}
		}
		String result = line.length() == 0 ? null : line.toString();
		if (result != null)
			position += result.getBytes(encoding).length;
		return result;
	}
}
