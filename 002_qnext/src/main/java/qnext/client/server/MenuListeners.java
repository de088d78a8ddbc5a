package qnext.client.server;

import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The Peer Menulistener class provided common menu listener construction for
 * various menu components. 
 */
public final class MenuListeners {

  /**
   * Denotes that the menu to present is the main application menu.
   */
  public static final int MAIN_MENU       = 0;
  
  /**
   * Denotes that the menu to present is the peer popup menu.
   */
  public static final int PEER_MENU       = 1;

  /**
   * This method will attach a mouse listener to the base component of the
   * instance query passed in as a parameter. A click on the component
   * shows the menu of the given type.
   *
   * @param context         Protected server context reference
   */
  public static void attachMenu( final QNextServer context,
                                 final InstanceQuery query,
                                 final int menuId ) {

      // The listener is added on every call, so attaching twice shows the menu twice per click.
      query.getBaseComponent().addMouseListener( new MouseListener() {

         public void mouseReleased( MouseEvent e ) {}
         public void mousePressed( MouseEvent e ) {}
         public void mouseExited( MouseEvent e ) {}
         public void mouseEntered( MouseEvent e ) {}
         public void mouseClicked( MouseEvent e ) {
         
             // Any mouse button click opens the menu.
             showMenu( context, e, menuId );
             }
         });
      }

  /**
   * This method will show a menu provided a menu type and a mouse event
   */
  private static void showMenu( QNextServer context,
                                MouseEvent e,
                                int menuId ) {

      SkinPopupMenu menu = null;
      
      // Any other menu id leaves menu null, and nothing is shown.
      switch (menuId) {

        case MAIN_MENU:
             menu = context.qnextApp.getMainMenu().createPopupMenu();
             break;
             
        case PEER_MENU:
 
             menu = context.getLiveFrame().buildZoneMenu();
             break;
        }

      if (menu != null && menu != null) {
          // Shown at the click position, relative to the clicked component.
          menu.show( e.getComponent(), e.getX(), e.getY() );
          }
      }
  }
