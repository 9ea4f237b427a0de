/*
 * Stand-in for the JAI codec class of the same name, which no package registry serves.
 * Only the members that ImageUtil calls are here; the directory is read by the JDK's TIFF reader.
 */
package com.sun.media.jai.codec;

import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * One image file directory (IFD) of a TIFF stream and its fields.
 */
public class TIFFDirectory {

	/**
	 * Native metadata format of the JDK's TIFF reader, the one that TIFFDirectory.createFromMetadata
	 * takes whole.
	 */
	private static final String TIFF_METADATA_FORMAT = "javax_imageio_tiff_image_1.0";

	private javax.imageio.plugins.tiff.TIFFDirectory directory;

	/**
	 * Reads the directory with the given index (0 for the first page) from the start of stream.
	 */
	public TIFFDirectory(SeekableStream stream, int index) throws IOException {
		stream.seek(0);
		ImageInputStream iis = new MemoryCacheImageInputStream(stream);
		try {
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			while (readers.hasNext()) {
				ImageReader reader = readers.next();
				if (TIFF_METADATA_FORMAT.equals(reader.getOriginatingProvider().getNativeImageMetadataFormatName())) {
					reader.setInput(iis);
					directory = javax.imageio.plugins.tiff.TIFFDirectory.createFromMetadata(reader.getImageMetadata(index));
					reader.dispose();
					return;
				}
			}
			throw new IOException("Not a TIFF stream");
		} finally {
			iis.close();
		}
	}

	/**
	 * Returns the field with the given tag number, or null when the directory has none.
	 */
	public TIFFField getField(int tag) {
		return directory.getTIFFField(tag);
	}
}
