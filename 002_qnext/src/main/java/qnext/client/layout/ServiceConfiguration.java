/*
 * Binds one PeerService to its PeerConfiguration, which is found through the owning list's server
 * session, and exposes that configuration's values to the layout code. Most queries go through
 * PeerConfigurationHelper inside a guard that prints any Exception or Error and returns a fixed
 * default. A missing or failing configuration therefore yields neutral values instead of an
 * exception. The host panel and descriptor are kept for loading data.
 */
package qnext.client.layout;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.JPanel;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerServiceDescriptor;
import qnext.services.api.ConfigurationAPI;
import qnext.services.proxy.PeerConfigurationHelper;
import qnext.services.proxy.PeerServiceCalls;

public class ServiceConfiguration {

	private JPanel panel = null;
	private PeerConfiguration configuration = null;
	private ServicePanelList owner = null;
	private PeerServiceDescriptor descriptor = null;
	private PeerService service = null;

	/**
	 * The configuration is looked up only when a service is given, and a found one gets a
	 * ConfigurationAPI built around this binding. Any failure is printed and leaves configuration
	 * null, so the getters fall back to their defaults.
	 */
	public ServiceConfiguration(ServicePanelList setOwner, 
					            JPanel setHost, 
					            PeerService setService, 
					            PeerServiceDescriptor setDescriptor) {
        panel = setHost;
		descriptor = setDescriptor;
		owner = setOwner;
		service = setService;
		if (service != null) {
			try {
				configuration = getSession().findConfiguration(PeerServiceCalls.getServiceConfigurationIdentification(service));
				if (configuration != null) {
					ConfigurationAPI configAPI = new ConfigurationAPI(this);
					PeerConfigurationHelper.setConfigurationAPI(configuration, configAPI);
				}
			} 
			catch (Exception exception) {
				exception.printStackTrace();
			} 
			catch (Error error) {
				error.printStackTrace();
			}
		}
	}

	public QNextServer getSession() {
		return (owner.getClient());
	}

	public PeerService getService() {
		return (service);
	}

	public PeerServiceDescriptor getDescriptor() {
		return (descriptor);
	}

	public Class getConfigurationClass() {
		if (configuration != null) {
			return (configuration.getClass());
		} 
		else {
			return (null);
		}
	}

	/**
	 * Returns the helper's fixed-size value as a Point, or 0,0 when there is no configuration or
	 * the call fails. ServiceBoxPanel reads its x and y as two flags.
	 */
	public Point getLocation() {
		try {
			if (configuration != null) {
				return (PeerConfigurationHelper.getConfigurationFixedSize(configuration));
			}
		}  
		catch (Exception error) {
			error.printStackTrace();
		} 
		catch (Error error) {
			error.printStackTrace();
		}

		return (new Point(0, 0));
	}

	public Insets getMargins() {
		try {
			if (configuration != null) {
				return (PeerConfigurationHelper.getConfigurationDefaultLocation(configuration));
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
		} 
		catch (Error error) {
			error.printStackTrace();
		}

		return (new Insets(0, 0, 0, 0));
	}

	/**
	 * Defaults to true when the configuration is absent or the call fails, while isActive and
	 * isAvailable below default to false.
	 */
	public boolean isHidden() {
		try {
			if (configuration == null) {
				return (true);
			} 
			else {
				return (PeerConfigurationHelper.configurationRequiresComponent(configuration));
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
			return (true);
		} 
		catch (Error error) {
			error.printStackTrace();
			return (true);
		}
	}

	public boolean isActive() {
		try {
			if (configuration == null) {
				return (false);
			} 
			else {
				return (PeerConfigurationHelper.isConfigurationExclusive(configuration));
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
			return (false);
		} 
		catch (Error error) {
			error.printStackTrace();
			return (false);
		}
	}

	public boolean isAvailable() {
		try {
			if (configuration == null) {
				return (false);
			} 
			else {
				return (PeerConfigurationHelper.hasConfigurationProperties(configuration));
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
			return (false);
		} 
		catch (Error error) {
			error.printStackTrace();
			return (false);
		}
	}

	public JPanel getPanel() {
		return (panel);
	}

	/**
	 * Falls back to the skin's localized config.not.available text when the name cannot be read.
	 */
	public String getDescription() {
		try {
			if (configuration != null) {
				return (PeerConfigurationHelper.getConfigurationName(configuration));
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
		} 
		catch (Error error) {
			error.printStackTrace();
		}
		return (owner.getClient().skin.findStringTableEntry("config.not.available"));
	}

	/**
	 * Unlike the guarded methods, init and loadData call the helper directly, so exceptions reach
	 * the caller. loadData also needs a non-null descriptor for its two data sets.
	 */
	public void init() {
		PeerConfigurationHelper.showConfigurationProperties(configuration, owner.getClient().getParentFrame());
	}

	public boolean loadData() {
		return (PeerConfigurationHelper.initializeConfiguration(configuration, panel, descriptor.getData(), descriptor.getServerData()));
	}

	public void unload() {
		try {
			if (configuration != null) {
				PeerConfigurationHelper.runConfiguration(configuration);
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
		} 
		catch (Error error) {
			error.printStackTrace();
		}
	}

	/**
	 * Logs before and after only when the session has zone debugging enabled. A failure between
	 * the two messages skips the second one.
	 */
	public void closeConfiguration() {
		try {
			if (configuration != null) {
				if (owner.getClient().isDebugEnabled("zone")) {
					System.out.println("Closing configuration: " + PeerConfigurationHelper.getConfigurationName(configuration));
				}
				PeerConfigurationHelper.startConfiguration(configuration);
				if (owner.getClient().isDebugEnabled("zone")) {
					System.out.println("Configuration: " + PeerConfigurationHelper.getConfigurationName(configuration) + " has been closed");
				}
			}
		} 
		catch (Exception error) {
			error.printStackTrace();
		} 
		catch (Error error) {
			error.printStackTrace();
		}
	}
}
