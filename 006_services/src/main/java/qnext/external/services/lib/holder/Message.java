/*
 * Wraps one mutable object; getValue, getPayload and getData all return that same stored
 * reference.
 */
package qnext.external.services.lib.holder;

public class Message {
	private Object value;
	public Message(Object value) {
		setValue(value);
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	public Object getPayload() {
		return value;
	}
	public Object getData() {
		return value;
	}

}
