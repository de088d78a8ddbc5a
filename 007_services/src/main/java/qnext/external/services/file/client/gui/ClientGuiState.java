/*
 * Holds GUI layout values for the file client: two divider positions, the local and remote view
 * states and a local path. Its getters and setters do no checking.
 */
package qnext.external.services.file.client.gui;

import qnext.external.services.lib.external.util.path.LocalPath;

public class ClientGuiState
{
	/**
	 * Each int starts at -1 and the path starts at null until a setter is called, so readers must
	 * handle those starting values.
	 */
	private int mainDividerLocation = -1;
	private int localRemoteDividerLocation = -1;
	
	private int localViewState = -1;
	private int remoteViewState = -1;
	
	private LocalPath path;
	public int getMainDividerLocation()
	{
		return mainDividerLocation;
	}
	public void setMainDividerLocation(int mainDividerLocation)
	{
		this.mainDividerLocation = mainDividerLocation;
	}
	public int getLocalRemoteDividerLocation()
	{
		return localRemoteDividerLocation;
	}
	public void setLocalRemoteDividerLocation(int localRemoteDividerLocation)
	{
		this.localRemoteDividerLocation = localRemoteDividerLocation;
	}
	public void setLocalViewState(int viewState)
	{
		localViewState = viewState;
	}
	public int getLocalViewState()
	{
		return localViewState;	
	}
	public int getRemoteViewState()
	{
		return remoteViewState;
	}
	public void setRemoteViewState(int remoteViewState)
	{
		this.remoteViewState = remoteViewState;
	}
	public void setPath(LocalPath path)
	{
		this.path = path;
	}
	public LocalPath getPath()
	{
		return path;
	}
}
