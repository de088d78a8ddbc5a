package qnext.external.services.gtc.common.protocol;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.lib.xml.XmlWritable;

/**
 * Packet content that can validate itself.
 */
public abstract class ValidatedPacket implements XmlWritable {

    /**
     * the validate method should be implemented by all subclasses.
     *
     * @throws GtcException if the packet is invalid
     */
    abstract void validate() throws GtcException;

}
