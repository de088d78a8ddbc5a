/*
 * Stand-in for the JDK's removed JPEG codec (com.sun.image.codec.jpeg): the members the program
 * calls, handing the encoding on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
