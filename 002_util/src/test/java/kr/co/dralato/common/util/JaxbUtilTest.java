/*
 * Exercises JaxbUtil against the annotated Note class. It covers writing to files and streams,
 * putting some or all fields in CDATA, reading back, checking against an XSD on both write and
 * read, and converting between date strings and XMLGregorianCalendar. Each test works in its own
 * JUnit temporary directory, so no file carries over from one test to another.
 */
package kr.co.dralato.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.XMLGregorianCalendar;

import kr.co.dralato.common.util.jaxb.Note;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JaxbUtilTest {

	/**
	 * The schema caps count at 10 through maxInclusive, so note(5) passes and note(99) fails,
	 * while title and body are plain strings in a fixed order.
	 */
	private static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
			+ "<xs:element name=\"note\"><xs:complexType><xs:sequence>"
			+ "<xs:element name=\"title\" type=\"xs:string\"/><xs:element name=\"body\" type=\"xs:string\"/>"
			+ "<xs:element name=\"count\"><xs:simpleType><xs:restriction base=\"xs:int\"><xs:maxInclusive value=\"10\"/>"
			+ "</xs:restriction></xs:simpleType></xs:element></xs:sequence></xs:complexType></xs:element></xs:schema>";

	@TempDir
	Path dir;

	/**
	 * Title and body both hold XML-special characters (< and &), so the written file shows for
	 * each field whether it was escaped or wrapped in CDATA.
	 */
	private static Note note(int count) {
		Note note = new Note();
		note.title = "a < b";
		note.body = "x & y";
		note.count = count;
		return note;
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8);
	}

	@Test
	void writesAndReadsObjects() throws Exception {
		String path = dir.resolve("note.xml").toString();
		// The last argument is a list of patterns, and "^title" puts only the title in CDATA. The
		// body is left to ordinary escaping as &amp;, which is what the next two assertions check.
		assertTrue(JaxbUtil.writeObject(path, note(3), null, new String[] { "^title" }));
		String xml = read("note.xml");
		assertTrue(xml.contains("<title><![CDATA[a < b]]></title>"), xml);
		assertTrue(xml.contains("<body>x &amp; y</body>"), xml);

		Note back = (Note) JaxbUtil.readObject(path, Note.class);
		assertEquals("a < b", back.title);
		assertEquals("x & y", back.body);
		assertEquals(3, back.count);

		// Unlike the selective form, every text field is wrapped here, so body now appears as
		// CDATA instead of escaped.
		assertTrue(JaxbUtil.writeObjectWithAllCDATA(path, note(3)));
		assertTrue(read("note.xml").contains("<body><![CDATA[x & y]]></body>"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(JaxbUtil.writeObject(out, note(3)));
		assertTrue(out.toString("UTF-8").contains("<count>3</count>"));
		// The same class gives back the same context instance, so contexts are cached per class.
		assertSame(JaxbUtil.getContext(Note.class), JaxbUtil.getContext(Note.class));
	}

	@Test
	void schemaRejectsOnWriteAndRead() throws Exception {
		String xsd = Files.write(dir.resolve("note.xsd"), XSD.getBytes(StandardCharsets.UTF_8)).toString();
		String path = dir.resolve("note.xml").toString();
		assertTrue(JaxbUtil.writeObject(path, note(5), xsd, null));
		assertEquals(5, ((Note) JaxbUtil.readObject(path, Note.class, xsd)).count);
		// With the schema, count 99 makes the write return false instead of throwing.
		assertFalse(JaxbUtil.writeObject(new ByteArrayOutputStream(), note(99), xsd, null));

		// Written without a schema, 99 is stored. Reading that file with the schema gives null,
		// and so does reading a file that does not exist.
		JaxbUtil.writeObject(path, note(99));
		assertNull(JaxbUtil.readObject(path, Note.class, xsd));
		assertNull(JaxbUtil.readObject(dir.resolve("missing.xml").toString(), Note.class));
	}

	@Test
	void xmlDates() {
		// A date-only pattern leaves the time fields undefined (FIELD_UNDEFINED) instead of zero.
		XMLGregorianCalendar cal = JaxbUtil.makeXmlGregorianCalendar("2024-01-31", "yyyy-MM-dd");
		assertEquals(DatatypeConstants.FIELD_UNDEFINED, cal.getHour());
		assertEquals(31, cal.getDay());
		// Adding one day to 31 January gives 1 February, while cal still reads 31, so the addition
		// works on a copy.
		XMLGregorianCalendar next = JaxbUtil.addXmlGregorianCalendar(cal, Calendar.DAY_OF_MONTH, 1);
		assertEquals(2, next.getMonth());
		assertEquals(1, next.getDay());
		assertEquals(31, cal.getDay());
		assertEquals("2024", JaxbUtil.makeDateStrFromXmlGregorianCalendar(next, "yyyy"));
		// With a pattern the formatter rejects, the three-argument form returns its given default.
		assertEquals("none", JaxbUtil.makeDateStrFromXmlGregorianCalendar(cal, "qq", "none"));
		// Slashes do not match the dashes in the pattern, so parsing fails and the result is null.
		assertNull(JaxbUtil.makeXmlGregorianCalendar("2024/01/31", "yyyy-MM-dd"));
	}
}
