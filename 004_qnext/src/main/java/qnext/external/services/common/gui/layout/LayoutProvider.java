/*
 * Declares the three view modes and the lookups for skin name, skin path and template name.
 */
package qnext.external.services.common.gui.layout;

public interface LayoutProvider {
	public static final int
		modeSingle = 1,
		modeChild = 2,
		modeWizard = 3;
	
	public String getSkinName();
	public String getSkinPath();
	public String getTemplateName();
}
