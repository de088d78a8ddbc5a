package qnext.external.services.file.common;

import java.util.Hashtable;

import qnext.external.services.file.common.callback.KeyValueStore;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;

/**
 * Integer-keyed value store.
 */
public class SettingsStore implements KeyValueStore, Resettable
{

    public static final Integer ZERO_KEY = new Integer(0);
    public static final Integer ONE_KEY = new Integer(1);
    public static final Integer TWO_KEY = new Integer(2);
    public static final Integer FOUR_KEY = new Integer(4);

    public static final Integer TEN_KEY = new Integer(10);
    public static final Integer ELEVEN_KEY = new Integer(11);
    public static final Integer TWELVE_KEY = new Integer(12);

    public static final Integer THIRTEEN_KEY = new Integer(13);
    public static final Integer FOURTEEN_KEY = new Integer(14);
    public static final Integer FIFTEEN_KEY = new Integer(15);
    public static final Integer SIXTEEN_KEY = new Integer(16);

    // The names the service, configuration and GUI put and read their values under.
    public static final Integer PARENT_COMPONENT = ZERO_KEY;
    public static final Integer zeroKey = ZERO_KEY;
    public static final Integer SERVICE_CLASS = ONE_KEY;
    /** The creating object: the client, or the configuration when the GUI is embedded. */
    public static final Integer OWNER = TWO_KEY;
    public static final Integer twoKey = TWO_KEY;
    public static final Integer SKIN = FOUR_KEY;
    public static final Integer fourKey = FOUR_KEY;
    public static final Integer skinApiKey = FOUR_KEY;
    public static final Integer FRAME = TEN_KEY;
    public static final Integer CONFIGURATION = ELEVEN_KEY;
    /** Boolean: the configuration runs in the wizard, whose share panel shows compact columns. */
    public static final Integer WIZARD_MODE = TWELVE_KEY;
    public static final Integer compactViewKey = TWELVE_KEY;

    /**
     * Hashtable rejects null keys and values, so put with a null key or a null object throws
     * NullPointerException.
     */
    protected Hashtable values = new Hashtable();

    public SettingsStore()
    {
    }

    /**
     * A later put with an equal key replaces the earlier value; Integer keys match by value, not
     * by instance.
     */
    public void put( Integer k, Object o )
    {
        values.put( k, o );
    }


    public Object get( Integer k )
    {
        return values.get( k );
    }


    /**
     * Hands every stored value to CollectionUtil; the entries themselves are not removed here.
     */
    public void release()
    {
        CollectionUtil.dispose( values );
    }

}
