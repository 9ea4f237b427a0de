/*
 * Stand-in for the JAI codec class of the same name, which no package registry serves.
 * Only the members that ImageUtil calls are here; decoding is handed on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class ImageCodec {

	/**
	 * Returns a decoder for the named format ("jpeg", "TIFF", ...) reading from src. The param is
	 * not used.
	 */
	public static ImageDecoder createImageDecoder(String name, InputStream src, Object param) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
		if (!readers.hasNext()) {
			throw new IOException("No decoder for format: " + name);
		}
		ImageReader reader = readers.next();
		reader.setInput(new MemoryCacheImageInputStream(src));
		return new ImageDecoder(reader);
	}
}
