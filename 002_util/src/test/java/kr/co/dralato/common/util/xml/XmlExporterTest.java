/*
 * Builds an XmlDocument by hand, with a processing-instruction header, root attributes, text
 * elements and nested children. It writes the document with XmlExporter, compares the exact
 * output, and then parses the file with DOM to confirm it is well formed.
 */
package kr.co.dralato.common.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class XmlExporterTest {

	@TempDir
	Path dir;

	@Test
	void writesWellFormedDocument() throws Exception {
		// The charset name is not one Java knows.
		XmlDocument doc = new XmlDocument("1.0", "no-such-charset");
		HeaderElement header = new HeaderElement("xml-stylesheet");
		header.addAttribute(new Attribute("type", "text/xsl"));
		header.addAttribute(new Attribute("href", "a.xsl"));
		doc.addHeader(header);
		TagElement root = new TagElement("root");
		// Quotes, &, < and > in an attribute value must all be escaped.
		root.addAttribute(new Attribute("title", "say \"hi\" & <bye>"));
		// In element text the <b> tags are written as they are and only & is escaped, so the
		// parser sees a b child and the text "a bold & more".
		root.addTagElement(new TagElement("item", "a <b>bold</b> & more"));
		root.addTagElement(new TagElement("list", new TagElement("empty")));
		doc.setRootElement(root);

		File file = dir.resolve("out.xml").toFile();
		assertTrue(XmlExporter.writeXmlDocument(file.getPath(), doc));

		// an unknown charset falls back to utf-8, in the declaration too
		assertEquals("utf-8", doc.getEncoding());
		// Each level indents by two spaces, an empty element is written as "<empty />", and
		// nothing follows the closing root tag.
		assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<?xml-stylesheet type=\"text/xsl\" href=\"a.xsl\"?>\n"
				+ "<root title=\"say &quot;hi&quot; &amp; &lt;bye&gt;\">\n"
				+ "  <item>a <b>bold</b> &amp; more</item>\n"
				+ "  <list>\n"
				+ "    <empty />\n"
				+ "  </list>\n"
				+ "</root>", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		Element parsed = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		assertEquals("say \"hi\" & <bye>", parsed.getAttribute("title"));
		assertEquals("a bold & more", parsed.getElementsByTagName("item").item(0).getTextContent());

		// a write that fails when the buffered text reaches the disk: /dev/full has no space
		assumeTrue(new File("/dev/full").exists());
		// The failed write is reported as false instead of thrown; assumeTrue skips this check
		// where /dev/full does not exist.
		assertFalse(XmlExporter.writeXmlDocument("/dev/full", doc));
	}
}
