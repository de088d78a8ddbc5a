/*
 * Deserializes objects sent by a peer, refusing class names the allow-list rejects. Allowed
 * classes are loaded through the registry's class loader, then the peer thread's loader, then the
 * default lookup.
 */
package qnext.client.server;

import com.zalrelix.utility.Toolbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import qnext.services.peernode.PeerDataRegistry;

public class PeerObjectInputStream extends ObjectInputStream
{
    /**
     * Gives the second-choice class loader. If it is still null when a class resolves, the null
     * check calls a method on null and jumps to the default lookup.
     */
    private PeerThread peerThread = null;



    public PeerObjectInputStream(PeerThread peer, InputStream input) throws IOException {
        super(input);

        this.peerThread = peer;
    }



    protected Class resolveClass(ObjectStreamClass osc)
    throws IOException, ClassNotFoundException {

        // only the classes peers exchange are read from a peer
        if (!Toolbox.isPeerClassAllowed(osc.getName()))
            throw new InvalidClassException(osc.getName(), "Class not permitted");

        // Any exception from either loader is swallowed, so a failed load falls through to the
        // default lookup.
        try {

            // use peer data registry
            ClassLoader peerDataClassloader = PeerDataRegistry.findPeerDataRegistryEntry(osc.getName());
            if (peerDataClassloader != null) {
                return peerDataClassloader.loadClass(osc.getName());

            // use peer thread
            } else if (peerThread.getClassLoader() != null) {
                return peerThread.getClassLoader().loadClass(osc.getName());
            
            }

        } catch (Exception e) { }

        // Reached when neither loader exists or loading failed.
        return super.resolveClass(osc);
    }
    
}
