package qnext.external.services.gtc.common.protocol;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * A user logs in or logs out.  A message is delivered to everyone.
 * That's what these classes do.
 */
public final class NotifyPacket extends TextPacket {

    /**
     * Action id for add.
     */
    public static final int ACTION_ADD= 1;

    /**
     * Action id for remove.
     */
    public static final int ACTION_REMOVE= 2;

    /**
     * Action id for update.
     */
    public static final int ACTION_UPDATE= 3;

    /**
     * The action of the notification.
     */
    private final int action;

    /**
     * The user name of the user.
     */
    private final String username;

    /**
     * The user id of the user.
     */
    private final int userid;

    /**
     * true if the notify is for the owner of the chat.
     */
    private final boolean owner;

    /**
     * The xml attribute tag for notify packet.
     */
    static final String notifyTag= "notify";
    /**
     * The xml attribute identifier for the action.
     */
    private static final String actionAttribute= "action";
    /**
     * The xml attribute identifier for the username.
     */
    private static final String usernameAttribute= "username";
    /**
     * The xml attribute identifier for the userid.
     */
    private static final String useridAttribute= "userid";
    /**
     * The xml attribute identifier for the isowner.
     */
    private static final String isOwnerAttribute= "isowner";

    NotifyPacket(final Element element) {
        super(element);
        NamedNodeMap attributes= element.getAttributes();
        // A missing action is read as ACTION_ADD, so an absent attribute looks like a login
        // notice. Other numbers are kept unchecked.
        action= XmlUtil.getIntAttribute(attributes, actionAttribute,
                                         ACTION_ADD);
        username=
                XmlUtil.getStringAttribute(attributes, usernameAttribute, "");
        // A missing userid becomes -1, which makes validate() fail.
        userid= XmlUtil.getIntAttribute(attributes, useridAttribute, -1);
        // The default is false, so only an explicit owner attribute marks the chat owner.
        owner= XmlUtil.getBooleanAttribute(attributes, isOwnerAttribute, false);
    }

    NotifyPacket(final int userid, final String username,
                 final int action, final String messageText,
                 final boolean isOwner) {
        // messageText becomes the inherited text, but this class overrides validate(), so empty
        // text is accepted.
        super(messageText);
        this.action= action;
        this.username= username;
        this.userid= userid;
        this.owner= isOwner;
    }

    /**
     * Get action for a notify packet
     *
     * @return one of the ACTION_ identifiers.
     */
    public int getAction() {
        return action;
    }

    /**
     * Get the message from the Notify.
     *
     * @return the message.
     */
    public String getMessageText() {
        return getText();
    }

    /**
     * The Getter for isOwner.
     *
     * @return true if the Notify is for the owner of the chat.
     */
    public boolean isOwner() {
        return owner;
    }

    /**
     * The username getter.
     *
     * @return the username.
     */
    public String getUsername() {
        return username;
    }

    public void writeXml(final Element elem) {
        final Element element=
                XmlUtil.createChildElement(elem, notifyTag);
        // The text attribute is put on the notify child next to the other attributes, matching
        // what the element constructor reads.
        super.writeXml(element);
        element.setAttribute(actionAttribute, String.valueOf(action));
        // Null is not guarded here; setAttribute may reject a null value, depending on the DOM
        // implementation.
        element.setAttribute(usernameAttribute, username);
        element.setAttribute(useridAttribute, String.valueOf(userid));
        element.setAttribute(isOwnerAttribute, String.valueOf(owner));
    }

    /**
     * This replaces TextPacket.validate(), so only the username and userid are checked and the
     * text is not.
     */
    void validate() throws GtcException {
        // Rejects an empty username or any negative userid, including the -1 used when the
        // attribute is missing. A null username still passes.
        if ("".equalsIgnoreCase(username) || userid < 0) {
            throw new GtcException(1);
        }
    }

}
