package qnext.client.server.parser;

import java.net.Socket;
import java.util.StringTokenizer;

import qnext.client.http.HTTPProcess;
import qnext.client.internal.PeerDataParser;
import qnext.client.server.BaseParser;

public class HTTPData extends BaseParser {

    // Dispatch ID for HTTP
    private static final String PROTOCOL_TAG = "QNHTTPAPPL";

    // Instance data
    private HTTPProcess handler = null;
    /**
     * Used only by HTTPProcess instances created after configure is called.
     */
    private int listenPort = 0;
    private String listenAddress = null;

    /**
     * Sets the listen port and address which are passed to newly created
     * HTTP processes.
     */
    public void configure( int pListenPort, String pListenAddress ) {

        listenPort = pListenPort;
        listenAddress = pListenAddress;
    }

    public String getName() {

        return "PeerLink HTTP Parser";
    }

    public void sendPing() {

        // The ping disables reading rather than sending anything.
        peerThread.getReadState().setEnabled( false );
    }

    public void close() {

        if (handler != null) {
            handler.release();
        }
    }

    public boolean isParseable( Object pObject ) {

        if (super.isParseable( pObject )) {
            return true;
        }

        if (pObject instanceof String) {
            String pLine = ( String ) pObject;
            // Any line that contains "HTTP/1." anywhere counts as parseable.
            if (pLine.indexOf( "HTTP/1." ) >= 0) {
                return true;
            }

            if (pLine.startsWith( PROTOCOL_TAG )) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method handles a child connect request made of four tokens
     * separated by colons.
     * Child connections are only accepted so long as the type ID and type
     * code are specified correctly.
     */
    private boolean handleChildConnect( String pRequest ) {

        StringTokenizer pTokens = new StringTokenizer( pRequest, ":" );
        // Expects exactly protocol:source:uid:type. Empty fields are skipped by StringTokenizer,
        // so "a::b:c" counts as three tokens.
        if (pTokens.countTokens() != 4) {
            System.out.println( "HTTP child connect: Invalid format" );
            return false;
        }

        try {
            String pProtocol = pTokens.nextToken().trim();
            String pSource = pTokens.nextToken().trim();
            String pUniqueID = pTokens.nextToken().trim();
            String pType = pTokens.nextToken().trim();

            if (peerThread.getContext().isDebugEnabled( "http" )) {
                System.out.println(
                        "HTTP child connect tokens: " + pProtocol + " " + pSource + " " + pUniqueID + " " + pType );
            }

            // Check for the specified tags in the message
            if (!pProtocol.equalsIgnoreCase( PROTOCOL_TAG )) {
                if (peerThread.getContext().isDebugEnabled( "http" )) {
                    System.out.println( "HTTP child connect: Invalid type ID" );
                }
                return false;
            }

            // Requests for another user are passed on through a proxy
            int pIndex = Integer.parseInt( pType );
            int pUID = Integer.parseInt( pSource );
            // A source UID of 0, or the local UID, is handled here; any other is passed to a
            // proxy.
            if (peerThread.getContext().getUserAccounts().getCurrentSessionId() != pUID && pUID != 0) {
                if (peerThread.getContext().isDebugEnabled( "http" )) {
                    System.out.println( "Spawning proxy for private http connect: " + pUID );
                }
                HTTPProcess pProxy = new HTTPProcess( peerThread, listenPort, listenAddress );
                return pProxy.proxyRequest( pUID, pRequest );
            }

            // Look up the process registered for the unique ID and index
            HTTPProcess pProcess =
                    peerThread.getContext().directoryService.resolveChildConnect( pUniqueID, pIndex );
            if (pProcess == null) {
                if (peerThread.getContext().isDebugEnabled( "http" )) {
                    System.out.println( "HTTP child connect: No registered connect found" );
                }
                return false;
            }

            if (peerThread.getContext().isDebugEnabled( "http" )) {
                System.out.println( "HTTP child connect: Process found" );
            }

            // Hand the socket of the peer thread over to the registered process
            Socket pSocket = peerThread.getSocketHandler().getSocket();
            // The socket is handed over: the timeout is cleared and the peer closes without
            // closing the socket, before the process takes it.
            peerThread.getSocketHandler().setSoTimeout( 0 );
            peerThread.getReadState().setBlocking( false );
            peerThread.closeGracefully( true );
            pProcess.getService().processChildConnection( pProcess.getConnection(), pIndex, pSocket );

            // Returns false even after a successful handover.
            return false;
        } catch (Exception pError) {
            if (peerThread.getContext().isDebugEnabled( "http" )) {
                System.out.println( "HTTP child connect: " + pError.getMessage() );
            }
        }

        return false;
    }

    /**
     * Processes data associated with a parser at the specific time of parsing.
     * This data object is parsed by each line received and given to any and
     * all available parsers for processing.
     *
     * @param pParse Data to be parsed - dependent on parser
     * @return Result of the parse
     */
    public boolean parseData( Object pParse ) {

        if (super.parseData( pParse )) {
            return true;
        }

        // The cast assumes only String input gets past the base parser.
        String pLine = ( String ) pParse;

        // Child connect requests are handled separately
        if (pLine.startsWith( PROTOCOL_TAG )) {
            return handleChildConnect( pLine );
        }

        try {
            if (handler == null) {
                // A single HTTPProcess is created on demand and reused for all later lines.
                handler = new HTTPProcess( peerThread, listenPort, listenAddress );
            }
        } catch (Exception pError) {
            pError.printStackTrace();
            return false;
        }

        // Hand the line to the HTTP process and drop this parser once the
        // response has been sent.
        boolean current = handler.handleLine( pLine );
        if (current) {
            if (handler.isResponseSent()) {
                // Once the response is sent, the parser detaches itself from the peer thread.
                peerThread.setDataParser( ( PeerDataParser ) null );
            }
        }

        return current;
    }
}
