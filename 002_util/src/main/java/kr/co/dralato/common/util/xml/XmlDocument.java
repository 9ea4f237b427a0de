/*
 * Holds a whole XML document: the version and encoding for the <?xml ...?> declaration, extra
 * header lines, and one root element. toString writes the declaration, then each header on its own
 * line, then a newline, then the root element's tree using the given indentation unit. The root
 * must be set before rendering, because toString calls it without a check.
 */
package kr.co.dralato.common.util.xml;

import java.util.ArrayList;
import java.util.List;

public class XmlDocument {

	public static final String DEFAULT_VERSION = "1.0";
	public static final String DEFAULT_ENCODING = "utf-8";

	private String version;
	private String encoding;

	private List<HeaderElement> headerList;
	private TagElement rootElement;

	public XmlDocument() {
		this(DEFAULT_VERSION, DEFAULT_ENCODING);
	}
	/**
	 * A null version or encoding falls back to 1.0 or utf-8, so a newly constructed document never
	 * prints null in its declaration.
	 */
	public XmlDocument(String version, String encoding) {
		if (version != null) {
			this.version = version;
		} else {
			this.version = DEFAULT_VERSION;
		}

		setEncoding(encoding);
	}

	@Override
	public String toString() {
		return toString("  ");
	}

	public String toString(String indentation) {
		StringBuffer buf = new StringBuffer();

		buf.append(getHeaderStr()).append("\n")
			.append(getRootElement().toString(indentation));
		return buf.toString();
	}

	public String getHeaderStr() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml")
			.append(" version=\"").append(version).append('\"')
			.append(" encoding=\"").append(encoding).append('\"')
			.append("?>");

		List<HeaderElement> hList = getHeaderList();
		for (HeaderElement header : hList) {
			buf.append('\n').append(header.toString());
		}

		return buf.toString();
	}

	public List<HeaderElement> getHeaderList() {
		if (headerList == null) {
			synchronized(this) {
				if (headerList == null) {
					headerList = new ArrayList<HeaderElement>();
				}
			}
		}
		return headerList;
	}
	public void addHeader(HeaderElement header) {
		getHeaderList().add(header);
	}

	public TagElement getRootElement() {
		return rootElement;
	}
	public void setRootElement(TagElement rootElement) {
		this.rootElement = rootElement;
	}

	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getEncoding() {
		return encoding;
	}
	/**
	 * Null resets the encoding to utf-8. XmlExporter also calls this to fall back when the
	 * requested encoding is unsupported.
	 */
	public void setEncoding(String encoding) {
		if (encoding != null) {
			this.encoding = encoding;
		} else {
			this.encoding = DEFAULT_ENCODING;
		}
	}

}
