/*
 * Stand-in for the JAI codec type of the same name, which no package registry serves.
 * Only the members that ImageUtil calls are here; pages are read through javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes the pages of one image stream. Like the codec it stands in for, it does not need the
 * colour profile embedded in the image.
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

	/**
	 * When the embedded colour profile does not fit the image's components, the samples are read
	 * without it and three-band (YCbCr) samples are turned into RGB.
	 */
	public RenderedImage decodeAsRenderedImage(int page) throws IOException {
		try {
			return reader.read(page);
		} catch (IllegalArgumentException e) {
			// a new reader from the start of the stream, since this one keeps the failed conversion
			ImageInputStream input = (ImageInputStream) reader.getInput();
			input.seek(0);
			ImageReader plain = reader.getOriginatingProvider().createReaderInstance();
			plain.setInput(input);
			Raster raster = plain.readRaster(page, null);
			plain.dispose();
			if (raster.getNumBands() != 3) {
				throw e;
			}
			BufferedImage img = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < raster.getWidth(); x++) {
				for (int y = 0; y < raster.getHeight(); y++) {
					int lum = raster.getSample(x, y, 0);
					int cb = raster.getSample(x, y, 1) - 128;
					int cr = raster.getSample(x, y, 2) - 128;
					img.setRGB(x, y, (clamp(lum + 1.402 * cr) << 16) | (clamp(lum - 0.344136 * cb - 0.714136 * cr) << 8) | clamp(lum + 1.772 * cb));
				}
			}
			return img;
		}
	}

	private static int clamp(double value) {
		return (int) Math.max(0, Math.min(255, Math.round(value)));
	}

	public Raster decodeAsRaster(int page) throws IOException {
		return decodeAsRenderedImage(page).getData();
	}
}
