/*
 * Permission-checked entry point for starting and querying file transfers with a peer chosen by
 * uid. Each method first asks the installed security manager for the "fileTransferAPI"
 * QnextPermission, which throws SecurityException when denied. Peer methods then resolve the node
 * through the parent TransferNode's PeerMenuAPI and, only for a Qnext client, get its
 * TransferSession with processFileTransfer(node,false) and delegate to it. The registration
 * methods go to FileMonitorRegistry, and confirmView opens a dialog. FileTransferMonitor is the
 * callback that FileEvent notifies.
 */
package qnext.peernode.transfer;

import com.zalrelix.utility.QnextPermission;

import java.io.File;

import qnext.client.implement.PeerNodeAPI;
import qnext.client.implement.PeerNodeMenu;
import qnext.services.api.PeerMenuAPI;
import qnext.services.peernode.PeerNodeWrapper;

public final class FileTransferAPI extends PeerNodeAPI {
  /**
   * Replace policies passed through to addFile and stored on each FileEvent.
   */
  public final static int QUERY_REPLACE = 0; // replace existing policy - query
  public final static int AUTO_REPLACE = 1; // auto replace existing policy

  public FileTransferAPI(final PeerNodeMenu parent) {
    super(parent);
    final SecurityManager smanager = System.getSecurityManager();
    // The same check runs at construction, so a caller without the permission cannot obtain an
    // instance.
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
  }

  public boolean sendFile(final int uid,
                          final String filename,
                          String sendPath,
                          String destinationPath,
                          final FileTransferMonitor monitor,
                          final boolean asynch,
                          final int replacePolicy) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    if(node.isQnextClient()) {
      // One trailing slash is stripped from each path, e.g. "docs/" becomes "docs".
      if(sendPath.endsWith("/")) sendPath=sendPath.substring(0,sendPath.length()-1);
      if(destinationPath.endsWith("/")) destinationPath=destinationPath.substring(0,destinationPath.length()-1);
      TransferSession manager=((TransferNode)parent).processFileTransfer(node,false);
      // Returns addFile's result; a non-client node or missing session gives false.
      if(manager != null) return manager.addFile(filename,sendPath,destinationPath,asynch,replacePolicy,monitor);
    }
    return false;
  }

  public FileEvent findEvent(final int uid, final String filename, final String sendPath, final boolean receive) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    if(node.isQnextClient()) {
      TransferSession manager=((TransferNode)parent).processFileTransfer(node,false);
      // Null is returned when the node is not a client or has no session.
      if(manager != null) return manager.findEvent(filename,sendPath,receive);
    }
    return null;
  }

  public FileEvent findAbsoluteEvent(final int uid, final String destinationPath, final boolean receive) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    if(node.isQnextClient()) {
      TransferSession manager=((TransferNode)parent).processFileTransfer(node,false);
      if(manager != null) return manager.findEventByPath(destinationPath,receive);
    }
    return null;
  }

  public FileEvent[] getEvents(final int uid) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    if(node.isQnextClient()) {
      TransferSession manager=((TransferNode)parent).processFileTransfer(node,false);
      if(manager != null) return manager.getAllEvents();
    }
    // An empty array, not null, when there is nothing to query.
    return new FileEvent[0];
  }

  public void registerFile(final String filename, final FileTransferMonitor monitor) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    // Registrations are keyed by filename.
    FileMonitorRegistry.registerFile(filename,monitor);
  }

  public void unregisterFile(final String filename) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    FileMonitorRegistry.unregisterFile(filename);
  }

  public boolean hasRegisteredFile(final String filename) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    return FileMonitorRegistry.isRegistered(filename);
  }

  public void addVirtual(final int uid, final String name, final String path) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    // Like the lookups, the virtual-mapping calls do nothing when no session is returned.
    if(node.isQnextClient()) {
      TransferSession manager=((TransferNode)parent).processFileTransfer(node, false);
      if(manager != null) manager.getTransferNodeSet().addMapping(name,path);
    }
  }

  public void removeVirtual(final int uid, final String name) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    if(node.isQnextClient()) {
      TransferSession manager=((TransferNode)parent).processFileTransfer(node, false);
      if(manager != null) manager.getTransferNodeSet().removeMapping(name);
    }
  }

  public String getVirtual(final int uid, final String name) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    final PeerNodeWrapper node = ((TransferNode)parent).getPeerMenuAPI().getNode(uid);
    if(node.isQnextClient()) {
      TransferSession manager=((TransferNode)parent).processFileTransfer(node, false);
      // Null when the node is not a client, has no session, or the name has no mapping.
      if(manager != null) return manager.getTransferNodeSet().lookup(name);
    }
    return null;
  }

  public void confirmView(File file) {
    final SecurityManager smanager = System.getSecurityManager();
    smanager.checkPermission(new QnextPermission("fileTransferAPI"));
    PeerMenuAPI skin=((TransferNode)parent).getPeerMenuAPI();
    // The dialog is parented to the skin's first frame.
    new ConfirmViewDialog(skin,
                          skin.skin.getFrame(0),
                          file.getAbsolutePath()).showDialog();
  }

  /**
   * Callback for FileEvent listeners: fireUpdate calls updateEvent with its complete flag for each
   * one.
   */
  public interface FileTransferMonitor {
    public void updateEvent(final FileEvent event, boolean complete);
    public boolean confirmReceive(final FileEvent event);
  }
}
