/*
 * Collects the answers of a data-tree search and shows them in one of three modes, chosen by the
 * constructor: a combo box of album names, a list of photo views, or a tree mode that descends
 * into albums. Starting the state machine sends the search item's Duid and a Name field request
 * through selectList. Answers come back through UpdateHandler.onClose, which drops duplicates and
 * schedules them on an IndexedUpdateQueue model. The model's updateItem later builds combo entries
 * or PhotoItem views. In tree mode each album found spawns a child SearchResults that shares the
 * filter graph, controller and ResultsState, so all sub-searches feed one list model and one set
 * of counters.
 */
package qnext.external.services.sphoto.viewer;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidRecord;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.CloseListener;
import qnext.external.services.common.data.interf.CompletionListener;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.client.NodeRef;
import qnext.external.services.common.gui.IndexedUpdateQueue;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.album.model.Album;
import qnext.external.services.sphoto.tile.AlbumNode;
import qnext.external.services.sphoto.tile.ImageRectUniTile;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.model.LabelHolder;
import qnext.services.api.ClientAPI;

public class SearchResults extends LifecycleComponent {
   public static final int TYPE_COMBO = 0;
   public static final int TYPE_LIST = 1;
   public static final int TYPE_TREE = 2;
   public static final String DEFAULT_NAME = "Search Results";

   /**
    * Used only in combo mode; it stays at NO_SELECTION until an item named DEFAULT_NAME is
    * selected.
    */
   private int selectedIndex = -1;
   private static final int NO_SELECTION = -1;
   /**
    * Maps each owner Duid to its registered PhotoItem. Only the list and tree constructors create
    * this map.
    */
   private Hashtable viewsByDuid;
   private Album placeholderItem;
   private PhotoBrowserView resultsPanel;
   private JComboBox comboBox;
   private ResultsListModel listModel;
   private ComboListModel comboModel;
   private TreeItem searchInfo;
   private HashSet pendingDuids;
   private LabelHolder searchFilter;
   private ClientAPI clientApi;
   private CompletionListener selectList;
   private CloseListener inUpdateHandler;
   private ResultsState state = new ResultsState();
   private int mode;
   private boolean matchAll;
   private List pendingViews;
   private IndexListener indexListener;
   private PhotoViewerPanel controller;
   private Duid filterDuid;
   private ResultListener resultListener;
   // 0 until destroy() has been entered, then 1
   private int destroyState = 0;

   public interface ResultListener {
      void onResult(SearchResults results, Duid duid);
   }

   public interface IndexListener {
      void onIndex(int count);
   }

   /**
    * Combo entry whose text lives in a reusable buffer; equals compares the text content.
    */
   protected class ComboItem {
      private StringBuffer text;

      public ComboItem() {
         text = new StringBuffer();
      }

      public String getText() {
         return text.toString();
      }

      /**
       * Empties the buffer before appending, so the entry always holds exactly the latest text.
       */
      public void setText(String text) {
         this.text.delete(0, this.text.length());
         this.text.append(text);
      }

      @Override
      public int hashCode() {
         return text.hashCode();
      }

      @Override
      public boolean equals(Object other) {
         if (null == other) {
            return false;
         }
         StringBuffer otherText = ((SearchResults.ComboItem) other).text;
         return text.toString().equals(otherText.toString());
      }

      @Override
      public String toString() {
         return getText();
      }
   }

   private class ResultsListModel extends IndexedUpdateQueue {
      @Override
      protected void updateItem(Object item, int index) {
         NodeRef nrf = (NodeRef) item;

         if (null != filterDuid) {
            if (true == filterDuid.equals(nrf.getOwner().getDuid())) {
               ((PhotoPanel) resultsPanel.getHostContainer()).showOverlay(nrf.getOwner());
            }
         }
         final PhotoItem view = createItem(nrf);
         List list = new LinkedList();
         list.add(view);
         SearchResults.this.resultsPanel.addPhotos(list, index);

         // in view mode 1, hand the current photo list to the controller
         if (SearchResults.this.resultsPanel.getViewMode() == 1) {
            List tlist = SearchResults.this.resultsPanel.getThumbnailPhotos();
            controller.setPhotoList(tlist);
            TreeItem prevItem = controller.getCurrentItem();
            if (null != prevItem && tlist.contains(prevItem)) {
               SearchResults.this.resultsPanel.getThumbnailView().selectByKey(prevItem);
            }
         }

      }

      @Override
      protected void insertItem(Object item, int index) {
         throw new IllegalStateException("Not implemented");
      }

      @Override
      protected void removeItemAt(int index) {
         throw new IllegalStateException("Not implemented");
      }

      @Override
      protected void rebuildIndex() {
         SearchResults.this.resultsPanel.clearPhotos();
      }

   }

   private class ComboListModel extends IndexedUpdateQueue {
      @Override
      protected void updateItem(Object item, int index) {
         NodeRef nrf = (NodeRef) item;
         String name = nrf.getKey().getString("Name");
         ComboItem view = new ComboItem();
         view.setText(name);

         // add a placeholder for the image data to be filled in later
         TreeItem owner = nrf.getOwner();

         // the item may already exist
         Album present = placeholderItem.findAlbumByDuid(owner.getDuid());
         if (null == present) {
            Album aview = new Album("NOT AVAILABLE", owner);
            placeholderItem.insertItem(aview, index);
            present = aview;
         }

         // copy the properties into the placeholder
         present.mergeFrom(nrf.getKey());
         comboBox.insertItemAt(view, index);
         int realIndex = getIndex(index);
         // Selection rule: the first entry named DEFAULT_NAME takes the selection and records it
         // in selectedIndex. An entry at real index 0 is only shown as selected while
         // selectedIndex is still NO_SELECTION. Because that branch leaves selectedIndex at -1, a
         // later DEFAULT_NAME entry can still take over the selection.
         if (view.toString().equals(DEFAULT_NAME) && NO_SELECTION == selectedIndex) {
            selectedIndex = realIndex;
            comboBox.setSelectedIndex(index);
         }
         if (0 == realIndex) {
            if (NO_SELECTION == selectedIndex) {
               comboBox.setSelectedIndex(0);
            }
         }
         comboBox.repaint();
      }

      @Override
      protected void insertItem(Object item, int index) {
         throw new IllegalStateException("Not implemented");
      }

      @Override
      protected void removeItemAt(int index) {
         throw new IllegalStateException("Not implemented");
      }

      @Override
      protected void rebuildIndex() {
         // A rebuild is not expected for combo mode; clearAll reaching here throws.
         throw new IllegalStateException("Not implemented");
      }

   }

   /**
    * Shared setup for every mode; the placeholder Album starts with a placeholder name.
    */
   private SearchResults(TreeItem searchInfo) {
      this.searchInfo = searchInfo;
      placeholderItem = new Album("NOT AVAILABLE", searchInfo);
      inUpdateHandler = new UpdateHandler();
   }

   public SearchResults(JComboBox combo, TreeItem searchInfo) {
      this(searchInfo);
      comboBox = combo;
      mode = TYPE_COMBO;
      comboModel = new ComboListModel();
      pendingDuids = new HashSet();
   }

   public SearchResults(PhotoBrowserView panel, TreeItem searchInfo) {
      this(searchInfo);
      resultsPanel = panel;
      mode = TYPE_LIST;
      listModel = new ResultsListModel();
      state.listModel = listModel;
      viewsByDuid = new Hashtable();
   }

   /**
    * Builds on the list-mode constructor, so tree mode also has a list model and viewsByDuid; it
    * then switches the mode to TYPE_TREE and renames the placeholder to DEFAULT_NAME.
    */
   public SearchResults(PhotoBrowserView panel, LabelHolder label,
         TreeItem results) {
      this(panel, results);
      mode = TYPE_TREE;
      pendingViews = new LinkedList();
      searchFilter = label;
      placeholderItem.setString("Name", DEFAULT_NAME);
   }

   public boolean containsDuid(Duid item) {
      return viewsByDuid.containsKey(item);
   }

   /**
    * SearchLifecycle.getStartState calls selectList, so the filter registration must run before
    * start.
    */
   public void attachFilters() {

      // attach the results to the new search filter
      DynamicFilter resultFilters = getDynamicFilter();
      resultFilters.annotate(this, "getInUpdateList",
            "setOutSelectList");
      resultFilters.accepts(this);

      // start it up
      this.start();
   }

   /**
    * Detaches this component from the shared filter graph without stopping it.
    */
   public void removeFilter() {
      getDynamicFilter().rejects(this);
   }

   public void setOutSelectList(CompletionListener list) {
      selectList = list;
   }

   public CloseListener getInUpdateList() {
      return inUpdateHandler;
   }

   public CompletionListener getSelectList() {
      return selectList;
   }

   public Album getPlaceholderItem() {
      return placeholderItem;
   }

   @Override
   protected ExecutionContext createStateMachine() {
      return new SearchLifecycle(this);
   }

   /**
    * The first call sets destroyState to 1 and tears down; later calls return at once. Only the
    * update handler is released, while the list, views and model are left to the stop state.
    */
   @Override
   public void destroy() {
      if (destroyState == 0) {
         synchronized (this) {
            if (destroyState == 0) {
               destroyState = 1;
            }
         }
      } else if (destroyState == 1) {
         return;
      }
      super.destroy();
      MemoryUtil.release(new Object[]{inUpdateHandler});
      selectList = null;
      resultListener = null;
   }

   private class SearchLifecycle extends StateMachine {
      public SearchLifecycle(BaseComponent component) {
         super(component);
      }

      /**
       * List mode always clears earlier results. Tree mode clears only for the root search, so
       * child searches append into the shared list model. Tree mode also fetches the ClientAPI
       * that matchesSearch needs.
       */
      @Override
      public State getStartState() {

         // for a new search operation, clear the list
         if (TYPE_LIST == mode) {
            listModel.clearAll();
         }
         if (TYPE_TREE == mode) {
            if (searchInfo.equals(RootNode.rootNodeKey)) {
               listModel.clearAll();
            }
            clientApi = (ClientAPI) SearchResults.this.getBuildGraph().getForwardServices().getService(ClientAPI.class);
         }
         TreeItem request = searchInfo;

         // ask for the order fields
         String[] fields = { "Name" };
         // The job for the search item's Duid is sent before the request for its Name field.
         selectList.onJob(request.getDuid());
         selectList.onComplete(new Message(fields));
         return super.getStartState();
      }

      @Override
      public State getStopState() {
         // List mode only unregisters its views. Tree mode first rejects every child search it
         // spawned and then clears.
         if (TYPE_LIST == mode) {
            clearViews();
         }
         if (TYPE_TREE == mode) {
            Iterator iter = pendingViews.iterator();
            while (iter.hasNext()) {
               Object view = iter.next();
               SearchResults.this.getDynamicFilter().rejects(view);
            }
            pendingViews.clear();
            clearViews();
         }
         return super.getStopState();
      }
   }

   private class UpdateHandler implements CloseListener {
      public void onClose(Message msg) {
         // Holds the state machine's lock so results are not processed while the lifecycle changes
         // state, and drops any message that arrives outside the running or halted states.
         synchronized (getStateMachine()) {
            if (false == isRunningOrHalted()) {
               return;
            }
            DuidRecord record = (DuidRecord) msg.getPayload();
            NodeRef[] list = record.getHandles();
            for (int j = 0; j < list.length; j++) {
               NodeRef nrf = list[j];
               // an index of -1 only reports the total count
               if (-1 == nrf.getIndex()) {
                  if (null != indexListener) {
                     indexListener.onIndex(nrf.getCount());
                  }
                  continue;
               }
               TreeItem item = nrf.getOwner();
               Tuid type = item.getTuid();
               // Photo tiles become results. List mode adds them directly. Tree mode adds them
               // only when the parent album matched or the photo's own text matches the label
               // search.
               if (true == type.equals(ImageRectUniTile.tuid5)) {
                  if (TYPE_LIST == mode) {
                     addResult(nrf);
                  }
                  if (TYPE_TREE == mode) {
                     if (matchAll
                           || true == matchesSearch(nrf.getKey())) {
                        // The shared resultCount, read before it is incremented, goes into the new
                        // NodeRef, so matches from all sub-searches are numbered in one sequence:
                        // the first match gets 0, the second gets 1.
                        int count = state.resultCount.get();
                        NodeRef numbered = new NodeRef(nrf.getKey(),
                              item, count, -1);
                        state.resultCount.incrementAndGet();
                        addResult(numbered);
                     }
                     // matchCount counts every photo of the current album, matched or not. For
                     // example, with an album of 3 photos and no match anywhere, the third photo
                     // gives 3 >= 3 with resultCount 0, so the panel switches to thumbnail mode.
                     int numPhotos = state.matchCount.incrementAndGet();

                     // if all photos have been counted and none matched
                     if (numPhotos >= nrf.getCount() &&
                         state.resultCount.get() <= 0 && controller != null) {
                        resultsPanel.setThumbnailMode(true);
                     }
                  }
               } else if (true == type.equals(RootNode.rootTuid)
                     || true == type.equals(AlbumNode.tuid2)) {
                  if (TYPE_COMBO == mode) {
                     queueResult(nrf);
                  }
                  // For each album in tree mode, the photo counter is reset and a child search is
                  // started over that album. setState makes the child use this search's counters
                  // and list model instead of its own.
                  if (TYPE_TREE == mode) {

                     // reset the number of matches for this subfolder
                     state.matchCount.set(0);
                     resultsPanel.setThumbnailMode(false);
                     SearchResults view = new SearchResults(resultsPanel, searchFilter, item);
                        view.setController(controller);
                        view.setState(state);

                     // we didn't verify that the owner matched, but the album matched
                     // so we will show all of the photos from this album.
                     if (true == matchesSearch(nrf.getKey())) {
                        view.matchAll = true;
                     }

                     // register the dependencies for this search result,
                     // this includes the use of a common filtergraph
                     view.setDynamicFilter(getDynamicFilter());
                     view.setBuildGraph(getBuildGraph());
                     view.attachFilters();
                     pendingViews.add(view);
                  }
               }
            }
         }
      }

      /**
       * Owners already in viewsByDuid are skipped. The check only sees views that updateItem has
       * already registered.
       */
      private void addResult(NodeRef nrf) {

         // avoid adding duplicates
         Duid duid = nrf.getOwner().getDuid();
         if (false == viewsByDuid.containsKey(duid)) {
            int index = nrf.getIndex();
            listModel.scheduleAdd(nrf, index);
         }

         // schedule the first-item handling only once
         if (false == state.refreshQueued.get()) {
            state.refreshQueued.set(true);

            // we want to get the first item in the list
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  boolean hasViewer = controller.hasPhotoView();

                  // load the item into the controller if nothing is shown or loaded yet
                  if (resultsPanel.getViewMode() == 1 &&
                     (false == hasViewer ||
                      false == state.loadQueued.get() && searchFilter != null)
                     ) {
                     state.loadQueued.set(true);
                     TreeItem owner = nrf.getOwner();
                     controller.loadItem(owner);
                  }
                  // show the overlay once when no filter duid is set
                  if (null == filterDuid && false == state.selectionSet.get()) {
                     state.selectionSet.set(true);

                     ((PhotoPanel) resultsPanel.getHostContainer()).showOverlay(nrf.getOwner());
                  }

               }
            });
         }
      }

      /**
       * Combo-mode dedupe marks the Duid as pending right away, so a repeated album is dropped
       * even before the queue has processed the first copy.
       */
      private void queueResult(NodeRef nrf) {

         // avoid adding duplicates
         Duid duid = nrf.getOwner().getDuid();
         if (false == pendingDuids.contains(duid)) {
            pendingDuids.add(duid);
            int index = nrf.getIndex();
            comboModel.scheduleAdd(nrf, index);
         }
      }

      /**
       * Joins the name, user comment and image description, one per line, skipping any that are
       * null. For example, name "beach" with only a description "sunset" gives "beach\nsunset".
       * The photo matches when the content search for the filter label returns at least one hit.
       */
      private boolean matchesSearch(PropertyBag key) {

         StringBuffer searchSpace = new StringBuffer();
         String name = key.getString("Name");
         if (null != name) {
            searchSpace.append(name);
         }
         String document = key
               .getString("User Comment");
         if (null != document) {
            searchSpace.append("\n").append(document);
         }
         String description = key.getString("Image Description");
         if (null != description) {
            searchSpace.append("\n").append(description);
         }

         String query = searchSpace.toString();
         return 0 < clientApi.performContentSearch(query, searchFilter
               .getLabel()).length;
      }
   }

   private PhotoItem createItem(NodeRef nrf) {
      TreeItem duid = nrf.getOwner();

      return createView(duid);
   }

   /**
    * Every view is created as TYPE_FULL and is wired to this search's build graph and filter graph
    * before registration.
    */
   private PhotoItem createView(TreeItem duid) {

      // create new view items, attach to fitler chain, start
      DynamicFilter filters = getDynamicFilter();
      PhotoItem pi = new PhotoItem(PhotoItem.TYPE_FULL, duid);
      pi.setBuildGraph(getBuildGraph());
      pi.setDynamicFilter(filters);

      registerView(pi);
      return pi;
   }

   /**
    * The PhotoItem is accepted and started before its image view is built. The image view is then
    * wired through getInUpdateView/setOutSelectView and started. The map entry is added last, and
    * resultListener is notified of the new Duid.
    */
   private void registerView(PhotoItem view) {

      // attach the view items to the filter chain and start them
      DynamicFilter filters = getDynamicFilter();
      filters.annotate(view, "getInUpdateProperty",
            "setOutSelectProperty");
      filters.accepts(view);
      view.start();

      // create a view item for modifying the photo
      PhotoItemView pv = view.getImageView();
      filters.annotate(pv, "getInUpdateView", "setOutSelectView");
      filters.accepts(pv);
      pv.start();
      viewsByDuid.put(view.getDataItem().getDuid(), view);
      if (null != resultListener) {
         resultListener.onResult(this, view.getDataItem().getDuid());
      }
   }

   /**
    * Removes both the image view and the item from the filter graph; the map entry is left to the
    * caller.
    */
   private void unregisterView(PhotoItem view) {

      // detach the view items from the filter chain
      PhotoItemView pv = view.getImageView();
      DynamicFilter filters = getDynamicFilter();
      filters.rejects(pv);
      filters.rejects(view);
   }

   /**
    * Clears the list model, then detaches every registered view and empties the map.
    */
   private void clearViews() {
      listModel.clearAll();
      Collection copy = viewsByDuid.values();
      Iterator iter = copy.iterator();
      while (iter.hasNext()) {
         PhotoItem pi = (PhotoItem) iter.next();
         unregisterView(pi);
      }
      viewsByDuid.clear();
   }

   /**
    * Acts only while the thumbnail view is the current view, and only for a Duid that already has
    * a registered item. createView registers the replacement, which already updates the map and
    * notifies resultListener. The panel's photo list is then updated under the panel's lock, and
    * the old item is detached last.
    */
   public void refreshItem(TreeItem duid) {
      ThumbnailPanel panel = resultsPanel.getThumbnailView();
      if (panel != resultsPanel.getCurrentView()) {
         return;
      }
      Duid owner = duid.getDuid();
      PhotoItem old = (PhotoItem) viewsByDuid.get(owner);
      if (null == old)
         return;
      PhotoItem replacement = createView(duid);
      viewsByDuid.put(owner, replacement);

      // replace the view also on the viewer list
      synchronized (resultsPanel) {
         List list = resultsPanel.getPhotos();
         ListIterator iter = list.listIterator();
         while (iter.hasNext()) {
            PhotoItem next = (PhotoItem) iter.next();

            if (next.getDataItem().equals(duid)) {
               iter.set(replacement);
            }
         }
      }
      // have the panel replace the old item
      panel.replaceItem(replacement);

      // cleanup the old view
      unregisterView(old);
   }

   public void setController(PhotoViewerPanel panel) {
      controller = panel;
   }

   public void setIndexListener(IndexListener listener) {
      indexListener = listener;
   }

   public void setFilterDuid(Duid duid) {
      filterDuid = duid;
   }

   public void setResultListener(ResultListener list) {
      resultListener = list;
   }

   /**
    * Adopts a shared state together with its list model, so a child search adds into its parent's
    * list.
    */
   public void setState(ResultsState state) {
      this.state = state;
      this.listModel = state.listModel;
   }

   /**
    * Counters and flags shared by a root search and all the child searches it spawns.
    */
   private static class ResultsState {

      // load one item only per search operation
      private AtomicBoolean loadQueued = new AtomicBoolean(false);

      // only show the overlay once
      private AtomicBoolean selectionSet = new AtomicBoolean(false);

      // global count for subsearches
      private AtomicInteger resultCount = new AtomicInteger(0);
      /**
       * Photos seen in the album currently being searched; it is reset whenever a new album result
       * arrives.
       */
      private AtomicInteger matchCount = new AtomicInteger(0);
      /**
       * Set by the first addResult, so the first-item Swing task is posted only once per shared
       * state.
       */
      private AtomicBoolean refreshQueued = new AtomicBoolean(false);
      /**
       * The list model all searches sharing this state add their results to.
       */
      private ResultsListModel listModel;
   }

}
