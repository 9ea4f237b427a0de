/*
 * Checks DRMUtil.isDRMFile, which recognises a DRM container by the marker comment at the start of
 * a file or stream; any other leading comment, or a missing file, yields false.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DRMUtilTest {

	/**
	 * The marker comment followed by payload, encoded in US-ASCII so each character is one byte.
	 */
	private static final byte[] DRM = "<!-- FasooSecureContainer -->data".getBytes(StandardCharsets.US_ASCII);

	@Test
	void recognisesFasooHeader(@TempDir Path dir) throws Exception {
		assertTrue(DRMUtil.isDRMFile(Files.write(dir.resolve("a.doc"), DRM).toString()));
		assertFalse(DRMUtil.isDRMFile(Files.write(dir.resolve("b.doc"), "<!-- other comment here -->".getBytes()).toString()));
		assertFalse(DRMUtil.isDRMFile(dir.resolve("missing.doc").toString()));
	}

	@Test
	void markableStreamIsLeftAtItsStart() throws Exception {
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(DRM));
		assertTrue(DRMUtil.isDRMFile(in));
		// After the check the stream still returns its first byte, so a markable stream is reset
		// to where it began and the caller can read the whole content.
		assertEquals('<', in.read());
	}
}
