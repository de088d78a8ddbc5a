package qnext.external.services.irc.qnext.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.IgnoreListOwner;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowSkin;

/**
 * Popup menu shown for a nickname, offering the IRC commands
 * that can be sent for it.
 * @see PopupMenuController
 */
final public class CommandMenu extends PopupMenuController implements ActionListener
{
    // bits selecting the menu items, in the order of the command table
    private static final int MENU_FLAG_1     = 1;
    private static final int MENU_FLAG_2     = 2;
    private static final int MENU_FLAG_4     = 4;
    private static final int MENU_FLAG_8     = 8;
    private static final int MENU_FLAG_16    = 16;
    private static final int MENU_FLAG_32    = 32;
    private static final int MENU_FLAG_64    = 64;
    private static final int MENU_FLAG_128   = 128;
    private static final int MENU_FLAG_256   = 256;
    private static final int MENU_FLAG_512   = 512;
    private static final int MENU_FLAG_1024  = 1024;
    private static final int MENU_FLAG_2048  = 2048;
    private static final int MENU_FLAG_4096  = 4096;
    private static final int MENU_FLAG_8192  = 8192;
    private static final int MENU_FLAG_16384 = 16384;
    private static final int MENU_FLAG_32768 = 32768;
    private static final int MENU_FLAG_65536 = 65536;

    //
    //  Fields
    //

    /** Object that holds all the necessary labels for building a nice menu */
    private static final ChatWindowSkin labels = ChatWindowSkin.getInstance();

    /** ref to the user pref object */
    private final IrcSettings settings;
    /** ref to the connection for sending mode commands through */
    private final IrcSource session;

    /** A pairing of the labels defined by the skin with the commmands supported by the app */
    private static final Object[][] commandTable =
    {
        { labels.whoisKey,        CommandTemplates.WHOIS             },
        { labels.queryKey,        CommandTemplates.QUERY             },
        { labels.kickKey,         CommandTemplates.KICK              },
        { labels.banKey,          CommandTemplates.BAN               },
        { labels.kickAndBanKey,   CommandTemplates.DEOP_BAN_KICK     },
        { labels.opKey,           CommandTemplates.OP                },
        { labels.deOpKey,         CommandTemplates.DEOP              },
        { labels.voiceKey,        CommandTemplates.VOICE             },
        { labels.deVoiceKey,      CommandTemplates.DEVOICE           },
        { labels.pingKey,         CommandTemplates.CTCP_PING         },
        { labels.versionKey,      CommandTemplates.CTCP_VERSION      },
        { labels.timeKey,         CommandTemplates.CTCP_TIME         },
        { labels.fingerKey,       CommandTemplates.CTCP_FINGER       },
        { labels.dccChatKey,      CommandTemplates.DCC_CHAT          },
        { labels.dccSendKey,      CommandTemplates.DCC_SEND          },
        { labels.ignoreKey,       CommandTemplates.IGNORE            },
        { labels.unignoreKey,     CommandTemplates.UNIGNORE          }
    };

    /** the nick this menu should be referencing; we'll send it along to any command it might be sending out */
    private String target;


    //
    //  Constructors
    //
    /**
     * Accepts the settings and session and calls up to the base class constructor
     * @see PopupMenuController#PopupMenuController( SkinAPI )
     */
    CommandMenu(IrcSettings controller, IrcSource session)
    {
        super(controller.getSkin());
        this.settings = controller;
        this.session = session;
    }

    //
    //  Protected methods
    //

    /**
     * Displays a custom command menu, based on some user state information
     * @param what the nick we are showing the menu for
     * @param triggerEvent the mouse event that triggered this
     */
    void showMenu(String what, MouseEvent triggerEvent)
    {
        this.target = what;
        updateMenuState();

        this.showPopup(triggerEvent.getComponent(),
                       triggerEvent.getX(),
                       triggerEvent.getY());
    }

    /**
     * Called just before the menu is shown, to select the items
     * that the settings and the user's state allow
     */
    private void updateMenuState()
    {
        // WHOIS shows only when "showstatus" is on and the connection's "useinfo" is off.
        boolean timeTracking    = this.settings.getBoolean("showstatus") &&
                                  !this.settings.getConnection().getBooleanProperty("useinfo");
        boolean acceptFileDccs  = this.settings.getConnection().getBooleanProperty("allowdccfile");
        boolean acceptDccs      = this.settings.getConnection().getBooleanProperty("allowdccchat");

        // query and the CTCP requests are always available
        int mask = MENU_FLAG_2    | MENU_FLAG_512  | MENU_FLAG_1024 | MENU_FLAG_2048 |
                   MENU_FLAG_4096;

        if (true == timeTracking)
            mask |= MENU_FLAG_1;

        // operators get the kick, ban, op and voice items
        if (true == ((ChannelInfo)session).isOperator(session.getUser().getNick()))
            mask |= MENU_FLAG_4  | MENU_FLAG_8  | MENU_FLAG_16  | MENU_FLAG_32 |
                    MENU_FLAG_64 | MENU_FLAG_128 | MENU_FLAG_256;

        if (true == acceptDccs)
            mask |= MENU_FLAG_8192;

        if (true == acceptFileDccs)
            mask |= MENU_FLAG_16384;

        // The user is never offered ignore for their own nick.
        if (!this.target.equals(session.getUser().getNick()) && session.getUser() instanceof IgnoreListOwner)
        {
            if (((IgnoreListOwner) session.getUser()).isIgnoreEnabled())
            {
                // Only one of ignore and unignore is shown, depending on the current state.
                if (((IgnoreListOwner) session.getUser()).isIgnored(this.target))
                    mask |= MENU_FLAG_65536;
                else
                    mask |= MENU_FLAG_32768;
            }
        }

        this.setEnabledState(mask);
    }

    /**
     * Specific implementation for this class to determine if a particular
     * item in the menu is a separator line
     *
     * @param item the key of the menu item to check
     * @return true, if we should put a separator before this item, or false, if not
     * @see PopupMenuController#isSeparator( String )
     */
    @Override
    protected boolean isSeparator(String item)
    {
        // we probably won't have many of these, so we'll
        // do a by-name test
        if (item == labels.kickAndBanKey ||
            item == labels.deVoiceKey    ||
            item == labels.fingerKey     ||
            item == labels.dccSendKey )
        {
            return true;
        }

        return false;
    }

    /**
     * Specific implementation for this class to get a total number of
     * available keys the menu can use
     * @return the number of elements in our static commands object
     * @see PopupMenuController#getItemCount()
     */
    @Override
    protected int getComponentCount()
    {
        return commandTable.length;
    }

    /**
     * Specific implementation for this class to get the key of a
     * particular menu label
     * @param item menu item number to get the key for
     * @return String object at the given index of our static commands object
     * @see PopupMenuController#getItemKey( int )
     */
    @Override
    protected String getComponentId(int item)
    {
        return (String) commandTable[item][0];
    }

    /**
     * Specific implementation for this class to get the listening
     * object that will handle the actionPerformed callbacks for
     * this class
     * @param item item number to get the listener for
     * @return, always 'this', this class implements ActionListener
     * @see PopupMenuController#createListener( int )
     */
    @Override
    protected ActionListener createListener(int item)
    {
        return this;
    }


    //
    //  Public methods from ActionListener
    //

    /**
     * Specific implementation for this class to process our popup
     * menu's event callbacks; the work is queued to actionPerformedPrivate
     *
     * @param ee any open-ended event that has been raised
     * @see java.awt.event.ActionListener#actionPerformed( ActionEvent )
     */
    public void actionPerformed(ActionEvent ee)
    {
        // The method name is looked up as a string, so renaming actionPerformedPrivate breaks menu
        // actions without a compile error.
        IrcCommands.invokeLater(this, "actionPerformedPrivate", new Object[] { ee });
    }

    /**
     * The real guts of the actionPerformed, invoked by name through
     * IrcCommands.enqueue
     * @param ee any open-ended event that has been raised
     * @see java.awt.event.ActionListener#actionPerformed( ActionEvent )
     */
    public void actionPerformedPrivate(ActionEvent ee)
    {
        // {0} is the nick and {1} the channel; with target "bob" in "#java", KICK becomes "/KICK
        // #java bob".
        String[] targetAndChannel = { this.target, session.getName() };

        // default command just sends along
        String[] commandsToSend = CommandTemplates.NO_COMMANDS;
        // get the string that was passed along
        String eventTag = ee.getActionCommand();

        // traverse the string list
        for (int ii = 0; ii < commandTable.length; ii++)
        {
            // string match the label to the event
            if (commandTable[ii][0] == eventTag)
            {
                // we matched, so now pull the command to apply.
                commandsToSend = (String[])commandTable[ii][1];
                break;
            }
        }

        // This identity check works because NO_COMMANDS is a single shared array; only an
        // unmatched tag leaves it in place.
        if (commandsToSend != CommandTemplates.NO_COMMANDS)
        {
            // Templates are sent in array order, so DEOP_BAN_KICK deops and bans before it kicks.
            for (int jj = 0; jj < commandsToSend.length; jj++)
            {
                String finalString = CommandTemplates.format(commandsToSend[jj], targetAndChannel);
                session.sendString(finalString);
            }
        }
        else
            DebugLog.log("Unknown command: " + eventTag, DebugLog.LogLevel.WARNING, true);
    }
}
