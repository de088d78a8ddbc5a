/*
 * Resolves links against a web application root or a page URL, and reads the whole response of a
 * URL as text.
 */
package com.zalrelix.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class URLReader {
    /**
     * Absolute http and https links come back unchanged; otherwise a non-null webAppRoot takes
     * precedence and contextURL is not used.
     */
    public static String getAbsoluteURL(String contextURL, String webAppRoot, String str) {
        String lower = str.toLowerCase().trim();
        if (lower.startsWith("http://") || lower.startsWith("https://"))
            return str;

        // relative to the web application root
        if (webAppRoot != null) {
            if (! webAppRoot.endsWith("/"))
                webAppRoot += "/";
            if (str.startsWith("/"))
                return webAppRoot + str.substring(1);
            else
                return webAppRoot + str;
        }
        // relative to a URL
        // extract scheme://authority
        int slash = contextURL.indexOf("/", contextURL.indexOf("://") + 3);
        if (slash >= 0)
            contextURL = contextURL.substring(0, slash);
        if (str.startsWith("/"))
            return contextURL + str;
        else
            return contextURL + "/" + str;
    }

    public static String readURLStream(URL url) throws IOException {
        StringBuffer str = new StringBuffer(1024);
        URLConnection con = url.openConnection();
        // No charset is given, so bytes are decoded with the platform default; every line, the
        // last included, ends with \n.
        BufferedReader read = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line = null;
        while ((line = read.readLine()) != null)
            str.append(line + "\n");
        read.close();
        return str.toString();
    }

    public static String readURLStream(String url) throws MalformedURLException, IOException {
        return readURLStream(new URL(url));
    }
}
