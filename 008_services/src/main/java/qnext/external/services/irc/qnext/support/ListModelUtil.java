/*
 * Copies elements between Swing list models and raw Vectors, in index order both ways.
 */
package qnext.external.services.irc.qnext.support;

import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Copies between list models and the vectors the settings keep.
 */
public final class ListModelUtil {

	private ListModelUtil() {
	}

	/**
	 * The elements of a list model, in order.
	 */
	public static Vector toArray(ListModel model) {
		// Sized to the model up front; it holds the model's own element references.
		Vector items = new Vector(model.getSize());
		for (int i = 0; i < model.getSize(); i++) {
			items.add(model.getElementAt(i));
		}
		return items;
	}

	/**
	 * Shows the items in the list, replacing what it showed; a null vector empties it.
	 */
	public static void fillList(Vector items, JList list) {
		DefaultListModel model = new DefaultListModel();
		if (null != items) {
			for (int i = 0; i < items.size(); i++) {
				model.addElement(items.get(i));
			}
		}
		// A fresh model each time, so the list's previous model is neither cleared nor reused.
		list.setModel(model);
	}
}
