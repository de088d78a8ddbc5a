/*
 * Turns an URL-encoded form post such as "a=1&b=2" into request parameters, decoding each name and
 * value separately.
 */
package qnext.client.http;

import java.util.StringTokenizer;

/**
 * Form decoder for reading posted data
 */

public final class FormDecoder {

    protected static boolean parseForm(Request request, byte buffer[]) {
        // post data transform
        String input = new String(buffer);

        StringTokenizer tokens = new StringTokenizer(input, "&");
        while (tokens.hasMoreTokens()) {
            StringTokenizer token = new StringTokenizer(tokens.nextToken(), "=");
            // Pieces such as "flag", "a=" or "a=b=c" do not split into exactly two tokens and are
            // skipped.
            if (token.countTokens() != 2)
                continue;

            String name = token.nextToken();
            String value = token.nextToken();

            request.addParameter(Request.decode(name, false), Request.decode(value, false));
        }
        return true;
    }
}
