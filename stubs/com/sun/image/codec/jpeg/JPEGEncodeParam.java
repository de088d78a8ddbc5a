/*
 * Stand-in for the JDK's removed JPEG codec (com.sun.image.codec.jpeg): the encoding settings
 * (quality 0..1) that JPEGImageEncoder hands on to the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	private float quality = 0.75f;

	/**
	 * forceBaseline is ignored here, unlike the JDK codec, where it kept the quantization tables
	 * baseline-compatible.
	 */
	public void setQuality(float quality, boolean forceBaseline) {
		this.quality = quality;
	}

	public float getQuality() {
		return quality;
	}
}
