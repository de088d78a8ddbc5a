/*
 * Derives the skin folder, file name and name from a template object that the subclass creates.
 */
package qnext.external.services.common.gui.skin;

public abstract class XmlSkinLayout extends SkinToolbarBase {

	/**
	 * createTemplate runs after the superclass constructors but before subclass field
	 * initialisers, so it cannot rely on those fields.
	 */
	protected SkinComponentBase template = createTemplate();

	protected static final String EXTENSION = "xml";

	protected abstract SkinComponentBase createTemplate();

	@Override
    public SkinKeys getSkinKeys() {
		return template;
	}

	@Override
    public String getSkinFolder() {
		return ((SkinComponentBase) getSkinKeys()).getDescriptor().getFolder();
	}

	@Override
    public String getSkinFileName() {
		// EXTENSION is appended with no dot added.
		return ((SkinComponentBase) getSkinKeys()).getTemplateName() + EXTENSION;
	}

	@Override
    public String getSkinName() {
		return ((SkinComponentBase) getSkinKeys()).getName();
	}

}
