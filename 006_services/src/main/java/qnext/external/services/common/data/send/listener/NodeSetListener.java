/*
 * Tagged receiver that takes node messages through dispatch and a sub-tree root Duid through
 * setSubTreeRoot.
 */
package qnext.external.services.common.data.send.listener;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Tagged;
import qnext.external.services.lib.holder.Message;

public interface NodeSetListener extends Tagged {

    void dispatch(Message m);

    void setSubTreeRoot(Duid duid);

}
