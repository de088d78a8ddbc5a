/*
 * Declares three String getters and holds no state; implementers decide how the name, folder and
 * file are derived.
 */
package qnext.external.services.common.gui.skin;

/**
 * What a skinned layout tells its skin: the frame name, and the folder and file its skin is
 * loaded from.
 */
public interface SelectionCallbacks {

	public String getSkinName();

	public String getSkinFolder();

	public String getSkinFileName();
}
