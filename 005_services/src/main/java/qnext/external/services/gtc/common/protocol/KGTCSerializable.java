package qnext.external.services.gtc.common.protocol;

import java.io.Serializable;

/**
 * Carrier for any Serializable payload used by GTC.
 */
public final class KGTCSerializable implements Serializable {
    /**
     * Changing this value makes previously serialized instances unreadable, since Java
     * serialization rejects a stream whose serialVersionUID differs.
     */
    private static final long serialVersionUID= 3712638185518423004l;

    private final String str;

    /**
     * Create a carrier for an external Serializable.  The external
     * Serializable must be transformed to a String in order to be carried
     * by this class.
     *
     * @param str The String representation of the external Serializable
     */
    public KGTCSerializable(String str) {
        super();
        // A null string is stored as given; nothing here rejects it.
        this.str= str;
    }

    /**
     * Return the String representation of the Serializable carried by this class.
     *
     * @return The String
     */
    public String getString() {
        return str;
    }
}
