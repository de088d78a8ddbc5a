/*
 * Builds the popup menu for the transfer queue list: eight entries keyed by MENU_KEYS, each backed
 * by an ActionListener that forwards a fixed code with a null argument to the TransferCodes
 * instance. The base PopupMenuController pulls the item count, keys, listeners and separator
 * choices through the overridden hooks, so the listener array must be filled before components are
 * added. Callers drive enablement through updateFlags, which packs the selection state into a
 * bitmask and hands it to setEnabledState as a deferred task. createItem wraps a component, id and
 * flags into a private holder that applyItem later unpacks to show the popup.
 */
package qnext.external.services.file.common.gui.actions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.services.api.SkinAPI;

/**
 * The menu that used for queue list
 */
public class QueueMenu extends PopupMenuController
{
    /*
     * Prefix of all menu items in this menu
     */
    private static final String PREFIX = "FileShare.MenuItem.Queue.";
    
    /**
     * Order is significant: position n matches the index constant with value n, which
     * createListeners uses to attach listeners, and the FLAG_ constant equal to 1 << n; inserting
     * or reordering a key breaks both pairings.
     */
    private static final String MENU_KEYS[] =
    {
        PREFIX + "PauseSelected",
        PREFIX + "ResumeSelected",
        PREFIX + "RemoveSelected",
        PREFIX + "PauseAll", // 3
        PREFIX + "ResumeAll",
        PREFIX + "RemoveAll",  // 5
        "FileShare.MenuItem.ViewFile",
        PREFIX + "RetryAgain" //7
    } ;
    
    /**
     * Indices into MENU_KEYS and listeners; each must stay below MENU_KEYS.length or
     * createListeners throws ArrayIndexOutOfBoundsException.
     */
    private static final int PAUSE_SELECTED = 0;
    private static final int RESUME_SELECTED = 1;
    private static final int REMOVE_SELECTED = 2;
    private static final int PAUSE_ALL = 3;
    private static final int RESUME_ALL = 4;
    private static final int REMOVE_ALL = 5;
    private static final int VIEW_FILE = 6;
    private static final int RETRY_AGAIN = 7;
    
    /**
     * Filled once by createListeners and read by createListener(i); null until the constructor
     * runs createListeners.
     */
    private ActionListener[] listeners = null;
    
    /**
     * Bit values combined by updateFlags; each equals 1 shifted by the index of the menu entry at
     * the same position, so FLAG_64 pairs with VIEW_FILE and FLAG_128 with RETRY_AGAIN.
     */
    private static final int FLAG_1 = 1;
    private static final int FLAG_2 = 2;
    private static final int FLAG_4 = 4;
    private static final int FLAG_8 = 8;
    private static final int FLAG_16 = 16;
    private static final int FLAG_32 = 32;
    private static final int FLAG_64 = 64;
    private static final int FLAG_128 = 128; // retry
    
    /*
     * Instance that responsible on logical client operations
     */
    private TransferCodes logic;
    
    /*
     * Constructor
     */
    public QueueMenu(SkinAPI skinApi, TransferCodes logic)
     {
         // Listeners must exist before addAllComponents runs, since the base controller pulls them through
         // createListener.
         super(skinApi, false);
         this.logic = logic;
         // Order matters: createListeners fills the array that addAllComponents reads by index.
         createListeners();
         addAllComponents();
    }

    // updates the menu flags
    public void updateFlags(boolean isEmptySel, int selectionSize, boolean isSelectionFiles, int flagSelectionSel, int flagSelectionAll, boolean isRetryAgainAvail) {
        // An empty selection clears every bit, including those of the queue-wide entries.
        if (isEmptySel)
        {
            setEnabledState(0);
        }
        else
        {
            int flag = 0;
            // The REMOVE_ALL bit is set for any non-empty selection, whatever the two mask
            // arguments hold.
            flag |= FLAG_32;
            // Selection entries need selectionSize above zero; the 1 and 2 bits of
            // flagSelectionSel then set the pause and resume bits. Example: size 1,
            // flagSelectionSel 3, flagSelectionAll 1 and no retry give 32|4|1|2|64|8 = 111.
            if (selectionSize > 0) {
                flag |= FLAG_4;
                if ((flagSelectionSel & 1) != 0)
                    flag |= FLAG_1;
                if ((flagSelectionSel & 2) != 0)
                    flag |= FLAG_2;
                // The 64 bit is set only when exactly one row is selected.
                if (selectionSize == 1)
                    flag |= FLAG_64;
            }
            // The queue-wide pause and resume bits depend only on flagSelectionAll, so they can be
            // set even when selectionSize is zero.
            if ((flagSelectionAll & 1) != 0)
                flag |= FLAG_8;
            if ((flagSelectionAll & 2) != 0)
                flag |= FLAG_16;
            if (isRetryAgainAvail)
                flag |= FLAG_128;
            setEnabledState(flag);
        }
    }

    @Override
    public void setEnabledState(final int flags) {
        // The base update is posted through SkinUtils.invokeLater instead of running within this
        // call; flags is final so the anonymous Runnable can capture it.
        SkinUtils.invokeLater(new Runnable() {
            public void run() {
                // The qualified super call reaches PopupMenuController's version; a plain super
                // call here would resolve against the Runnable and not compile, and
                // QueueMenu.this.setEnabledState would post the task again without end.
                QueueMenu.super.setEnabledState(flags);
            }
        });
    }

    /**
     * Static factory for the token that applyItem consumes; no menu instance is needed to build
     * it.
     */
    public static Object createItem(JComponent comp, int itemId, int flags) {
        return new QueueItem(comp, itemId, flags);
    }
    
    /**
     * Accepts only objects built by createItem; anything else fails the cast with
     * ClassCastException before the popup is shown.
     */
    public void applyItem(Object item) {
        QueueItem item_ = (QueueItem)item;
        showPopup((Component)item_.getComponent(), item_.getId(), item_.getFlags());
    }
    
    //---------------------------------------------------------
    // Abstract methods implementation
    //---------------------------------------------------------

    @Override
    protected final int getComponentCount()
    {
        return MENU_KEYS.length;
    }

    /**
     * Implementation
     */
    @Override
    protected final ActionListener createListener(int i)
    {
        // Throws NullPointerException if the base class asks before createListeners has run.
        return listeners[i];
    }
    
    @Override
    protected String getComponentId(int i)
    {
        return MENU_KEYS[i];
    }
    
    /**
     * Create all listeners for the popups items
     */
    protected void createListeners()
    {
        // The null check makes repeated calls keep the first set of listeners.
        if (null == listeners)
        {
            listeners = new ActionListener[MENU_KEYS.length];
            // Each listener reads logic at click time and passes a fixed code with a null
            // argument; the event itself is ignored.
            listeners[PAUSE_SELECTED] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(54, null);
                }
            };
            listeners[RESUME_SELECTED] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(33, null);
                }
            };
            listeners[REMOVE_SELECTED] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(32, null);
                }
            };
            listeners[PAUSE_ALL] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(1301, null);
                }
            };
            listeners[RESUME_ALL] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(1300, null);
                }
            };
            listeners[REMOVE_ALL] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(34, null);
                }
            };
            listeners[VIEW_FILE] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(50, null);
                }
            };
            listeners[RETRY_AGAIN] = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    logic.convert(52, null);
                }
            };
        }
    }//createListeners
    
   /**
    * Return separator state
    */
   @Override
   protected boolean isSeparator(String key)
   {
       // RemoveSelected and RemoveAll are the only keys reported as separators; key must not be
       // null since equals is called on it.
       return ((true == key.equals(MENU_KEYS[REMOVE_SELECTED])) ||
                        (true == key.equals(MENU_KEYS[REMOVE_ALL])));
   }//isSeparator
   
   /**
    * Holder set only in its constructor, carrying the invoking component, item id and flags from
    * createItem to applyItem.
    */
   private static class QueueItem {
       public QueueItem(JComponent comp, int itemId, int flags) {
        this.component = comp;
        this.id = itemId;
        this.flags = flags;
    }

       private JComponent component;
       private int id;
       private int flags;
       
       public JComponent getComponent() {
        return component;
    }

       public int getId() {
        return id;
    }

       public int getFlags() {
        return flags;
    }
       
   }
}
