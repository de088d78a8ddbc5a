package qnext.external.services.gtc.client.gui.history;

import com.zalrelix.skin.InstanceTextPane;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JEditorPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.ChatUi;
import qnext.external.services.gtc.client.gui.ChatEvent;
import qnext.external.services.gtc.client.gui.GtcEditorKit;
import qnext.external.services.gtc.client.gui.MessageEvent;
import qnext.external.services.gtc.client.gui.MessageListener;
import qnext.external.services.gtc.client.gui.SystemEvent;
import qnext.external.services.gtc.client.gui.TextPaneBase;
import qnext.external.services.gtc.client.gui.UserEvent;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.html.HtmlFormatter;
import qnext.external.services.skin.AbstractSkinMenu;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/** Pane showing the chat history.
  */
public final class HistoryPane extends TextPaneBase implements MessageListener, PropertyChangeListener
{
   /** Mode passed to updateCaretPosition after a message is appended. */
   private static final int SCROLL_MODE = 8;


   /** Formatting rule. */
   private static final String PARAGRAPH_STYLE = "margin-top: 5;";


   /** Menu items prefix. */
   private static final String MENU_PREFIX = "Gtc.MenuItem.History.";
   /** Copy menu item ID. */
   private static final String COPY_COMMAND = MENU_PREFIX + "Copy";
   /** Select all menu item ID. */
   private static final String SELECT_ALL_COMMAND = MENU_PREFIX + "SelectAll";
   /** Menu command identifier for clear chat. */
   private static final String CLEAR_COMMAND = MENU_PREFIX + "Clear";
   /** The selection mask flag. */
   private static final int FLAG_HAS_SELECTION = 0x01;
   /** Selection not whole history flag. */
   private static final int FLAG_NOT_FULL_SELECTION = 0x02;
   /** History has text flag. */
   private static final int FLAG_HAS_TEXT = 0x04; 
   /** Command IDs. */
   private static final String[] MENU_COMMANDS = {COPY_COMMAND, SELECT_ALL_COMMAND, CLEAR_COMMAND};


   /** Time format. */
   private SimpleDateFormat timeFormat = null;
   /** The history log writer. */
   private final HistoryLogger logWriter;
   /** Popup menu. */
   private AbstractSkinMenu popupMenu; 
   /** Pop up menu listener. */
   private MouseListener popupListener;


		/** Creates a new history pane.
		  *
		  * @param controller The controller.
		  * @param resources Global resource.
		  * @param pane pane bound to the history document.
		  *
		  */
		public HistoryPane(ChatUi controller, ClientProperties resources, JEditorPane pane)
		{
			// The final false is passed to the base constructor before any field here is set, so
			// the base must not call back into this class.
			super(controller, resources, pane, false);

			// The logger is created first so appendHtml can write to it as soon as the document
			// receives text.
			logWriter = new HistoryLogger(controller, resources);
			final GtcEditorKit editorKit = new GtcEditorKit(controller, "History");
			editorPane.setEditorKit(editorKit);
			final StyleSheet styleSheet = createStyleSheet();

			// formatting rule for paragraphs
			styleSheet.addRule("p {" + PARAGRAPH_STYLE + "}");

			// The document is built from the style sheet that already holds the paragraph rule, so
			// that rule applies to every appended paragraph.
			final HistoryDocument document = new HistoryDocument(styleSheet, editorPane, controller, resources);
			editorPane.setDocument(document); 

			// Registered for the pane's lifetime; releaseController removes this listener.
			resources.addPropertyChangeListener(this);

			// install popup menu
			popupListener = new PopupListener();
			// Without removing the skin's own context listener, both menus would open on the same
			// popup trigger.
			if(editorPane instanceof InstanceTextPane)  // disable the skin's context menu
				editorPane.removeMouseListener(((InstanceTextPane)editorPane).getContextListener());
			editorPane.addMouseListener(popupListener);

		}


   		/** Sets line wrapping according to the {@link #properties} settings. */
   		private void applyWrap()
   		{
      		boolean wrap = properties.getBoolean("HistoryWrap");
			int horizontal, vertical;
      		if(wrap)
      		{
         		horizontal = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER; 
         		vertical = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
			} else {
         		horizontal = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
         		vertical = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
			}

      		setScrollPolicy(horizontal, vertical, wrap);
		}


		/** Updates time format from #properties. */
		private void updateTimeFormat()
		{
			try
			{
				// get time format from properties
				String format = properties.getString("TimestampsFormat");
				// The value "none" turns timestamps off; a formatter is rebuilt only when the
				// pattern differs, so unchanged settings reuse the cached one.
				if("none".equals(format))
					timeFormat = null;
				else if(null == timeFormat || false == timeFormat.toPattern().equals(format))
					timeFormat = new SimpleDateFormat(format);
			}
			catch(Exception ex)
			{
				// A bad pattern is logged and the previous formatter stays in place.
				GtcLog.logException(GtcLog.CATEGORY_PROPERTIES, ex);
			}
		}


		 /** Builds the message header.
			 *
			 * <p>The header is built using the {@code TimestampsFormat} property.
			 *
			 * @param msec Time to format.
			 *  The time must be {@code > 0} unless it should not be formatted.
			 * @param who Source user or {@code null}.
			 *  The user name should be of non zero length unless it should not be formatted.
			 *
			 */
         private final String buildHeader(long msec, ChatUser who)
      	{
				// build timestamp and username block
				updateTimeFormat();
				// format if formatter allocated and date is set
         	String time = "";
         	// A time of zero or less means no timestamp, which is how system events suppress it.
         	if(null != timeFormat && msec > 0)
         	{
					// create the date instance
					Date date = new Date(msec);
            	try
            	{
               	time = timeFormat.format(date);
            	}
            	catch(Exception ex)
            	{
               	GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES, ex.toString(), false);
            	}
         	}	// if there is time to format

				// make user name as desired
         	String user = (null == who) ? "" : who.getDescription();
				// check if user name is set
         	final String result;
         	// With neither a time nor a user the header is empty, so the body is appended bare.
         	if(user.length() <= 0 && time.length() <= 0)
         		result = "";
         	else
         	{
               // The space appears only when both parts exist, e.g. "12:01 bob" but just "bob"
               // without a time.
               String space = (user.length() > 0 && time.length() > 0) ? " " : "";
				   // create the message
         		MessageFormat formatter = new MessageFormat(HtmlFormatter.wrapInOriginalSpan("<b>{0}{1}{2}</b>: "));
         		result = formatter.format(new Object[] {time, space, user});
         	}

      		return result;
      	} // buildHeader


		/** Extract text from the event. */
		private String extractBody(final ChatEvent ev)
		{
			final String body = ev.getMessage().getText();

			final String result;

			if(null != body && body.length() > 0)
			{
				// remove formatting
				final String text = HtmlFormatter.stripHtmlBody(body);
				if(null == text || text.length() <= 0)
				{
					result = null;
					GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES, "Empty body in the message", false);
				}
				else
					result = text;
			}
			else{
				result = null;
				GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES, "No text in the message", false);
			}

			return result;
		}


		/** Appends events of various type. */
		private boolean appendEvent(ChatEvent ev)
		{
			boolean ok = false;
			try
			{
				// Pending log output is flushed before new text is appended so the log keeps event
				// order.
				flushLog();

				// build the message
				String text;
					ChatUser source = null;
					boolean hasTime = true;
				if(ev instanceof MessageEvent)
				{
					text = extractBody(ev);
					// add user name if it's suitable for display
					final MessageEvent me = (MessageEvent)ev;
					// The source is shown only when neither flag is set; otherwise the header
					// carries time alone.
					if(false == me.isFlagOne() && false == me.isFlagTwo())
						source = me.getSource();
				}
				else if(ev instanceof UserEvent)
				{
					text = extractBody(ev);
				}
				else if(ev instanceof SystemEvent)
				{
					final SystemEvent se = (SystemEvent)ev;
					text = extractBody(ev);
               // type 3 clears the history
               if(se.getType() == 3)
               {
               	  clearAll();
               	  // Returning false here means a clear plays no notification sound.
               	  return false;
               }   
					// system events are shown without time
					hasTime = false;
				}
				else{
					text = "Unknown user event";	// use no i18n
					GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "Unknown event: " + ev, true);
				}

					// get message time if any
					long time = 0;
					if(hasTime)
						time = eventTime(ev);

				// Empty or null bodies are skipped, so no header is appended alone and nothing is
				// notified.
				if(null != text && text.length() > 0)
				{
   					// build the message header
   					final String header = buildHeader(time, source);

	   				// append header & body as HTML
   					appendFormatted(header, text, null);
					// set ok flag to play notification
					ok = true;
					// The caret is updated only after text was actually appended.
					updateCaretPosition(SCROLL_MODE);
				}
				else
					GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES, "No Message in event", false);
			}
			catch(Exception ex)
			{
				GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, ex);
			}

			return ok;
		}


	   /** Get the time from the event. */
	   private long eventTime(ChatEvent ev)
	   {
	      String type = properties.getString("TimestampType");
	      long time;
	      // Any value other than "server" or "send" falls back to the local clock.
	      if("server".equals(type))
   	      time = ev.getToId();
	      else if("send".equals(type))
	      	time = ev.getFromId();
	      else // local
	         time = System.currentTimeMillis();

	      return time;
	   }


		/** Checks main window state and event class and plays the notification sound if necessary. */
		private void playNotification(ChatEvent ev)
		{
			// first check if we should notify - if parent window has focus, don't alert the user
			Component parent = SwingUtilities.getRoot(editorPane);

				boolean isFocused;
			if(parent instanceof Window)
				isFocused = ((Window)parent).isFocused();
			else{
			   // check the current active window
			   Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
				// With no window root, any focused window in the application counts as focus and
				// suppresses the sound.
				isFocused = (null != window);
			}

			if(true == isFocused)
			{
				GtcLog.log(GtcLog.CATEGORY_GUI_TEXT_PANES, "No notify. Parent is on focus: "  + ((parent != null) ? parent.getClass() : "null"));
				return;
			}

			// get sound to play
			String sound = null;

			// check if event should play sound
			if(ev instanceof MessageEvent)
			{
				if(true == properties.getBoolean("PlaySound"))
					sound = "Gtc.Receive";
			}
			else if(ev instanceof UserEvent)
			{
				if(true == properties.getBoolean("SoundUser"))
				{
					// decide the event
					final UserEvent ue = (UserEvent)ev;

					// Kinds other than 1 and 2 play no sound.
					switch(ue.getKind())
					{
						case 1: sound = "Gtc.Connect"; break;
						case 2: sound = "Gtc.Disconnect"; break;
					}
				}
			}

			if(null != sound)
				ChatEvent.playSound(sound);
		}


  		/** Ignores the event. */
		public void onEvent(int msgType, Object param)
		{
		}


   	/** Appends HTML and logs the last paragraph.
   	 */
		@Override
		protected void appendHtml(String html) throws IOException, BadLocationException
		{
			// cast document type
			final HistoryDocument hd = (HistoryDocument)editorPane.getDocument();

			// run immediate update
			super.appendHtml(html);

			// log the last paragraph
			final Element par = hd.getLastTextParagraph();
			// Only the newest text paragraph is logged, so each append must produce exactly one
			// paragraph.
			final int off = par.getStartOffset();
			logRange(off, par.getEndOffset() - off);

			// remove excess old paragraph
			hd.trimExcessParagraphs();
		}


		/** Logs range of text.
		  */
		private void logRange(int off, int len)
		{
			// object
			StyledDocument document = (StyledDocument)editorPane.getDocument();

			// A range past the document end is refused; the minus one lets the range touch the
			// final position.
			if(off + len - 1 > document.getLength())
			{
         	GtcLog.logWarning(GtcLog.CATEGORY_GUI_TEXT_PANES, "Invalid location for log " + off + "/" + len, false);
         	return;
         }

			// decide if we should log
			String mode = properties.getString("LogHistory");
			// "none" disables logging; any value other than "html" logs plain text.
			if(true == mode.equalsIgnoreCase("none"))
				return;

			// build text in required format
			boolean html = mode.equalsIgnoreCase("html");
			String range = getTextRange(off, len, html);

			// log
			logWriter.log(range, html);
		}


		/** Updates document properties from {@link #properties} and applies line wrapping. */
		private void applySettings()
		{
			final GtcEditorKit ek = (GtcEditorKit)editorPane.getEditorKit();

			ek.setInlineWrapping(properties.getBoolean("FormattedHistory"));
			ek.setImageLoading(properties.getBoolean("Emoticons"));

			applyWrap();
		}


		/** {@link MessageListener} implementation. */
		public void accept(ChatEvent ev)
		{
			// Settings are reapplied on every event, so property changes take effect on the next
			// message.
			applySettings();
			// append the event and play notification if specified so
			if(true == appendEvent(ev))
				playNotification(ev);
		}


		@Override
		public void releaseController()
		{
			properties.removePropertyChangeListener(this);

			super.releaseController();

			logWriter.close();

			// remove listeners
			if(null != popupListener)
				editorPane.removeMouseListener(popupListener);
		}


		/** Fills #popupMenu with current state information. */
		private void updatePopupState()
		{
			if(null != popupMenu)
			{
				int flags = 0;

				// Flags feed the menu's enabled mask; an empty document with no selection yields
				// zero.
				int len = editorPane.getDocument().getLength();
				int start = editorPane.getSelectionStart();
				int end = editorPane.getSelectionEnd();

				// A selection that starts after zero or ends before the length is not the whole
				// history.
				if(start > 0 || end < len)
					flags |= FLAG_NOT_FULL_SELECTION;

				if(end - start > 0)
					flags |= FLAG_HAS_SELECTION;

				// check if content present
				if(len > 0)
					flags |= FLAG_HAS_TEXT;

				popupMenu.setEnabledMask(flags);
			}
		}


  		/** Re-applies line wrapping when the {@code HistoryWrap} property changes. */
		public void propertyChange(PropertyChangeEvent ev)
		{
			String pn = ev.getPropertyName();

			if("HistoryWrap".equals(pn))
				applyWrap();
		}


		@Override
		public String toString()
		{
			return "History pane " + Integer.toHexString(hashCode());
		}


		/////////////////////////////////////////////////////////////////////////////////

		/** Mouse listener.
		  */
		private class PopupListener extends MouseAdapter
		{
			@Override
			public void mousePressed(MouseEvent ev)
			{
				handlePopup(ev);
			}


			@Override
			public void mouseReleased(MouseEvent ev)
			{
				handlePopup(ev);
			}


			// returns the consumed status
			private boolean handlePopup(MouseEvent ev)
			{
				if(false == editorPane.isEnabled())
					return false;

				ClientAPI controller = chatUi.getClientApi();
				final boolean consumed;

				// The popup opens only when the controller exists and no other listener consumed
				// the event; both press and release are checked because the trigger gesture
				// differs by platform.
				if(false != ev.isPopupTrigger() && null != controller && !ev.isConsumed())
				{
					// check if the console is focused and transfer focus if necessary
					if(false == editorPane.hasFocus())
						editorPane.requestFocusInWindow();

					// lazily allocate base menu
					if(null == popupMenu)
						popupMenu = new HistoryMenu(controller.skin);

					updatePopupState();
					popupMenu.showPopup(editorPane, ev.getX(), ev.getY());
					ev.consume();
					consumed = true;
				}
				else
					consumed = false;

				return consumed;
			}


		} // class PopupListener



		/** Popup menu showing history commands.
		  */
		private final class HistoryMenu extends AbstractSkinMenu implements ActionListener
		{
			/** Creates a new instance of HistoryMenu. */
			public HistoryMenu(SkinAPI api)
			{
				// The menu is built once on first use and reused afterwards.
				super(api, true);
			}


			@Override
			protected int getCount()
			{
				return MENU_COMMANDS.length;
			}


			@Override
			protected String getId(int index)
			{
				return MENU_COMMANDS[index];
			}


			@Override
			protected ActionListener createActionListener(int index)
			{
				// One listener serves every item and tells them apart by action command.
				return this;
			}


  			/** Executes the selected history command.
      		*
      		* @param event The action event.
      		*/
			public void actionPerformed(ActionEvent event)
			{
				String command = event.getActionCommand();

				// decode command
				if(true == command.equals(COPY_COMMAND))
					editorPane.copy();
				else if(true == command.equals(SELECT_ALL_COMMAND))
					editorPane.selectAll();
				else if(true == command.equals(CLEAR_COMMAND))
					clearAll();
				else
					GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES, "Unknown command: " + command, true);
			}

		} // class HistoryMenu
}
