/*
 * Implements the skin engine's ApplicationBridge by forwarding skin requests to the QNextServer
 * given to the constructor, mostly through its nativeLink, qnextApp and frame objects. Skin
 * command arrays arrive in handleAction, which routes on the second element to frames, trees,
 * menus or to applicationBrowser. Browser and resource commands rejoin their remaining elements
 * with colons before use. registerWindow obtains a native window handle and keeps it as an Integer
 * in each SkinWindow's userReference, which setWindowRegion, flashWindow and unregisterWindow read
 * back. initializeRegistry fills the registry with the windows the skin can open, and
 * getStateStrings builds the state strings that both synchronizeState and evaluateState use.
 */
package qnext.client.server;

import com.zalrelix.skin.ApplicationBridge;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinControlPaneBridge;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinRegisteredFrame;
import com.zalrelix.skin.SkinRegistry;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.Border;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.layout.GridPanel;
import qnext.client.layout.ServiceBoxPanel;
import qnext.client.user.ClientTreeNode;

public class ApplicationBridgeImpl implements ApplicationBridge
{
    /**
     * Pairs of a placeholder URL written in skin commands and the key under which urlSettings
     * holds the real address. applicationBrowser matches the placeholder ignoring case, so
     * "%qnurl_readme%" also resolves through "URLRM".
     */
    private static String[][] urlMappings = {
        { "%QNURL_SKINCHOOSER%","URLSC" },
        { "%QNURL_DICTIONARY%","URLDC" },
        { "%QNURL_SERVER_NEWS%","URLSU" },
        { "%QNURL_CONTENTS%","URLQC" },
        { "%QNURL_README%","URLRM" },
        { "%QNURL_QNEXT%","URLQN" },
        { "%QNURL_AD%","URLSA" },
        { "%QNURL_FIREWALL%","URLFW" },
        { "%QNURL_PASSWORD%","URLPW" },
        { "%QNURL_PRIVACY%","URLPR" },
    };

    /**
     * Every method dereferences this without a check, so the bridge needs a non-null server from
     * the constructor.
     */
    private QNextServer server = null;

    public ApplicationBridgeImpl(QNextServer server) {
        this.server = server;
    }



    /**
     * Stops throttles with false, while the restart path passes true, and then ends the JVM with
     * status 0, so this call never returns.
     */
    public void applicationClose() {
        server.stopThrottles(false);
        System.exit(0);
    }



    /**
     * Tears down in a fixed order: hide the UI, drop all zones, close all connections, pause, then
     * stop throttles with true and exit with status 0. The pause waits on this object's monitor.
     * An interrupt is swallowed and only shortens the pause, so the exit still follows.
     */
    public void applicationRestart() {
        server.qnextApp.hideApplication();
        server.getZoneManager().removeAll();
        server.connectionManager.closeAll();

        // wait 600 ms for program to restart
        synchronized (this) { try { this.wait(600); } catch (InterruptedException ie) { } }
        
        server.stopThrottles(true);
        System.exit(0);
    }



    /**
     * Creates a fresh FormatDetector on each call, so each detection reports only to the callback
     * given here. startDetection overwrites the JMF properties file before detection begins.
     */
    public void detectFormats(FormatDetector.DetectCallback callback) {
        FormatDetector fd = new FormatDetector(callback);
        fd.startDetection();
    }



    public void applicationBrowser(String[] commands, int count) {
        String url = "";
        for (int i = 2; i < count; i++) {
            url += commands[i];
            if (i < count - 1) { url += ":"; }
        }
        // A placeholder is swapped for the configured address before the qn: test below, so a
        // setting that holds a qn: address is also handled internally. Only the first matching row
        // is used.
        for (int i = 0; i < urlMappings.length; i++) {
            if (url.equalsIgnoreCase(urlMappings[i][0])) {
                url = server.urlSettings.getUrlOrDefault(urlMappings[i][1]);
                break;
            }
        }

        // handle internal "qn:" commands
        if (url.startsWith("qn:")) {
            server.getLiveFrame().openUrl(url);

        // activate this url
        } else {
            server.nativeLink.activateBrowser(url);
        }
    }



    /**
     * Joins commands[2] to commands[count - 1] with ':' exactly as applicationBrowser does, but
     * applies no placeholder mapping and always hands the result to nativeLink.activateResource.
     */
    public void applicationResource(String[] commands, int count) {
        String resource = "";
        for (int i = 2; i < count; i++) {
            resource += commands[i];
            if (i < count - 1) { resource += ":"; }
        }
        server.nativeLink.activateResource(resource);
    }



    /**
     * userReference holds the Integer handle stored by registerWindow. Until a window is
     * registered, or after unregisterWindow clears it, this call does nothing.
     */
    public void setWindowRegion(SkinWindow window, int[][] opaque) {
        // this window already has a reference
        if (window.userReference != null) {
            int hwnd = ((Integer)window.userReference).intValue();
            server.nativeLink.setWindowRegion(hwnd, opaque);
        }
    }



    /**
     * Uses the same guard as setWindowRegion: only a registered window reaches the native flash
     * call.
     */
    public void flashWindow(SkinWindow window, boolean flash) {
        // this window already has a reference
        if (window.userReference != null) {
            int hwnd = ((Integer)window.userReference).intValue();
            server.nativeLink.flashWindow(hwnd, flash);
        }
    }



    /**
     * Fills the caller's rectangle through the native layer and returns its boolean result
     * unchanged.
     */
    public boolean getMaximizeRect(Rectangle rect) {
        return server.nativeLink.getMaximizeRect(rect);
    }



    /**
     * parent is not used. Clearing userReference after the native call lets a later registerWindow
     * register the same SkinWindow again.
     */
    public void unregisterWindow(Component parent, SkinWindow owner) {

        // this window already has a reference
        if (owner.userReference != null) {
            int hwnd = ((Integer)owner.userReference).intValue();
            server.nativeLink.unregisterWindow(hwnd);
            owner.userReference = null;
        }

    }



    /**
     * Finds the native handle by title. The parent briefly gets a fixed title, nativeLink looks
     * the window up by that title, and then the old title is restored, so the lookup has to happen
     * while the temporary title is set. Only SkinDialog and JFrame parents are handled, and
     * SkinDialog is checked first. Any other parent, an owner that already holds a reference, or a
     * lookup that returns 0 leaves hwnd at 0, and then nothing is stored or registered.
     */
    public void registerWindow(Component parent, SkinWindow owner) {

        // this window needs a reference
        int hwnd = 0;
        if ((owner.userReference == null)) {

            // temporarily change the window title
            if (parent instanceof SkinDialog) {
                SkinDialog dlg = (SkinDialog) parent;
                String previousTitle = dlg.getTitle();

                // set temporary dialog title
                dlg.setTitleAbsolute("java_dialog_frame_dynamic_transparent");
                hwnd = server.nativeLink.getWindowHandle(dlg.getTitle());

                // reset real dialog title
                dlg.setTitleAbsolute(previousTitle);

            } else if (parent instanceof JFrame) {
                JFrame frm = (JFrame) parent;
                String previousTitle = frm.getTitle();

                // set temporary frame title
                frm.setTitle("java_dialog_frame_dynamic_transparent");
                hwnd = server.nativeLink.getWindowHandle(frm.getTitle());

                // reset real frame title
                frm.setTitle(previousTitle);

            }
        }
            
        // set the transparency attributes of this window
        if (hwnd != 0) {
            // The handle is boxed into userReference before native registration. The other window
            // methods unbox it with an Integer cast.
            owner.userReference = new Integer(hwnd);
            server.nativeLink.registerWindow(hwnd);
        }
    }



    /**
     * Each row lists the xml file name, the window key, the percent-coordinates flag as a string,
     * the content key, and an optional fifth integrated-tabs flag. The menu rows carry an empty
     * key and "true" as that fifth value. Four-element rows get integrated = false below.
     */
    public void initializeRegistry(SkinRegistry registry) {
        String[][] windows = {
            { "menu.xml", "", "false", null, "true" },                          // top level menubar
            { "menuedit.xml", "", "false", null, "true" },                      // same as above
            { "menuim.xml", "", "false", null, "true" },                        // same as above
            { "menulocal.xml", "", "false", null, "true", },
            { "menusearch.xml", "", "false", null, "true" },
            { "menuconfig.xml", "", "false", null, "true"},
            { "menufriend.xml", "", "false", null, "true" },
            { "menuservice.xml", "", "false", null, "true" },
            { "menuprotocol.xml", "", "false", null, "true" },
            { "main.xml", "MAIN", "false", null},                               // main qnext console
            { "maintitle.xml", "MAIN.Title", "false", null},                    // main qnext console title bar
            { "acctlogon.xml", "ACCOUNT_LOGON", "false", null},                 // account logon dialog
            { "newacct1.xml", "CREATE_ACCOUNT_1", "false", null},               // new account dialog (first panel)
            { "newacct2.xml", "CREATE_ACCOUNT_2", "false", null},               // new account dialog (second panel)
            { "newacct3.xml", "CREATE_ACCOUNT_3", "false", null},               // new account dialog (third panel)
            { "alert.xml", "ALERT", "false", null},                             // qnext popup alert
            { "version.xml", "VERSION", "false", null},                         // qnext version
            { "shutdown.xml", "SHUTDOWN", "false", null},                       // qnext shutdown
            { "openurl.xml", "OPEN_URL", "false", null},                        // open url
            { "wizard.xml", "WIZARD", "false", null },                          // account wizard
            { "about.xml", "ABOUT", "false", null},                             // QNext About box
            { "noconnect.xml", "NO_CONNECT", "false", null},                    // internet connection error
            { "addacct.xml", "ADD_ACCOUNT", "false", null},                     // add account
            { "removeacct.xml", "REMOVE_ACCOUNT", "false", null},               // remove account
            { "search.xml", "SEARCH", "false", null},                           // local search dialog
            { "feedback.xml", "FEEDBACK", "false", null},                       // feedback dialog
            { "settings.xml", "SETTINGS", "false", null},                       // settings dialog
            { "acctstate.xml", "ACCOUNT_STATE", "false", null},                 // account state dialog
            { "port.status.xml", "PORT_STATUS", "false", null},                 // qnext port status
            { "addpeer.xml", "ADD_PEER", "false", null},                        // add node dialog
            { "emailacct.xml", "EMAIL_ACCOUNT", "false", null},                 // EMail account
            { "emailcontacts.xml", "EMAIL_CONTACTS", "false", null},            // EMail contacts
            { "emailnew.xml", "EMAIL_NEW", "false", null},                      // new EMail
            { "restart.xml", "RESTART", "false", null},                         // restart console
            { "peerprop.xml", "PEER_PROPERTIES", "false", null},                // peer properties dialog
            { "zonesearch.xml", "ZONE_SEARCH", "false", null},                  // qnext zone search
            { "close.xml", "CLOSE_APP", "false", null},                         // close dialog
            { "zoneprop.xml", "ZONE_PROPERTIES", "false", null},                // zone properties
            { "automatic.xml", "AUTOMATIC", "false", null},                     // automatic dialog
            { "connectwizard1.xml", "CONNECTION_WIZARD_1", "false", null},      // connection wizard
            { "connectwizard2.xml", "CONNECTION_WIZARD_2", "false", null},      // connection wizard
            { "connectwizard3.xml", "CONNECTION_WIZARD_3", "false", null},      // connection wizard
            { "connectwizard4.xml", "CONNECTION_WIZARD_4", "false", null},      // connection wizard
            { "connectwizard5.xml", "CONNECTION_WIZARD_5", "false", null},      // connection wizard
            { "connectwizard6.xml", "CONNECTION_WIZARD_6", "false", null},      // connection wizard
            { "connectwizard7.xml", "CONNECTION_WIZARD_7", "false", null},      // connection wizard
            { "connectinfo.xml", "CONNECTION_WIZARD_INFO", "false", null},      // connection wizard info
            { "manage.xml", "MANAGE_QCAST", "false", null},                     // manage q-cast mode
            { "invite.xml", "INVITE_QCAST", "false", null},                     // invite to q-cast mode
            { "create.xml", "CREATE_WIZARD", "false", null},                    // create wizard
            { "createwizard1.xml", "CREATE_WIZARD_1", "false", null},           // create wizard (first panel)
            { "createwizard2.xml", "CREATE_WIZARD_2", "false", null},           // create wizard (second panel)
            { "quickstart.xml", "QUICKSTART", "false", null },                  // quick start dialog
            { "controlpanel.xml", "CONTROL.PANEL", "false", null },             // control panel dialog
            { "nonvisual.xml", "NONVISUAL", "false", null },                    // main non-visual window
            { "advertise.xml", "ADVERTISEMENT", "false", null },                // advertisement window
            { "localprop.xml", "LOCAL_PROPERTIES", "false", null },             // local content properties
            { "closelocal.xml", "CLOSE_LOCAL", "false", null },                 // close local window
            { "serviceprop.xml", "SERVICE_PROPERTIES", "false", null },         // service properties dialog
        };

        // load translations
        registry.loadLanguage("qnext");
        // Both translation sets are loaded before any frame below is added to the registry.
        registry.loadLanguage("size");


        // add system windows
        for (int i = 0; i < windows.length; i++) {

            // load integrated tab status
            boolean integrated = false;
            // Only five-element rows carry the flag, and checking the length keeps the code from
            // indexing past the end of the four-element rows.
            if (windows[i].length == 5) {
                integrated = windows[i][4].equals("true") ? true : false;
            }

            // register window
            registry.add(new SkinRegisteredFrame(
                windows[i][1],                  // window key
                windows[i][2].equals("true"),   // use percent coordinates
                windows[i][3],                  // content key
                server.getJarPath(),            // path to jarfile in classpath
                "qnext/resources/xml/" + windows[i][0],   // path to xml window definition file
                "qnext/resources/xml",          // default folder for xml resources
                integrated));                   // whether or not to allow integrated tabs
        }


        // add menu windows
        for (int i = 0; i < server.getNodeMenus().size(); i++) {
            // After the fixed windows are added, each PeerNodeMenu held by the server registers
            // its own entries into the same registry.
            PeerNodeMenu menu = (PeerNodeMenu) server.getNodeMenus().get(i);
            menu.initializeSkinRegistry(registry);
        }
    }



    /**
     * Builds two strings, always in the same order. Index 0 is the user tree's selection state, or
     * "SelectedFriend=none" when no tree exists. Index 1 is "MainConsole=" followed by the
     * application's window state string. They are rebuilt on every call, so callers always see the
     * current state.
     */
    private String[] getStateStrings() {

        // return current window states

        String[] dflt = new String[2];

        // selected friend string
        if (server.qnextApp.getUserTree() != null) {
            dflt[0] = server.qnextApp.getUserTree().getSelectionState();
        } else {
            dflt[0] = "SelectedFriend=none";
        }

        // main console string
        dflt[1] = "MainConsole=" +
            server.qnextApp.getWindowStateString();
        
        return dflt;
    }



    /**
     * Calls skin.synchronizeState once per state string, selection first and then console state,
     * passing the same frame and controls each time.
     */
    public void synchronizeState(SkinFrame key, ArrayList controls) {
        // synchronize skin control state to QNext application
        String[] stateStrings = getStateStrings();
        for (int i = 0; i < stateStrings.length; i++) {
            server.skin.synchronizeState(key, controls, stateStrings[i]);
        }
    }



    /**
     * Returns true when value equals either current state string, ignoring case. For example, with
     * no user tree "selectedfriend=none" evaluates to true. The key parameter is not used.
     */
    public boolean evaluateState(SkinFrame key, String value) {
        // return value of window state string
        String[] stateStrings = getStateStrings();
        for (int i = 0; i < stateStrings.length; i++) {
            if (stateStrings[i].equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }



    public JFrame getApplicationFrame() {
        return server.getMainFrame();
    }



    /**
     * Returns null for every type.
     */
    public SkinControlPaneBridge getControlPaneBridge(String type) {
        return null;
    }



    /**
     * Expects a user tree with a selected contact. Every node menu whose name matches, ignoring
     * case, receives the contact's node id and the message, not just the first match.
     */
    private void notifyPeerNode(String name, String message) {
        ClientTreeNode clientNode = server.qnextApp.getUserTree().getSelectedContact();
        ServiceManager nodeMenus = server.getNodeMenus();
        for (int i = 0; i < nodeMenus.size(); i++) {
            PeerNodeMenu menu = (PeerNodeMenu) nodeMenus.get(i);
            if (menu.getName().equalsIgnoreCase(name)) {
                menu.actionPerformed(clientNode.getNodeId(), message);
            }
        }
    }


    /**
     * commands[1] picks the category, and commands[0] is never read here. Category names are
     * compared case-sensitively, so "ZONE" goes to the zone frame with the whole array while
     * lowercase "zone" is handled further down. Each branch checks count before it reads a further
     * index. Unknown categories or sub-commands are ignored and have no effect.
     */
    public void handleAction(InstanceQuery owner, String[] commands, int count) {

        if (count < 2) { return; }

        if (commands[1].equals("LIVE")) {
            server.getLiveFrame().parseAction(owner, commands, count);

        } else if (commands[1].equals("ZONE")) {
            server.getZoneFrame().parseAction(owner, commands, count);

        } else if (commands[1].equals("account")) {
            if (count < 3) { return; }                   

            // show account settings dialog
            if (commands[2].equals("settings")) {
                server.qnextApp.editContactSettings();

            }

        } else if (commands[1].equals("help")) {
            if (count < 3) { return; }                  

            // show help contents
            if (commands[2].equals("contents")) {
                // The placeholder sits at index 2 so that applicationBrowser's join yields exactly
                // "%QNURL_CONTENTS%", which the table then maps through "URLQC".
                String[] newcommands = { "", "", "%QNURL_CONTENTS%" };
                applicationBrowser(newcommands, newcommands.length);                        // launch help contents

            }

        } else if (commands[1].equals("embed")) {
            if (count < 3) { return; }                   

            // toggle embedded client collapse
            if (commands[2].equals("toggle")) {
                server.qnextApp.toggleCollapse();                       // toggle collapse

            }


        } else if (commands[1].equals("friend")) {
            if (count < 3) { return; }                   

            // pass tool commands to the user tree
            if (commands[2].equals("tool")) {
                if (count < 4) { return; }                       // tool command requires menu name in third slot

                server.qnextApp.getUserTree().performAction(commands[3]);

                // pass peer node commands to the matching menu
            } else if (commands[2].equals("peernode")) {
                if (count < 5) { return; }                       // peernode command requires name and message

                notifyPeerNode(commands[3], commands[4]);       // notify peer node

            }

        } else if (commands[1].equals("zone")) {
            if (count < 3) { return; }                   

            // zone related search
            if (commands[2].equals("search")) {
                server.searchEngine.showWindow();

                // open the zone wizard
            } else if (commands[2].equals("wizard")) {
                server.qnextApp.getMainMenu().performAction(102, null);         // go to zone wizard

            }

        } else if (commands[1].equals("layout")) {
            if (count < 3) { return; }                   

            // handle local zone property tools
            if (commands[2].equals("tool")) {
                if (count < 4) { return; }                       // tool command requires menu name in third slot

                server.qnextApp.getLocalZoneTree().performToolAction(commands[3]);    // layout tool tree nodes

                // save configuration dirty bit
            } else if (commands[2].equals("save")) {
                server.qnextApp.checkConfigurationClose(owner, true);               // save dirty configuration

            }

        } else if (commands[1].equals("service")) {
            if (count < 3) { return; }                   

            // handle service property tools         
            if (commands[2].equals("tool")) {
                if (count < 4) { return; }                       // tool command requires menu name in third slot
                server.qnextApp.getServiceTree().performAction(commands[3]);   // pass tool event to PeerNode

            }

        } else if (commands[1].equals("connection")) {
            if (count < 3) { return; }

            // show peer connection dialog
            if (commands[2].equals("status")) {
                server.showPortStatus();                        // show status

            }

        } else if (commands[1].equals("tool")) {
            if (count < 3) { return; }

            // show tool plugins menu
            if (commands[2].equals("plugins")) {
                MenuListeners.attachMenu(server, owner, 0);     // show plugin menu

            }

        } else if (commands[1].equals("browser")) {
            if (count < 3) { return; }

            // show current webpage status
            if (commands[2].equals("status")) {
                // Opens the same port status view as the "connection status" command.
                server.showPortStatus();                // show status

            }
        }
    }



    /**
     * Tokens without the "qnext.inset." prefix return null, and every token with the prefix
     * returns a number. The prefix test is case-sensitive while the four names are compared
     * ignoring case, so "qnext.inset.TOP" yields the top padding but "QNEXT.inset.top" yields
     * null. A prefixed token returns 0 when c is null, when c is not a ServiceBoxPanel, or when it
     * names no known side.
     */
    public Double evaluateExpressionToken(String token, JComponent c, Border b) {

        // qnext: token starts all math variables
        if (token.startsWith("qnext.inset.")) {

            // return padding insets of the parent grid panel
            if (c != null) {
                if (c instanceof ServiceBoxPanel) {
                    // Assumes a ServiceBoxPanel's parent is a GridPanel. Any other parent type
                    // makes this cast throw ClassCastException.
                    GridPanel parent = (GridPanel) c.getParent();
                    Insets paddingInsets = parent.getPaddingInsets();
                    if (token.equalsIgnoreCase("qnext.inset.top")) { return new Double(paddingInsets.top); }
                    if (token.equalsIgnoreCase("qnext.inset.left")) { return new Double(paddingInsets.left); }
                    if (token.equalsIgnoreCase("qnext.inset.bottom")) { return new Double(paddingInsets.bottom); }
                    if (token.equalsIgnoreCase("qnext.inset.right")) { return new Double(paddingInsets.right); }
                }
            }

            return new Double(0);

        // unknown math variable
        } else {
            return null;
        
        }
    }



    public String browseForFolder(int windowType, JFrame parent, String title, String defaultLocation) {
        return server.nativeLink.browseForFolder(windowType, parent, title, defaultLocation);
    }



    /**
     * Forwards every argument unchanged to the native layer and returns whatever nativeLink gives
     * back.
     */
    public String[] getOpenFileName(
        int windowType,
        JFrame parent,
        String defaultPath,
        String title,
        String filter,
        String[] extensions,
        int filterIndex,
        boolean multiSelect,
        boolean saveSettings) {

        return server.nativeLink.getOpenFileName(windowType, parent, defaultPath, title, filter, extensions, filterIndex, multiSelect, saveSettings);
    }



    /**
     * Unlike the open dialog, this method is synchronized on the bridge, so save requests run one
     * at a time. It shares that monitor with the pause in applicationRestart.
     */
    synchronized public String getSaveFileName(
        int windowType,
        JFrame parent,
        String defaultPath,
        String title,
        String filter,
        String[] extensions,
        int filterIndex) {

        return server.nativeLink.getSaveFileName(windowType, parent, defaultPath, title, filter, extensions, filterIndex);
    }
}
