/*
 * Declares the configuration side of a client service. It is initialized into a content pane for a
 * given client identification and version, can show a properties window, and can save or close. It
 * also reports size and location hints, service kind flags, and the short and long descriptions
 * used when a zone is built through CreateWizard.
 */
package qnext.client.implement;

import com.zalrelix.skin.Wizard;

import java.awt.Insets;
import java.awt.Point;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.services.api.ConfigurationAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * <p>This Interface provides the operations needed to configure a Client Service.</p>
 */ 

public interface PeerConfiguration
{
  public DefaultMutableTreeNode getNode();

  public String toString();
  public String getName();
  public String getIdentification();
  public String getVersion();

  /**
   * This parameter pair matches the getClientIdentification and getClientVersion getters declared
   * on PeerService.
   */
  public boolean initializeConfiguration(JPanel contentPane, String clientIdentification, String clientVersion);
  public void showProperties(JFrame parent);
  public void saveConfiguration();
  public void closeConfiguration();

  public void setAPI(ConfigurationAPI configurationAPI);
  public ConfigurationAPI getAPI();

  public Point getFixedSize();
  public Insets getDefaultLocation();
  public boolean requiresComponent();
  public boolean isExclusive();

  public boolean showWizardConfiguration(Wizard parent, CreateWizard create);
  public boolean hasProperties();
  public boolean isMainService();
  public boolean isSupportingService();
  public boolean isInstancedService();
  public String getInstancedCategory();
  public String getShortDescription();
  public String getLongDescription();
}
