/*
 * Reads image files, including multi-page TIFF, into BufferedImages, changes their bit depth,
 * resizes them and writes them as JPEG or PNG. The path-based entry points transImage and
 * resize(String...) go through getBufferedImage, which returns one image per page or null on
 * failure. A single page is then saved to the given path, and several pages are saved as one file
 * each with a page-number suffix. saveImage always runs bitTransform first, then appends a missing
 * extension and writes. Most failures are logged and reported as false or null; only
 * checkBit(String) raises ImageUtilException.
 */
package kr.co.dralato.common.util;

import com.mortennobel.imagescaling.AdvancedResizeOp;
import com.mortennobel.imagescaling.ResampleOp;
import com.sun.imageio.plugins.jpeg.JPEGImageReader;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDirectory;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.color.CMMException;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtil {
	private static final Logger logger = LoggerFactory.getLogger(ImageUtil.class);

	/**
	 * Format codes read by the switch in saveImage; any other value is logged there and the save
	 * returns false.
	 */
	public static final short IMAGE_FORMAT_JPEG = 1;
	public static final short IMAGE_FORMAT_PNG = 2;

	/**
	 * Bit targets for bitTransform: IMAGE_BIT_SAME returns the image untouched, while 24 and 32
	 * are compared with the colour model's pixel size.
	 */
	public static final short IMAGE_BIT_SAME = 0;
	public static final short IMAGE_BIT_24 = 24;
	public static final short IMAGE_BIT_32 = 32;

	// TIFF 관련 상수
	private final static int TAG_COMPRESSION = 259;
	/**
	 * Standard TIFF tag numbers read from each page directory in the TIFF fallback of
	 * getBufferedImage; TAG_COMPRESSION above is the other one.
	 */
	private final static int TIFF_STRIP_OFFSETS = 273;
	/**
	 * Compression value that sends a TIFF page to the JAI jpeg decoder instead of ImageIO.
	 */
	private final static int COMP_JPEG_OLD = 6;

	/**
	 * Only the first image of the file is read; a null from ImageIO means no registered reader
	 * accepted the file, and an IOException is wrapped in ImageUtilException.
	 */
	public static int checkBit(String srcPath) throws ImageUtilException {
		File file = new File(srcPath);
		if (!file.exists())
			throw new ImageUtilException("File Not Founded : " + srcPath);
		try {
			BufferedImage bImg = ImageIO.read(file);
			if (bImg == null)
				throw new ImageUtilException("Unsupported Image Format : " + srcPath);
			return checkBit(bImg);
		} catch (IOException e) {
			throw new ImageUtilException(e);
		}
	}

	/**
	 * Pixel size counts bits over all components, e.g. 24 for TYPE_INT_RGB, 32 for TYPE_INT_ARGB
	 * and 8 for an 8-bit indexed or gray image.
	 */
	public static short checkBit(BufferedImage bImg) {
		return (short) bImg.getColorModel().getPixelSize();
	}

	/**
	 * 이미지 파일의 비트를 24bit으로 변환하여 저장 (jpeg 범용 포맷으로 간주).
	 * 
	 * @param bImg
	 * @param tgtPath
	 * @return
	 * @throws ImageUtilException
	 */
	public static boolean saveJpeg24(BufferedImage bImg, String tgtPath) throws ImageUtilException {
		// The returned value is saveImage's result, so a failed write comes back as false rather
		// than as the declared exception.
		return saveImage(bImg, tgtPath, IMAGE_FORMAT_JPEG, IMAGE_BIT_24);
	}

	/**
	 * 이미지 파일의 비트를 32bit으로 변환하여 저장 (jpeg 범용 포맷으로 간주).
	 * 
	 * @param bImg
	 * @param tgtPath
	 * @return
	 * @throws ImageUtilException
	 */
	public static boolean saveJpeg32(BufferedImage bImg, String tgtPath) throws ImageUtilException {
		return saveImage(bImg, tgtPath, IMAGE_FORMAT_JPEG, IMAGE_BIT_32);
	}

	/**
	 * 이미지 파일의 비트를 24bit으로 변환하여 저장 (png 범용 포맷으로 간주).
	 * 
	 * @param bImg
	 * @param tgtPath
	 * @return
	 * @throws ImageUtilException
	 */
	public static boolean savePng24(BufferedImage bImg, String tgtPath) throws ImageUtilException {
		return saveImage(bImg, tgtPath, IMAGE_FORMAT_PNG, IMAGE_BIT_24);
	}

	/**
	 * 이미지 파일의 비트를 32bit으로 변환하여 저장 (png 범용 포맷으로 간주).
	 * 
	 * @param bImg
	 * @param tgtPath
	 * @return
	 * @throws ImageUtilException
	 */
	public static boolean savePng32(BufferedImage bImg, String tgtPath) throws ImageUtilException {
		return saveImage(bImg, tgtPath, IMAGE_FORMAT_PNG, IMAGE_BIT_32);
	}

	/**
	 * Checked exception carrying either a message or a wrapped cause.
	 */
	public static class ImageUtilException extends Exception {

		private static final long serialVersionUID = -6342129740501187691L;

		public ImageUtilException(Exception e) {
			super(e);
		}

		public ImageUtilException(String msg) {
			super(msg);
		}
	}

	/**
	 * 파일 경로에서 이미지를 불러오는 법
	 * 
	 * @param filePath
	 * @return
	 */
	private static List<BufferedImage> getBufferedImage(String filePath) {
		List<BufferedImage> ret = new ArrayList<BufferedImage>();
		ImageInputStream iis = null;
		ImageReader reader = null;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(new File(filePath), "r");
			iis = new FileImageInputStream(raf);
			// The first reader that claims the stream is used; if none does, next() throws and the
			// outer catch returns null.
			reader = ImageIO.getImageReaders(iis).next();
			reader.setInput(iis);

			// Passing true makes the reader scan the whole file to count the pages.
			int imageNum = reader.getNumImages(true);
			ImageReadParam param = reader.getDefaultReadParam();

			// Set only for the two known error messages below; any other read error ends the
			// method with null.
			boolean readFailF = false;
			try {
				for (int idx = 0; idx < imageNum; idx++) {
					BufferedImage bImg = reader.read(idx, param);
					ret.add(bImg);
				}
			} catch (IllegalArgumentException e) {
				if (e.getMessage().indexOf("Numbers of source Raster bands and source color space components do not match") != -1)
					readFailF = true;
				else {
					logger.error("이미지 읽기 오류: " + filePath, e);
					return null;
				}
			} catch (CMMException e) {
				if (e.getMessage().indexOf("Invalid image format") != -1)
					readFailF = true;
				else {
					logger.error("이미지 읽기 오류: " + filePath, e);
					return null;
				}
			} finally {
				// Closing iis also closes raf, so the TIFF fallback below opens the file again;
				// reader is only asked for its type and format name after dispose.
				if (iis != null) {
					try {
						iis.close();
					} catch (Exception e) {
					}
				}
				reader.dispose();
			}

			// With a read error the pages read so far are discarded and the file is read again by
			// a path chosen from the reader's type.
			if (!readFailF)
				return ret;
			else if (reader instanceof TIFFImageReader || "tif".equals(reader.getFormatName())) {
				// Java 자체 ImageReader 에 오류가 있을 수 있음에 따라 대응
				ret.clear();

				// Per-page first strip offset and compression value, filled from each TIFF
				// directory before any page data is read.
				long[] offsetArray = new long[imageNum];
				long[] compressArray = new long[imageNum];

				raf = new RandomAccessFile(new File(filePath), "r");
				SeekableStream seekableStream = new FileSeekableStream(raf);

				for (int idx = 0; idx < imageNum; idx++) {
					TIFFDirectory tDir = new TIFFDirectory(seekableStream, idx);
					// Only the first strip offset of each page is used; the page's bytes are taken
					// to run up to the next page's first strip.
					offsetArray[idx] = tDir.getField(TIFF_STRIP_OFFSETS).getAsLong(0);
					compressArray[idx] = tDir.getField(TAG_COMPRESSION).getAsInt(0);
				}

				for (int idx = 0; idx < imageNum; idx++) {
					int len = 0;
					// Example: offsets 8000 and 50000 in a 90000-byte file give lengths 42000 for
					// page one and 40000 for the last page, which runs to the end of the file.
					if (idx + 1 < imageNum)
						len = (int) (offsetArray[idx + 1] - offsetArray[idx]);
					else
						len = (int) (raf.length() - offsetArray[idx]);

					seekableStream.seek(offsetArray[idx]);
					byte[] buf = new byte[len];
					seekableStream.read(buf);

					// Old-style JPEG pages are decoded by JAI, then copied into a new TYPE_INT_RGB
					// image with the decoded size.
					if (compressArray[idx] == COMP_JPEG_OLD) {
						ImageDecoder dec = ImageCodec.createImageDecoder("jpeg", new ByteArrayInputStream(buf), null);
						RenderedImage rImg = dec.decodeAsRenderedImage();

						BufferedImage bImg = new BufferedImage(rImg.getWidth(), rImg.getHeight(), BufferedImage.TYPE_INT_RGB);
						bImg.setData(rImg.getData());
						ret.add(bImg);
					} else {
						try {
							// Any other page's byte range is handed to ImageIO as a standalone
							// image, so some reader must recognise those bytes alone; index 0 is
							// read with the first reader's default param.
							iis = new MemoryCacheImageInputStream(new ByteArrayInputStream(buf));
							reader = ImageIO.getImageReaders(iis).next();
							reader.setInput(iis);

							BufferedImage bImg = reader.read(0, param);
							ret.add(bImg);
						} finally {
							iis.close();
						}
					}
				}
				return ret;
			} else if (reader instanceof JPEGImageReader) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(new File(filePath));
					ImageDecoder dec = ImageCodec.createImageDecoder("jpeg", fis, null);
					RenderedImage rImg = dec.decodeAsRenderedImage();

					BufferedImage bImg = new BufferedImage(rImg.getWidth(), rImg.getHeight(), BufferedImage.TYPE_INT_RGB);
					bImg.setData(rImg.getData());
					ret.add(bImg);
					return ret;
				} catch (Exception e) {
					logger.warn("이미지 읽기 오류(JPEG): " + filePath, e);
					return null;
				} finally {
					try {
						fis.close();
					} catch (Exception e) {
					}
				}
			} else {
				// A known read error with a reader that is neither TIFF nor JPEG has no fallback,
				// so the file fails.
				logger.error("이미지 읽기 오류: " + filePath);
				return null;
			}
		} catch (Exception e) {
			// A page that fails to read fails the whole file, as the other read errors do.
			e.printStackTrace();
			logger.warn("", e);
			return null;
		} catch (Throwable t) {
			logger.warn("", t);
			return null;
		} finally {
			// Closes the file the fallback opened again; the first opening is closed with iis.
			try {
				// If the first open failed, raf is still null and the resulting exception is
				// swallowed by the empty catch.
				raf.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The shorter overloads fix JPEG quality at 0.9.
	 */
	public static boolean save2Jpeg24(String inPath, String outPath) {
		return save2Jpeg24(inPath, outPath, 0.9f);
	}

	public static boolean save2Jpeg32(String inPath, String outPath) {
		return save2Jpeg32(inPath, outPath, 0.9f);
	}

	public static boolean save2Jpeg24(String inPath, String outPath, float quality) {
		return transImage(inPath, outPath, IMAGE_FORMAT_JPEG, IMAGE_BIT_24, quality);
	}

	public static boolean save2Jpeg32(String inPath, String outPath, float quality) {
		return transImage(inPath, outPath, IMAGE_FORMAT_JPEG, IMAGE_BIT_32, quality);
	}

	public static boolean save2Png24(String inPath, String outPath) {
		return transImage(inPath, outPath, IMAGE_FORMAT_PNG, IMAGE_BIT_24);
	}

	public static boolean save2Png32(String inPath, String outPath) {
		return transImage(inPath, outPath, IMAGE_FORMAT_PNG, IMAGE_BIT_32);
	}

	public static boolean transImage(String inPath, String outPath, short format, short bit) {
		return transImage(inPath, outPath, format, bit, 0.9f);
	}

	/**
	 * 대상 이미지를 읽어서 특정 포맷과 bit 변환 후 저장 (멀티 파일은 고유번호 부여)
	 * 
	 * @param inPath
	 * @param outPath
	 * @param format
	 * @param bit
	 * @param quality
	 * @return
	 */
	public static boolean transImage(String inPath, String outPath, short format, short bit, float quality) {
		// Null (read failure) and an empty list are both reported as false.
		List<BufferedImage> list = getBufferedImage(inPath);
		if (list == null || list.size() == 0) {
			logger.warn("BufferedImage 생성 실패: " + inPath);
			return false;
		}
		// A single page is saved at outPath itself; saveImage may still append an extension.
		if (list.size() == 1)
			return saveImage(list.get(0), outPath, format, bit, quality);

		File tmpFd = new File(outPath);
		// getParent is null for a bare file name; new File(null, name) then resolves the name
		// alone, in the working directory.
		String path = tmpFd.getParent();
		String fName = tmpFd.getName();
		String fNamePrefix = fName;
		String fNamePostfix = "";
		if (fName.lastIndexOf('.') != -1) {
			fNamePrefix = fName.substring(0, fName.lastIndexOf('.'));
			fNamePostfix = fName.substring(fName.lastIndexOf('.'));
		}
		// Pages keep being written after a failure; the result is false if any page failed, and
		// pages already written stay on disk.
		boolean suc = true;
		for (int i = 0; i < list.size(); i++) {
			// Page numbers are zero-padded to three digits: page 7 gives "-007", 42 gives "-042",
			// 123 gives "-123", so "out.jpg" becomes "out-007.jpg".
			String prefix = "-";
			int num = i + 1;
			if (num < 100)
				prefix += "0";
			if (num < 10)
				prefix += "0";
			prefix += num;

			String newOutPath = new File(path, fNamePrefix + prefix + fNamePostfix).getPath();
			if (!saveImage(list.get(i), newOutPath, format, bit, quality)) {
				suc = false;
				logger.warn("개별 이미지 저장 실패 / 순번: " + num + " / file: " + inPath);
			}
		}
		return suc;
	}

	/**
	 * 대상 이미지를 특정 타입으로 저장 (확장자 누락 시 자동 부여)
	 * 
	 * @param bImg
	 * @param outPath
	 * @param format
	 * @return
	 */
	public static boolean saveImage(BufferedImage bImg, String outPath, short format) {
		return saveImage(bImg, outPath, format, IMAGE_BIT_SAME);
	}

	public static boolean saveImage(BufferedImage bImg, String outPath, short format, short bit) {
		return saveImage(bImg, outPath, format, bit, 0.9f);
	}

	/**
	 * Bit conversion happens before the format switch, so it also runs when the format code is
	 * then rejected.
	 */
	public static boolean saveImage(BufferedImage bImg, String outPath, short format, short bit, float quality) {
		bImg = bitTransform(bImg, bit);

		String formatStr = "";
		switch (format) {
		case IMAGE_FORMAT_JPEG:
			// Case-insensitive suffix test: "a.JPEG" and "a.jpg" stay as they are, while "a.gif"
			// becomes "a.gif.jpg"; a name ending in "jpg" with no dot is also kept.
			if (!outPath.toLowerCase().endsWith("jpg") && !outPath.toLowerCase().endsWith(".jpeg"))
				outPath += ".jpg";
			formatStr = "jpg";
			break;
		case IMAGE_FORMAT_PNG:
			if (!outPath.toLowerCase().endsWith("png"))
				outPath += ".png";
			formatStr = "png";
			break;
		default:
			logger.error("잘못된 포맷 지정: " + format);
			return false;
		}

		try {
			// JPEG goes through an explicit ImageWriter so quality can be set; a quality outside 0
			// to 1 makes setCompressionQuality throw, which is logged and returns false.
			if (format == IMAGE_FORMAT_JPEG) {
				ImageWriter writer = null;
				FileImageOutputStream fio = null;
				try {
					writer = ImageIO.getImageWritersByFormatName(formatStr).next();
					ImageWriteParam iwp = writer.getDefaultWriteParam();
					iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					iwp.setCompressionQuality(quality);

					File outFd = new File(outPath);
					// Only this JPEG branch creates missing parent directories; the PNG branch
					// writes straight to outPath.
					outFd.getAbsoluteFile().getParentFile().mkdirs();

					fio = new FileImageOutputStream(outFd);
					writer.setOutput(fio);

					IIOImage image = new IIOImage(bImg, null, null);
					writer.write(null, image, iwp);
				} finally {
					writer.dispose();
					fio.flush();
					fio.close();
				}

				return true;
			} else
				return ImageIO.write(bImg, formatStr, new File(outPath));
		} catch (Exception e) {
			logger.error("", e);
			return false;
		}
	}

	/**
	 * Returns the same object, not a copy, when bit is 0 or already equals the image's pixel size.
	 */
	private static BufferedImage bitTransform(BufferedImage bImg, short bit) {
		if (bit == IMAGE_BIT_SAME)
			return bImg;
		else if (bit == checkBit(bImg))
			return bImg;

		int imageType = 0;
		switch (bit) {
		case IMAGE_BIT_24:
			ColorModel cm = bImg.getColorModel();
			// An indexed image is first expanded through its palette; if that already yields 24
			// bits it is returned, otherwise it goes on to the pixel copy below.
			if (cm instanceof IndexColorModel) {
				bImg = ((IndexColorModel) cm).convertToIntDiscrete(bImg.getData(), false);
				if (checkBit(bImg) == bit)
					return bImg;
			}
			imageType = BufferedImage.TYPE_INT_RGB;
			break;
		case IMAGE_BIT_32:
			// 32-bit targets use TYPE_4BYTE_ABGR, so alpha values are kept.
			imageType = BufferedImage.TYPE_4BYTE_ABGR;
			break;
		default:
			logger.error("지원하지 않는 bit : " + bit);
			return bImg;
		}
		// Copies pixel by pixel through ARGB ints; only the value 0 (transparent black) becomes
		// 0x00FFFFFF, which shows as white in an RGB target. Every other value, e.g. opaque black
		// 0xFF000000, is copied unchanged.
		BufferedImage newBufImg = new BufferedImage(bImg.getWidth(), bImg.getHeight(), imageType);
		for (int x = 0; x < bImg.getWidth(); x++) {
			for (int y = 0; y < bImg.getHeight(); y++) {
				int rgb = bImg.getRGB(x, y);
				if (rgb != 0x00000000)
					newBufImg.setRGB(x, y, rgb);
				else
					// 배경 색깔 재설정
					newBufImg.setRGB(x, y, 0x00FFFFFF);
			}
		}
		return newBufImg;
	}

	/**
	 * With proportionF the smaller scale ratio wins: 1200x800 into 300x300 gives ratios 0.25 and
	 * 0.375, so height becomes 800*0.25 = 200 and the result is 300x200.
	 */
	public static BufferedImage resize(BufferedImage bImg, int width, int height, boolean proportionF) {
		int orgWidth = bImg.getWidth();
		int orgHeight = bImg.getHeight();

		if (proportionF) {
			float widthRatio = (float) width / (float) orgWidth;
			float heightRatio = (float) height / (float) orgHeight;

			if (widthRatio < heightRatio)
				height = (int) (orgHeight * widthRatio);
			else if (widthRatio > heightRatio)
				width = (int) (orgWidth * heightRatio);
		}

		BufferedImage outBuf = null;
		// 리사이징 로직 1
		try {
			// Three resizing methods are tried in turn; the second and third always produce
			// TYPE_INT_RGB, so any alpha is dropped on those paths.
			ResampleOp resampleOp = new ResampleOp(width, height);
			resampleOp.setUnsharpenMask(AdvancedResizeOp.UnsharpenMask.Normal);
			outBuf = resampleOp.filter(bImg, null);
		} catch (Exception e) {
			// 리사이징 로직 2
			try {
				Image img = bImg.getScaledInstance(width, height, Image.SCALE_DEFAULT);

				outBuf = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				Graphics g = outBuf.getGraphics();
				// A new Panel serves only as the ImageObserver argument to drawImage.
				g.drawImage(img, 0, 0, new Panel());
			} catch (Exception e1) {
				// 리사이징 로직 3
				int[] orgPixels = new int[orgWidth * orgHeight];
				PixelGrabber pg = new PixelGrabber(bImg, 0, 0, orgWidth, orgHeight, orgPixels, 0, orgWidth);
				try {
					// Being interrupted while grabbing pixels makes the whole resize return null.
					pg.grabPixels();
				} catch (InterruptedException e3) {
					logger.error("", e3);
					return null;
				}

				int[] newPixels = new int[width * height];
				scalingProcess(orgPixels, orgWidth, orgHeight, newPixels, width, height);

				outBuf = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				outBuf.setRGB(0, 0, width, height, newPixels, 0, width);
			}
		}
		return outBuf;
	}

	/**
	 * Nearest-neighbour scaling with 10000 as the fixed-point size of one source pixel; incW and
	 * incH are source pixels per output pixel times 10000.
	 */
	private static void scalingProcess(int[] pixels, int width, int height, int[] newPixels, int newWidth, int newHeight) {

		int value = 10000;
		int posH = value;
		int posW = value;
		int incH = (height * value) / newHeight;
		int incW = (width * value) / newWidth;
		int srcRow = 0;
		int srcp = 0;
		int dstp = 0;

		for (int i = 0; i < newHeight; i++) {
			while (posH >= value) {
				// srcRow counts from 1, which is why the row start below subtracts one.
				srcRow++;
				posH -= value;
			}
			// An enlarged row that repeats the last source row starts from that row again.
			srcp = (srcRow - 1) * width;
			dstp = i * newWidth;
			int pixel = 0;
			posW = value;

			// Shrinking 4 to 2 pixels gives incW 20000, so the output is pixels 0 and 2; enlarging
			// 2 to 4 gives incW 5000 and output p0, p0, p1, p1.
			for (int j = 0; j < newWidth; j++) {
				while (posW >= value) {
					pixel = pixels[srcp];
					srcp++;
					posW -= value;
				}
				newPixels[dstp] = pixel;
				dstp++;
				posW += incW;
			}
			posH += incH;
		}
	}

	/**
	 * Output is always 24-bit JPEG whatever extension outPath has, with ".jpg" appended when it is
	 * missing.
	 */
	public static boolean resize(String inPath, String outPath, int width, int height, boolean proportionF) {
		List<BufferedImage> inList = getBufferedImage(inPath);
		if (inList == null || inList.size() == 0) {
			logger.warn("입력 이미지 읽기 실패: " + inPath);
			return false;
		}
		boolean suc = true;
		if (inList.size() > 1) {
			int idx = 1;
			String pathPrefix = outPath;
			String pathPostfix = "";
			// Any failure while splitting the path leaves the whole outPath as the prefix and an
			// empty postfix.
			try {
				File tmpFd = new File(outPath);
				String path = tmpFd.getParent();
				String name = tmpFd.getName();

				int dotIdx = name.lastIndexOf('.');
				if (dotIdx != -1) {
					pathPostfix = name.substring(dotIdx);
					pathPrefix = new File(path, name.substring(0, dotIdx)).getPath();
				}
			} catch (Exception e) {
			} finally {
				// Both parts go through FileUtil.dirNormalize before the page number is inserted
				// between them.
				pathPrefix = FileUtil.dirNormalize(pathPrefix);
				pathPostfix = FileUtil.dirNormalize(pathPostfix);
			}

			for (BufferedImage cur : inList) {
				// Multi-page names use unpadded numbers, e.g. "out-1.jpg" and "out-2.jpg", unlike
				// transImage's three-digit suffix.
				String newOutPath = pathPrefix + "-" + idx + pathPostfix;
				BufferedImage ret = resize(cur, width, height, proportionF);
				if (!saveImage(ret, newOutPath, IMAGE_FORMAT_JPEG, IMAGE_BIT_24)) {
					logger.warn(idx + " 번째 이미지 처리 실패: " + inPath);
					suc = false;
				}
				idx++;
			}
		} else {
			BufferedImage ret = resize(inList.get(0), width, height, proportionF);
			return saveImage(ret, outPath, IMAGE_FORMAT_JPEG, IMAGE_BIT_24);
		}
		return suc;
	}

	/**
	 * Writes a proportional thumbnail, fitted into 300x300, for each file in testSample whose name
	 * doesn't end in "_", into testOut with a "thumb-" prefix.
	 */
	public static void test() {
		String outPath = "testOut";
		FileUtil.makeDirectory(outPath);

		File dir = new File("testSample");
		for (File sub : dir.listFiles()) {
			if (sub.isFile() && !sub.getName().endsWith("_")) {
				resize(sub.getAbsolutePath(), new File(outPath, "thumb-" + sub.getName()).getPath(), 300, 300, true);
				System.out.println();
			}
		}
	}

	/**
	 * Decodes each page of a TIFF stream with JAI and saves it as a JPEG named after the page
	 * number.
	 */
	public static void test2() {
		String name = "1474342";
		try {
			SeekableStream ss = new FileSeekableStream(new File(name + ".IMG"));
			ImageDecoder decoder = ImageCodec.createImageDecoder("TIFF", ss, null);
			int num = decoder.getNumPages();

			for (int i = 0; i < num; i++) {
				RenderedImage img = null;
				try {
					img = decoder.decodeAsRenderedImage(i);
				} catch (Exception e) {
					decoder.decodeAsRenderedImage();
					decoder.decodeAsRaster(i);
				}

				BufferedImage bImg = null;
				ColorModel cm = img.getColorModel();
				// Non-indexed pages are written into a gray image using band 0 samples, with 0
				// remapped as in bitTransform; indexed pages are expanded through their palette.
				if (!(cm instanceof IndexColorModel)) {
					int width = img.getWidth();
					int height = img.getHeight();
					bImg = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);

					for (int x = 0; x < width; x++) {
						for (int y = 0; y < height; y++) {
							int rgb = img.getData().getSample(x, y, 0);
							if (rgb != 0x00000000)
								bImg.setRGB(x, y, rgb);
							else
								// 배경 색깔 재설정
								bImg.setRGB(x, y, 0x00FFFFFF);
						}
					}
				} else {
					bImg = ((IndexColorModel) cm).convertToIntDiscrete(img.getData(), false);
					System.out.println(bImg.getType());

					img.getPropertyNames();
					bImg.getPropertyNames();
					System.out.println();
				}
				// saveImage appends ".jpg" here, since the name has no extension.
				saveImage(bImg, name + "-" + (i + 1), IMAGE_FORMAT_JPEG);
				System.out.println();
			}
			ImageIO.read(new File(name + ".IMG"));

			System.out.println();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
