/*
 * Extends the Xerces OutputFormat so that a CDATA element list holding only the marker "always"
 * makes every element CDATA; any other list uses the normal lookup by name.
 */
package kr.co.dralato.common.util.jaxbutil;

import org.apache.xml.serialize.OutputFormat;

/**
 * CDATA 처리를 위해 선언된 클래스.
 * */
public class CustomOutputFormat extends OutputFormat {

	public static final String[] CDATA_ALL_ELEMENTS = {"always"};

	@Override
	public boolean isCDataElement(String tagName) {
		String[] cdataElements = super.getCDataElements();
		if (cdataElements != null && cdataElements.length == 1 && cdataElements[0].equals(CDATA_ALL_ELEMENTS[0])) {
			return true;
		} else {
			return super.isCDataElement(tagName);
		}
	}


}
