/*
 * Runs a BIRT design shipped as a class resource, passing the first argument (default "World") as
 * its title parameter. It renders HTML into a temporary file and prints that file's text with the
 * tags stripped, exiting with status 1 when the design cannot be loaded or rendering fails.
 */
package kr.co.dralato.common.example;

import java.io.File;

import kr.co.dralato.common.birt.BirtReportMaker;
import kr.co.dralato.common.util.FileUtil;
import kr.co.dralato.common.util.HtmlStriper;

import org.eclipse.birt.report.engine.api.IReportRunnable;

/**
 * Renders hello.rptdesign with the word given as its title parameter, then prints the text of
 * the HTML report.
 */
public class HelloReport {

	public static void main(String[] args) throws Exception {
		String word = args.length > 0 ? args[0] : "World";
		// Turning the resource URL into a File needs the design to be a plain file on disk, not an
		// entry inside a jar.
		String design = new File(HelloReport.class.getResource("hello.rptdesign").toURI()).getPath();

		BirtReportMaker maker = BirtReportMaker.getInstance();
		IReportRunnable runner = maker.getReportRunner(design);

		File html = File.createTempFile("hello", ".html");
		html.deleteOnExit();
		// Report parameters are passed as name/value pairs, one inner array per parameter.
		if (runner == null || !maker.makeReport(runner, "html", html.getPath(), new Object[][] { { "title", word } })) {
			System.err.println("Report failed: " + design);
			System.exit(1);
		}

		String text = HtmlStriper.getInstance().removeTags(FileUtil.readFileToString(html, "UTF-8"), true);
		System.out.println(text.trim());
	}
}
