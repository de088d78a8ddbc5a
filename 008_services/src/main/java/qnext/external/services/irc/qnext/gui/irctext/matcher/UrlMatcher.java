package qnext.external.services.irc.qnext.gui.irctext.matcher;

import java.util.regex.Pattern;

public class UrlMatcher implements WordMatcher {

	public static final String TYPE_URL = "url";

	// http, https and ftp URLs or www. hosts, by name or dotted IPv4 address,
	// with optional port and path
	private static final String URL_REGEX = "^(((http|ftp|https):/{0,2})|www\\.)(([a-z0-9-]+(\\.([a-z0-9-])+)*(\\.[a-z]{2,6})+)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))(:[0-9]{1,4})?(/.*)*$";
	private static final Pattern URL_PATTERN = Pattern.compile(URL_REGEX,
			Pattern.CASE_INSENSITIVE);

	public boolean matches(String word) {
		return URL_PATTERN.matcher(word).matches();
	}

	public String getType() {
		return TYPE_URL;
	}

}
