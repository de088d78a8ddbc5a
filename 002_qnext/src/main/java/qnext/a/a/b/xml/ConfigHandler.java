/*
 * Ties the ElementCodec read and write operations to the model they act on.
 */
package qnext.a.a.b.xml;

import qnext.message.Response;

/**
 * The codec of one message type: reads its fields from the DATA element into its model, or writes
 * the model's fields onto it.
 */
interface ConfigHandler extends ElementCodec {
	
	/**
	 * Returns the object that parse fills and write reads.
	 */
	public Response getModel();
}
