package qnext.external.services.file.client.logic;

import java.io.Serializable;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.LocalPath;

/**
 * Pairs a remote share path with a local path for one transfer direction. Equality looks only at
 * the local path, so two pairs pointing at the same local file are treated as duplicates even when
 * their remote side or direction differ.
 */
public class KFSTransferPairData implements Serializable {

    private ShareVirtualPath remoteVirtualFullName;
    private LocalPath localSysFullName;
    private PersistentFile remotePersistentFile;
    private boolean download;

    public KFSTransferPairData(ShareVirtualPath remoteVirtualFullName, LocalPath localSysFullName, PersistentFile remotePersistentFile, boolean download) {
        this.remoteVirtualFullName = remoteVirtualFullName;
        this.localSysFullName = localSysFullName;
        this.remotePersistentFile = remotePersistentFile;
        this.download = download;
    }

    public ShareVirtualPath getRemoteVirtualFullName() {
        return remoteVirtualFullName;
    }

    public LocalPath getLocalSysFullName() {
        return localSysFullName;
    }

    public PersistentFile getRemotePersistentFile() {
        return remotePersistentFile;
    }

    public boolean isDownload() {
        return download;
    }

    /**
     * hashCode is kept consistent with this equals, so hash-based collections see matching pairs
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and yields false.
        if (o instanceof KFSTransferPairData) {
            KFSTransferPairData other = (KFSTransferPairData)o;
            //IMPORTANT,we may have local source folder separator '\'
            return (getLocalSysFullName().equalIgnoreSeparator(other.getLocalSysFullName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // equals ignores separators in the local path, so all pairs share one hash code.
        return 0;
    }
}
