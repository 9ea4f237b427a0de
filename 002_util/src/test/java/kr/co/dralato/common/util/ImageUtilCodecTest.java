/*
 * Builds images and files by hand, namely two-colour images, multi-page TIFFs, a JPEG with a gray
 * ICC profile spliced in and a TIFF with old-style JPEG compression, and runs ImageUtil's
 * conversions on them. test and test2 read and write fixed names, so their tests first delete
 * earlier output. The old-JPEG TIFF test reorders the registered TIFF readers so a non-JAI reader
 * is tried first. It restores the order in finally because the registry is shared with every later
 * test in the JVM.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImageUtil.test() and test2() read and write relative to the working directory, which the build
 * sets to target/work.
 */
class ImageUtilCodecTest {

	/**
	 * The left half gets rgb and the right half green, so assertPage can check both colours after
	 * a conversion.
	 */
	static BufferedImage image(int width, int height, int rgb) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				img.setRGB(x, y, x < width / 2 ? rgb : 0x00FF00);
			}
		}
		return img;
	}

	/**
	 * Writes a TIFF with one page per image.
	 */
	static void writeTiff(File file, BufferedImage... pages) throws Exception {
		// The stream ImageIO opens on a file writes over it without truncating, so an older,
		// longer file would leave trailing bytes.
		file.delete();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			// Writing as a sequence gives one TIFF page per image; null metadata and parameters
			// take the writer's defaults.
			writer.prepareWriteSequence(null);
			for (BufferedImage page : pages) {
				writer.writeToSequence(new IIOImage(page, null, null), null);
			}
			writer.endWriteSequence();
		}
		writer.dispose();
	}

	@Test
	void test2DecodesEveryTiffPage() throws Exception {
		// Removing earlier page files makes the reads below prove that test2 wrote them in this
		// run.
		FileUtil.delete(new File("1474342-1.jpg"));
		FileUtil.delete(new File("1474342-2.jpg"));
		writeTiff(new File("1474342.IMG"), image(40, 30, 0xFF0000), image(40, 30, 0x0000FF));

		ImageUtil.test2();

		// test2 turns the two-page TIFF 1474342.IMG into one JPEG per page, numbered from 1, at
		// the page's size.
		for (String name : new String[] { "1474342-1.jpg", "1474342-2.jpg" }) {
			BufferedImage page = ImageIO.read(new File(name));
			assertEquals(40, page.getWidth());
			assertEquals(30, page.getHeight());
		}
	}

	@Test
	void testMakesThumbnails() throws Exception {
		FileUtil.deleteDirectory("testSample");
		FileUtil.deleteDirectory("testOut");
		new File("testSample").mkdirs();
		ImageIO.write(image(600, 400, 0xFF0000), "png", new File("testSample", "wide.png"));
		ImageIO.write(image(200, 900, 0x0000FF), "jpg", new File("testSample", "tall.jpg"));

		ImageUtil.test();

		File[] thumbs = new File("testOut").listFiles();
		// One thumbnail comes out for each of the two sample files.
		assertEquals(2, thumbs.length);
		for (File thumb : thumbs) {
			assertTrue(thumb.getName().startsWith("thumb-"));
			BufferedImage img = ImageIO.read(thumb);
			// Thumbnails fit within 300 by 300 with the longer side at exactly 300, keeping the
			// aspect ratio: 600x400 becomes 300x200 and 200x900 about 67x300.
			assertTrue(img.getWidth() <= 300 && img.getHeight() <= 300);
			assertTrue(img.getWidth() == 300 || img.getHeight() == 300);
		}
	}

	static byte[] jpeg(BufferedImage img) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", jpeg);
		return jpeg.toByteArray();
	}

	/**
	 * The JPEG with an APP2 ICC_PROFILE segment holding a gray profile, which does not fit its three bands.
	 */
	static byte[] withGrayProfile(byte[] data) throws Exception {
		// after the APP0 segment
		byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData();
		// The segment length counts its own two bytes, the 12-byte "ICC_PROFILE\0" tag, the two
		// chunk bytes and the profile.
		int length = 2 + 12 + 2 + icc.length;
		// Bytes 4 and 5 hold the length of the first segment after SOI, which includes its own two
		// length bytes, so 4 plus that length is the offset just past it.
		int at = 4 + ((data[4] & 0xFF) << 8 | (data[5] & 0xFF));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, at);
		// APP2 marker with the big-endian length; two length bytes cap a segment at 65535 bytes,
		// so the profile must fit in one chunk.
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE2, (byte) (length >> 8), (byte) length });
		out.write("ICC_PROFILE\0".getBytes(StandardCharsets.US_ASCII));
		// Chunk number 1 of 1 chunks.
		out.write(new byte[] { 1, 1 });
		out.write(icc);
		out.write(data, at, data.length - at);
		return out.toByteArray();
	}

	@Test
	void readsJpegWhoseProfileDoesNotFit(@TempDir Path dir) throws Exception {
		Path in = Files.write(dir.resolve("profile.jpg"), withGrayProfile(jpeg(image(40, 30, 0xFF0000))));

		// save2Png24 must still decode the pixels although the three-band image carries a one-band
		// profile.
		assertTrue(ImageUtil.save2Png24(in.toString(), dir.resolve("out.png").toString()));
		assertPage(dir.resolve("out.png").toFile(), 40, 30, 0xFF0000);
	}

	/**
	 * Asserts the size and the two halves of a page that image(width, height, left) made.
	 */
	static void assertPage(File file, int width, int height, int left) throws Exception {
		BufferedImage img = ImageIO.read(file);
		assertEquals(width, img.getWidth());
		assertEquals(height, img.getHeight());
		// Samples three pixels in from each side on the middle row, away from the seam where JPEG
		// blurs the two halves together.
		int[][] expected = { { 3, left }, { width - 3, 0x00FF00 } };
		for (int[] at : expected) {
			int rgb = img.getRGB(at[0], height / 2);
			for (int shift = 0; shift < 24; shift += 8) {
				// Each 8-bit channel may differ by less than 60 to allow for lossy JPEG steps.
				assertTrue(Math.abs((rgb >> shift & 0xFF) - (at[1] >> shift & 0xFF)) < 60, file + ": " + Integer.toHexString(rgb));
			}
		}
	}

	/**
	 * A little-endian TIFF whose pages use old-style JPEG compression (6), each page's strip one
	 * whole JFIF stream, also named by JPEGInterchangeFormat.
	 */
	static byte[] oldJpegTiff(BufferedImage[] pages, byte[][] jpegs) {
		// Standard TIFF tags: width, length, bits per sample, compression, photometric, strip
		// offsets, samples per pixel, rows per strip, strip byte counts, JPEGInterchangeFormat and
		// its length.
		int[] tags = { 256, 257, 258, 259, 262, 273, 277, 278, 279, 513, 514 };
		// 3 SHORT, 4 LONG
		int[] types = { 4, 4, 3, 3, 3, 4, 3, 4, 4, 4, 4 };
		// A directory is a 2-byte entry count, 12 bytes per entry and the 4-byte offset of the
		// next directory.
		int ifdSize = 2 + tags.length * 12 + 4;
		// The directories follow the 8-byte header back to back, then come the shared
		// BitsPerSample values, then the strips.
		int bitsAt = 8 + pages.length * ifdSize;
		// Six bytes for the three SHORT BitsPerSample values.
		int length = bitsAt + 6;
		for (byte[] jpeg : jpegs) {
			length += jpeg.length;
		}
		ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		// "II" marks little-endian, 42 is the TIFF magic number, and the first directory sits at
		// offset 8.
		buf.put(new byte[] { 'I', 'I', 42, 0 }).putInt(8);
		int stripAt = bitsAt + 6;
		for (int i = 0; i < pages.length; i++) {
			// Values line up with tags: compression 6, photometric 6, 3 samples, one strip holding
			// the whole page, and the JPEG offset and length equal to the strip's.
			int[] values = { pages[i].getWidth(), pages[i].getHeight(), bitsAt, 6, 6, stripAt, 3, pages[i].getHeight(), jpegs[i].length, stripAt, jpegs[i].length };
			buf.putShort((short) tags.length);
			for (int t = 0; t < tags.length; t++) {
				// BitsPerSample: three SHORTs, stored after the directories
				buf.putShort((short) tags[t]).putShort((short) types[t]).putInt(tags[t] == 258 ? 3 : 1);
				// LONG values and the BitsPerSample offset fill all 4 bytes, while a SHORT value
				// sits in the low 2 bytes, padded with zero.
				if (types[t] == 4 || tags[t] == 258)
					buf.putInt(values[t]);
				else
					buf.putShort((short) values[t]).putShort((short) 0);
			}
			// Offset of the next directory, or 0 after the last page.
			buf.putInt(i + 1 < pages.length ? 8 + (i + 1) * ifdSize : 0);
			// Each page's strip starts right after the previous one.
			stripAt += jpegs[i].length;
		}
		buf.putShort((short) 8).putShort((short) 8).putShort((short) 8);
		for (byte[] jpeg : jpegs) {
			buf.put(jpeg);
		}
		return buf.array();
	}

	/**
	 * Page 1 reads; page 2 carries a profile that does not fit, so the first reader fails on it
	 * and the TIFF fallback reads both pages again.
	 */
	@Test
	void readsOldJpegTiffThroughTheFallback(@TempDir Path dir) throws Exception {
		BufferedImage[] pages = { image(40, 30, 0xFF0000), image(50, 20, 0x0000FF) };
		byte[][] jpegs = { jpeg(pages[0]), withGrayProfile(jpeg(pages[1])) };
		File tiff = Files.write(dir.resolve("old.tif"), oldJpegTiff(pages, jpegs)).toFile();

		// the JDK's own TIFF reader first, as it may come on Java 9 and later
		IIORegistry registry = IIORegistry.getDefaultInstance();
		ImageReaderSpi jai = registry.getServiceProviderByClass(TIFFImageReaderSpi.class);
		ImageReaderSpi jdk = null;
		// Any TIFF reader whose provider is not the JAI one is taken as the JDK's.
		for (Iterator<ImageReader> it = ImageIO.getImageReadersByFormatName("tif"); it.hasNext();) {
			ImageReaderSpi spi = it.next().getOriginatingProvider();
			if (spi != jai)
				jdk = spi;
		}
		// setOrdering makes jdk preferred over jai, so it is tried first.
		registry.setOrdering(ImageReaderSpi.class, jdk, jai);
		try {
			assertTrue(ImageUtil.save2Png24(tiff.getPath(), dir.resolve("page.png").toString()));
			// The input plus two page files: with more than one page, save2Png24 writes
			// page-001.png and page-002.png rather than page.png.
			assertEquals(3, dir.toFile().list().length);
			assertPage(dir.resolve("page-001.png").toFile(), 40, 30, 0xFF0000);
			assertPage(dir.resolve("page-002.png").toFile(), 50, 20, 0x0000FF);

			FileUtil.delete(new File[] { new File("bare-1.jpg"), new File("bare-2.jpg") });
			// resize also splits a multi-page TIFF, adding -1 and -2 to the name, and a relative
			// name lands in the working directory.
			assertTrue(ImageUtil.resize(tiff.getPath(), "bare.jpg", 20, 20, true));
			assertTrue(new File("bare-1.jpg").isFile() && new File("bare-2.jpg").isFile());
		} finally {
			// Undoing the ordering keeps it from reaching other tests that use the shared
			// registry.
			registry.unsetOrdering(ImageReaderSpi.class, jdk, jai);
		}
	}
}
