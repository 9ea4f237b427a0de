/*
 * Pins several StringUtil conversions: digits to circled-number characters and back, HTML escaping
 * that keeps only listed tags, and ASCII to full-width characters and back.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilTest {

	@Test
	void circleNumbersBothWays() {
		// Each delimited token from 1 to 20 becomes a circled character, and the delimiters are
		// dropped. Other tokens pass through as they are, so "둘" stays and 21, which has no
		// circled form, stays as digits.
		assertEquals("①②둘③", StringUtil.convert2CircleNumber("1,2,둘,3", ","));
		assertEquals("①②③", StringUtil.convert2CircleNumber("1, 2, 3", ", "));
		assertEquals("⑦", StringUtil.convert2CircleNumber("7", null));
		assertEquals("seven", StringUtil.convert2CircleNumber("seven", null));
		assertEquals("⑳21", StringUtil.convert2CircleNumber("20,21", ","));
		// In reverse, characters that are not circled are dropped ("둘" vanishes) and the rest are
		// joined by the delimiter. Without a delimiter ⑫ and ⑳ run together, giving "11220".
		assertEquals("1,2,3", StringUtil.convertCircleNumber2Str("①②둘③", ","));
		assertEquals("11220", StringUtil.convertCircleNumber2Str("①⑫⑳"));
	}

	@Test
	void encodingTagKeepsOnlyGivenTags() {
		// An existing &nbsp; entity is kept while a bare & is escaped; with no tag list, every tag
		// is escaped.
		assertEquals("a &amp; b&nbsp;&quot;q&quot; &lt;i&gt;x&lt;/i&gt;", StringUtil.encodingTag("a & b&nbsp;\"q\" <i>x</i>"));
		// The kept tag b matches without regard to case, so <B> and </b> survive, while lone < and
		// > are escaped.
		assertEquals("1 &lt; 2 <B>x</b> &lt;i&gt;y&lt;/i&gt; &gt; 0", StringUtil.encodingTag("1 < 2 <B>x</b> <i>y</i> > 0", new String[] { "b" }));
		// A "<" that is never closed is escaped.
		assertEquals("x &lt;end", StringUtil.encodingTag("x <end", new String[] { "b" }));
		// a kept tag is the bare tag: no longer names, no attributes
		assertEquals("&lt;body&gt;<br/><br /><b>&lt;b onclick=x&gt;&lt;/bold&gt;", StringUtil.encodingTag("<body><br/><br /><b><b onclick=x></bold>", new String[] { "b", "br" }));
	}

	@Test
	void fullAndHalfWidth() {
		// The space maps to the ideographic space U+3000 and the other ASCII characters to the
		// full-width block; toHalfChar leaves Hangul as it is.
		assertEquals("Ａｂ１　！～", StringUtil.toFullChar("Ab1 !~"));
		assertEquals("Ab1 !~가", StringUtil.toHalfChar("Ａｂ１　！～가"));
	}
}
