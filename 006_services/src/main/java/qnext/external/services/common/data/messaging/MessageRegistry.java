/*
 * Maps each message type byte to a prototype instance. The static block registers one object of
 * each message class under its getTypeId value. createMessage looks up the byte, and cloneInstance
 * supplies the copying step through Message.clone.
 */
package qnext.external.services.common.data.messaging;

import qnext.external.services.lib.prototype.PrototypeRegistry;

public class MessageRegistry extends PrototypeRegistry {
	/**
	 * Declared before the static block so that getInstance already returns this object when
	 * register runs during class initialisation.
	 */
	private static final MessageRegistry INSTANCE = new MessageRegistry();
	
	static {
		// Each registered class declares a distinct type byte. HeaderMessage's 0x09 has no
		// prototype here because that class is abstract.
		register(new PingMessage());
		register(new NodeListMessage());
		register(new ValueMessage());
		register(new BatchMessage());
		register(new Message());
		register(new ErrorMessage());
		register(new ChildMessage());
		register(new ExtendedMessage());
		register(new MarkerMessage());
		register(new TargetMessage());
		register(new ByteArrayMessage());
		register(new StatusMessage());
	}
	
	private MessageRegistry() {
	}
	
	public static MessageRegistry getInstance() {
		return INSTANCE;
	}
	
	public static void register(Message message) {
		Byte key = message.getTypeId();

		getInstance().registerPrototype(key, message);
	}
		
	public Message createMessage(byte messageTypeId) {
		// The primitive byte is boxed so that it matches the Byte keys used by register.
		return (Message) super.create(new Byte(messageTypeId));
	}

	@Override
	public Object cloneInstance(Cloneable cloneable) throws CloneNotSupportedException {
		return ((Message) cloneable).clone();
	}
}
