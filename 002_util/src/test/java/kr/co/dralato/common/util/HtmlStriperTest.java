/*
 * Checks HtmlStriper with its built-in tag dictionary and with one loaded from a file: known tags,
 * comments and the bodies of style and script elements are removed, while unknown tags such as
 * <word> and a bare '<' stay as text.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HtmlStriperTest {

	private static final String PAGE = "<!DOCTYPE html>\r\n<html><head><title>T</title>"
			+ "<style type=\"text/css\">p { color: red; }</style>"
			+ "<script>var s = \"<p>\"; if (a < b) go();</script></head>\n"
			+ "<body><!-- a <b>note</b> --><p class='x'>One&nbsp;two</p>"
			+ "<a title=\"x>y\" href=\"#\">link</a><BR/>a <word> b < c</body></html>";

	@Test
	void defaultDictionaryStripsPage() {
		HtmlStriper striper = HtmlStriper.getInstance();
		// With true the &nbsp; entity also becomes a space; the overload without it leaves the
		// entity as it is.
		assertEquals("\nT\nOne twolinka <word> b < c", striper.removeTags(PAGE, true));
		assertEquals("\nT\nOne&nbsp;twolinka <word> b < c", striper.removeTags(PAGE));
		// Tag recognition ignores case, a space before the '>' and a self-closing slash.
		assertTrue(striper.isHTMLTag("</TD >"));
		assertTrue(striper.isHTMLTag("<br/>"));
		assertFalse(striper.isHTMLTag("<word>"));
	}

	@Test
	void ownDictionaryStripsOnlyItsTags(@TempDir Path dir) throws Exception {
		// Dictionary lines are trimmed and matched without regard to case, so only b and i tags
		// are removed while p stays.
		Path dic = Files.write(dir.resolve("tags.txt"), Arrays.asList("B", " i "));
		HtmlStriper striper = HtmlStriper.getInstance(dic.toString());
		assertEquals("<p>bold italic</p>", striper.removeTags("<p><b>bold</b> <I>italic</I></p>"));
		// A dictionary file that does not exist gives null instead of a striper.
		assertNull(HtmlStriper.getInstance(dir.resolve("none.txt").toString()));
	}
}
