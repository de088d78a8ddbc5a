/*
 * Holds one photo from the data tree as a lifecycle component. It keeps a Photo property object
 * seeded from the tree item, plus a view built on first request whose class depends on the type
 * code. When the state machine starts, it sends the item's Duid and then the FIELD_NAMES columns
 * to the outgoing navigation target. Property bags that come back through the incoming display
 * listener are merged into the Photo. rotate() changes the Photo and pushes it to the same target,
 * so setOutSelectProperty must be wired before start or rotate.
 */
package qnext.external.services.sphoto.viewer;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.interf.DisplayListener;
import qnext.external.services.common.data.interf.NavigationListener;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.skin.PhotoViewSkin;
import qnext.external.services.sphoto.ui.slideshow.SlideItem;
import qnext.external.services.sphoto.imagesave.PhotoDownloadView;
import qnext.external.services.sphoto.print.PhotoPrintable;
import qnext.external.services.sphoto.view.zoom.PhotoView;

/**
 *
 * This class represents a photo image loaded from the datastore to be displayed
 * with the given View type.
 */
public class PhotoItem extends LifecycleComponent implements SlideItem {

   // different type of image views
   public static final int TYPE_FULL = 0;
   public static final int TYPE_FIT = 1;
   public static final int TYPE_THUMB = 2;
   public static final int TYPE_CROP = 3;
   public static final int TYPE_OTHER = 4;
   /**
    * Column names sent to the property target when the lifecycle starts, as the field list
    * requested for this item.
    */
   private static final String[] FIELD_NAMES = { "Name", 
                                                 "Width [Pixels]",
                                                 "Height [Pixels]",
                                                 "Size [Bytes]",
                                                 "DateModified",
                                                 "BitDepth",
                                                 "RotationDegree",
                                                 "Type",
                                                 "Encoding",
                                                 "FrameRate"
                                               };

   private PropertyListener propertyListener;
   private Photo properties;
   private NavigationListener propertyTarget;
   private PhotoItemView view;
   private int type;
   private TreeItem dataItem;
   /**
    * Resolved once, at class initialization, by constructing a PhotoPanel; createImageView uses it
    * as the key to look up the viewer service.
    */
   private static Class viewerClass = new PhotoPanel().getClass();
   // 0 until destroy() has been entered, then 1
   private int destroyState = 0;

   /**
    * type is not checked here, so an unknown code only fails when getImageView first builds the
    * view. The Photo starts with a placeholder name until PropertyListener merges real properties
    * into it.
    */
   public PhotoItem(int type, TreeItem data) {
      this.type = type;
      dataItem = new TreeItem(data);
      properties = new Photo("NOT AVAILABLE", data);
      propertyListener = new PropertyListener();
   }

   /**
    * Rotates the Photo and sends it to propertyTarget as the message payload, so the target must
    * already have been set through setOutSelectProperty.
    */
   public void rotate(int angle) {

      // rotate all rotatables
      properties.rotate(angle);
      Photo payload = properties;

      // notify our registered property target, that we have change properties
      Message msg = new Message(payload);
      propertyTarget.onNavigate(msg);
   }

   public void setOutSelectProperty(NavigationListener list) {
      propertyTarget = list;
   }

   public DisplayListener getInUpdateProperty() {
      return propertyListener;
   }

   /**
    * On start, the Duid job request goes out before the field-name message, and only then is the
    * inherited start state returned.
    */
   private class PhotoLifecycle extends StateMachine {

      public PhotoLifecycle(BaseComponent component) {
         super(component);
      }

      @Override
      public State getStartState() {
         Duid request = dataItem.getDuid();
         propertyTarget.onJob(request);
         Message msg = new Message(FIELD_NAMES);
         propertyTarget.onNavigate(msg);
         return super.getStartState();
      }

      @Override
      public State getStopState() {
         return super.getStopState();
      }
   }

   private class PropertyListener implements DisplayListener {

      /**
       * The payload must be a PropertyBag or the cast throws. The merged values update the shared
       * Photo, which is flagged as rotated before its own listeners are notified, so they see the
       * complete change.
       */
      public void onShow(Message msg) {
         PropertyBag bag = (PropertyBag) msg.getPayload();
         properties.mergeFrom(bag);
         properties.setRotated(true);
         properties.notifyListeners();
      }
   }

   /**
    * TYPE_FULL builds this package's PhotoView with the viewer's thumbnail view, while TYPE_FIT
    * builds the imported zoom PhotoView. Every failure is rethrown as IllegalStateException
    * carrying the type and the data item, including the unsupported-type IllegalArgumentException
    * and a failed cast of the service or skin.
    */
   private void createImageView() {
      try {
         PhotoPanel viewer = (PhotoPanel) getServiceLocator().getService(viewerClass);
         PhotoViewSkin skin = (PhotoViewSkin) viewer.getSkinFrame();
         switch (type) {
         case TYPE_FULL:
            view = new qnext.external.services.sphoto.viewer.PhotoView(skin, properties, viewer.view.getThumbnailView());
            break;
         case TYPE_FIT:
            view = new PhotoView(skin, properties);
            break;
         case TYPE_THUMB:
            view = new PreviewPanel(skin, properties);
            break;
         case TYPE_CROP:
            view = new PhotoPrintable(skin, properties);
            break;
         case TYPE_OTHER:
            view = new PhotoDownloadView(skin, properties);
            break;
         default:
            throw new IllegalArgumentException("This ViewerPhotoImage type is not supported.");
         }
         // The new view shares this item's build graph.
         view.setBuildGraph(getBuildGraph());
      } catch (Exception e) {
         throw new IllegalStateException("ViewerPhotoImage could not be constructed. type: "
               + type + " " + e.toString() + " typeDataPair: "
               + dataItem);
      }
   }

   @Override
   protected ExecutionContext createStateMachine() {
      return new PhotoLifecycle(this);
   }

   /**
    * Builds the view on the first call only; later calls return the same instance until destroy
    * sets it to null.
    */
   public PhotoItemView getImageView() {
      if (null == view) {
         createImageView();
      }
      return view;
   }

   public Photo getProperties() {
      return properties;
   }

   public TreeItem getDataItem() {
      return dataItem;
   }

   /**
    * The first call sets destroyState to 1 and runs the teardown, and any later call returns at
    * once.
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
      // The superclass teardown runs first; after it the Photo and the listener are released and
      // every reference is set to null.
      super.destroy();
      MemoryUtil.release(
         new Object[]{
            properties,
            propertyListener
         });
      properties = null;
      propertyListener = null;
      view = null;
      propertyTarget = null;
   }
}
