package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;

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
}
