/*
 * Turns a drop on a file table into a FileListing and hands it, with a command code, to a
 * TransferCodes. importData picks the code from the location mask: 4 gives 10, 8 gives 40, and 16
 * tries 10 and then 40. importWithCommand sends 10 to collectRemoteTransfer, which takes only the
 * remote-table flavor, and 40 to collectLocalTransfer, which takes the local-table flavor or
 * native files. Any failure to read the data becomes null, so the drop is rejected with false
 * instead of an exception.
 */
package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.data.resource.FileListing;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.FileListTransferable;
import qnext.external.services.lib.external.util.path.KPath;

/**
 * Imports data from transferable to an instance of FileListing which can be passed into a TransferCodes.
 *
 */
public class DropImporter {

   /**
    * Imports the transferable for the given import location mask (4, 8 or 16).
    *
    * @return true if a file listing was passed on
    */
   static public boolean importData(TransferCodes problrm,
                                    KPath targetPath,
                                    Transferable tar,
                                    int importLoc) {

      FileListing fles;
      int cmd = -1;

      // The masks are tested in order, so the first that matches decides. TableViewLocal drops use
      // 4 and so take remote data (10); TableViewRemote drops use 8 and so take local or native
      // files (40).
      if(KBitmaskInt.testMask(importLoc,4)) {
         // A null target is only logged; the listing is still built with a null path.
         if(null == targetPath) {
            DebugLog.logMessage("Target path is invalid. Default will be used",
                     DebugLog.LogLevel.WARNING,
                     true);
         }

         cmd = 10;
         fles = importWithCommand(targetPath,tar,cmd,importLoc);
      }
      else if(KBitmaskInt.testMask(importLoc,8)) {
         if(null == targetPath) {
            DebugLog.logMessage("Target path is invalid. Default will be used",
                     DebugLog.LogLevel.WARNING,
                     true);
         }

         cmd = 40;
         fles = importWithCommand(targetPath,tar,cmd,importLoc);
      }
      else if(KBitmaskInt.testMask(importLoc,16)) {
         // With mask 16 the source is unknown, so remote data is tried first. If that yields
         // nothing, or reading it fails, the local or native collection is tried next.
         cmd = 10;

         fles = importWithCommand(targetPath,tar,cmd,importLoc);

         if(null == fles) {
            cmd = 40;
            fles = importWithCommand(targetPath,tar,cmd,importLoc);
         }
      }
      else {
         // A mask with none of the three tested bits is a caller error and throws instead of
         // returning false.
         throw new IllegalArgumentException("Undefined import location: " + importLoc);
      }

      if(null != fles) {
         if(DebugFlags.debugEnabled) {
            DebugLog.logDebug(DebugFlags.tempDir,DebugLog.describe("importData path=" + targetPath +
                                                 "; cmd=" + cmd +
                                                 "; props= " + importLoc + ": ",
                                                 tar.getTransferDataFlavors(),
                                                 0));
         }

         if(-1 == cmd) {
            throw new IllegalStateException("Invalid cmd: " + cmd);
         }

         // The command tells the receiver which direction the listing goes; it is the one whose
         // collection succeeded, e.g. 40 after a fallback.
         problrm.convert(cmd, fles);

         return true;
      }
      else {
         if(DebugFlags.debugEnabled) {
            DebugLog.logMessage(DebugLog.describe("Not supported flavor on " + importLoc + ": ",
                              tar.getTransferDataFlavors(),
                              0),
                     DebugLog.LogLevel.WARNING,
                     false);
         }
      }

      return false;
   }

   /**
    * @param loc last known drop location
    */
   final private static FileListing importWithCommand(KPath targetPath,
                                                      Transferable tar,
                                                      int cmd,
                                                      int loc) {

      // Every failure, Throwable included, is logged and ends in the null below. Callers therefore
      // cannot tell an unreadable drop from an unsupported flavor.
      try {
         if(cmd == 40) {
            return collectLocalTransfer(targetPath, tar, loc);
         }
         else if(cmd == 10) {
            return collectRemoteTransfer(targetPath, tar, loc);
         }
         else {
            // An unknown command is logged and yields null, so importData returns false.
            DebugLog.logMessage("Unknown operations for DnD: " + cmd, DebugLog.LogLevel.ERROR, true);
         }
      }
      catch(UnsupportedFlavorException ex) {
         DebugLog.logException(ex, DebugLog.LogLevel.WARNING);
      }
      catch(IOException ex) {
         DebugLog.logException(ex, DebugLog.LogLevel.WARNING);
      }
      catch(Throwable ex) {
         DebugLog.logException(ex, DebugLog.LogLevel.ERROR);
      }

      return null;
   }

   /**
    * Imports the files depending on the DnD flavor.
    * Java file flavor is used to import elements dragged from the native environment (e.g. Explorer, Shell).
    * Local flavor carries files dragged from the local table of this application.
    */
   final private static FileListing collectLocalTransfer(KPath targetPath,
                                                         Transferable tar,
                                                         int importLoc)
         throws UnsupportedFlavorException, IOException {

      Vector selList = null;

      // The local-table flavor is checked first; if a drop also offers native files, those are
      // ignored.
      if(tar.isDataFlavorSupported(TableViewLocal.localFlavor)) {
         selList = (Vector) tar.getTransferData(TableViewLocal.localFlavor);
         // Bit 1 is added only for data from this application's own table, so native files keep
         // the plain mask; e.g. 8 becomes 9.
         importLoc |= 1;
      }
      else if(FileListTransferable.containsFiles(tar)) {
         File[] files = FileListTransferable.getFiles(tar);

         // A null or empty file array leaves selList null, so no listing is made.
         if((null != files) && (0 < files.length)) {
            selList = new Vector(files.length);

            for(int i = 0; i < files.length; ++i) {
               // Each native File is wrapped in a PersistentFile so the listing holds the same
               // element type as the local flavor.
               selList.add(new PersistentFile(files[i]));
            }
         }
      }

      if(null != selList) {
         return new FileListing(targetPath,
                                selList,
                                importLoc);
      }

      return null;
   }

   final private static FileListing collectRemoteTransfer(KPath targetPath,
                                                          Transferable tar,
                                                          int importLoc)
         throws UnsupportedFlavorException, IOException {

      Vector selList = null;

      // Only the remote-table flavor is accepted here; native files cannot take the 10 path.
      if(tar.isDataFlavorSupported(TableViewRemote.remoteFlavor)) {
         selList = (Vector) (tar.getTransferData(TableViewRemote.remoteFlavor));
         importLoc |= 1;
      }

      if(null != selList) {
         return new FileListing(targetPath,
                                selList,
                                importLoc);
      }

      return null;
   }

}
