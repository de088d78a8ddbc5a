package qnext.external.services.lib.external.util.codec;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the URL encoding (%xx escapes and '+' for a space) of request parameters, as UTF-8.
 */
public class UrlCodec
{
	public static String decode(String text)
	{
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}
}
