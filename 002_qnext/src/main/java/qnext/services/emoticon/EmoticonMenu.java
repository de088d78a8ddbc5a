/*
 * Shows a single popup holding one EmoticonPanel, both static and shared by every EmoticonMenu
 * instance. initialize builds them on its first call. Each display call records this instance's
 * target pane and listener, then points the panel back at this instance so clicks reach it. It
 * then sizes and shows the popup. selectEmoticon hides the popup and either passes the emoticon to
 * the listener or inserts a '#' at the caret in the emoticon's icon style. The panel is shared, so
 * only the most recently displayed instance receives selections.
 */
package qnext.services.emoticon;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

public final class EmoticonMenu
{
    /**
     * Stays null until initialize runs; until then display does nothing.
     */
    private static JPopupMenu popupMenu = null;
    private static EmoticonManager manager = null;
    private static EmoticonPanel panel = null;
    /**
     * Set on every display call and read later by selectEmoticon.
     */
    private JTextPane pane = null;
    private EmoticonMenuListener listener = null;

    /**
     * Creates the shared popup menu once.
     * @param manager <code>EmoticonManager</code>
     */
    protected static void initialize(final EmoticonManager manager)
    {
        // Create static instances.
        if(popupMenu == null)
        {
            // The manager is assigned first because createPopupMenu builds the panel from it.
            EmoticonMenu.manager = manager;
            popupMenu = createPopupMenu();
        }
    }

    public void display(final JTextPane textPane, final MouseEvent event,
                        final EmoticonMenuListener callback)
    {
        if(popupMenu != null)
        {
            pane = textPane;
            listener = callback;

            // Set menu panel reference and initialize popup size
            attachPanel();
            // The popup is the panel's computed preferred size plus one pixel in each direction.
            popupMenu.setPopupSize(
                panel.getPreferredSize().width + 1,
                panel.getPreferredSize().height + 1);

            // Shown only when the component that produced the event is visible; the coordinates
            // are relative to that component.
            if (popupMenu != null && event.getComponent().isVisible())
            {
                EmoticonMenu.popupMenu.show(event.getComponent(),
                    event.getX(), event.getY());
            }
        }
    }

    /**
     * With no listener, a selection is inserted into the pane directly.
     */
    public void display(final JTextPane textPane, final MouseEvent event)
    {
        display(textPane, event, null);
    }

    protected void selectEmoticon(Emoticon emoticon)
    {
        try
        {
            popupMenu.setVisible(false);
            // A listener replaces the default insertion completely.
            if(listener != null)
            {
                listener.emoticonSelected(emoticon);
            }
            else
            {

                pane.requestFocusInWindow();
                // Removes any selected text so the placeholder takes its place.
                pane.replaceSelection("");

                String s = "#";
                boolean blnOkay = true;

                // Only documents implementing EmoticonDocument can refuse; others always accept.
                // The tag length, not the one-character placeholder, is checked.
                if (pane.getDocument() instanceof EmoticonDocument)
                {
                    EmoticonDocument doc = (EmoticonDocument) pane.getDocument();
                    blnOkay = doc.documentHasRoom(emoticon.getTag().length());
                }

                if(blnOkay)
                {
                    // Inserts "#" at the caret with the icon style, then applies that style again
                    // to the one character at the caret position recorded before the insert.
                    StyledDocument doc = (StyledDocument) pane.getDocument();
                    Style style = pane.getStyle(
                        EmoticonManager.PREFIX + emoticon.getTag());

                    // Remember caret position before inserting
                    int tempPos = pane.getCaret().getDot();

                    // Insert new emoticon
                    doc.insertString(pane.getCaretPosition(), s, style);

                    // Reapply the emoticon style to the inserted placeholder
                    doc.setCharacterAttributes(tempPos, 1, style, false);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure, such as a bad insert position, is printed; the popup is already hidden.
            e.printStackTrace();
        }
    }

    private void attachPanel()
    {
        // The popup's first child is the panel added by createPopupMenu.
        Component c = popupMenu.getComponent(0);
        if (c instanceof EmoticonPanel)
        {
            ((EmoticonPanel) c).setMenu(this);
        }
    }

    private static JPopupMenu createPopupMenu()
    {
        JPopupMenu popup = new JPopupMenu();
        popup.setBorder(BorderFactory.createEmptyBorder());
        popup.setOpaque(false);
        // Built from the manager's unique array, so each image file gets one cell.
        panel = new EmoticonPanel(manager);
        popup.add(panel);
        return popup;
    }
}
