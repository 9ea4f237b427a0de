/*
 * Tests HttpUpDownUtil in both directions. URL downloads run against a small JDK HttpServer on a
 * free loopback port: single files to a path or a directory, batches that run in the background
 * until waitFinish, a batch finished in the caller's thread, and failures that must leave existing
 * files alone and create no partial ones. Browser downloads go through a servlet on embedded Jetty
 * that streams stored files from dir/files. Those tests check the body, the content type,
 * Content-Disposition for each kind of user agent, and the requests that must be refused with 404.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class HttpUpDownUtilTest {

	@TempDir
	Path dir;

	/**
	 * Reads a downloaded file under the temp dir back as UTF-8 text.
	 */
	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	/**
	 * Serves "body of <path>" for every path, 404 for paths under /missing, and for /broken a part of
	 * a body whose connection then breaks.
	 */
	private static HttpServer fileServer() throws IOException {
		// Port 0 lets the system pick a free port, and backlog 0 takes the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = ("body of " + path).getBytes(StandardCharsets.UTF_8);
			if (path.startsWith("/missing")) {
				// A length of -1 sends the status with no body at all.
				exchange.sendResponseHeaders(404, -1);
			} else if (path.equals("/broken")) {
				// Length 0 selects chunked transfer, so the client cannot know the size in
				// advance; throwing after a partial write aborts the exchange without ending the
				// chunked body, and the client sees a broken transfer.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(new byte[10000]);
				exchange.getResponseBody().flush();
				throw new IllegalStateException("connection broken");
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			// Closing the exchange completes a normal response.
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	void downloadsUrls() throws Exception {
		HttpServer server = fileServer();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			// urlDownload creates the target's missing parent directories.
			HttpUpDownUtil.urlDownload(base + "/a", dir.resolve("one/a.txt").toString());
			assertEquals("body of /a", read("one/a.txt"));
			// This overload takes the file name and the target directory separately.
			HttpUpDownUtil.urlDownload(base + "/b", "b.txt", dir.resolve("two").toString());
			assertEquals("body of /b", read("two/b.txt"));
			assertTrue(new HttpUpDownUtil().download(base + "/c", dir.toString(), "c.txt"));
			assertEquals("body of /c", read("c.txt"));

			List<String[]> batch = new ArrayList<String[]>();
			for (String name : new String[] { "d", "e", "f" }) {
				batch.add(new String[] { base + "/" + name, dir.resolve("batch/" + name).toString() });
			}
			HttpUpDownUtil async = new HttpUpDownUtil();
			// download(List) returns at once; waitFinish blocks until the batch is done and
			// reports whether every item succeeded.
			async.download(batch);
			assertTrue(async.waitFinish());
			assertEquals(HttpUpDownUtil.STATUS_END, async.getStatus(true));
			assertEquals("body of /f", read("batch/f"));
			// A second batch on the same instance is refused with an exception, so each instance
			// runs at most one batch.
			assertThrows(Exception.class, () -> async.download(batch));

			HttpUpDownUtil sync = new HttpUpDownUtil();
			// With true the batch is already complete when download returns, as the status check
			// right after it shows.
			sync.download(Arrays.asList(new String[][] { { base + "/g", dir.resolve("sync/g").toString() } }), true);
			assertEquals(HttpUpDownUtil.STATUS_END, sync.getStatus(false));
			assertEquals("body of /g", read("sync/g"));

			HttpUpDownUtil failing = new HttpUpDownUtil();
			// A 404 at the head of the batch makes waitFinish return false and leaves the status
			// at STATUS_ERROR.
			batch.add(0, new String[] { base + "/missing", dir.resolve("batch/m").toString() });
			failing.download(batch);
			assertFalse(failing.waitFinish());
			assertEquals(HttpUpDownUtil.STATUS_ERROR, failing.getStatus(false));
			// a failed connection keeps the file there, a transfer that breaks leaves no part of one
			Files.write(dir.resolve("m"), "kept".getBytes(StandardCharsets.UTF_8));
			// A 404 fails before the target is written, so the existing "kept" file survives.
			assertThrows(Exception.class, () -> HttpUpDownUtil.urlDownload(base + "/missing", dir.resolve("m").toString()));
			assertEquals("kept", read("m"));
			assertThrows(Exception.class, () -> HttpUpDownUtil.urlDownload(base + "/broken", dir.resolve("broken").toString()));
			// The broken transfer throws and leaves no file at the target path.
			assertFalse(Files.exists(dir.resolve("broken")));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Streams files of dir/files through fileDownload, with the names and type from the query; a refusal
	 * is answered with 404.
	 */
	private class DownloadServlet extends HttpServlet {
		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			try {
				// Without a type parameter the overload without a content type is used, which the
				// first request shows as application/unknown.
				if (req.getParameter("type") == null) {
					HttpUpDownUtil.fileDownload(req, resp, req.getParameter("org"), req.getParameter("name"), dir.resolve("files").toString());
				} else {
					HttpUpDownUtil.fileDownload(req, resp, req.getParameter("org"), req.getParameter("name"), dir.resolve("files").toString(), req.getParameter("type"));
				}
			} catch (IOException e) {
				resp.sendError(404);
			} catch (Exception e) {
				resp.sendError(500);
			}
		}
	}

	private static HttpURLConnection get(String url, String userAgent) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestProperty("User-Agent", userAgent);
		return con;
	}

	private static String body(HttpURLConnection con) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream()) {
			byte[] buf = new byte[256];
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
		}
		return out.toString("UTF-8");
	}

	@Test
	void streamsStoredFileToBrowser() throws Exception {
		Files.write(Files.createDirectory(dir.resolve("files")).resolve("stored.bin"), "stored bytes".getBytes(StandardCharsets.UTF_8));
		Files.write(dir.resolve("files/empty.bin"), new byte[0]);
		Files.write(dir.resolve("secret.txt"), "secret".getBytes(StandardCharsets.UTF_8));

		Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler handler = new ServletContextHandler();
		handler.addServlet(new ServletHolder(new DownloadServlet()), "/download");
		server.setHandler(handler);
		server.start();
		// The query carries the stored name; each request appends org, the name the user sees, and
		// optionally type.
		String base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/download?name=";
		// A Hangul original name with a space, so that the header checks cover UTF-8
		// percent-encoding.
		String org = "&org=" + URLEncoder.encode("한글 보고서.txt", "UTF-8");
		try {
			HttpURLConnection con = get(base + "stored.bin" + org, "Mozilla/5.0");
			assertEquals("stored bytes", body(con));
			assertEquals("application/unknown", con.getContentType());
			// For this user agent the original name is UTF-8 percent-encoded with the space as
			// %20, quoted and marked as an attachment.
			assertEquals("attachment; filename=\"%ED%95%9C%EA%B8%80%20%EB%B3%B4%EA%B3%A0%EC%84%9C.txt\";", con.getHeaderField("Content-Disposition"));
			// Content-Length is the stored file's size, as "stored bytes" is 12 bytes long.
			assertEquals("12", con.getHeaderField("Content-Length"));

			// An MSIE 5.5 user agent gets a header without "attachment", and with org empty the
			// stored name is sent instead; type pdf gives application/pdf.
			con = get(base + "stored.bin&org=&type=pdf", "Mozilla/4.0 (compatible; MSIE 5.5; Windows 98)");
			assertEquals("stored bytes", body(con));
			assertEquals("application/pdf", con.getContentType());
			assertEquals("filename=stored.bin;", con.getHeaderField("Content-Disposition"));
			assertEquals("bytes", con.getHeaderField("Accept-Ranges"));

			// Refused: a name that climbs out of the directory with ../, an empty file, a missing
			// file and an empty name, each answered with 404.
			for (String refused : new String[] { "..%2Fsecret.txt", "empty.bin", "missing.bin", "" }) {
				assertEquals(404, get(base + refused + org, "Mozilla/5.0").getResponseCode(), refused);
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
