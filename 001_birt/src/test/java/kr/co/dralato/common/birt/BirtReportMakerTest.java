/*
 * Opens a design from the test classpath through the shared BirtReportMaker, checks that the
 * opened runner is reused for every way of asking for it, then renders it to HTML and to PDF with
 * a "title" parameter and checks each output file.
 */
package kr.co.dralato.common.birt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.ServletContext;

import org.eclipse.birt.report.engine.api.IReportRunnable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BirtReportMakerTest {

	@TempDir
	Path dir;

	@Test
	void rendersDesignWithParameterValues() throws Exception {
		// The resource URL is turned into a file path because getReportRunner takes a path string.
		String design = new File(getClass().getResource("/hello.rptdesign").toURI()).getPath();
		BirtReportMaker maker = BirtReportMaker.getInstance();

		IReportRunnable runner = maker.getReportRunner(design);
		assertNotNull(runner);
		// the opened runner is kept with the design's digest info
		assertSame(runner, maker.getReportRunner(design));
		assertSame(runner, maker.getReportRunner((ServletContext) null, design));

		Path html = dir.resolve("out.html");
		// Parameters go in as name/value pairs, and the HTML must contain "Hello " followed by the
		// title passed here.
		assertTrue(maker.makeReport(runner, "html", html.toString(), new Object[][] { { "title", "Report Test" } }));
		assertTrue(new String(Files.readAllBytes(html), StandardCharsets.UTF_8).contains("Hello Report Test"));

		Path pdf = dir.resolve("out.pdf");
		assertTrue(maker.makeReport(runner, "pdf", pdf.toString(), new Object[][] { { "title", "PDF" } }));
		// Only the first four bytes are compared, since a PDF file starts with the "%PDF"
		// signature.
		assertEquals("%PDF", new String(Files.readAllBytes(pdf), 0, 4, StandardCharsets.US_ASCII));

		// A missing design gives null rather than an exception.
		assertNull(maker.getReportRunner(dir.resolve("missing.rptdesign").toString()));
	}
}
