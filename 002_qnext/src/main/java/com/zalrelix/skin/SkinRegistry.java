package com.zalrelix.skin;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Collection of registered frame skin files that are still to be parsed.
 */
public class SkinRegistry {

	private ArrayList frames = new ArrayList();
	private Skin skin = null;

	public SkinRegistry(Skin skin) {
		this.skin = skin;
	}

	public void add(SkinRegisteredFrame f) {
		frames.add(f);
	}

	public boolean remove(SkinRegisteredFrame f) {
		return frames.remove(f);
	}

	public int size() {
		return frames.size();
	}

	public SkinRegisteredFrame get(int i) {
		return (SkinRegisteredFrame) frames.get(i);
	}

	public void preload() throws SAXException {
		// The loop iterates over a copy because matched frames are removed from the list while
		// iterating.
		Object[] tmp = frames.toArray();
		for (int i = 0; i < tmp.length; i++) {
			SkinRegisteredFrame frame = (SkinRegisteredFrame) tmp[i];
			// Frames with an empty template name are always parsed here, as are those flagged for
			// preload; both are then removed from the registry.
			if ((frame.templateName.length() == 0) || frame.preload) {
				new SkinParser(skin, frame.jarFile, frame.fileName, frame.resourcePath, false, true, false);
				remove(frame);
			}
		}

	}

	public void loadLanguage(String language) {
		skin.loadLanguage2(language);
	}

	/**
	 * @param preload parse every frame not yet in use now instead of deferring the initialization
	 */
	public void resolve(boolean preload) throws SAXException {
		// Frames already in use are skipped. Without preload, frames with no control path or no
		// control pane are deferred to the skin. All other frames are parsed immediately.
		for (int frames = 0; frames < size(); frames++) {
			SkinRegisteredFrame frame = get(frames);
			if (!skin.frameExists(frame.templateName)) { //not in use already
				if (!preload && (frame.controlPath == null || !frame.controlPane)) {
					skin.addRegisteredFrame(frame);
				} else {
					new SkinParser(skin, frame.jarFile, frame.fileName, frame.resourcePath, false, false, false);
				}
			}
		}
	}
}
