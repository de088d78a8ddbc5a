/*
 * Holds HTTPProcess connections that wait to be claimed, each with a creation time and a timeout.
 * addChildConnect queues an entry, and resolveChildConnect removes and returns the first live
 * entry whose service identification and stored number match, dropping expired entries along the
 * way. Both methods synchronize on the pool, so the list is only touched under that lock.
 */
package qnext.client.server;

import java.util.ArrayList;

import qnext.client.http.HTTPProcess;

/**
 * class to hold pending http child connects
 */
public class ChildConnectPool
{   
    /**
     * Used only to ask whether "http" debugging is on.
     */
    private QNextServer client = null;
    private ArrayList connections = new ArrayList();
    
    
    
    public ChildConnectPool(QNextServer client) {
        this.client = client;
    }

    
    
    /**
     * The id argument becomes the entry's type, which resolveChildConnect later compares with
     * numpeers. The timeout counts from this call, because the timestamp is taken when the entry
     * is built. ArrayList.add always returns true, so this method always reports success.
     */
    public synchronized boolean addChildConnect(HTTPProcess connection, int id, int timeout) {
        if (client.isDebugEnabled("http")) {
            System.out.println("Adding http child connect: " + connection.getService().getIdentification() + " - " + id);
            System.out.println("Timeout set to: " + timeout);
        }
        
        return connections.add(new PendingConnect(connection, id, timeout));
    }
    
    
    /**
     * Each entry's age is checked before it is matched, so an expired entry is never returned even
     * if it matches. Example: an entry created at 1000 ms with a 500 ms timeout and scanned at
     * 1500 ms has age 500, which is >= 500, so it is removed. A timeout of 0 or less removes the
     * entry on the first scan. After an expired entry is removed, a recursive call restarts the
     * search from the first element, so each expired entry adds one level of recursion.
     */
    public synchronized HTTPProcess resolveChildConnect(String id, int numpeers) {
        for (int i = 0; i < connections.size(); i++) {
            PendingConnect obj = (PendingConnect) connections.get(i);
            try {
                long currentTime = System.currentTimeMillis();
                
                // remove the object if it has expired
                if ((currentTime - obj.createdAt) >= obj.timeoutMillis) {
                    if (client.isDebugEnabled("http")) {
                        try {
                            System.out.println("Removing expired http child connect for ID: " + obj.connection.getService().getIdentification());
                            System.out.println("start = " + obj.createdAt + "   end = " + currentTime);
                            System.out.println("Time elapsed since creation of child connect: " + (currentTime - obj.createdAt));   
                        } catch (Exception e) {}
                    }
                    
                    // remove this object
                    connections.remove(obj);
                    
                    // search again over the remaining entries
                    return resolveChildConnect(id, numpeers);
                }
                
                // A match needs the stored type to equal numpeers and the service identification
                // to equal id, ignoring case. The matched entry is removed, so each connection is
                // handed out once.
                if ((obj.type == numpeers) && (obj.connection.getService().getIdentification().equalsIgnoreCase(id))) {
                    if (client.isDebugEnabled("http")) {
                        System.out.println("Child connect resolved and removed: " + obj.connection.getService().getIdentification() + " - " + obj.type);
                    }
                    
                    connections.remove(obj);
                    return obj.connection;
                }
            } catch (Exception e) {
                // An exception from one entry is printed and the scan goes on with the next entry.
                e.printStackTrace();
            }
        }
        
        if (client.isDebugEnabled("http")) {
            System.out.println("Child connect unresolved: " + id + " : " + numpeers);
        }
        
        return null;
    }
    

    
    /**
     * One queued connection. createdAt is fixed at construction and compared with timeoutMillis in
     * resolveChildConnect.
     */
    private class PendingConnect
    {
        private HTTPProcess connection = null;
        private int type = 0;
        private int timeoutMillis = 0;
        private long createdAt = 0;
        
        
        public PendingConnect(HTTPProcess connection, int type, int timeoutMillis) {
            this.connection = connection;
            this.type = type;
            this.timeoutMillis = timeoutMillis;
            this.createdAt = System.currentTimeMillis();
        }
    }
    
}
