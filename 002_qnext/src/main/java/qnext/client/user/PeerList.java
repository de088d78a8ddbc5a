/*
 * Holds named peers with integer ids and tells each registered PeerListener about every add,
 * removal and rename. Both lists are synchronized wrappers. Add and remove notify from a toArray
 * snapshot of the listeners, so a listener may unregister during its callback. Each Peer can write
 * itself as a small XML element through the server's config writer.
 */
package qnext.client.user;

import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.client.server.QNextServer;

public class PeerList
{
  private List peers = Collections.synchronizedList(new ArrayList());
  private List listeners = Collections.synchronizedList(new ArrayList());

  public void addListener(PeerListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeListener(PeerListener listener)
  {
    this.listeners.remove(listener);
  }

  /**
   * Removes every peer with the id, since addPeer allows duplicates. Listeners are notified even
   * when nothing matched.
   */
  public void removePeer(int id)
  {
    synchronized (this.peers)
    {
      for (Peer peer = findPeerById(id); peer != null; peer = findPeerById(id))
        this.peers.remove(peer);
    }
    Object[] listenerArray = this.listeners.toArray();
    for (int i = 0; i < listenerArray.length; i++)
      ((PeerListener)listenerArray[i]).onPeerRemoved(id);
  }

  /**
   * No duplicate check: a second peer with the same id is simply appended.
   */
  public Peer addPeer(String name, int id)
  {
    Peer peer = new Peer(name, id);
    this.peers.add(peer);
    Object[] listenerArray = this.listeners.toArray();
    for (int i = 0; i < listenerArray.length; i++)
      ((PeerListener)listenerArray[i]).onPeerAdded(peer);

    return peer;
  }

  public Object[] getPeers()
  {
    return this.peers.toArray();
  }

  public Peer getPeer(int index)
  {
    return (Peer)this.peers.get(index);
  }

  public int getPeerCount()
  {
    return this.peers.size();
  }

  /**
   * Holding the list's lock keeps the size check and get consistent; removePeer calls this while
   * already holding the same lock.
   */
  public Peer findPeerById(int id)
  {
    synchronized (this.peers)
    {
      for (int i = 0; i < this.peers.size(); i++)
      {
        Peer peer = (Peer)this.peers.get(i);
        if (peer.getId() == id)
          return peer;
      }
    }

    return null;
  }

  public final class Peer
  {
    private String name = "";
    private int id = 0;

    public Peer(String name, int id)
    {
      this.name = name;
      this.id = id;
    }

    public String getName()
    {
      return this.name;
    }

    public void setName(String name)
    {
      this.name = name;
      for (int i = 0; i < PeerList.this.listeners.size(); i++)
        ((PeerList.PeerListener)PeerList.this.listeners.get(i)).onPeerRenamed(getId());
    }

    public String toString()
    {
      return this.name;
    }

    public int getId()
    {
      return this.id;
    }

    /**
     * indent++ writes <peer> at the given level and leaves the children one level deeper; --indent
     * restores the level for the closing tag. With indent 2: <peer> at 2, name and uid at 3,
     * </peer> at 2. The name passes through Utility.xmlEncode.
     */
    public void writeXml(QNextServer server, OutputStreamWriter writer, int indent)
      throws IOException
    {
      server.writeConfigLine(writer, indent++, "<peer>");
      server.writeConfigLine(writer, indent, "<name>" + Utility.xmlEncode(getName()) + "</name>");

      server.writeConfigLine(writer, indent, "<uid>" + getId() + "</uid>");
      server.writeConfigLine(writer, --indent, "</peer>");
    }
  }

  /**
   * Callbacks run on whichever thread called addPeer, removePeer or Peer.setName.
   */
  public static abstract interface PeerListener
  {
    public abstract void onPeerAdded(PeerList.Peer peer);

    public abstract void onPeerRemoved(int id);

    public abstract void onPeerRenamed(int id);
  }
}
