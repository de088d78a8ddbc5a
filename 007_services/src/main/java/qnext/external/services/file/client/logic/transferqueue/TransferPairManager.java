package qnext.external.services.file.client.logic.transferqueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.TransferController;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.io.FileCacheManager;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * Manages the known transfer pairs, the currently active transfers and the
 * priority queue of the transfers waiting to be activated.
 */
public final class TransferPairManager
{
    static final int STEP_NONE = 0;
    static final int STEP_ONE = 1;
    
    /**
     * This class defines a pair result with some useful parameters describing
     * how this pair matches with the current sync iterator.
     */
    class PairResult
    {
        /**
         * The compared transfer pair.
         */
        private FileTransfer pair;

        /**
         * A matching result. This member can have one of three values, which
         * are: 0 - not match; 1 - path+direction match; -1 - only path match.
         */
        private int result;

        /**
         * A full constructor.
         */
        public PairResult(FileTransfer pair, int result)
        {
            this.pair = pair;
            this.result = result;
        }

        /**
         * An access method for the transfer pair.
         */
        public FileTransfer getPair()
        {
            return pair;
        }

        /**
         * An access method for the result.
         */
        public int getResult()
        {
            return result;
        }
    }

    /**
     * This class is a wrapper for transfers iterator. It keeps the parameters
     * used to match each pair of the iterator against a node compared by the
     * sync algorithm.
     */
    class TransferIterator
    {
        /**
         * The original iterator for pair infos contained here.
         */
        private TransferEnumerator enumerator;

        /**
         * The parameters used for matching existing pairs to the nodes, which
         * must be compared to them by the sync algorithm.
         */
        private KPath srcPath;

        KPath destPath;

        boolean download;

        private int step;
        
        private FileCacheManager fileCache;

        /**
         * A full constructor.
         */
        public TransferIterator(
                TransferEnumerator enumerator, KPath srcPath,
                KPath destPath, boolean download, int step, FileCacheManager fileCache)
        {
            this.enumerator = enumerator;
            this.srcPath = srcPath;
            this.destPath = destPath;
            this.download = download;
            this.step = step;
            this.fileCache = fileCache;
        }

        public boolean hasNext()
        {
            return enumerator.hasNext();
        }

    /**
     * This function defines number of matching between the next pair with
     * a given sync iterator.
     *
     * @return The next pair with its matching result, which can have one of
     *         three values: 0 - not match; 1 - path+direction match;
     *         -1 - only path match.
     */
    public PairResult next()
    {
    	int result = 0;
        FileTransfer virtualPair = enumerator.next();

        // Completed pairs (state 11) never match.
        if (11 != virtualPair.getState())
        {
            if (download)
            {
                 if (false == virtualPair.localTagExists(fileCache, step))
                 {
                     DebugLog.log("A local path is not found for a given virtual " +
                                    "path due error : " + srcPath, DebugLog.LogLevel.ERROR, false);
                 }
                 else
                 {
                     LocalPath pairDest = fileCache.getEntry(step, destPath);
                     
                     // In download mode the source path is the virtual side that is compared with
                     // the pair's path tag, and the destination is the side that is resolved to a
                     // local entry.
                     ShareVirtualPath candidate = ShareVirtualPath.create(srcPath, "%%");
                     
                     if (virtualPair.getLocalPath(fileCache, step).equals(pairDest))
                     {                         
                         boolean pathMatch = permissions.isSamePath(candidate, virtualPair.getPathTag());

                         // A matching local path with the wrong direction or a different virtual
                         // path gives -1, so the caller can tell a path-only match from no match.
                         if (virtualPair.isDownload() && pathMatch)
                         {
                             result += 1;
                         }
                         else
                         {
                             result -= 1;
                         }
                     } 
                 }
            }
            else
            {
                // In upload mode the roles swap: the destination is the virtual side and the
                // source is resolved locally.
                ShareVirtualPath src = ShareVirtualPath.create(destPath, "%%");

            	if (virtualPair.localTagExists(fileCache, step))
            	{
            	     LocalPath pairSrc = fileCache.getEntry(step, srcPath);
            		
            		if (virtualPair.getLocalPath(fileCache, step).equals(pairSrc))
                    {
                    
                    	boolean pathMatch = permissions.isSamePath(src, virtualPair.getPathTag());
                       
						if (!virtualPair.isDownload() && pathMatch)
						{
							result += 1;
						}
						else
						{
							result -= 1;
						}
                    }                
            	}
                else
                {
                    DebugLog.log("A local path is not found for a given virtual "
                            + "path due error : " + srcPath, DebugLog.LogLevel.ERROR, false);
                }
            }
        }

        return new PairResult(virtualPair, result);
      }
    }

    private static final boolean DEBUG = false;

    static final int NOT_FOUND = -1;

    private PermissionManager permissions;

    /**
     * This member variable defines mapping between the local paths of the
     * active transfers and their KFS file IDs.
     */
    private PathTransferMap activeTransfers;

    /**
     * This member defines mapping between current pair infos and their IDs.
     */
    private TransferMap transferPairs;

    /**
     * This member contains all transfers in the priority, which they must be
     * processed.
     */
    private final LinkedList priorities;

    /**
     * This member defines an associated transfer controller of the current
     * pair infos manager.
     */
    private TransferController transferManager;
    
    /**
     * A full constructor.
     */
    public TransferPairManager(
            TransferController transferManager, PermissionManager permissions, FileCacheManager fileCache,
            int logCapacity)
    {
        this.transferManager = transferManager;
        this.permissions = permissions;
        activeTransfers = new PathTransferMap();
        transferPairs = new TransferMap(fileCache, logCapacity);
        priorities = new LinkedList();
    }

    /**
     * This method adds transfer to the process queue.
     *
     * @param ID The transfer ID, under which the given infosmation is pushed.
     *
     * @param transfer The transfer to hold. It can not be NULL.
     *
     * @throws NullPointerException If the given object is a NULL reference.
     */
    synchronized int addTransfer(Long ID, FileTransfer transfer)
    {
        int newState = 0;

        if (null != transfer)
        {
		    FileCacheManager.logDebug("KFSTransferPairManager.addTransfer(): " +
						       transfer.getSrcPath() + " -> " +
						       transfer.getDestPath());

            // Adding transfer to the tail of priorities list.
            if (false == priorities.contains(ID))
            {
                priorities.add(ID);
            }

            // When the ID was already known, the state of the replaced transfer is returned, not
            // the state of the new one.
            FileTransfer oldTransfer = transferPairs.put(ID, transfer);
            newState = (null == oldTransfer) ? transfer.getState() : oldTransfer.getState();
        }
        else
        {
            throw new NullPointerException("Transfer Pair Info");
        }

        return newState;
    }

    /**
     * This method removes all data associated wiht the given path from the
     * active transfers, the pair infos and the priorities.
     *
     * @param ID The pair ID, removed from the lists and maps.
     *
     * @param path The pair file path, locally associated with the pair. The
     *        only case, when it can be NULL, is the case of failed to execute
     *        transfers.
     */
    synchronized void finishTransfer(Long ID, LocalPath path)
    {
        // Remove mapping between the given path and its made transfer. If the
        // given path is NULL, the transfer is removed using its ID as the key.
        if (null != path)
        {
            this.activeTransfers.unregister(path);
        }
        else
        {
            this.activeTransfers.removeById(ID);
        }

        // Remove the presence of the given pair from the list pair infos.
        transferPairs.takeTransfer(ID, true);

        // LinkedList.remove(Object) drops only the first occurrence of the ID.
        priorities.remove(ID);
        
    }

    /**
     * This method removes all data associated wiht the given path from the
     * active transfers, the pair infos and the priorities.
     *
     * @param ID The pair ID, removed from the lists and maps.
     *
     * @param path The pair file path, locally associated with the pair. The
     *        only case, when it can be NULL, is the case of failed to execute
     *        transfers.
     *
     * @param finalState The final state the current transfer gets in the UI.
     */
    synchronized void finishTransferWithState(Long ID, LocalPath path, int finalState)
    {
        // Remove mapping between the given path and its made transfer. If the
        // given path is NULL, the transfer is removed using its ID as the key.
        if (null != path)
        {
            this.activeTransfers.unregister(path);
        }
        else
        {
            this.activeTransfers.removeById(ID);
        }

        // Get the completing pair info and assign an appropriate final state to
        // it, depending on the given integer value.
        FileTransfer finished = transferPairs.getTransfer(ID);

        if (null != finished)
        {
            // Any other value leaves the transfer's state untouched, but it is still taken out of
            // the maps and the queue.
            switch (finalState)
            {
                case -102:
                {
                    finished.markPaused();
                }
                break;
                case 10:
                {
                    finished.markCancelled();
                }
                break;
                case 11:
                {
                    finished.markCompleted();
                }
                break;
                default:
                {
                }
            }
        }

        // Remove the presence of the given pair from the list pair infos.
        transferPairs.takeTransfer(ID, false);

        priorities.remove(ID);
    }

    FileTransfer getPairInfo(Long ID)
    {
        return transferPairs.getTransfer(ID);
    }

    /**
     * This method returns the pair, which is currently active. This is done us-
     * ing its pair ID.
     *
     * @param ID The ID of the requested pair.
     */
    FileTransfer getActivePairInfo(Long ID)
    {
        FileTransfer active = null;

        if (activeTransfers.containsId(ID))
        {
            active = transferPairs.getTransfer(ID);
        }

        return active;
    }

    /**
     * This method returns the path of the currently active pair. This is done
     * using the pair's ID.
     *
     * @param ID The ID of the requested pair.
     */
    LocalPath getPath(Long ID)
    {
        return activeTransfers.findPathById(ID);
    }

    /**
     * This method searches the transfer pair registered for the given active
     * path.
     */
    FileTransfer findPairByPath(LocalPath path)
    {
        FileTransfer transferPairInfo = null;
        Long ID = activeTransfers.getTransferId(path);

        if (null != ID)
        {
            transferPairInfo = transferPairs.getTransfer(ID);
        }

        return transferPairInfo;
    }

    /**
     * This method activates next queued transfer.
     *
     * @return A transfer information object, which is activated, if there is
     *         any left queued. Otherwise it is a NULL value.
     *
     * @throws IOException if such entry is not found
     */
    synchronized FileTransfer activateNextTransfer(FileCacheManager fileCache, int step, int maxSimultaneousThreads) throws IOException
    {
        FileTransfer transferPair = null;

        // Only in the case, when active transfers count is less then the
        // specified maximum, next transfer will start.
        if (activeTransfers.size() < maxSimultaneousThreads)
        {
        	ListIterator itr = null;

            FileCacheManager.logDebug("KFSTransferPairManager.activateNextTransfer(): " +
							"priorities.size() = " + priorities.size());

            itr = priorities.listIterator();

            while (itr.hasNext())
            {
                Long ID = (Long) itr.next();

                // IDs in the priority list are assumed to be present in the pair map. A stale ID
                // makes getState throw a NullPointerException.
                transferPair = transferPairs.getTransfer(ID);

                // Only a queued transfer (state 6) is activated.
                if (transferPair.getState() == 6)
                {
                    // This element will be removed from the queue.
                    itr.remove();

                    // A missing local tag for the given file produces an
                    // IOException.
					if (false == transferPair.localTagExists(fileCache, step))
					{
						DebugLog.log("Not exist VP on activate: " + transferPair,
								DebugLog.LogLevel.ERROR, false);
						throw new IOException();
					}

                    LocalPath freshPath = transferPair.getLocalPath(fileCache, step);

                    // The transfer counts as active as soon as it is registered under its fresh
                    // local path. Later lookups by path or by ID find it through this entry.
                    activeTransfers.register(freshPath, new PendingTransfer(ID));
                    transferPair.notifyPathSet(freshPath);
                    // Only the first queued transfer in priority order is activated on each call.
                    break;
                }

                // In the other case, the values set above are reinitialized
                // for the next loop, if such is performed.
                transferPair = null;
            }
        }

        return transferPair;
    }

    
    /**
     * This method retrieves all available transfer infos and returns it as
     * unmodifiable list. The active transfers come first, the queued ones
     * follow in the order of their priority.
     *
     * @return All available infos organized in a list of transfer information
     *         objects.
     */
    synchronized List getTransferInfos(FileCacheManager fileCache, int step)
    {
        List infos = new ArrayList(transferPairs.count());
        PathTransferMap.PathKeyIterator enumeration = activeTransfers.keys();
        LocalPath currentPath = null;
        Long transferId = null;
        FileTransfer transfer = null;

        while (enumeration.hasNext())
        {
            // Path keys are read in the iteration order of the active map, so the active part of
            // the list carries no priority order of its own.
            currentPath = enumeration.next();
            transferId = activeTransfers.getTransferId(currentPath);
            transfer = transferPairs.getTransfer(transferId);

            // A path whose ID has no transfer in the pair map is skipped instead of producing a
            // null entry.
            if (null != transfer)
            {
                infos.add(transfer.createPairInfo(fileCache, step));
            }
        }

        // Active transfers have been removed from the priority list, so no transfer is reported
        // twice.
        ListIterator itr = priorities.listIterator();
        // Infos for queued transfers are appended after the active ones.
        while (itr.hasNext())
        {
            Long ID = (Long) itr.next();
            transfer = transferPairs.getTransfer(ID);

            if (null != transfer)
            {
                infos.add(transfer.createPairInfo(fileCache, step));
            }
        }

        // The caller gets a read-only view; a caller that tries to add or remove entries gets an
        // UnsupportedOperationException.
        return Collections.unmodifiableList(infos);
    }

    /**
     * This method returns number of current pair infos in the manager.
     *
     * @return Number of beared pairs by the current pair manager.
     */
    int getPairCount()
    {
        return transferPairs.count();
    }

    /**
     * This privarte helper method is responsible for computing of amount of
     * remained transfers, which are either running or queued.
     *
     * @return The amount of current queued and performed transfers.
     */
    private int getQueuedCount()
    {
        return priorities.size() + activeTransfers.size();
    }

    /**
     * This method checks, if no transfer is queued or running and the
     * associated transfer controller reports being idle.
     *
     * @return <c>TRUE</c>, if both conditions hold. Otherwise <c>FALSE</c>.
     */
    boolean isIdle()
    {
        // This is true only when nothing is queued or active and the controller reports
        // being idle.
        return getQueuedCount() <= 0 && transferManager.isIdle();
    }

    /**
     * This method returns number of current active transfers.
     *
     * @return Amount of currently active transfers.
     */
    int getActiveCount()
    {
        return activeTransfers.size();
    }

    /**
     * This method checks, if the required transfer is acive or not.
     *
     * @param ID The transfer ID of the transfer under validation.
     *
     * @return <c>TRUE</c>, if the transfer is active. Otherwise <c>FALSE</c>.
     */
    boolean isActive(Long ID)
    {
        return activeTransfers.containsId(ID);
    }

    /**
     * A wrapper of the synchronized helper method, which collects the GUI
     * transfer infos.
     *
     * @return An array of transfers represented as GUI transfers.
     */
    KFSGuiTransferInfo[] getGuiTransferInfos(boolean stateRun, FileCacheManager fileCache, int step, TransferCodes codes)
    {
        return collectGuiInfos(stateRun, fileCache, step, codes);
    }

    /**
     * This method checks, if all active transfers inside the current sub
     * system of transfers are currently running or not.
     *
     * @return <c>TRUE</c>, if all of them are running. Otherwise <c>FALSE</c>.
     */
    boolean allRunning()
    {
        boolean running = true;
        FileTransfer transfer;
        Long transferID;

        // With no active transfers the result is false, not the vacuous true.
        if (0 == getActiveCount())
        {
            running = false;
        }
        else
        {
            Enumeration enumeration = getActiveTransfers();

            while (enumeration.hasMoreElements())
            {
                transferID = ((PendingTransfer) enumeration.nextElement()).getFileId();
                transfer = transferPairs.getTransfer(transferID);
                // The conflict flag serves as the running flag here. One active transfer with the
                // flag cleared makes the result false.
                if ((null != transfer) && (false == transfer.isConflict()))
                {
                    running = false;
                    break;
                }
            }
        }

        return running;
    }

    /**
     * This method checks, if none of the active transfers is running.
     *
     * @return <c>TRUE</c>, if none of the transfer is running. Otherwise
     *         <c>FALSE</c>.
     */
    public boolean noneRunning()
    {
        boolean none = true;
        FileTransfer transfer;
        Long transferID;

        // As in allRunning, an empty active set yields false.
        if (0 == getActiveCount())
        {
            none = false;
        }
        else
        {
            Enumeration enumeration = getActiveTransfers();

            while (enumeration.hasMoreElements())
            {
                transferID = ((PendingTransfer) enumeration.nextElement()).getFileId();
                transfer = transferPairs.getTransfer(transferID);

                if ((null != transfer) && (true == transfer.isConflict()))
                {
                    none = false;
                    break;
                }
            }
        }

        return none;
    }

    /**
     * A common private helper method, which used to prevent simultaneous opera-
     * tions on the current object, when the method used for filling the actual
     * set of GUI infos is called multiple time in a rapid order.
     *
     * @return An array of transfers represented as GUI transfers.
     *
     */
    private synchronized KFSGuiTransferInfo[] collectGuiInfos(boolean stateRun, FileCacheManager fileCache, int step, TransferCodes codes)
    {
        FileTransfer transfer;
        List infoList = new LinkedList();
        KFSGuiTransferInfo guiTransferInfo;
        TransferEnumerator transfers = transferPairs.iterator();
        Long transferID;
        // Message 55 is reported when transfers switch to running, and 56 when they switch to not
        // running.
        int message = stateRun ? 55 : 56;
        boolean changed;

        while (transfers.hasNext())
        {
            transfer = transfers.next();

            // Only transfers, which are not started, cancelled or paused, are
            // collected.
            if ((null != transfer) && (transfer.isStarted() == false) &&
                (transfer.isCancelled() == false) && (transfer.isPaused() == false))
            {
                transferID = transfer.getTransferId();

                changed = (stateRun != isRunning(transferID));

                // Set the current transfer as active or not.
                setTransferActive(transferID, stateRun);
                
                guiTransferInfo = new KFSGuiTransferInfo();
                guiTransferInfo.setTransferData(transfer, fileCache, step);

                if (changed)
                {
                    codes.convert(message, guiTransferInfo);
                }

                infoList.add(guiTransferInfo);
            }
        }

        Enumeration enumeration;
        FileTransfer kfsTransfer;

        // The active transfers are updated to the requested running state.
        enumeration = getActiveTransfers();

        while (enumeration.hasMoreElements())
        {
            transferID = ((PendingTransfer) enumeration.nextElement()).getFileId();
            kfsTransfer = transferPairs.getTransfer(transferID);

            if ((null != kfsTransfer) && (false == kfsTransfer.isCancelled()) &&
                (false == kfsTransfer.isPaused()) && (false == kfsTransfer.isCompleted()) && (kfsTransfer.isConflict() ^ stateRun))
            {
                kfsTransfer.setConflict(stateRun);
            }
        }

        KFSGuiTransferInfo[] guiInfos = new KFSGuiTransferInfo[infoList.size()];
        infoList.toArray(guiInfos);

        return guiInfos;
    }

    /**
     * This method sets the running state of the appropriate transfer and
     * returns it.
     */
    FileTransfer setTransferActive(Long ID, boolean active)
    {
        FileTransfer transfer = getPairInfo(ID);

        if (active)
        {
            // The progress reset runs before the null check, so it also runs for IDs that are not
            // in the pair map. It changes the byte count only for an active transfer in state 5 or
            // 4.
            updateProgress(ID, 0L);
        }

        if (null != transfer)
        {
            transfer.setConflict(active);
        }

        return transfer;
    }

    /**
     * This method returns the running state of the appropriate transfer.
     */
    boolean isRunning(Long ID)
    {
        FileTransfer transfer = getPairInfo(ID);
        return (null != transfer) ? transfer.isConflict() : false;
    }

    /**
     * This method finds the index of the file, which is with lowest index in
     * the current queue.
     */
    private int minPriorityIndex(Long[] IDs)
    {
        int index = NOT_FOUND;

        if (IDs.length > 0)
        {
            // The first ID seeds the search. A value of NOT_FOUND here is overwritten by the loop,
            // which then stops at that same missing ID.
            index = priorities.indexOf(IDs[STEP_NONE]);

            for (int i = 0; i < IDs.length; ++i)
            {
                int currIndex = priorities.indexOf(IDs[i]);

                // A single ID that is not queued turns the whole result into NOT_FOUND.
                if (currIndex < 0)
                {
                    index = NOT_FOUND;
                    break;
                }

                if (index > currIndex)
                {
                    index = currIndex;
                }
            }
        }

        return index;
    }

    /**
     * This method finds the index of the file, which is with highest index in
     * the current queue.
     */
    private int maxPriorityIndex(Long[] IDs)
    {
        int index = NOT_FOUND;

        if (IDs.length > 0)
        {
            // Seeded from the first ID like minPriorityIndex. A missing ID forces NOT_FOUND no
            // matter what the other IDs give.
            index = priorities.indexOf(IDs[STEP_NONE]);

            for (int i = 0; i < IDs.length; ++i)
            {
                int currIndex = priorities.indexOf(IDs[i]);

                if (currIndex < 0)
                {
                    index = NOT_FOUND;
                    break;
                }

                if (index < currIndex)
                {
                    index = currIndex;
                }
            }
        }

        return index;
    }

    private void dumpPriorities()
    {
        DebugLog.print("\n");

        for (int i = 0; i < priorities.size(); ++i)
        {
            DebugLog.print(transferPairs.getTransfer((Long) priorities.get(i)).getSrcPath().toString());
        }

        DebugLog.print("\n\n");
    }

    /**
     * This method moves all queued files one step (defined in the parameters)
     * top.
     */
    synchronized boolean moveUp(Long[] IDs, int step)
    {
    	boolean result = false;
        int size = IDs.length;

        if (size > 0)
        {
            // All given files must be queued and none of them may already be
            // on the top of the queue.
            if (minPriorityIndex(IDs) > 0)
            {
                // IDs are moved in array order, one at a time, and each index is looked up again
                // after the earlier moves. With step 2 and IDs at 3 and 4, the first goes to 1 and
                // the second to 2.
                for (int i = 0; i < size; ++i)
                {
                    Long ID = IDs[i];

                    // The given information object must exists and it must
                    // not be active.
                    if ((null != transferPairs.getTransfer(ID)) &&
                        (false == activeTransfers.containsId(ID)))
                    {
                        // The list is a raw LinkedList of Long, so indexOf and remove(index) each
                        // walk the list, and the cost is linear in the queue length.
                        int index = priorities.indexOf(ID);

                        // The entry is removed before the target is computed, so newIndex counts
                        // positions in the list that is one element shorter.
                        priorities.remove(index);
                        int newIndex;
                        // The new index is clamped at the head. Index 1 with step 3 goes to 0.
                        if ((index - step) < 0)
                        {
                            newIndex = 0;
                        }
                        else
                        {
                            newIndex = index - step;
                        }
                        try
                        {
                            priorities.add(newIndex, ID);
                        }
                        catch (Throwable t)
                        {
                            DebugLog.log("FSS: Files not added in priority list on DnD when moving up!!!\nindex = " + index + " step = " + step + " priorities.size = " + priorities.size(),DebugLog.LogLevel.WARNING, false);
                        }
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * This method moves all queued files one step (defined in the parameters)
     * down.
     */
    synchronized boolean moveDown(Long[] IDs, int step)
    {
    	boolean result = false;

        int size = IDs.length;

        if (size > 0)
        {
            int maxIndex = maxPriorityIndex(IDs);

            // All given files must be queued and none of them may already be
            // on the bottom of the queue.
            if ((maxIndex >= 0) && (maxIndex < priorities.size() - 1))
            {
                // IDs are walked from the last to the first, the mirror of moveUp, so that with
                // the usual ascending ID arrays the lower entries do not overtake the upper ones.
                for (int i = size - 1; i >= 0; i--)
                {
                    Long ID = IDs[i];

                    // The given information object must exists and it must
                    // not be active.
                    if ((null != transferPairs.getTransfer(ID)) &&
                        (false == activeTransfers.containsId(ID)))
                    {
                        int index = priorities.indexOf(ID);

                        priorities.remove(index);
                        int newIndex;
         				// After the removal the size is one smaller, so the size itself is still a
         				// valid insert position at the tail. Index 5 with step 3 in a list that
         				// now has 6 entries goes to 6.
         				if ((index + step) > priorities.size())
        				{
        					newIndex = priorities.size();
        				}
        				else
                        {
        					newIndex = index + step;
        				}
                        try
                        {
                            priorities.add(newIndex, ID);
                        }
                        catch (Throwable t)
                        {
                            DebugLog.log("FSS: Files not added in priority list on DnD when moving down!!!\nindex = " + index + " step = " + step + " priorities.size = " + priorities.size(),DebugLog.LogLevel.WARNING, false);
                        }
                    }
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * This method sets up current priority queue. Only known transfers,
     * which are not active, are taken into the queue.
     *
     * @param priorities The actual list; Each new addition is appended at the
     *        tail of the queue.
     */
    synchronized void setPriorities(Long[] priorities)
    {
        this.priorities.clear();

        Long ID;
        for (int iPrior = 0; iPrior < priorities.length; ++iPrior)
        {
            ID = priorities[iPrior];

            // The given information object must exist in the list of all in-
            // formation objects and it must not be active.
            if ((transferPairs.containsTransfer(ID)) &&
                (false == activeTransfers.containsId(ID)))
            {
                this.priorities.add(ID);
            }
        }
    }

    private static final void logMessage(String msg)
    {
    }

    /**
     * This method clears the current cache map, vector and so forth. In the
     * same time this method calls the clear method for the associated in-load
     * transfer manager.
     */
    synchronized void clear()
    {
        // The controller is told to finish first, and then every pair, active path and queued ID
        // is dropped.
        transferManager.finishTransfer();
        transferPairs.finishAll();
        activeTransfers.clear();
        priorities.clear();
        
        FileCacheManager.logDebug("KFSTransferPairManager.clear(): " +
                        "all = " + transferPairs.count() + "; " +
                        "active = " + activeTransfers.size() + "; " +
                        "priorities = " + priorities.size());
    }

    PathTransferMap.PathKeyIterator getActiveIterator()
    {
        return activeTransfers.keys();
    }

    TransferIterator createTransferIterator(
            KPath src, KPath dest, boolean download, int step, FileCacheManager fileCache)
    {
        return new TransferIterator(transferPairs.iterator(), src, dest, download, step, fileCache);
    }

    /**
     * This method returns an iterator for all pairs in the current set of pair
     * infos.
     *
     * @return An iterator for all pairs in the current manager.
     */
    TransferEnumerator getPairIterator()
    {
        return transferPairs.iterator();
    }

    /**
     * This method retrieves all active transfers currently handled by the
     * current pair infos manager.
     *
     * @return An enumeration structure with all active transfers.
     */
    Enumeration getActiveTransfers()
    {
        return activeTransfers.getValues();
    }

	public void updateProgress(Long fileID, long size) 
	{
		Enumeration enumeration = activeTransfers.getValues();
		while (enumeration.hasMoreElements())
		{
			PendingTransfer trf = (PendingTransfer) enumeration.nextElement();

			if (trf.getFileId().equals(fileID))
			{
	        	FileTransfer transferInfo = getPairInfo(fileID);
	        	
	        	if (null != transferInfo)
	        	{
		        	int state = transferInfo.getState();
		        	
		        	// The byte count is stored only while the transfer is in state 5 or 4. In any
		        	// other state the update is dropped.
		        	if (5 == state || 4 == state)
		        	{
		        		trf.setBytes(size);
		        	}
	        	}
	        	else
	        	{
	        		DebugLog.log("Can't find transfer pair info for fileID " + fileID, DebugLog.LogLevel.ERROR, false);
	        	}

	            // At most one pending entry carries a given file ID, so the search stops at the
	            // first match.
	            break;
	        }
		}
	}
}
