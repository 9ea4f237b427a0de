/*
 * Stand-in for the JAI codec type of the same name, which no package registry serves.
 * Only the members that ImageUtil calls are here; pages are read through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

/**
 * Decodes the pages of one image stream.
 */
public class ImageDecoder {

	private ImageReader reader;

	ImageDecoder(ImageReader reader) {
		this.reader = reader;
	}

	public int getNumPages() throws IOException {
		return reader.getNumImages(true);
	}

	public RenderedImage decodeAsRenderedImage() throws IOException {
		return decodeAsRenderedImage(0);
	}

	public RenderedImage decodeAsRenderedImage(int page) throws IOException {
		return reader.read(page);
	}

	public Raster decodeAsRaster(int page) throws IOException {
		return decodeAsRenderedImage(page).getData();
	}
}
