package qnext.external.services.irc.qnext.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import qnext.external.services.irc.core.security.SecuredProvider;
import qnext.external.services.lib.common.net.LocalAddresses;

/**
 * Implementation of the SecuredProvider for assistance making
 * sensitive calls.  The implementations in this class usually
 * are just wrappers around the same functionality available in a
 * java.net.* or java.io.* call.
 *
 * @see java.net.ServerSocket
 * @see java.net.Socket
 * @see java.io.FileInputStream
 * @see java.io.FileOutputStream
 */
public class QnextSecurityProvider implements SecuredProvider
{

	//
	//  Public methods
	//

	/**
	 * Creates a client socket, connected to the given host and port.
	 *
	 * @param host the host to connect with
	 * @param port the port to connect with
	 * @returns if successful, the connected client socket
	 * @throws UnknownHostException if the specified host is unknown
	 * @throws IOException if an error was encountered establishing the connection
	 */
	public Socket getSocket(String host, Integer port) throws UnknownHostException, IOException
	{
		// Unboxing a null port throws NullPointerException before any connection is tried.
		return new Socket(host, port.intValue());
	}

	/**
	 * Creates a server socket, bound to the specified port. A port of <code>0</code>
	 * creates a socket on any free port.
	 *
	 * @param port the port to bind to
	 * @returns if successful, the bound server socket
	 * @throws BindException if an error occurs while binding to the given port
	 * @throws IOException if an IO error occurs when opening the socket
	 */
	public ServerSocket getServerSocket(Integer port) throws BindException, IOException
	{
		// Unboxing a null port throws NullPointerException; a port of zero lets the system pick a
		// free port.
		return new ServerSocket(port.intValue());
	}

	/**
	 * Determines whether or not the specified port is already in use
	 *
	 * @param port the port to check
	 */
	public Boolean isServerSocketPortOccupied(Integer port)
	{
		Boolean status 		  = Boolean.FALSE;
		ServerSocket testPort = null;

		// Binding a throwaway server socket is the test itself, so the check briefly holds the
		// port open.
		try
		{
			testPort = new ServerSocket(port.intValue());
		}
		catch(BindException e)
		{
			// Only a BindException counts as occupied; any other IOException leaves the answer
			// false.
			status = Boolean.TRUE;
		}
		catch(IOException io) {  }
		finally
		{
			try
			{
				// When the constructor threw, testPort is still null and the NullPointerException
				// is swallowed on purpose.
				testPort.close();
			}
			catch(NullPointerException npe) {  }
			catch(IOException io) {  }
		}

		return status;
	}

	/**
	 * Returns a <code>FileInputStream</code> for reading bytes the specified file.
	 *
	 * @param file the file to read
	 * @returns if successful, the <code>FileInputStream</code> for the file
	 * @throws FileNotFoundException if the file does not exist
	 * @throws IOException if an IO error occurs opening the file
	 */
	public FileInputStream getFileInputStream(File file) throws IOException
	{
		return new FileInputStream(file);
	}

	/**
	 * Returns a <code>FileOutputStream</code> for writing bytes to the specified file.
	 *
	 * @param file the file to write to
	 * @returns if successful, the <code>FileOutputStream</code> for the file
	 * @throws FileNotFoundException if the file can not be created
	 * @throws IOException if an IO error occurs while opening the file
	 */
	public FileOutputStream getFileOutputStream(File file) throws IOException
	{
		return new FileOutputStream(file);
	}

	/**
	 * Returns the size of the file.
	 *
	 * @param file the file
	 * @return if successful, the size of the file in bytes
	 */
	public Integer getFileSize(File file)
	{
		// The cast to int wraps for files of 2 GB or more; a length of 2147483648 comes back as
		// -2147483648.
		return new Integer((int)file.length());
	}

	/**
	 * Returns the InetAddress of the local host
	 *
	 * @return if successful, the local host InetAddress
	 * @throws UnknownHostException if the default host cannot be found
	 */
	public InetAddress getLocalHost() throws UnknownHostException
	{
		// The address comes from LocalAddresses rather than InetAddress.getLocalHost, so the
		// declared exception is never thrown here.
		return LocalAddresses.getInstance().getPreferredAddress();
	}

	public String resolve(InetAddress address)
	{
		// getHostName may do a reverse lookup and block; a null address throws
		// NullPointerException.
		return address.getHostName();
	}

	/**
	 * Always returns successful.
	 *
	 * @return <code>true</code>
	 */
	public boolean tryProvider()
	{
		return true;
	}

	/**
	 * Gets the description for this instance.
	 *
	 * @return the description
	 */
	public String getName()
    {
        return "Qnext IRC Security Provider";
    }

}
