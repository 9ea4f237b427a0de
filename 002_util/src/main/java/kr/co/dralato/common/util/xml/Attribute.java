package kr.co.dralato.common.util.xml;

import kr.co.dralato.common.util.StringUtil;

/**
 * Attribute of a tag or header, printed as name="value" with the value escaped.
 */
public class Attribute {

	private String name;
	private String value;

	public Attribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return name + "=\"" + StringUtil.encodingTag(value) + "\"";
	}

}
