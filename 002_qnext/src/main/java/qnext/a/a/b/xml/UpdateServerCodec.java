/*
 * parse reads the URLs before the update server collection, and write emits them in the same
 * order; both work on the one response held by the codec, which getModel returns.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

import qnext.message.Response;
import qnext.message.response.UrlListResponse;

/**
 * Maps a UrlListResponse, made of a URL list through ElementUtils plus a nested collection of
 * update server entries.
 */
final class UpdateServerCodec implements ConfigHandler {

	/**
	 * UPDATE_SEVERS names the wrapper element and UPDATE_SEVER each entry; these exact spellings
	 * appear in the element names, so changing them alters the format both directions use.
	 */
	private static final String UPDATE_SEVERS_KEY = "UPDATE_SEVERS";
	private static final String UPDATE_SEVER_KEY = "UPDATE_SEVER";
	
	private final UrlListResponse updateState;

	public UpdateServerCodec() {
		this(new UrlListResponse());
	}
	
	public UpdateServerCodec(UrlListResponse updateState) {
		this.updateState = updateState;
	}
	
	@Override
	public void parse(Element packetNode) throws XmlReadException {
		updateState.setUrlList(ElementUtils.readUrls(packetNode));
		updateState.setUpdateServers(XmlUtils.getCollection(packetNode, UPDATE_SEVERS_KEY, UPDATE_SEVER_KEY));
	}

	@Override
	public void write(Element packetNode) throws XmlWriteException {
		ElementUtils.writeUrls(packetNode, updateState.getUrlList());
		XmlUtils.setCollection(packetNode, UPDATE_SEVERS_KEY, UPDATE_SEVER_KEY, updateState.getUpdateServers());
	}

	@Override
	public Response getModel() {
		return updateState;
	}
}
