/*
 * Receives files dropped onto a component and reports whether it accepts files.
 */
package qnext.external.services.common.gui.dragdrop;

import java.io.File;

public interface FileTargetContainer 
{
	boolean addFile( File file );
	
	boolean acceptsFiles();
}
