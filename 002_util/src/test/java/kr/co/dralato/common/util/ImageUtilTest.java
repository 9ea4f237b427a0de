package kr.co.dralato.common.util;

import static kr.co.dralato.common.util.ImageUtilCodecTest.image;
import static kr.co.dralato.common.util.ImageUtilCodecTest.writeTiff;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import kr.co.dralato.common.util.ImageUtil.ImageUtilException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageUtilTest {

	@TempDir
	Path dir;

	private String path(String name) {
		return dir.resolve(name).toString();
	}

	private String twoPageTiff() throws Exception {
		File tiff = dir.resolve("pages.tif").toFile();
		writeTiff(tiff, image(60, 40, 0xFF0000), image(60, 40, 0x0000FF));
		return tiff.getPath();
	}

	@Test
	void savesAndConverts() throws Exception {
		BufferedImage img = image(40, 30, 0xFF0000);
		assertTrue(ImageUtil.saveJpeg24(img, path("a")));
		assertEquals(24, ImageUtil.checkBit(path("a.jpg")));
		assertTrue(ImageUtil.savePng32(img, path("b.png")));
		assertEquals(32, ImageUtil.checkBit(path("b.png")));
		assertTrue(ImageUtil.savePng24(ImageIO.read(new File(path("b.png"))), path("c")));
		assertEquals(24, ImageUtil.checkBit(path("c.png")));
		assertTrue(ImageUtil.save2Png24(path("b.png"), path("d.png")));
		assertEquals(24, ImageUtil.checkBit(path("d.png")));
		assertFalse(ImageUtil.saveImage(img, path("e"), (short) 9));

		assertTrue(ImageUtil.save2Jpeg24(twoPageTiff(), path("out/page.jpg")));
		assertEquals(60, ImageIO.read(new File(path("out/page-001.jpg"))).getWidth());
		assertEquals(24, ImageUtil.checkBit(path("out/page-002.jpg")));
		assertFalse(ImageUtil.save2Png32(path("missing.png"), path("f.png")));

		// a page that cannot be read fails the whole file: the second page's compression (big-endian
		// tag 259, type 3, count 1) is made one that no reader knows
		byte[] tiff = Files.readAllBytes(new File(twoPageTiff()).toPath());
		int entry = new String(tiff, StandardCharsets.ISO_8859_1).lastIndexOf("\u0001\u0003\u0000\u0003\u0000\u0000\u0000\u0001");
		tiff[entry + 8] = (byte) 0xC3;
		tiff[entry + 9] = (byte) 0x50;
		Files.write(dir.resolve("pages.tif"), tiff);
		assertFalse(ImageUtil.save2Png24(path("pages.tif"), path("cut.png")));
		assertThrows(ImageUtilException.class, () -> ImageUtil.checkBit(path("pages.tif") + "x"));
		Files.write(dir.resolve("text.png"), "not an image".getBytes(StandardCharsets.UTF_8));
		assertThrows(ImageUtilException.class, () -> ImageUtil.checkBit(path("text.png")));
	}

	@Test
	void resizes() throws Exception {
		BufferedImage img = image(1200, 800, 0xFF0000);
		BufferedImage prop = ImageUtil.resize(img, 300, 300, true);
		assertEquals(300, prop.getWidth());
		assertEquals(200, prop.getHeight());
		BufferedImage fixed = ImageUtil.resize(img, 300, 300, false);
		assertEquals(300, fixed.getHeight());

		assertTrue(ImageUtil.resize(twoPageTiff(), path("r.jpg"), 30, 30, true));
		BufferedImage page = ImageIO.read(new File(path("r-2.jpg")));
		assertEquals(30, page.getWidth());
		assertEquals(20, page.getHeight());
		assertTrue(new File(path("r-1.jpg")).exists());
		assertFalse(ImageUtil.resize(path("missing.png"), path("s.jpg"), 30, 30, true));
	}
}
