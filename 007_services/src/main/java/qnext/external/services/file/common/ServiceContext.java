/*
 * A stateless singleton that reads the file service's version from the FileShareModule instance
 * each time getClientInfo is called.
 */
package qnext.external.services.file.common;

/**
 * What this side of the file service tells a peer about itself when a session starts.
 */
public final class ServiceContext
{
	private static final ServiceContext instance = new ServiceContext();

	private ServiceContext()
	{
	}

	public static ServiceContext getInstance()
	{
		return instance;
	}

	/**
	 * The version of the file service running here.
	 */
	public String getClientInfo()
	{
		return FileShareModule.getInstance().getVersion();
	}
}
