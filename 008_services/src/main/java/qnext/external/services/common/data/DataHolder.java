package qnext.external.services.common.data;

/**
 * Holder of the serialized client server, server and cookie data used by DataBinder.
 */
public interface DataHolder
{
    /**
     * Sets the client server data
     * @param data to set
     */
    void setClientServerData(String data);

    /**
     * Gets the client server data
     */
    String getClientServerData();

    /**
     * Sets the serverdata
     * @param data to set
     */
    void setServerData(String data);

    /**
     * Gets the server data
     */
    String getServerData();

    /**
     * Sets the cookie data
     * @param data to set
     */
    void setCookieData(String data);

    /**
     * Gets the cookie data
     */
    String getCookieData();
}
