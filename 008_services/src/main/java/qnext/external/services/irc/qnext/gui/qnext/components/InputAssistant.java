package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.color.ColorIndexDialog;
import com.zalrelix.common.dialog.choosers.color.ColorIndexListener;
import com.zalrelix.skin.ComponentTextEdit;
import com.zalrelix.skin.FrameTextEdit;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinBorder;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinTextEditContextMenu;
import com.zalrelix.skin.UndoListener;
import com.zalrelix.spellchecker.SpellChecker;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.plaf.TextUI;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import qnext.external.services.irc.qnext.gui.irctext.IrcFormatting;
import qnext.external.services.irc.qnext.gui.qnext.components.spellcheck.SpellCheckDocument;
import qnext.external.services.irc.qnext.gui.qnext.components.spellcheck.SpellCheckListener;
import qnext.external.services.irc.qnext.support.Commands;
import qnext.services.api.SkinAPI;

public class InputAssistant implements ChannelInputView, ColorIndexListener {

	private static final boolean debugDisabled = false;
	
	private InputAssistant(InstanceTextPane textPane) {
		this.textPane = textPane;
	}
	
	public static InputAssistant attach(Skin skin, InstanceTextPane textPane) {
		InputAssistant instance = new InputAssistant(new TrackingTextPane(skin, textPane));
		instance.replaceComponent(textPane, skin);
		instance.initialize(skin);
		return instance;
	}
	
	public static InputAssistant attachToFrame(SkinFrame frame, InstanceTextPane textPane) {
		InputAssistant instance = new InputAssistant(new TrackingTextPane(frame, textPane));
		instance.replaceComponent(textPane, frame.getSkin());
		instance.initialize(frame.getSkin());
		return instance;
	}
	public static InputAssistant attachWithoutDocument(Skin skin, InstanceTextPane instanceTextPane) {
		InputAssistant instance = new InputAssistant(instanceTextPane);
		instance.initialize(skin);
		return instance;
	}
	
	private void initialize(Skin skin) {
		if(textPane.getParent() instanceof JViewport
				&& textPane.getParent().getParent() instanceof JScrollPane){
			JScrollPane scrollPane = (JScrollPane)textPane.getParent().getParent();
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		}	
		
		installContextMenu(skin);
		textPane.addKeyListener(this); 
		textPane.setFocusTraversalKeysEnabled(false);
		
		history = new ArrayList();	
		historyIndex = 0;
		completions = new ArrayList();
		completionIndex = 0;
		currentWord = "";
		active = false;
		
		inputListeners = new ArrayList();
		actionListeners = new ArrayList();
		spellCheckListener = new SpellCheckListener(this, skin);
		document = new MultiLineDocument(textPane);
		textPane.setDocument(document);
		bindEnterKey();	
		
		if(textPane.getBorder() instanceof SkinBorder){
			//pull the border in by one pixel at the top
			((SkinBorder)textPane.getBorder()).addMargin(new Insets(-1, 0, 0, 0));
		}
	}
	
	private void bindEnterKey() {
		/*Create an Action object ...*/
		AbstractAction actEnter = new AbstractAction() {
		    public void actionPerformed(ActionEvent e) {
				fireAction();			    	
		    }
		};
		
		/*Put stuff in ActionMap ...*/
		textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "ENTER Presed");
		textPane.getActionMap().put("ENTER Presed", actEnter);
	}	

	private void replaceComponent(InstanceQuery query, Skin skin) {
		textPane.getFrameComponent().setSkinBounded(true);
		textPane.getComponentBounds().copy(query.getComponentBounds());
		JComponent parent = (JComponent)query.getBaseComponent().getParent();
		int index = -1;
		for(int i = 0; i < parent.getComponentCount(); i++){
			if(parent.getComponent(i).equals(query.getBaseComponent())){
				index = i;
				break;
			}
		}
		
		if(-1 != index){				
			parent.remove(index);
			parent.add(textPane, index);
			if(parent.getParent() instanceof JScrollPane){
				textPane.getFrameComponent().realizeComponent(skin, (JScrollPane)parent.getParent(), query.getComponentTemplate());
			}else{
				textPane.getFrameComponent().realizeComponent(skin, textPane, query.getComponentTemplate());
			}		
		}else{
			throw new IllegalArgumentException("No such child to remove");
		}
	}
	
	private void installContextMenu(Skin skin) {
		textPane.setUndoListener(new UndoListener(textPane));
		SkinTextEditContextMenu menu = skin.getEditContextMenu();
		popupListener = new PopupTriggerListener(menu);
		textPane.addMouseListener(popupListener);
	}	
	
	public JTextComponent getInputComponent() {
		return textPane;
	}
	
	public void setInputLimit(int height) {
		String size = Integer.toString(height);
		textPane.getComponentBounds().setHeight(size);
		textPane.getFrameComponent().getBounds().setHeight(size);
		textPane.getFrameComponent().realizeParent((JComponent)textPane.getParent(), textPane);
	}
	
	public UndoListener getUndoListener() {
		return textPane.getUndoListener();
	}	
	
	public void handleMouse(MouseEvent mouseEvent) {
		popupListener.showPopup(mouseEvent);
	}
	
	public void setSpellChecker(SpellChecker checker) {
		if(null != checker){
			spellCheckListener.setChecker(checker);
			document.setSpellChecker(checker);
		}	
	}
	
	public void setInputEnabled(boolean enabled) {
		if(active == enabled) return;
		
		active = enabled;
		if(active){
			textPane.addMouseListener(spellCheckListener);
		}else{
			textPane.removeMouseListener(spellCheckListener);
		}
		popupListener.setEnabled(!active);
		
		if(active){
			document.startWatcher();
		}else{
			document.stopWatcher();
		}
		document.setEnabled(active);
		textPane.setText(textPane.getText());
	}
	
	public void clearInput() {
		history.clear();
		completions.clear();
		inputListeners.clear();
		
		document.stopWatcher();
		textPane.removeMouseListener(popupListener);
		textPane.removeMouseListener(spellCheckListener);
		textPane.removeKeyListener(this);
		if(null != colorDialog) colorDialog.dispose();
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public void setSkinApi(SkinAPI skinApi) {
		this.skinApi = skinApi;
	}	
	
	private void insertAtCaret(String toInsert) {
		String text = textPane.getText();
		int caret = textPane.getCaretPosition();
		String before = text.substring(0, caret);
		String after = text.substring(caret);
		text = before + toInsert + after;
		textPane.setText(text);
		textPane.setCaretPosition(caret + toInsert.length());
	}

	private void wrapSelection(char wrapChar) {
		int selStart = textPane.getSelectionStart();
		int selEnd = textPane.getSelectionEnd();
		String text = textPane.getText();
		String selText = null;
		if(selStart != selEnd){
			selText = text.substring(selStart, selEnd);
			text = text.substring(0, selStart) + text.substring(selEnd);
			textPane.setCaretPosition(selStart);
		}
		int caret = textPane.getCaretPosition();
		String before = text.substring(0, caret);
		String after = text.substring(caret);
		
		if(null == selText){
			text = before + wrapChar + after;
			caret = caret + 1;
		}else if(wrapChar == 3){  //constant for color character
			text = before + wrapChar + selText + wrapChar + after;
			caret = caret + 1;			
		}else{
			text = before + wrapChar + selText + wrapChar + after;
			caret = caret + 2 + selText.length();
		}
		textPane.setText(text);
		textPane.setCaretPosition(caret);
	}	

	private void captureWordBeforeCaret() {
		currentWord = "";
		String text = textPane.getText();
		if(textPane.getCaretPosition() == text.length()
				|| text.charAt(textPane.getCaretPosition()) == ' '){
			for(int i = textPane.getCaretPosition() - 1; i >= 0; i--){
				char chr = text.charAt(i);
				if(chr == ' ') return;
				currentWord =  chr + currentWord;
			}
		}		
	}		
	
	private void completeWord() {
		if(currentWord.length() == 0) return;

		String subString = currentWord;
		int len = subString.length();
		List temp = new ArrayList();
		Iterator it = completions.iterator();
		while(it.hasNext()){
			String next = (String)it.next();
			if(next.regionMatches(true, 0, subString, 0, len)){
				temp.add(next);
			}
		}
		
		String command = "";
		if(len > 0 && '/' == subString.charAt(0)){
			command = "/";
			subString = subString.substring(1);
			len--;
		}
		String[] others = Commands.getCommandNames();
		for(int i = 0; i < others.length; i++){
			String next = others[i];
			if(next.regionMatches(true, 0, subString, 0, len)){
				temp.add(command + next);
			}
		}		
		
		if(temp.size() > 0){
			String word = (String)temp.get(completionIndex % temp.size());
			int caret = textPane.getCaretPosition();
			String text = textPane.getText();
			String before = text.substring(0, caret);
			String after = text.substring(caret);
			int lastSpace = before.lastIndexOf(' ');	
			if(lastSpace == -1){
				before = "";
			}else{
				before = before.substring(0, lastSpace + 1);
			}
			before = before + word;	
			textPane.setText(before + after);
			textPane.setCaretPosition(before.length());
		}
	}	
	
	
	// insert a new line into the history
	public void setInputText(final String pInput) {
		if(pInput.length() > 0){
			if(false == history.contains(pInput)){
				history.add(pInput);
			}else{
				history.remove(pInput);
				history.add(pInput);
			}
			historyIndex = history.size();
		}
	}
	public void setInputItems(String[] items) {
		completions = new ArrayList(items.length);
		for(int i = 0; i < items.length; i++) completions.add(items[i]);
	}
	public void addInputItems(String[] items) {
		for(int i = 0; i < items.length; i++) addInputItem(items[i]);
	}
	public void addInputItem( final String pName ) {
		if(null == pName) return;
		if(false == completions.contains(pName)){
			completions.add(pName);
		}
	}
	public void removeInputItem( final String pName ) {
		completions.remove( pName );
	}
	
	

	///////////////////////////////////////////////////////////
	//    key events
	///////////////////////////////////////////////////////////

	public void keyPressed(KeyEvent e){
		// check for the tab press
		if(e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN){

			if(completionIndex == 0) captureWordBeforeCaret();
			completeWord();
			// increment the index and get the next word
			completionIndex++;
			e.consume();
		}else{
			completionIndex = 0;
		}
		
		if(e.getKeyCode() == KeyEvent.VK_UP){

			// check for the up key when there is text in history
			if(history.size() > 0){
				// move back in the history dec the index
				historyIndex--;
				if(historyIndex == -1) historyIndex = 0;

				// copy the input text into the text area
				textPane.setText((String)history.get(historyIndex));
				textPane.setCaretPosition(textPane.getText().length());
			}
			e.consume();

		//check for the down key when there is text in history
		}else if(e.getKeyCode() == KeyEvent.VK_DOWN){
			if(history.size() > 0){
				// move forward on the history list
				historyIndex++;
				if(historyIndex > history.size()) historyIndex = history.size();
				if(historyIndex < history.size()){
					// still more history copy the line into the textarea
					textPane.setText((String)history.get(historyIndex));
				}else{
					// at the end of the history clear the input text
					textPane.setText("");
				}
				textPane.setCaretPosition(textPane.getText().length());
			}
			e.consume();
			
		}else if(e.getKeyCode() == KeyEvent.VK_ESCAPE){
			if(null != colorDialog && colorDialogVisible){
				colorDialog.hide();
			}
			e.consume();
		}else if(e.getKeyCode() == KeyEvent.VK_K && e.isControlDown()){
			wrapSelection('\u0003');			
			if(null != colorDialog) colorDialog.dispose();
			colorDialog = new ColorIndexDialog(skinApi, textPane, IrcFormatting.palette, 8, this);	
			try{
				Rectangle caretCoords = textPane.modelToView(textPane.getCaretPosition());
				Point compPos = textPane.getLocationOnScreen();
				Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
				if(compPos.y > screenDim.height/2){
					colorDialog.setLocation(compPos.x + caretCoords.x, compPos.y - 5, 16);
				}else{
					colorDialog.setLocation(compPos.x + caretCoords.x, compPos.y + 5 + textPane.getHeight(), 8);
				}
			}catch(BadLocationException e1){
				// keep the dialog at its default location
			}
			colorDialog.show(0, new IHideListener(){

				public void hidden(AbstractShowable showable) {
					colorDialogVisible = false;
				}});
			colorDialogVisible = true;
			textPane.requestFocus();			
			e.consume();
		}else if(e.getKeyCode() == KeyEvent.VK_B && e.isControlDown()){
			// IRC formatting control codes
			wrapSelection('\u0002');
			e.consume();
		}else if(e.getKeyCode() == KeyEvent.VK_U && e.isControlDown()){
			wrapSelection('\u001f');
			e.consume();
		}else if(e.getKeyCode() == KeyEvent.VK_R && e.isControlDown()){
			wrapSelection('\u0016');
			e.consume();
		}else if(e.getKeyCode() == KeyEvent.VK_O && e.isControlDown()){
			wrapSelection('\u000f');
			e.consume();
		}else if(e.getKeyCode() == KeyEvent.VK_W && e.isControlDown()){
			wrapSelection('\u001e');
			e.consume();
		}else if(colorDialogVisible){
			//if color dialog is up, a key other than a digit or comma will close it
			char keyChar = e.getKeyChar();
			if(false == Character.isDigit(keyChar) && keyChar != ',') colorDialog.hide();
		}		
	}

	public void keyReleased( final KeyEvent e ){
	}

	public void keyTyped( final KeyEvent e ){
	}
	
	///////////////////////////////////////////////////////////
	//    color dialog
	///////////////////////////////////////////////////////////	
	
	public void colorSelected(Color color, int colorIndex) {
		insertAtCaret(Integer.toString(colorIndex));
	}
	
	///////////////////////////////////////////////////////////
	//    listeners
	///////////////////////////////////////////////////////////	

	public void setInputListener( final StringArrayListener pListener ){
		if(false == inputListeners.contains( pListener )){
			inputListeners.add( pListener );
		}
	}

	public void addInputListener( final StringArrayListener pListener ){
		inputListeners.add( pListener );
	}

	public void addActionListener( final ActionListener pListener ){
		if( null != pListener ){
			actionListeners.add( pListener );
		}
	}

	public void removeActionListener( final ActionListener pListener ){
		if( null != pListener ){
			actionListeners.remove( pListener );
		}
	}
	
	protected void fireAction(){
		Object[] actionListenerArray = new Object[ actionListeners.size() ];
		actionListeners.toArray( actionListenerArray );
		int mods = 0;
		AWTEvent currentEvent = EventQueue.getCurrentEvent();
		if(currentEvent instanceof InputEvent){
			mods = ((InputEvent)currentEvent).getModifiers();
		}else if(currentEvent instanceof ActionEvent){
			mods = ((ActionEvent)currentEvent).getModifiers();
		}
		ActionEvent lActionEvent =
			new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED,
					"",
					EventQueue.getMostRecentEventTime(),
					mods);
	
		for( int i = actionListenerArray.length - 1; i >= 0; i-- ) {
			ActionListener lActionListener = (ActionListener)actionListenerArray[i];
			lActionListener.actionPerformed(lActionEvent);
		}	
	}
	
	///////////////////////////////////////////////////////////
	//    MultiLineDocument
	///////////////////////////////////////////////////////////	
	
	/**
	 * Document that hands multi-line text to the input listeners instead of inserting it
	 */
	private class MultiLineDocument extends SpellCheckDocument {
		
		public MultiLineDocument(InstanceTextPane instanceTextPane) {
			super(instanceTextPane);
		}

		@Override
		public synchronized void insertString(int offset, String str,
				AttributeSet a) throws BadLocationException {

			if(str.indexOf('\n') == -1){
				super.insertString(offset, str, a);
			}else{
				insertLines(str.split("\n"));
			}
		}
		
		private void insertLines(String[] str) {    
		    // Lines have been pasted into the text pane.    
		    // Pass all of them to every input listener.  
			ListIterator it = inputListeners.listIterator();    
		    while(it.hasNext()) ( (StringArrayListener)it.next() ).onItems( str );
		}
	}
	

	
	private SpellCheckDocument document;	
	private SpellCheckListener spellCheckListener;
	private PopupTriggerListener popupListener;
	
	private int historyIndex;
	private List history;
	
	private int completionIndex;
	private String currentWord;
	private ArrayList completions;
	
	private List actionListeners;
	private List inputListeners;
	
	private boolean active;
	private SkinAPI skinApi;
	private ColorIndexDialog colorDialog;
	private boolean colorDialogVisible;
	
	private final InstanceTextPane textPane;
	
	private class PopupTriggerListener extends MouseAdapter {
		
		private SkinTextEditContextMenu contextMenu;
		private boolean enabled = true;
		
		private PopupTriggerListener(SkinTextEditContextMenu menu){
			this.contextMenu = menu;
		}
		
		private void setEnabled(boolean enabled){
			this.enabled = enabled;
		}	
		
		public void mousePressed(MouseEvent e){
		    if( enabled && e.isPopupTrigger() ){
		    	showPopup(e);
		    }
		}
	
		public void mouseReleased(MouseEvent e){
		    if ( enabled && e.isPopupTrigger() ){  
		    	showPopup(e);
		    }
		}
		
		private void showPopup( MouseEvent e ){
		    contextMenu.trigger(textPane, e.getPoint());
		}	
	}
	
	private static class TrackingTextPane extends InstanceTextPane {
		private TrackingTextPane(Skin skin, InstanceTextPane textPane) {
			super(skin, 
					(ComponentTextEdit) textPane.getComponentTemplate(), 
					(FrameTextEdit) textPane.getFrameComponent(), 
					textPane.getInsets());
		}	
		private TrackingTextPane(SkinFrame frame, InstanceTextPane textPane) {
			super(frame, 
					(ComponentTextEdit) textPane.getComponentTemplate(), 
					(FrameTextEdit) textPane.getFrameComponent(), 
					textPane.getInsets());
		}
		public boolean getScrollableTracksViewportWidth() {
			if(getParent() instanceof JViewport){
				JViewport port = (JViewport)getParent();
		        TextUI ui = getUI();
		        int port_width = port.getWidth();

		        return ui.getPreferredSize(this).width <= port_width;
			}
			return false;
		}
	}	
}
