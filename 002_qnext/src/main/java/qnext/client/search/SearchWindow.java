/*
 * Builds a skinned search window and routes searches between the user, the SearchRegistry, a
 * SearchManager dispatcher and a SearchResultTree. A "search" command from the skin passes a
 * session check and goes to registry.addSearch. The registry then calls back into startSearch,
 * which adds the search to the tree and hands a new SearchRequest to the dispatcher to propagate.
 * Requests from peers go straight to the dispatcher, and each peer response either updates one of
 * the user's own searches with hits and counters or is merged into a forwarded request. The
 * selection fields are rebuilt by updateControls and read by parseAction and refreshDescription.
 */
package qnext.client.search;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.utility.Toolbox;

import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.server.PeerThread;
import qnext.client.server.QNextServer;

/**
 * This class implements the zone search window.  This is a skinnable window
 * that can be controlled by skins.
 *
 */
public class SearchWindow implements ApplicationCallback, ActionListener
{
    /**
     * The registry is built during field initialization, before the constructor body runs, and
     * keeps this window as its owner. Its add and remove calls reach refreshControls and
     * startSearch, which use resultsView, so they must not run before initialize has finished.
     */
    protected SearchRegistry registry = new SearchRegistry(this);
    private SearchManager dispatcher = null;
    private QNextServer client = null;
    private SkinApplication window = null;
    private InstanceTextField searchField = null;
    private InstanceComboBox lookInCombo = null;
    private InstanceLabel descriptionLabel = null;
    private SearchResultTree resultsView = null;
    private InstanceQuery openButton = null;
    private InstanceQuery clearButton = null;
    private InstanceQuery removeButton = null;
    private InstanceQuery stopButton = null;
    /**
     * Together with selectedZone, this is cleared and then set again from the current tree
     * selection each time updateControls runs. parseAction's open, remove and stop commands act
     * only on these values.
     */
    private SearchObject selectedSearch = null;
    private SearchHit selectedZone = null;

    /**
     * Creates a new search window frame.
     * @param client the client reference.
     */
    public SearchWindow(QNextServer client)
    {
        this.client = client;
        // The dispatcher exists before initialize runs, so it is in place even if skin setup fails
        // below.
        this.dispatcher = new SearchManager(this);

        // Any setup failure is only printed. The window can then stay null: hideWindow and
        // disposeWindow check for that, but showWindow and the control updates do not.
        try
        {
            this.initialize();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the client application aware of this zone search.
     * @return the client application.
     */
    public QNextServer getClient()
    {
        return (this.client);
    }

    /**
     * Shows the search window on the desktop.
     */
    public void showWindow()
    {
        this.window.setVisible(true);

        // A minimized window is restored to normal state before it is raised, so showing it never
        // leaves it iconified.
        if (this.window.getWindowState() == SkinFrame.WINDOW_MINIMIZE)
        {
            this.window.setWindowState(SkinFrame.WINDOW_NORMAL);
        }

        this.window.toFront();
    }

    /**
     * Hides the search window from the desktop.
     */
    public void hideWindow()
    {
        if (this.window != null)
        {
            this.window.setVisible(false);
        }
    }

    /**
     * Disposes the search window from the desktop.
     */
    public void disposeWindow()
    {
        if (this.window != null)
        {
            this.window.dispose();
        }
    }

    /**
     * Responds to action events that change the window state.
     * @param event the action event data.
     */
    public void actionPerformed(ActionEvent event)
    {
        // Only the two listed event IDs change the window state, and any other ID is ignored. Each
        // case skips setWindowState when the window is already in the target state.
        switch (event.getID())
        {
        case 40010:
            if (this.window.getWindowState() != SkinFrame.WINDOW_MAXIMIZE)
            {
                this.window.setWindowState(SkinFrame.WINDOW_MAXIMIZE);
            }

            break;

        case 40011:
            if (this.window.getWindowState() != SkinFrame.WINDOW_NORMAL)
            {
                this.window.setWindowState(SkinFrame.WINDOW_NORMAL);
            }

            break;
        }
    }

    /**
     * Intialize the user interface of the window.
     * @throws Exception if exception occurs.
     */
    void initialize() throws Exception
    {
        this.window = new SkinApplication();
        // The skin name "ZONE_SEARCH" is the prefix for every component name looked up below.
        this.window.initializeSkin(
            this.client.skin,
            this,
            "ZONE_SEARCH",
            true,
            true);

        this.window.setIconImage(
            Toolkit.getDefaultToolkit().createImage(
                getClass().getResource("/qnext/client/search/image.png")));

        // The native handle is looked up by the title the window has after skin initialization. It
        // is then used to enable the control menu and to register this object for context
        // callbacks.
        int handle = client.nativeLink.getWindowHandle(this.window.getTitle());
        client.nativeLink.setControlMenu(handle, true, true);
        client.nativeLink.addContextCallback(this, handle);

        this.searchField =
                (InstanceTextField)this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.search", InstanceTextField.class);

        this.lookInCombo =
                (InstanceComboBox)this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.lookin", InstanceComboBox.class);

        this.descriptionLabel =
                (InstanceLabel)this.window.getSkinContentPane()
                .findComponent(
                    "ZONE_SEARCH.description", InstanceLabel.class);

        // These four buttons are looked up without a type check, and updateControls checks each of
        // them for null before enabling or disabling it.
        this.openButton =
                this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.open");

        this.clearButton =
                this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.clear");

        this.removeButton =
                this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.remove");

        this.stopButton =
                this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.stop");

        // This local placeholder tree shadows the field of the same name. It only supplies the
        // template, frame and border insets for the SearchResultTree that replaces it.
        InstanceTree resultsView =
                (InstanceTree)this.window.getSkinContentPane()
                .findComponent("ZONE_SEARCH.results", InstanceTree.class);

        ComponentTree resultsTemplate =
                (ComponentTree)resultsView.getComponentTemplate();

        FrameTree resultsFrame = (FrameTree)resultsView.getFrameComponent();
        Insets resultsInset = resultsFrame.getBorderInsets(
            this.client.skin,
            resultsTemplate);

        this.resultsView = new SearchResultTree(
            this,
            this.client,
            this.window,
            resultsTemplate,
            resultsFrame,
            resultsInset);

        // If a scoll pane does not exist, simply replace the tree component as
        // is.
        if (resultsFrame.getScrollPane() == null)
        {
            // The placeholder is removed and the new tree's base component is added to the content
            // container. The frame is then realized around it using the same template.
            this.window.getSkinContentPane().remove(resultsView);
            this.window.getSkinContentPane().getContentContainer().add(
                this.resultsView.getBaseComponent());

            resultsFrame.realizeComponent(
                this.client.skin,
                this.resultsView,
                resultsTemplate);
        }
        else
        {
            // The placeholder's grandparent is taken to be the scroll pane, and the new tree
            // becomes its viewport view. Zero bounds leave sizing to the viewport.
            InstanceScrollPane scrollPaneView =
                (InstanceScrollPane)resultsView.getParent().getParent();
            this.resultsView.setBounds(0, 0, 0, 0);
            scrollPaneView.setViewportView(this.resultsView.getBaseComponent());
        }

        // Runs last because updateControls reads the results tree, the description label and the
        // buttons found above.
        this.refreshControls();
    }

    /**
     * Starts a new search request given the options.
     * @param request the search options.
     */
    public void startSearch(SearchObject request)
    {
        // The tree node is added before the request exists. The request carries the current
        // session id and is marked locally closed before the dispatcher propagates it.
        this.resultsView.addSearch(request);
        request.request =
                new SearchRequest(
                request,
                this.client.getUserAccounts().getCurrentSessionId());

        request.request.setLocalClosed(true);
        this.dispatcher.startPropagate(
            request.getSearchType(),
            request.request,
            null,
            false);
    }

    /**
     * Displays a hit from a remote server tagged in the search.
     * @param hit the zone result object.
     */
    public void showZoneResult(SearchHit hit)
    {
        // Hits that arrive after their search has closed, or that report themselves invalid, are
        // dropped without reaching the tree.
        if (!hit.getSearch().isClosed() && hit.isValid())
        {
            this.resultsView.addZone(hit);
        }
    }

    /**
     * Updates the enable state of the search window controls such as the stop
     * button and open button.
     */
    private void updateControls()
    {
        // With no selection, userObject stays null: Open, Remove and Stop end up disabled and the
        // label shows the string-table default.
        TreePath current = this.resultsView.getSelectionPath();
        Object userObject = null;

        if (current != null)
        {
            userObject = current.getLastPathComponent();
        }

        String description = this.client.skin.findStringTableEntry(
            "zonesearch.results.description");

        boolean isOpenEnabled = false;
        this.selectedSearch = null;
        this.selectedZone = null;

        // For example, selecting a hit node sets the hit's description and enables Open. Selecting
        // a search node shows its started text, enables Remove, and enables Stop only while that
        // search is not closed.
        if (userObject instanceof DefaultMutableTreeNode)
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)userObject;

            if (node.getUserObject() instanceof SearchHit)
            {
                this.selectedZone = (SearchHit)node.getUserObject();
                description = this.selectedZone.getDescription();
                isOpenEnabled = true;
            }

            if (node.getUserObject() instanceof SearchObject)
            {
                this.selectedSearch = (SearchObject)node.getUserObject();
                description = this.selectedSearch.getStartedText();
            }
        }

        this.descriptionLabel.setText(description);

        if (this.openButton != null)
        {
            this.openButton.getBaseComponent().setEnabled(isOpenEnabled);
        }

        if (this.clearButton != null)
        {
            // Clear depends only on the registry holding at least one search, not on the
            // selection.
            this.clearButton.getBaseComponent().setEnabled(
                this.registry.size() > 0);
        }

        if (this.removeButton != null)
        {
            this.removeButton.getBaseComponent().setEnabled(
                this.selectedSearch != null);
        }

        if (this.stopButton != null)
        {
            boolean isStopEnabled = false;

            if (this.selectedSearch != null)
            {
                isStopEnabled = !this.selectedSearch.isClosed();
            }

            this.stopButton.getBaseComponent().setEnabled(isStopEnabled);
        }
    }

    /**
     * Refreshes the current controls of this window by rechecking the state
     * of each item with the internal data model.
     */
    public void refreshControls()
    {
        // The update is wrapped in a Runnable and handed to Toolbox.invokeAndWait rather than
        // called directly. Callers include the registry's add and remove methods, which hold the
        // registry lock while they call this.
        Toolbox.invokeAndWait(
            new Runnable()
        {
            public void run()
            {
                SearchWindow.this.updateControls();
            }
        });
    }

    /**
     * Submits a new search to the engine and informs all neighboring servers.
     * @param type the type of search request to propagate.
     * @param query the query string associated with the request.
     */
    private void submitSearch(int type, String query)
    {
        int uid = this.client.getUserAccounts().getCurrentSessionId();

        // If the current session id matches no session, an error sound plays and nothing is
        // registered.
        if (this.client.getUserAccounts().findSessionById(uid) == null)
        {
            SoundEffects.play("error");
            return;
        }

        this.registry.addSearch(type, query);
    }

    /**
     * Responds to input field actions coming straight from the skin.
     * @param instance the skin field associated with the action to be
     * performed.
     * @param args the argument list to execute.
     * @param count the argument length.
     */
    public void parseAction(InstanceQuery instance, String[] args, int count)
    {
        // The command word is at index 2, so argument lists with three or fewer entries are
        // ignored.
        if (count <= 2)
        {
            return;
        }

        if (args[2].equalsIgnoreCase("search"))
        {
            // A blank or whitespace-only query does nothing. Otherwise the combo's selected frame
            // item supplies the search type, and the field is cleared only after the search is
            // submitted.
            if (this.searchField.getText().trim().length() > 0)
            {
                this.submitSearch(
                    this.lookInCombo.getFrameItemSelected(0),
                    this.searchField.getText().trim());

                this.searchField.setText("");
            }
        }
        else if (args[2].equalsIgnoreCase("open"))
        {
            // Each command passes its own action code to the results tree, together with the
            // selected hit or search. If the needed selection is missing, the command does
            // nothing.
            if (this.selectedZone != null)
            {
                this.resultsView.performAction(
                    102,
                    this.selectedZone,
                    null);
            }
        }
        else if (args[2].equalsIgnoreCase("remove"))
        {
            if (this.selectedSearch != null)
            {
                this.resultsView.performAction(
                    100,
                    null,
                    this.selectedSearch);
            }
        }
        else if (args[2].equalsIgnoreCase("stop"))
        {
            if (this.selectedSearch != null)
            {
                this.resultsView.performAction(
                    101,
                    null,
                    this.selectedSearch);
            }
        }
        else if (args[2].equalsIgnoreCase("clear"))
        {
            // Clear needs no selection and passes neither a hit nor a search.
            this.resultsView.performAction(103, null, null);
        }
    }

    /**
     * Performs actions for a search request propagating through the client
     * space.
     * @param request the request to process.
     * @param remote the remote peer requesting the incoming search.
     * @return always true.
     */
    public boolean handleRequest(SearchRequest request, PeerThread remote)
    {
        // Transient state is rebuilt and the sending peer is stored as the pipe before the
        // dispatcher takes the request. Later responses can then be routed back through that peer.
        request.initializeTransients();
        request.setPipe(remote);
        this.dispatcher.submit(request);
        return (true);
    }

    /**
     * Refresh the description text of the current search specified.
     * @param current the current selected search object.
     */
    public void refreshDescription(final SearchObject current)
    {
        Toolbox.invokeAndWait(
            new Runnable()
        {
            public void run()
            {
                // The identity check means the label changes only if this search is still the one
                // selected when the Runnable runs.
                if (SearchWindow.this.selectedSearch == current)
                {
                    SearchWindow.this.descriptionLabel.setText(
                        current.getStartedText());
                }
            }
        });
    }

    /**
     * Responds to search response events coming from remote servers.
     * @param response the response to process.
     * @param remote the remote peer responding to the request.
     * @return always true.
     */
    public boolean handleResponse(SearchResponse response, PeerThread remote)
    {
        if (this.client.isDebugEnabled("search"))
        {
            System.out.println("Node:" + remote.getUid() + " ID: " +
                response.getSearchID() + " has returned a response");

            System.out.println("\tReporting: " + response.peersSearched +
                " searched");
        }

        // If the peer's removeSearch returns false, the response is dropped. True is still
        // returned, as on every path.
        if (!remote.removeSearch(response))
        {
            return (true);
        }

        // A response whose owner id matches the selected session belongs to one of this user's own
        // searches. Any other response belongs to a request this client forwarded.
        if (this.client.getUserAccounts().getSelectedSession().getUid() ==
                response.getOwnerUID())
        {
            SearchObject event =
                    this.registry.getSearch(response.getSearchID());

            if (event != null)
            {
                // A search that is already closed ignores late responses, so its counters and hits
                // stop changing.
                if (event.isClosed())
                {
                    return (true);
                }

                event.peerCount += response.peersSearched;
                event.zoneCount += response.zonesSearched;
                event.serviceCount += response.servicesSearched;

                if (response.getZoneList() != null)
                {
                    // The zone list is newline-separated. Each line becomes a SearchHit, which
                    // showZoneResult may still filter out.
                    StringTokenizer
                    parser =
                            new StringTokenizer(response.getZoneList(), "\n");

                    while (parser.hasMoreTokens())
                    {
                        this.showZoneResult(
                            new SearchHit(event, parser.nextToken()));
                    }
                }

                if (this.client.isDebugEnabled("search"))
                {
                    System.out.println("\tResponse object closed = " +
                        response.isClosed());

                    System.out.println("\tPropogate count = " +
                        event.request.getPropogateCount());
                }

                // Each closed response lowers the propagate count by one. For example, a count of
                // 2 drops to 1 on the first closed response; the second brings it to 0, which
                // closes the search, refreshes its tree node and, if no results came in, adds the
                // no-zones message.
                if (response.isClosed())
                {
                    event.request.setPropogateCount(
                        event.request.getPropogateCount() - 1);

                    if (event.request.getPropogateCount() == 0)
                    {
                        event.setClosed(true);

                        ((GenericTreeModel)this.resultsView.getModel()).
                                nodeChanged(event.getTreeNode());

                        if (event.resultCount == 0)
                        {
                            this.resultsView.addNoZonesMessage(event);
                        }

                        if (this.client.isDebugEnabled("search"))
                        {
                            System.out.println("Local search ID: " +
                                response.getSearchID() + " has completed");
                        }
                    }
                }

                // The description is refreshed after every accepted response, not only when the
                // search closes, so the counters shown stay current.
                this.refreshDescription(event);
            }
            else
            {
                if (this.client.isDebugEnabled("search"))
                {
                    System.out.println("Local search ID: " + response.getSearchID() +
                        " has been removed");
                }
            }
        }
        else
        {
            // For a forwarded search, the dispatcher finds the matching request. Counters and zone
            // lists from the response are merged into it unless it is already closed.
            SearchRequest request =
                    this.dispatcher.findRequest(response);

            if (request != null)
            {
                if (!request.isClosed())
                {
                    request.peersSearched += response.peersSearched;
                    request.zonesSearched += response.zonesSearched;
                    request.servicesSearched += response.servicesSearched;
                    request.addRemoteZoneList(response.getZoneList());

                    if (response.isClosed())
                    {
                        // Uses the same countdown as local searches: the forwarded request closes
                        // when its propagate count reaches zero.
                        request.setPropogateCount(
                            request.getPropogateCount() - 1);

                        if (request.getPropogateCount() == 0)
                        {
                            request.setClosed(true);
                        }
                    }
                }
            }
        }

        return (true);
    }
}
