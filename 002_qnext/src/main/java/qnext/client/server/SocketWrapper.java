/*
 * Wraps a socket so that its buffer sizes, timeout and traffic class survive socket replacement.
 * Each getter reads the live socket and falls back to the cached value when the socket is null or
 * the call throws, returning -1 unless the cache is positive. Setters update the cache only after
 * the socket accepts the value, and buffer-size changes are announced to registered
 * IntEventListener objects. replaceSocket reapplies the cached settings to the new socket, and
 * every method locks the wrapper.
 */
package qnext.client.server;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public final class SocketWrapper
{
   private Socket socket;
   private ArrayList listeners = new ArrayList();
   /**
    * Cached settings, where -1 means unknown; the constructor fills them from the wrapped socket.
    */
   private int receiveBufferSize = -1;
   private int sendBufferSize = -1;
   private int trafficClass = -1;
   private int soTimeout = -1;

   public SocketWrapper(Socket socket)
   {
      this.socket = socket;

      // Cache the socket's current settings
      receiveBufferSize = getReceiveBufferSize();
      sendBufferSize = getSendBufferSize();
      trafficClass = getTrafficClass();
      soTimeout = getSoTimeout();
   }
   public synchronized void addListener(IntEventListener listener)
   {
      // Duplicates are ignored, so each listener is called once per change.
      if (listeners.contains(listener) == false)
         listeners.add(listener);
   }
   public synchronized void removeListener(IntEventListener listener)
   {
      if (listeners.contains(listener))
         listeners.remove(listener);
   }
   public synchronized int getSendBufferSize()
   {
      if (socket != null) try { return socket.getSendBufferSize(); } catch (Exception e) { }
      return sendBufferSize > 0 ? sendBufferSize : -1;
   }
   public synchronized boolean setSendBufferSize(int size)
   {
      if (socket != null)
      {
         try
         {
            // Listeners run under the wrapper lock before the cache is updated. A listener that
            // throws makes this return false with the cache unchanged, although the socket already
            // took the size.
            socket.setSendBufferSize(size);

            // Raise event
            for (int i=0; i < listeners.size(); i++)
            {
               IntEventListener curListener = (IntEventListener)listeners.get(i);
               curListener.onStateChanged(size);
            }
            sendBufferSize = size;
            return true;
         } catch (Exception e) { }
      }
      return false;
   }
   public synchronized int getReceiveBufferSize()
   {
      if (socket != null) try
      {
         return socket.getReceiveBufferSize();
      } catch (Exception e) { }
      return receiveBufferSize > 0 ? receiveBufferSize : -1;
   }
   public synchronized boolean setReceiveBufferSize(int size)
   {
      if (socket != null)
      {
         try
         {
            socket.setReceiveBufferSize(size);

            // Raise event
            for (int i=0; i < listeners.size(); i++)
            {
               IntEventListener curListener = (IntEventListener)listeners.get(i);
               // Receive-size changes go to onCountChanged, while send-size changes go to
               // onStateChanged.
               curListener.onCountChanged(size);
            }
            receiveBufferSize = size;
            return true;
         } catch (Exception e) { }
      }
      return false;
   }
   public synchronized int getSoTimeout()
   {
      try
      {
         // A null socket throws inside the try and falls back to the cache; a cached 0 is reported
         // as -1.
         return socket.getSoTimeout();
      } catch (Exception e) { }
      return soTimeout > 0 ? soTimeout : -1;
   }
   public synchronized void setSoTimeout(int so)
   {
      try
      {
         socket.setSoTimeout(so);
         soTimeout = so;
      } catch (Exception e) { }
   }
   public synchronized void setTrafficClass(int tc)
   {
      try
      {
         socket.setTrafficClass(tc);
         trafficClass = tc;
      } catch (Exception e) { }
   }
   public synchronized int getTrafficClass()
   {
      try
      {
         return socket.getTrafficClass();
      } catch (Exception e) { }
      return trafficClass > 0 ? trafficClass : -1;
   }
   public synchronized Socket getSocket()
   {
      return socket;
   }
   protected synchronized void clearSocket()
   {
      socket = null;
   }
   protected synchronized void replaceSocket(Socket newSocket)
   {
      socket = newSocket;

      // Apply any deferred setting
      setSoTimeout(soTimeout);
      setTrafficClass(trafficClass);
      if (receiveBufferSize > 0) setReceiveBufferSize(receiveBufferSize);
      if (sendBufferSize > 0) setSendBufferSize(sendBufferSize);
   }
   public synchronized void closeSocket()
   {
      // isConnected only means a socket reference is held; closing leaves the reference set, so
      // isConnected stays true afterwards.
      if (isConnected())
      {
         if (socket.isClosed() == false)
         {
            try { socket.close(); } catch (IOException ioe) { }
         }
      }
   }
   public synchronized boolean isConnected()
   {
      return socket != null;
   }
   public synchronized int getPort()
   {
      return (socket == null ? 0 : socket.getPort());
   }
   public synchronized String getHostAddress2()
   {
      if (socket == null)
         return "0.0.0.0";
      else
         return socket.getInetAddress().getHostAddress();
   }
}
