/*
 * Holds the ZoneLoader objects, one per peer session, along with the context they report to. A
 * single loading flag, claimed through beginLoad, lets only the first caller through.
 */
package qnext.client.zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.PeerThread;
import qnext.client.user.PeerServiceSession;

public class ZoneRegistry {

    private ZoneExtension context=null;

    private List zones=Collections.synchronizedList(new ArrayList());
    
    private boolean loading=false;

    public ZoneRegistry(ZoneExtension context) {

        this.context=context;
    }

    /**
     * Returns false once loading has been set. With setState false it only tests the flag; with
     * true it also claims it, and nothing here resets it.
     */
    protected boolean beginLoad(boolean setState) {

        if (loading) {

            return false;
        }
        else {

            if (setState) {

                loading=true;
            }

            return true;
        }
    }

    public ZoneExtension getContext() {

        return context;
    }

    public int getZoneCount() {

        return zones.size();
    }

    /**
     * Linear search by session client name while holding the list lock; the first equal name wins,
     * and null means no match.
     */
    public ZoneLoader findZone(String userName) {

        synchronized (zones) {

            for (int i=0; i<zones.size(); i++) {

                ZoneLoader current=(ZoneLoader)zones.get(i);

                if (current.getUserName().compareTo(userName) == 0) {

                    return current;
                }
            }

            return null;
        }
    }

    public ZoneLoader getZone(int index) {

        return (ZoneLoader)zones.get(index);
    }

    /**
     * Each zone is built with this registry so it can reach getContext and beginLoad.
     */
    public ZoneLoader createZone(PeerThread peerThread, PeerServiceSession session) {

        ZoneLoader zone=new ZoneLoader(this, peerThread, session);

        zones.add(zone);

        return zone;
    }

    public boolean removeZone(ZoneLoader zone) {

        return zones.remove(zone);
    }
}
