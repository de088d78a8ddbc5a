/*
 * Parses XML of the form <data><log>true</log><time>false</time></data> into a LogSettings, and
 * LogSettings.toXml writes the same form back. parse2 feeds the UTF-8 bytes of the string to the
 * skin library's SAX Parser with this handler. characters then sets the matching flag when
 * tokenPath matches the log or the time index.
 */
package qnext.peernode.message;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public class SettingsParser extends SAXHandler {
	
	//*****************************************************************************
	public static class LogSettings {
		public LogSettings() {}
		
		public boolean logEnabled = true;
		public boolean timeEnabled = false;
		
		public String toXml() {
			
			StringBuilder out = new StringBuilder();
			
			out.append("<data>");
			out.append ("<log>");
			out.append(logEnabled);
			out.append("</log>");
			
			out.append ("<time>");
			out.append(timeEnabled);
			out.append("</time>");
			
			out.append("</data>");
			
			return out.toString();
		}
	}
	
	//*****************************************************************************
	private static final int DATA_INDEX = 0;
	private static final int LOG_INDEX = 1;
	private static final int TIME_INDEX = 2;
	
	private String[] tagNames = new String[]{"data", "log", "time"};
	
	public LogSettings result = new LogSettings();
	
	/**
	 * Parse errors are swallowed, so any flag not set by the input keeps its earlier value. result
	 * is reused, so a second call on the same instance starts from the first call's values.
	 */
	public LogSettings parse2(String toParse) {
		try {
    		Parser parser = new Parser(this, tagNames);
    		parser.parse(toParse.getBytes("utf-8"));
    	} catch (SAXException ignore) {
    		
    	} catch (IOException ignore) {
    		
    	}
    	
    	return result;
	}

	public void characters(String ch) throws SAXException {
		if(tokenPath(new int[]{LOG_INDEX})){
			result.logEnabled = parseBoolean(ch);
		}else if(tokenPath(new int[]{TIME_INDEX})){
			result.timeEnabled = parseBoolean(ch);
		}
	}
	
}
