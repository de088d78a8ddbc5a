/*
 * Stand-in for the JDK's removed JPEG codec (com.sun.image.codec.jpeg): thrown when an image
 * cannot be written as JPEG.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {

	public ImageFormatException(String message) {
		super(message);
	}
}
