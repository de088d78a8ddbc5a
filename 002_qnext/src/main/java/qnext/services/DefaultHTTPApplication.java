/*
 * Provides a base HTTP handler that answers every request hook with a fixed result. It implements
 * three HTTP interfaces in one class, so a single subclass can serve requests, act as an
 * application with a menu and configuration, and answer authentication checks. The api field stays
 * null until setAPI is called.
 */
package qnext.services;

import java.awt.event.ActionEvent;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.client.implement.HTTPApplication;
import qnext.client.implement.HTTPAuthenticate;
import qnext.client.implement.HTTPService;
import qnext.services.api.HTTPAPI;

public class DefaultHTTPApplication implements HTTPApplication,
    HTTPService,
    HTTPAuthenticate {
    protected HTTPAPI api = null;

    public final String toString() {
        return getName();
    }

    public String getName() {
        return "Default HTPP Application";
    }

    public String getIdentification() {
        return "DEFAULTHTTPAPPL";
    }

    public String getVersion() {
        return "1.00.00";
    }

    public final void setAPI(HTTPAPI api) {
        this.api = api;
    }

    /**
     * The three request hooks return false for every client, whatever the request.
     */
    public boolean processGet(HTTPConnect client) {
        return false;
    }

    public boolean processResourceRequest(HTTPConnect client) {
        return false;
    }

    public boolean processPost(HTTPConnect client) {
        return false;
    }

    /**
     * Returns true for any resource name, with no check of the client.
     */
    public boolean sendingResource(HTTPConnect client, String resource) {
        return true;
    }

    public boolean processValidationFailure(HTTPConnect client) {
        return false;
    }

    public void processChildConnection(HTTPConnect client, int port,
        Socket child) {
    }

    public boolean isActive() {
        return false;
    }

    public boolean isPublic() {
        return false;
    }

    /**
     * Returns 0 for any user id and session, without reading either one.
     */
    public long serverAuthenticationRequest(String userId, String userSession) {
        return 0;
    }

    public void createMenu(JComponent parent) {
    }

    public void actionPerformed(ActionEvent e) {
    }

    public void initialize(String data) {
    }

    /**
     * No configuration data is kept, so null is returned even after initialize has received data.
     */
    public String getConfigurationData() {
        return null;
    }

    public void close() {
    }

    public int getSupportLevel() {
        return 1;
    }
}
