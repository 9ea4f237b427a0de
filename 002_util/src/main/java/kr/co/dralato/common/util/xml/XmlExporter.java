/*
 * Writes an XmlDocument to a file path as text in the document's encoding and reports success as a
 * boolean instead of throwing. A failure to open the file, use the encoding or write the text is
 * logged as a warning and returns false.
 */
package kr.co.dralato.common.util.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class XmlExporter {

	private static final Logger LOGGER = Logger.getLogger(XmlExporter.class);

	public static final String DEFAULT_INDENTATION = "  ";

	public static boolean writeXmlDocument(String xmlPath, XmlDocument doc) {
		return writeXmlDocument(xmlPath, doc, DEFAULT_INDENTATION);
	}
	/**
	 * FileOutputStream creates the file or overwrites an existing one. The indentation unit is
	 * passed on to XmlDocument.toString.
	 */
	public static boolean writeXmlDocument(String xmlPath, XmlDocument doc, String indentation) {

		File file = new File(xmlPath);
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;

		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			LOGGER.warn("", e);
			return false;
		}

		try {
			osw = new OutputStreamWriter(fos, doc.getEncoding());
		} catch (UnsupportedEncodingException e) {
			// On an unsupported encoding, the document itself is reset to utf-8, so its
			// declaration matches the bytes written. The caller's document keeps this change
			// afterward.
			try {
				doc.setEncoding(XmlDocument.DEFAULT_ENCODING);
				osw = new OutputStreamWriter(fos, doc.getEncoding());
			} catch (UnsupportedEncodingException ex) {
				try {fos.close();} catch (Exception ce) {}
				LOGGER.warn(e.getMessage(), ex);
				return false;
			}
		}

		try {
			bw = new BufferedWriter(osw);
			bw.write(doc.toString(indentation));
			// Flush comes before close so buffered text reaches the file, and a failure there
			// returns false.
			bw.flush();
		} catch (IOException e) {
			LOGGER.warn("", e);
			return false;
		} finally {
			// Each close is guarded separately, so one failure does not skip the remaining closes.
			try {bw.close();} catch (Exception ce) {}
			try {osw.close();} catch (Exception ce) {}
			try {fos.close();} catch (Exception ce) {}
		}

		return true;
	}
}
