/*
 * Picks a Codec implementation by type name; only XML_DOM is known, and it yields an
 * XmlPacketCodec.
 */
package qnext.a.a.b.xml;

public final class CodecFactory {
	
	public static final String XML_DOM_TYPE = "XML_DOM";
	
	private static final String DEFAULT_TYPE = XML_DOM_TYPE;

	/**
	 * Resolves DEFAULT_TYPE through create; a CodecException is printed and rethrown as
	 * IllegalStateException, so callers handle no checked exception.
	 */
	public static final Codec createDefault() {
		Codec codec = null; 
		try {
			codec = create(DEFAULT_TYPE);
		} catch (CodecException ce) {
			ce.printStackTrace();
			throw new IllegalStateException(ce);
		}
		return codec;
	}
	
	public static final Codec create(final String codecType) throws CodecException {
		Codec codec;
		if (XML_DOM_TYPE.equals(codecType)) {
			codec = new XmlPacketCodec();
		} else {
			throw new CodecException("Unsuported codec type: " + codecType);
		}
		return codec;
	}
}
