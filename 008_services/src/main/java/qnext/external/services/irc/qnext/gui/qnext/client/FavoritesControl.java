package qnext.external.services.irc.qnext.gui.qnext.client;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Actions raised by the favorites skin view, from switching views to editing, deleting and
 * applying entries.
 */
public interface FavoritesControl extends SkinActionHandler {

	/**
	 * wechselt auf diese Ansicht im CardLayout
	 */
	public void showListView();

	/**
	 * wechselt die Ansicht zum Bearbeiten
	 */
	public void showEditView();

	/**
	 * fuegt ein neues Item ein
	 */
	public void addItem();

	/**
	 * wechselt auf Name bearbeiten
	 */
	public void editName();
	
	/**
	 * Verwirft eine neue Instanz bzw. die Aenderungen
	 */
	public void discardChanges();

	/**
	 * Schliesst den Dialog
	 */
	public void closeDialog();
	
	/**
	 * Entfernt die Auswahl
	 */
	public void clearSelection();

	/**
	 * Folgt einem Namen
	 */
	public void followName();

	/**
	 * Nimmt die Aenderungen auf
	 */
	public void applyChanges();

	/**
	 * Loescht eine Instanz bzw. setzt sie auf Default zurueck, wenn es ein Item
	 * aus der Liste ist.
	 */
	public void deleteItem();

	/**
	 * Erzeugt einen Channel
	 */
	public void createChannel();

	/**
	 * Fuegt ein Element fuer Verteilerlisten ein.
	 */
	public void addDistributionItem();
	
	/**
	 * Setzt den Text in einer Bearbeitungsansicht.
	 *
	 * @param text String
	 */
	public void setEditText(String text);

}
