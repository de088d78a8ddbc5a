/*
 * Interface that every socket, server socket, file stream, file size and local address lookup goes
 * through, so one implementation decides how the engine reaches the network and the disk.
 */
package qnext.external.services.irc.core.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * The one gate through which the engine opens sockets and files.
 */
public interface SecuredProvider {
	public Socket getSocket(String host, Integer port) throws UnknownHostException, IOException;

	public ServerSocket getServerSocket(Integer port) throws IOException;

	/**
	 * Returns a Boolean object; DccSession.listen treats only TRUE as occupied, so null reads as
	 * free.
	 */
	public Boolean isServerSocketPortOccupied(Integer port);

	public FileInputStream getFileInputStream(File file) throws IOException;

	public FileOutputStream getFileOutputStream(File file) throws IOException;

	public Integer getFileSize(File file);

	public InetAddress getLocalHost() throws UnknownHostException;

	public String resolve(InetAddress address);

	public boolean tryProvider();

	public String getName();
}
