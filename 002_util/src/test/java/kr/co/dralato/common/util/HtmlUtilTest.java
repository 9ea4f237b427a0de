package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HtmlUtilTest {

	@Test
	void transEscapeDecodesTableReferences() {
		assertEquals("<b>A \u00e9&foo;&#x41;", HtmlUtil.transEscape("&lt;b&gt;&#65;&#32;&eacute;&foo;&#x41;"));
		// decoded text is not decoded again
		assertEquals("&lt;", HtmlUtil.transEscape("&amp;lt;"));
		// an '&' before another reference, and an '&' with no ';'
		assertEquals("&x< a & b", HtmlUtil.transEscape("&x&lt; a & b"));
		assertEquals(Character.valueOf('\u00a9'), HtmlUtil.getEscape("&copy;"));
	}
}
