/*
 * Declares the view behind a channel's text input. It listens to key events, exposes its text
 * component and undo listener, and enforces an input limit. It also sets, adds and removes input
 * items, and passes item arrays to StringArrayListener callbacks.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.skin.UndoListener;
import com.zalrelix.spellchecker.SpellChecker;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

public interface ChannelInputView extends KeyListener {
	/**
	 * Callback that receives a whole array of input items in one call.
	 */
	public interface StringArrayListener {
		void onItems(String[] items);
	}

	void setInputListener(StringArrayListener listener);

	void addInputListener(StringArrayListener listener);

	UndoListener getUndoListener();

	JTextComponent getInputComponent();

	void setInputLimit(int limit);

	void addActionListener(ActionListener listener);
	
	void removeActionListener(ActionListener listener);
	
	void handleMouse(MouseEvent e);
	
	void setSpellChecker(SpellChecker checker);
	
	void setInputEnabled(boolean flag);
	
	void setInputText(String text);
	
	void setInputItems(String[] items);
	
	void addInputItems(String[] items);
	
	void addInputItem(String item);

	void removeInputItem(String item);
	
	void clearInput();
	

}
