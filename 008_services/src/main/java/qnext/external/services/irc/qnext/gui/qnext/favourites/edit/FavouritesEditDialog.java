/*
 * Dialog for editing one favourite channel entry, built on FavouritesEditForm. setNetworks fills
 * the network box with group names and registers a listener that rebuilds the server box whenever
 * a network is chosen, with "All" meaning every group. populate loads an entry into the form and
 * shows the dialog, and the getters read the edited values back. Hiding the window calls
 * onDeactivate, and activation changes are forwarded to the SkinStateListener; dispose detaches
 * listeners and models on the UI thread.
 */
package qnext.external.services.irc.qnext.gui.qnext.favourites.edit;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;

import qnext.external.services.common.gui.SortedComboBoxModel;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.SkinStateListener;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.qnext.config.server.IrcServerList;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;
import qnext.external.services.irc.qnext.gui.qnext.favorites.FavoriteEntry;
import qnext.services.api.SkinAPI;

public class FavouritesEditDialog extends AbstractSkinDialogView implements ConfigButtonListener {

  private static final boolean enableDebug = false;
  private final SkinStateListener listener;
  private final FavouritesEditForm form;
  private final SkinDialog dialog;
  private SkinFrameAdapter frameListener;
  private IrcServerList networks;
  private ItemListener itemListener;

  /**
   * Sorts "All" ahead of every other name and the rest case-insensitively: "efnet", "All",
   * "DALnet" become All, DALnet, efnet.
   */
  private SortedComboBoxModel networkModel = new SortedComboBoxModel(new Comparator() {
    public int compare(Object o1, Object o2) {
      String s1 = o1.toString();
      String s2 = o2.toString();
      if (s1.equals("All")) {
        return -1;
      }
      if (s2.equals("All")) {
        return 1;
      }
      return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
    }
  });

  /**
   * Only null or an IrcServer can become the selection; any other value is ignored.
   */
  private SortedComboBoxModel serverModel = new SortedComboBoxModel() {
    public void setSelectedItem(Object anObject) {
      if (null == anObject) {
        ;
      } else if (anObject instanceof IrcServerList.IrcServer) {
        ;
      } else {
        return;
      }
      super.setSelectedItem(anObject);
    }
  };

  public FavouritesEditDialog(SkinAPI manager, SkinDialog dialog, SkinStateListener listener) {
    this.listener = listener;
    this.dialog = dialog;

    form = new FavouritesEditForm();
    model = form.getContext();
    model.setSkinApi(manager);
    model.setDialog((JDialog) dialog);
    model.setFrame(dialog.getFrame());

    // The action name given to the state handler is the form's skin component name.
    ApplicationActionHandler stateHandler = new AbstractConfigDialogPanel() {
      @Override
      protected String getActionName() {
        return FavouritesEditSkin.getInstance().getComponentName();
      }
    };

    stateHandler.setOwner(this);
    model.setCallback(stateHandler);

    initFrameListener();
  }

  private void initFrameListener() {
    // The skin dialog is created before the listener is attached to its frame.
    model.getLayout().createSkinDialog();

    frameListener = new SkinFrameAdapter() {
      public void windowHidden() {
        onDeactivate();
      }
    };

    model.getSkinFrame().addSkinFrameListener(frameListener);
  }

  /**
   * Uses the shared sorted models, caps the visible rows to 4 networks and 3 servers, adds each
   * group name, then wires the refill listener.
   */
  public void setNetworks(final IrcServerList networks) {
    this.networks = networks;
    form.getNetworkBox().setModel(networkModel);
    form.getServerBox().setModel(serverModel);

    form.getNetworkBox().setMaximumRowCount(4);
    form.getServerBox().setMaximumRowCount(3);

    Iterator it = networks.groupIterator();

    while (it.hasNext()) {
      IrcServerList.ServerGroup group = (IrcServerList.ServerGroup) it.next();
      form.getNetworkBox().addItem(group.getName());
    }

    itemListener = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // A change fires both a deselect and a select event; only the select event rebuilds the
        // list.
        if (ItemEvent.SELECTED != e.getStateChange()) {
          return;
        }
        String groupName = (String) e.getItem();

        if (null == groupName) {
          return;
        }

        serverModel.removeAllElements();

        // "All" collects the servers of every group; any other name uses only that group, and an
        // unknown or empty group leaves the box empty.
        if (groupName.equals("All")) {
          Iterator groupIterator = networks.groupIterator();

          while (groupIterator.hasNext()) {
            IrcServerList.ServerGroup ig = (IrcServerList.ServerGroup) groupIterator.next();
            serverModel.addAll(ig.getServers());
          }
        } else {
          IrcServerList.ServerGroup ig = networks.getGroup(groupName);
          if (null != ig) {
            Set s = ig.getServers();
            if (null != s && s.size() != 0) {
              serverModel.addAll(s);
            }
          }
        }

        // Selects the first server whenever the rebuilt list has any.
        if (form.getServerBox().getItemCount() > 0) {
          form.getServerBox().setSelectedIndex(0);
        }
      }
    };

    form.getNetworkBox().addItemListener(itemListener);

    // The listener was added after the names, so deselecting first makes selecting index 0 a real
    // change that reaches it and fills the server box.
    form.getNetworkBox().setSelectedIndex(-1);

    if (form.getNetworkBox().getItemCount() > 0) {
      form.getNetworkBox().setSelectedIndex(0);
    }

  }

  /**
   * Clears stuff to help garbage collection.
   */
  @Override
  public void dispose() {
    // Runs on the UI thread: removes both listeners and swaps in two-item throwaway models so the
    // boxes no longer hold the sorted models, which are then dropped.
    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        model.getSkinFrame().removeSkinFrameListener(frameListener);
        form.getNetworkBox().removeItemListener(itemListener);
        String[] zeros = {"Swing", "sucks"};
        form.getNetworkBox().setModel(new DefaultComboBoxModel(zeros));
        form.getServerBox().setModel(new DefaultComboBoxModel(zeros));
        form.getServerBox().setSelectedIndex(0);
        form.getServerBox().setSelectedIndex(1);
        form.getNetworkBox().setSelectedIndex(0);
        form.getNetworkBox().setSelectedIndex(1);
        networkModel = null;
        serverModel = null;
      }
    });
    
    super.dispose();
  }

  public void setDialogTitle(String title) {
    model.getSkinFrame().getSkinContentPane().setTitle(title);
  }

  public void setCenteredSize(Dimension dim) {
    // Centres the dialog over its owner frame; a null size does nothing. A frame at (100, 100)
    // sized 800 by 600 and a size of 400 by 300 give x = 100 + (800 - 400) / 2 = 300 and y = 100 +
    // (600 - 300) / 2 = 250.
    if (dim != null) {
      Rectangle frameRect = model.getFrame().getBounds();
      int x = (int) (frameRect.getX() + (frameRect.getWidth() - dim.getWidth()) / 2);
      int y = (int) (frameRect.getY() + (frameRect.getHeight() - dim.getHeight()) / 2);
      ((SkinDialog) model.getDialog()).setBounds(x, y, (int) dim.getWidth(), (int) dim.getHeight());
    }
  }

  public void onUninstall() {
  }

  public boolean isAutoConnect() {
    return form.isAutoConnectSelected();
  }

  public String getChannel() {
    return form.getChannel();
  }

  public String getDescription() {
    return form.getDescription();
  }
  
  public String getPassword() {
    return form.getPassword();
  }
  
  public String getServerName() {
    // A String selection is returned as is, an IrcServer yields its host, and anything else,
    // including no selection, yields an empty string.
    Object s = form.getServer();
    if (s instanceof String) {
      return (String) s;
    } else if (s instanceof IrcServerList.IrcServer) {
      return ((IrcServerList.IrcServer) s).getHost();
    } else {
      return "";
    }
  }
  
  public String getNetwork() {
    return form.getNetwork();
  }

  public final void loadDefaults() {
    populate(new FavoriteEntry());
  }
  
  public final void populate(FavoriteEntry fe) {
    // The dialog is disabled while it is filled; onActivate and onDeactivate enable it again.
    dialog.setEnabled(false);

    form.setChannel(fe.getChannel());
    form.setDescription(fe.getDescription());
    form.setPassword(fe.getLocale());
    form.setAutoConnect(fe.isAutoConnect());
    // The network is set before the server because choosing a network rebuilds the server list.
    form.setNetwork(fe.getNetwork());

    // With networks known, the host is matched to an IrcServer, the only kind of value serverModel
    // accepts as a selection.
    if (networks != null) {
      form.setServer(networks.findByHost(fe.getServer()));
    } else {
      form.setServer(fe.getServer());
    }

    form.focusChannel();
    setDialogVisible(true);
  }

  public void reset() {
  }

  /**
   * Both activation handlers re-enable and focus the dialog before notifying the listener.
   */
  public void onActivate() {
    dialog.setEnabled(true);
    dialog.requestFocus();
    listener.onActivate();
  }

  public void onDeactivate() {
    dialog.setEnabled(true);
    dialog.requestFocus();
    listener.onDeactivate();
  }

}
