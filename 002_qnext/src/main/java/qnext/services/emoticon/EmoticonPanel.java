/*
 * Draws the grid of emoticons shown inside EmoticonMenu's popup. The constructor takes the
 * manager's unique emoticons, builds the cell borders and lays out at most 10 columns. Each cell
 * is a fixed-size panel holding a read-only JTextPane that shows the icon through a placeholder
 * character in an icon style. A press on a cell or its pane calls the current menu's
 * selectEmoticon, and entering or leaving a cell toggles its border. setMenu must run before any
 * press, because the listeners read the menu field at press time. The MenuElement methods do
 * nothing; the mouse listeners handle the clicks.
 */
package qnext.services.emoticon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

public final class EmoticonPanel extends JPanel implements MenuElement
{
    private static final int COLUMNS = 10;

    /**
     * Static and overwritten by every construction.
     */
    private static Object[] emoticons = null;

    /**
     * Shared by all cells and rebuilt by each constructor whose list is not empty.
     */
    private static Border hoverBorder;
    private static Border normalBorder;
    /**
     * Filled in by layoutEmoticons; it stays 0x0 when there are no emoticons, so the popup becomes
     * 1x1.
     */
    private Dimension preferredSize = new Dimension();
    private EmoticonMenu menu;

    public EmoticonPanel(final EmoticonManager manager)
    {
        emoticons = manager.toUniqueArray();
        // An empty list leaves the panel with no borders, no layout and no cells.
        if(emoticons.length == 0) return;

        normalBorder = BorderFactory.createEmptyBorder(2, 2, 2, 2);
        hoverBorder = BorderFactory.createLineBorder(manager.getFocusColor(), 2);

        layoutEmoticons();
    }

    /**
     * The latest call decides which EmoticonMenu receives presses. It also resets every cell
     * border so a hover highlight left from the last showing is cleared.
     */
    protected void setMenu(EmoticonMenu m)
    {
        menu = m;

        // Deselect emoticons
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++)
        {
            ((JComponent) components[i]).setBorder(normalBorder);
        }
    }

    /**
     * Reports the size computed by layoutEmoticons rather than one from the layout manager.
     */
    public Dimension getPreferredSize()
    {
        return preferredSize;
    }

    public Component getComponent()
    {
        return this;
    }

    /**
     * Has no sub-elements, and the empty handlers below leave selection and key handling inside
     * the menu to do nothing.
     */
    public MenuElement[] getSubElements()
    {
        return new MenuElement[0];
    }

    public void menuSelectionChanged(boolean isIncluded)
    {
    }

    public void processKeyEvent(KeyEvent event, MenuElement[] path,
                                MenuSelectionManager manager)
    {
    }

    public void processMouseEvent(MouseEvent event, MenuElement[] path,
                                  MenuSelectionManager manager)
    {
    }

    /**
     * Both the inner pane and the cell get the same listeners, because events over the pane go to
     * the pane rather than to the cell behind it.
     */
    private void addListeners(final JPanel panel, final JTextPane textPane,
                              final Emoticon emoticon)
    {
        textPane.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                menu.selectEmoticon(emoticon);
            }

            public void mouseEntered(MouseEvent event)
            {
                // Highlights the enclosing cell, not the pane, so the whole square is outlined.
                panel.setBorder(hoverBorder);
            }

            public void mouseExited(MouseEvent event)
            {
                panel.setBorder(normalBorder);
            }
        });

        panel.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent event)
            {
                menu.selectEmoticon(emoticon);
            }

            public void mouseEntered(MouseEvent event)
            {
                panel.setBorder(hoverBorder);
            }

            public void mouseExited(MouseEvent event)
            {
                panel.setBorder(normalBorder);
            }
        });
    }

    /**
     * This method inserts a certain string at the end of the document in the
     * passed in JTextPane with a certain style.
     */
    private void insertPlaceholder(JTextPane textPane, String s, String tag)
    {
        try
        {
            Document doc = textPane.getDocument();
            // Appends the string with the named style; the style's icon makes that character show
            // as the image.
            doc.insertString(doc.getLength(), s, textPane.getStyle(tag));
        }
        catch(BadLocationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * ROWS is a ceiling division. For example, 23 emoticons give ROWS = 1 + 22 / 10 = 3 with 10
     * columns, while 4 emoticons give 1 row of 4 columns. The local COLUMNS shadows the class
     * constant. This runs only when the array is not empty.
     */
    private void layoutEmoticons()
    {
        // Set up general layout.
        final int ROWS = 1 + (emoticons.length - 1) / COLUMNS;
        final int COLUMNS = emoticons.length >= EmoticonPanel.COLUMNS ?
            EmoticonPanel.COLUMNS : emoticons.length;

        setLayout(new GridLayout(ROWS, COLUMNS, 0, 0));
        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.BLACK),
            BorderFactory.createEmptyBorder(1, 1, 1, 1)));

        // Every cell is sized to the largest icon's width and height.
        Dimension largest = new Dimension(0, 0);
        for(int i = 0; i < emoticons.length; i++)
        {
            Emoticon emoticon = (Emoticon) emoticons[i];
            largest.width = Math.max(emoticon.getIcon().getIconWidth(), largest.width);
            largest.height = Math.max(emoticon.getIcon().getIconHeight(), largest.height);
        }

        // Add 4 pixels to each cell for the 2 pixel border on either side
        Dimension columnSize = new Dimension(largest.width + 4, largest.height + 4);
        Insets margin = new Insets(0, 0, 0, 0);

        // Worked example: a largest icon of 19x19 gives 23x23 cells; 10 columns by 3 rows then
        // give a preferred size of 234x73.
        preferredSize.width = columnSize.width * COLUMNS + 4;
        preferredSize.height = columnSize.height * ROWS + 4;

        // Load emoticon icons
        for (int i = 0; i < emoticons.length; i++)
        {
            JPanel panel = new JPanel();
            // With no layout manager, the inner pane is placed only by setBounds.
            panel.setLayout(null);
            panel.setPreferredSize(columnSize);
            panel.setMinimumSize(columnSize);
            panel.setMaximumSize(columnSize);

            panel.setOpaque(false);
            panel.setBorder(normalBorder);

            final Emoticon emoticon = (Emoticon) emoticons[i];
            Dimension iconsize = new Dimension(
                emoticon.getIcon().getIconWidth(),
                emoticon.getIcon().getIconHeight());

            final JTextPane textPane = new JTextPane();
            textPane.setBorder(null);
            textPane.setOpaque(false);
            textPane.setEditable(false);
            textPane.setMargin(margin);

            final Style style = textPane.addStyle(emoticon.getTag(), null);
            StyleConstants.setIcon(style, emoticon.getIcon());
            // The single '#' character renders as the icon through the style just added.
            insertPlaceholder(textPane, "#", emoticon.getTag());

            // Center the text pane inside the cell panel
            panel.add(textPane);
            // Offsets are half the spare space: a 23-pixel cell and a 19-pixel icon give 2. The
            // value from widths is the x passed to setBounds, and the one from heights is the y.
            int posTop = (columnSize.width - iconsize.width) / 2;
            int posLeft = (columnSize.height - iconsize.height) / 2;
            textPane.setBounds(posTop, posLeft, posTop + iconsize.width,
                posLeft + iconsize.height);

            //add the newly created panel to the emoticonpanel
            add(panel);

            //add listeners to textpane and add the listeners to the panel
            addListeners(panel, textPane, emoticon);
        }
    }
}
