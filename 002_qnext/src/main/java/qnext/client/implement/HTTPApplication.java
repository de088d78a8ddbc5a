/*
 * Declares how an HTTP-based application plugs into the client. It receives action events as an
 * ActionListener and gets an HTTPAPI through setAPI. It builds its menu entries into a supplied
 * component and reports its configuration data as a string.
 */
package qnext.client.implement;

import java.awt.event.ActionListener;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.services.api.HTTPAPI;

/**
 * <p>This Interface is one that defines how an HTTP based Application is handled.</p>
 */

public interface HTTPApplication extends ActionListener
{
  public String getName();
  public String getIdentification();
  public String getVersion();
  public void setAPI(HTTPAPI api);
  public boolean processValidationFailure(HTTPConnect connect);
  public boolean isActive();
  public boolean isPublic();
  public void createMenu(JComponent component);
  public void initialize(String initialDirectories);
  public String getConfigurationData();
  public void close();
}
