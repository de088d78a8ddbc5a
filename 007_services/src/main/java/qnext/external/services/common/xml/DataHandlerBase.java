/*
 * Keeps up to three values, each with a TypeBinding, and moves them between those values and the
 * three text slots of the handler given to the constructor, using the serialize and deserialize
 * methods of a subclass. read fills values from the slots and write stores values back, and the
 * slots each touches depend on the runtime kind of handler. Callers either read and then use the
 * getters, or use the setters and then write. A binding left null turns that slot's read and write
 * into no-ops.
 */
package qnext.external.services.common.xml;

import java.io.PrintStream;

import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.external.services.common.client.BaseConfiguration;
import qnext.services.DefaultLiveZoneExtension;
import qnext.wizard.newzone.CreateWizard;

public abstract class DataHandlerBase {

    /**
     * Assigned through a cast, so a handler not implementing XmlTextSlots fails construction with
     * a ClassCastException.
     */
    private XmlTextSlots handler;
    
    // binding of the primary text slot
    private TypeBinding secondBinding;
    
    // binding of the secondary text slot
    private TypeBinding firstBinding;
    
    // binding of the tertiary text slot
    private TypeBinding thirdBinding;
 
    /**
     * Filled by readPrimary and serialized by writePrimary; it can be null after a read.
     */
    private Object primaryValue;
    
    private Object secondaryValue;
    
    private Object tertiaryValue;
    
    protected PrintStream log;
    
    /**
     * The second argument binds the secondary slot and the third binds the tertiary slot, so the
     * primary slot is never read or written.
     */
    public DataHandlerBase(PeerClient handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        this(handler);
        this.firstBinding = secondBinding;
        this.thirdBinding = thirdBinding;
    }
    
    /**
     * The second argument binds the secondary slot and the third binds the primary slot, leaving
     * the tertiary slot unbound.
     */
    public DataHandlerBase(PeerService handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        this(handler);
        this.firstBinding = secondBinding;
        this.secondBinding = thirdBinding;
    }
    
    public DataHandlerBase(PeerConfiguration handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        this(handler);
        this.firstBinding = secondBinding;
        this.secondBinding = thirdBinding;
    }
    
    public DataHandlerBase(CreateWizard handler, TypeBinding secondBinding, TypeBinding thirdBinding) {
        this(handler);
        this.firstBinding = secondBinding;
        this.secondBinding = thirdBinding;
    }
    
    /**
     * Only the secondary slot gets a binding.
     */
    public DataHandlerBase(DefaultLiveZoneExtension handler, TypeBinding secondBinding) {
        this(handler);
        this.firstBinding = secondBinding;
    }
    
    /**
     * Every public constructor runs this first; the bindings are set after it returns.
     */
    private DataHandlerBase(Object handler) {
        this.handler = (XmlTextSlots)handler;
    }
       

    protected Object getHandler() {
        return handler;
    }
    
    public abstract String serialize(Object object, TypeBinding binding);

    public abstract Object deserialize(String xml, TypeBinding binding);
    
    /**
     * serialize runs before the handler kind is checked, so for a PeerService the XML is built and
     * then discarded.
     */
    protected void writePrimary() {
        if (null == secondBinding) {
            return;
        }
        
        String xml = serialize(primaryValue, secondBinding);
        if (handler instanceof PeerConfiguration || handler instanceof CreateWizard) {
            handler.setPrimaryText(xml);
        }
    }
    
    /**
     * For a handler kind not listed, xml stays null and deserialize still runs, so the value is
     * replaced by whatever deserialize returns for null.
     */
    protected void readPrimary() {
        if (null == secondBinding) {
            return;
        }
        
        String xml = null;
        if (handler instanceof PeerConfiguration || handler instanceof CreateWizard || handler
		        instanceof PeerService) {
            xml = handler.getPrimaryText();
        }
        primaryValue = deserialize(xml, secondBinding);
    }
    
    public Object getPrimaryValue() {
        return primaryValue;
    }
    
    public void setPrimaryValue(Object primaryValue) {
        this.primaryValue = primaryValue;
    }
        
    /**
     * Only a PeerClient handler receives the tertiary text.
     */
    protected void writeTertiary() {
        if (null == thirdBinding) {
            return;
        }
        
        String xml = serialize(tertiaryValue, thirdBinding);
        if (handler instanceof PeerClient) {
            handler.setTertiaryText(xml);
        }

    }

    /**
     * For a handler that is not a PeerClient, xml stays null and the value is replaced by the
     * result of deserialize.
     */
    protected void readTertiary() {
        if (null == thirdBinding) {
            return;
        }
        
        String xml = null;
        if (handler instanceof PeerClient) {
            xml = handler.getTertiaryText();
        }
        tertiaryValue = deserialize(xml,thirdBinding);
    }

    public Object getTertiaryValue() {
        return tertiaryValue;
    }
    
    public void setTertiaryValue(Object tertiaryValue) {
        this.tertiaryValue = tertiaryValue;
    }    
    
    /**
     * The secondary text is stored only for PeerConfiguration, CreateWizard and
     * DefaultLiveZoneExtension handlers.
     */
    protected void writeSecondary() {
        if (null == firstBinding) {
            return;
        }
        
        String xml = serialize(secondaryValue, firstBinding);
        if (handler instanceof PeerConfiguration || handler instanceof CreateWizard || handler
		        instanceof DefaultLiveZoneExtension) {
            handler.setSecondaryText(xml);
        }
    }

    protected void readSecondary() {
        if (null == firstBinding) {
            return;
        }
        
        String xml = null;
        // Every handler kind that a constructor accepts can supply secondary text.
        if (handler instanceof PeerClient || handler instanceof PeerConfiguration || handler
		        instanceof CreateWizard || handler instanceof PeerService || handler instanceof
		        DefaultLiveZoneExtension) {
            xml = handler.getSecondaryText();
        }
        secondaryValue = deserialize(xml, firstBinding);
    }
    
    public Object getSecondaryValue() {
        return secondaryValue;
    }
    
    public void setSecondaryValue(Object secondaryValue) {
        this.secondaryValue = secondaryValue;
    }
    
    // loads the slots that belong to the kind of handler
    public void read() {
        // A PeerClient handler loads the secondary and tertiary slots but not the primary one.
        if (handler instanceof PeerClient) {
            readSecondary();
            readTertiary();
        } else if (handler instanceof PeerConfiguration || handler instanceof CreateWizard || handler instanceof PeerService) {
        	readPrimary();
        	readSecondary();
        } else if (handler instanceof DefaultLiveZoneExtension) {
            readSecondary();
        }        
    }
    
    // stores the slots that belong to the kind of handler
    public void write() {
        // A PeerClient handler stores only the tertiary slot, so a secondary value set through
        // setSecondaryValue is not written back; a PeerService matches no branch and writes
        // nothing.
        if (handler instanceof PeerClient) {
            writeTertiary();
        } else if (handler instanceof PeerConfiguration || handler instanceof CreateWizard) {
        	// beforeSave is called before either slot is serialized.
        	if(handler instanceof BaseConfiguration){
        		((BaseConfiguration)handler).beforeSave();	
        	}        	
        	writePrimary();
        	writeSecondary();
        } else if (handler instanceof DefaultLiveZoneExtension) {
            writeSecondary();
        }        
    }
}
