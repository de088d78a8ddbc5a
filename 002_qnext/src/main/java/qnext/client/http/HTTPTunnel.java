/*
 * Hands an HTTP request meant for another peer to that peer over a fresh connection. The
 * constructor captures this connection's socket and request details, asks the target peer to
 * connect back through a PeerRequest whose callback is this object, and stops the original peer
 * thread from reading. connectCallback then sends the port, protocol and original request line to
 * the new peer and pumps bytes between the two sockets in both directions.
 */
package qnext.client.http;

import java.net.Socket;

import qnext.client.pending2.SocketPump;
import qnext.client.server.PeerRequest;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.parser.PeerData;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;

public class HTTPTunnel implements PeerRequest.RequestCallback
{
    private Socket socket = null;
    private String target = null;
    private QNextServer serverConnection = null;
	private HTTPProcess httpProcess;
	private int port;
	private String protocol;

    public HTTPTunnel(HTTPProcess process, ClientTreeNode node, String requestLine)
    {
		httpProcess = process;
        socket = process.getPeer().getSocketHandler().getSocket();
        serverConnection = process.getPeer().getContext();
        target = requestLine;

        PeerRequest request = serverConnection.getPeerRequests().createRequest(3);
		request.setCallback(this);

        // Ask target peer for a connection
        serverConnection.connectToPeer((PeerNodeClient)node, 4,
			request.getUniqueId(), true);

		port = process.getConnection().request.getPort();
		protocol = process.getConnection().request.getURLProtocol();

		process.getPeer().getReadState().setActive(false);
		process.getPeer().closeGracefully(false);
    }

    public void connectCallback(PeerRequest initRequest, boolean allow)
    {
        try
        {
            // A refused connection, or one with no thread, closes the client's socket, ending the
            // proxied request.
            if (!allow || (initRequest.getThread() == null))
            {
				socket.close();
                return;
            }

			if (initRequest.getThread().getContext().isDebugEnabled("http"))
				System.out.println("HTTP duplicate connection spawned for UID: "
					+ initRequest.getThread().getUid());

			initRequest.getThread().getReadState().setActive(false);
			String s = PeerData.joinParams(new Object[] { new Integer(port),
				protocol, target });
			initRequest.getThread().sendObject(new PeerWrapper(
				20, s, initRequest.getThread().outbox));

			Socket sock_b = initRequest.getThread().getSocketHandler().getSocket();
			initRequest.getThread().closeGracefully(true);

			// Timeouts are cleared so the pumps can block on idle reads without being cut off.
			try
			{
				socket.setSoTimeout(0);
				sock_b.setSoTimeout(0);
			}
			catch (Exception t) {}

			// Pump data in both directions between the two sockets
			boolean debug = initRequest.getThread().getContext().isDebugEnabled("http");
            new SocketPump(sock_b, socket, debug).start();
            new SocketPump(socket, sock_b, debug).start();
        }
        catch (Exception e)
        { e.printStackTrace(); }
    }
}
