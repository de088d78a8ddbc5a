/*
 * Returns a list of resources for a packet, along with one boolean that readers get through
 * isFlag. The factory builds it with command 9.
 */
package qnext.external.services.file.common.data.message;

import qnext.external.services.file.common.data.resource.KFSListResource;

public class KFSListResourceMessage extends KFSMessage {
    private KFSListResource resources;
    private boolean flag;

    KFSListResourceMessage(int command, Long packetUID, KFSListResource resources, boolean flag) {
        super(command, packetUID);
        this.resources = resources;
        this.flag = flag;
    }

    public KFSListResource getResource() {
        return resources;
    }

    public boolean isFlag() {
        return flag;
    }
}
