package qnext.external.services.irc.qnext.gui;

/**
 * The commands of a source window's context menu: select all, copy, find, add to favourites (cut),
 * join (paste), font, channel management (print), ignore (setAway) and dock (activeChanged).
 */
public interface DockControls {
	void selectAll();

	void copy();

	void find();

	void cut();

	void paste();

	void chooseFont();

	void print();
	
	void activeChanged(boolean docked);
	
	void setAway(boolean away);
}
