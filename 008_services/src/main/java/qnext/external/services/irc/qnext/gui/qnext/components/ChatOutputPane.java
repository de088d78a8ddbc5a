/*
 * Wraps a skinned text pane as a chat output view that draws formatted lines through a
 * StyledTextRenderer. The two skinned factories build a wrapped copy of the given pane, swap it
 * into the original's place in its parent container, then install a fresh styled document.
 * attachPlain uses the given pane as it is and only installs the document. Every text method
 * formats the raw line, hands it to the renderer, and returns false after logging if anything
 * throws. The renderer exists only after installDocument, so each factory must finish before any
 * text call.
 */
package qnext.external.services.irc.qnext.gui.qnext.components;

import com.zalrelix.skin.ComponentTextEdit;
import com.zalrelix.skin.FrameTextEdit;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.qnext.gui.irctext.FormattedLine;
import qnext.external.services.irc.qnext.gui.irctext.StyledTextRenderer;
import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;

public class ChatOutputPane implements TextInput {

	private ChatOutputPane(InstanceTextPane textPane) {
		this.textPane = textPane;
	}
	
	/**
	 * Order matters: replaceComponent needs the wrapper's frame component set up, and
	 * installDocument then binds the renderer to the pane now placed in the layout.
	 */
	public static ChatOutputPane attachToFrame(SkinFrame frame, InstanceTextPane textPane) {
		ChatOutputPane instance = new ChatOutputPane(new WrappedTextPane(frame, textPane));
		instance.replaceComponent(textPane, frame.getSkin());
		instance.installDocument();
		return instance;
	}
	
	public static ChatOutputPane attach(Skin skin, InstanceTextPane textPane) {
		ChatOutputPane instance = new ChatOutputPane(new WrappedTextPane(skin, textPane));
		instance.replaceComponent(textPane, skin);
		instance.installDocument();
		return instance;
	}
	/**
	 * No component swap happens here, so the given pane stays where it already sits in its
	 * container.
	 */
	public static ChatOutputPane attachPlain(InstanceTextPane instanceTextPane) {
		ChatOutputPane instance = new ChatOutputPane(instanceTextPane);
		instance.installDocument();
		return instance;
	}	
	
	private void installDocument() {
		// Only a pane used as is loses its context-menu mouse listener; wrapped panes keep theirs.
		if(false == textPane instanceof WrappedTextPane){
			textPane.removeMouseListener(textPane.getContextListener());
		}
		textPane.setDocument( new DefaultStyledDocument() );
		// The renderer is bound to the document just set, so it must be created after setDocument.
		editor = new StyledTextRenderer( textPane );	
	}	
	
	private void replaceComponent(InstanceQuery query, Skin skin) {
		// The replacement takes the original's bounds and colours so it fills the same slot in the
		// layout.
		textPane.getFrameComponent().setSkinBounded(true);
		textPane.getComponentBounds().copy(query.getComponentBounds());
		textPane.setForeground(query.getBaseComponent().getForeground());
		textPane.setBackground(query.getBaseComponent().getBackground());
		JComponent parent = (JComponent)query.getBaseComponent().getParent();
		int index = 0;
		for(int i = 0; i < parent.getComponentCount(); i++){
			if(parent.getComponent(i).equals(query.getBaseComponent())){
				index = i;
				break;
			}
		}
		parent.remove(index);
		parent.add(textPane, index);
		// When the parent is a scroll pane's child, the skin frame is realized around the scroll
		// pane; otherwise around the text pane itself.
		if(parent.getParent() instanceof JScrollPane){
			textPane.getFrameComponent().realizeComponent(skin, (JScrollPane)parent.getParent(), query.getComponentTemplate());
		}else{
			textPane.getFrameComponent().realizeComponent(skin, textPane, query.getComponentTemplate());
		}		
	}	
	
	public JTextComponent getTextComponent() {
		return textPane;
	}
	
	/**
	 * checkSmileys is passed to the renderer; the final true is always passed.
	 */
	public boolean setTextWithFlag(String text, boolean checkSmileys) {
		boolean okay = false;

		try {
			FormattedLine line = editor.formatLine( text );
			editor.drawLine( line, checkSmileys, true);
			okay = true;
		} catch (Exception ble) {			
			DebugLog.log(ble, DebugLog.LogLevel.ERROR);
		}
		return okay;
	}
	
	public boolean setTextAtIndex(String text, int insertAt, boolean checkSmileys) {
		boolean okay = false;

		try {
			FormattedLine line = editor.formatLine( text );
			editor.drawLineAt( line, insertAt, checkSmileys, true);
			okay = true;
		} catch (Exception ble) {
			DebugLog.log(ble, DebugLog.LogLevel.ERROR);
		}
		return okay;
	}
	
	public boolean setText(String text) {
		return setTextWithFlag(text, true);
	}	
	
	public boolean setTextWithLimit(String text, int lineCount) {
		// lineCount is passed unchanged as the insertAt position for drawLineAt.
		return setTextAtIndex(text, lineCount, true);
	}	
	
	public void clearText() {
		editor.clear();
	}
	
	public void setTextEditable(boolean editable) {
		// The flag only switches smiley rendering in the renderer.
		editor.setSmileysEnabled(editable);
	}		

	public void setTextHandler(IconMap iconMap) {
		editor.setSmileySource(iconMap);
	}
	
	public void setTextLength(int lineCount) {
		// The limit is passed to the renderer's setMaxLines.
		editor.setMaxLines(lineCount);
	}

	/////////////////////////////////////////////////////////////////////////
	
	private static class WrappedTextPane extends InstanceTextPane {
		private WrappedTextPane(SkinFrame frame, InstanceTextPane textPane) {
			super(frame, 
					(ComponentTextEdit) textPane.getComponentTemplate(), 
					(FrameTextEdit) textPane.getFrameComponent(), 
					textPane.getInsets());
		}	
		private WrappedTextPane(Skin skin, InstanceTextPane textPane) {
			super(skin, 
					(ComponentTextEdit) textPane.getComponentTemplate(), 
					(FrameTextEdit) textPane.getFrameComponent(), 
					textPane.getInsets());
		}
		/**
		 * Delegates to the inherited behaviour without change.
		 */
		public boolean getScrollableTracksViewportWidth() {
			return super.getScrollableTracksViewportWidth();
		}
	}	
	
	/**
	 * Null until installDocument runs.
	 */
	private StyledTextRenderer editor;
	private final InstanceTextPane textPane;
	
	private static final boolean logLevel = true;
	
}
