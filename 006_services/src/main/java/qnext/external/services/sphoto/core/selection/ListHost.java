package qnext.external.services.sphoto.core.selection;

/*******************************************************************************
 * Represents the outer container of a <code>PhotoViewPanel</code>
 *******************************************************************************/
public interface ListHost {
	/*******************************************************************************
	 * @return The <code>PhotoViewPanel</code> used to store the data
	 *******************************************************************************/
	public PhotoViewPanel getListModel();
	/*******************************************************************************
	 * Repaint the whole list
	 *******************************************************************************/
	public void repaintAll();
}
