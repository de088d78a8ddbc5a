package qnext.external.services.gtc.client.gui;

import java.net.URL;

import qnext.external.services.gtc.common.chat.ChatResources;
import qnext.services.api.ClientAPI;

/**
 * GUI resources for the GTC chat.
 */
public interface ChatUi extends ChatResources {
    // resource keys
    static final String TOTAL_LINK_EDITABLE_KEY = "IDS_GTC_CLNT_TOT_LINK_EDITABLE";
    static final String TOTAL_LINK_NOEDITABLE_KEY = "IDS_GTC_CLNT_TOT_LINK_NOEDITABLE";
    static final String TOTAL_USERS_LABEL_KEY = "IDS_GTC_CLNT_LABEL_TOTAL_USERS";
    static final String DIALOGS_TITLE_KEY = "IDS_GTC_CLNT_TITLE_DIALOGS";
    static final String MULTILINE_PASTE_LABEL_KEY = "IDS_GTC_CLNT_LABEL_MULTILINE_PASTE";
    static final String MULTILINE_PASTE_CHECKBOX_KEY = "IDS_GTC_CLNT_CHECKBOX_MULTILINE_PASTE";
    // events
    static final String RECEIVE_EVENT_ID = "Gtc.Receive";
    static final String CONNECT_EVENT_ID = "Gtc.Connect";
    static final String DISCONNECT_EVENT_ID = "Gtc.Disconnect";
    
    static final String ALTERNATE_COLOR_KEY = "Service.Color.List.Alternate";

    /**
     * Sets the logo URL.
     * @param url
     */
    void setLogoUrl(final URL url);

    /**
     * Checks if the corresponding feature is enabled.
     * @param id feature token
     */
    boolean isFeatureEnabled(final String id);

    ClientAPI getClientApi();
}
