package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImageUtil.test() and test2() read and write relative to the working directory, which the build
 * sets to target/work.
 */
class ImageUtilCodecTest {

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
		file.delete();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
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
		FileUtil.delete(new File("1474342-1.jpg"));
		FileUtil.delete(new File("1474342-2.jpg"));
		writeTiff(new File("1474342.IMG"), image(40, 30, 0xFF0000), image(40, 30, 0x0000FF));

		ImageUtil.test2();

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
		assertEquals(2, thumbs.length);
		for (File thumb : thumbs) {
			assertTrue(thumb.getName().startsWith("thumb-"));
			BufferedImage img = ImageIO.read(thumb);
			assertTrue(img.getWidth() <= 300 && img.getHeight() <= 300);
			assertTrue(img.getWidth() == 300 || img.getHeight() == 300);
		}
	}

	@Test
	void readsJpegWhoseProfileDoesNotFit(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image(40, 30, 0xFF0000), "jpg", jpeg);
		byte[] data = jpeg.toByteArray();
		// an APP2 ICC_PROFILE segment with a gray profile, after the APP0 segment of the three-band image
		byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData();
		int length = 2 + 12 + 2 + icc.length;
		int at = 4 + ((data[4] & 0xFF) << 8 | (data[5] & 0xFF));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, at);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xE2, (byte) (length >> 8), (byte) length });
		out.write("ICC_PROFILE\0".getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[] { 1, 1 });
		out.write(icc);
		out.write(data, at, data.length - at);
		Path in = Files.write(dir.resolve("profile.jpg"), out.toByteArray());

		assertTrue(ImageUtil.save2Png24(in.toString(), dir.resolve("out.png").toString()));
		BufferedImage img = ImageIO.read(dir.resolve("out.png").toFile());
		int left = img.getRGB(5, 5);
		int right = img.getRGB(35, 5);
		assertTrue((left >> 16 & 0xFF) > 200 && (left >> 8 & 0xFF) < 60, Integer.toHexString(left));
		assertTrue((right >> 8 & 0xFF) > 200 && (right >> 16 & 0xFF) < 60, Integer.toHexString(right));
	}
}
