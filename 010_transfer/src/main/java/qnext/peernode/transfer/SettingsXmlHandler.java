/*
 * Fills a TransferConfig from settings XML, parsed by SAX with TransferConfig.TAG_NAMES, and the
 * characters callback sets a field when the current element matches one of three token paths.
 */
package qnext.peernode.transfer;

import com.zalrelix.sax.Parser;
import com.zalrelix.sax.SAXHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

public final class SettingsXmlHandler extends SAXHandler {
	
	public TransferConfig settings;
	
	public SettingsXmlHandler() {
		settings = new TransferConfig();
	}
	
	public TransferConfig getSettings() {
		return settings;
	}
	
	/**
	 * Parse and I/O errors are only printed, so the caller gets whatever was set before the
	 * failure, on top of the constructor's defaults.
	 */
	public TransferConfig parseSettings(String xml) {
		try {
			Parser parser = new Parser(this, TransferConfig.TAG_NAMES);
			parser.parse(xml.getBytes("utf-8"));
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return settings;
		
	}
	
	public void characters(String value) throws SAXException {
		if (tokenPath(new int[] {1})) {
			settings.setSound(parseBoolean(value));
		} else
		if (tokenPath(new int[] {0})) {
			settings.setVisitors(parseBoolean(value));
		} else
		if (tokenPath(new int[] {2})) {
			// A non-numeric value throws NumberFormatException, which parseSettings does not
			// catch.
			settings.setMaxConcurrent(Integer.parseInt(value.trim()));
		}
	}
	
}
