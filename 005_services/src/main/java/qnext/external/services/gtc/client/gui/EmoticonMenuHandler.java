package qnext.external.services.gtc.client.gui;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.html.HtmlFormatter;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonMenu;
import qnext.services.emoticon.EmoticonMenuListener;

/**
 * Shows the emoticon menu and inserts the selected emoticon.
 */
class EmoticonMenuHandler implements EmoticonMenuListener
{
   /** The text pane to compile the icon for in a menu. */
   private final JTextPane textPane;

   /** The component to be used to position the emoticon dialog. */
   private final JComponent anchor;

   /** A link to the gui provider. */
   protected final ChatUi resources;

   /** An emoticon menu. */
   private EmoticonMenu menu = null;

   /**
    * The default constructor
    * 
    * @param resources
    *           The resource manager.
    */
   public EmoticonMenuHandler(ChatUi resources, JEditorPane el, JComponent anchor)
   {
      // The cast requires a JTextPane; any other JEditorPane fails here with ClassCastException.
      this.textPane = (JTextPane) el;
      this.anchor = anchor;
      this.resources = resources;
   }

   /**
    * Show the menu at the lower right corner of the anchor.
    */
   public void show()
   {
      GtcLog.checkEventThread();
      try
      {
         menu = new EmoticonMenu();
         Dimension ar = anchor.getSize();
         // A synthetic mouse release at the anchor's lower right corner places the menu there.
         MouseEvent tmp = new MouseEvent(anchor, MouseEvent.MOUSE_RELEASED, 0L, MouseEvent.BUTTON1_DOWN_MASK, ar.width,
               ar.height, 1, false);
         menu.display(textPane, tmp, this);
      }
      catch (Exception ex)
      {
         GtcLog.logThrowable(GtcLog.CATEGORY_GUI_STYLES, ex);
      }
   }

   /**
    * Implements callback interface for the emoticon menu.
    */
   public final void emoticonSelected(Emoticon emo)
   {
      insertEmoticon(emo.getTag(), emo.getIcon(), emo.getFilename());
   }

   /**
    * Insert a emoticon at the caret position.
    * 
    * @param tag
    *           The emoticon's tag
    * @param icon
    *           The icon to display.
    * @param id
    *           The target id, or null if none available.
    */
   protected void insertEmoticon(String tag, Icon icon, String id)
   {
      Document doc = textPane.getDocument();
      try
      {
         int pos = textPane.getCaretPosition();
         // Only a chat (EditorDocument) document inserts the emoticon with the current input attributes;
         // other documents get a single space carrying image attributes.
         if (doc instanceof EditorDocument)
         {
            MutableAttributeSet mutableAttributeSet = ((StyledEditorKit) textPane.getEditorKit()).getInputAttributes();
            EditorDocument histDoc = (EditorDocument) doc;
            histDoc.insertEmoticon(pos, tag, icon, id, mutableAttributeSet);
         }
         else
         {
            // When id is null, the string "null" ends up in the source.
            doc.insertString(pos, " ", HtmlFormatter.createImageAttributes(".?emoticonid=" + id, icon, tag));
         }
      }
      catch (BadLocationException e)
      {
         GtcLog.logException(GtcLog.CATEGORY_GUI_STYLES, e);
      }
   }

   /**
    * Close the menu.
    */
   public void close()
   {
      if (null != menu)
      {
         menu = null;
      }
   }
}
