/*
 * Tests the digest info that BirtDesignFileInfo builds for a design file: its MD5 and SHA hex
 * digests and byte size, a cache that hands back the same object for the same file, equality by
 * content, and null for missing or empty files. The second test starts an embedded Jetty server on
 * a free loopback port with the temp dir as resource base, so that a real servlet context can
 * resolve web-relative paths. The context is only used while the server runs, and the server is
 * stopped in finally.
 */
package kr.co.dralato.common.birt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BirtDesignFileInfoTest {

	@TempDir
	Path dir;

	private String write(String name, String content) throws Exception {
		return Files.write(dir.resolve(name), content.getBytes(StandardCharsets.UTF_8)).toString();
	}

	@Test
	void digestsAndCachesByPath() throws Exception {
		String path = write("a.rptdesign", "hello");
		BirtDesignFileInfo info = BirtDesignFileInfo.makeFileDigestInfo(path);
		assertEquals("5d41402abc4b2a76b9719d911017c592", info.getMD5());
		assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", info.getSHA());
		assertEquals(5, info.getFileSize());
		// A second lookup of the same path returns the cached instance rather than a new one.
		assertSame(info, BirtDesignFileInfo.makeFileDigestInfo(path));

		// Equality follows content, not path: a copy with the same bytes is equal, and a file
		// differing in one byte is not.
		assertTrue(info.equals(BirtDesignFileInfo.makeFileDigestInfo(write("copy.rptdesign", "hello"))));
		assertFalse(info.equals(BirtDesignFileInfo.makeFileDigestInfo(write("other.rptdesign", "hellp"))));

		assertNull(BirtDesignFileInfo.makeFileDigestInfo(dir.resolve("missing.rptdesign").toString()));
		// An empty file yields null just like a missing one, so a design of size zero is never
		// described.
		assertNull(BirtDesignFileInfo.makeFileDigestInfo(write("empty.rptdesign", "")));
	}

	@Test
	void findsDesignThroughServletContext() throws Exception {
		String path = write("web.rptdesign", "design");
		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler handler = new ServletContextHandler();
		handler.setResourceBase(dir.toString());
		server.setHandler(handler);
		server.start();
		try {
			ServletContext context = handler.getServletContext();
			// the path relative to the web application, keyed by its canonical path
			BirtDesignFileInfo info = BirtDesignFileInfo.makeFileDigestInfo(context, "/web.rptdesign");
			// The web path is resolved against the resource base and cached under its canonical
			// path, so a direct lookup by that path returns the same object.
			assertSame(info, BirtDesignFileInfo.makeFileDigestInfo(dir.toFile().getCanonicalPath() + "/web.rptdesign"));
			assertEquals(6, info.getFileSize());
			// a path that exists as given is used as it is
			assertSame(info, BirtDesignFileInfo.makeFileDigestInfo(context, path));
			assertNull(BirtDesignFileInfo.makeFileDigestInfo(context, "/missing.rptdesign"));
		} finally {
			server.stop();
		}
		// With a null context the path is used as given, matching the one-argument overload.
		assertSame(BirtDesignFileInfo.makeFileDigestInfo(path), BirtDesignFileInfo.makeFileDigestInfo(null, path));
	}
}
