/*
 * Lets the generic data handler framework turn KFSConfigStorage objects into text and back by
 * handing both directions to a ConfigStorageFactory. The five constructors differ only in the
 * owner type passed to the base class, and each creates its own factory. Both conversions ignore
 * the binding argument they receive.
 */
package qnext.external.services.file.configurator;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.xml.DataHandlerBase;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.file.ConfigStorageFactory;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public class KFSConfigStorageConverter extends DataHandlerBase {
    /**
     * Created in every constructor, so it is never null once construction finishes.
     */
    private ConfigStorageFactory codec;

    public KFSConfigStorageConverter(PeerClient parent,
                                     TypeBinding inBinding,
                                     TypeBinding outBinding) {
        super(parent, inBinding, outBinding);

        codec = new ConfigStorageFactory();
    }

    public KFSConfigStorageConverter(PeerService parent,
                                     TypeBinding inBinding,
                                     TypeBinding outBinding) {
        super(parent, inBinding, outBinding);

        codec = new ConfigStorageFactory();
    }

    public KFSConfigStorageConverter(PeerConfiguration parent,
                                     TypeBinding inBinding,
                                     TypeBinding outBinding) {
        super(parent, inBinding, outBinding);
        codec = new ConfigStorageFactory();
    }

    public KFSConfigStorageConverter(CreateWizard parent,
                                       TypeBinding inBinding,
                                       TypeBinding outBinding) {
        super(parent, inBinding, outBinding);

        codec = new ConfigStorageFactory();
    }

    /**
     * Unlike the other constructors, this one passes a single binding to the base class.
     */
    public KFSConfigStorageConverter(DefaultLiveZoneExtension parent, TypeBinding binding) {
        super(parent, binding);

        codec = new ConfigStorageFactory();
    }

    @Override
    public String serialize(final Object obj, TypeBinding binding) { // overrides base class
        // The cast throws ClassCastException for any object that is not a KFSConfigStorage.
        return codec.serialize((KFSConfigStorage)obj);
    }

    @Override
    public Object deserialize(final String obj, TypeBinding binding) { // overrides base class
        // The text goes unchanged to the factory, and whatever storage it builds is returned.
        return codec.createStorage(obj);
    }

}
