/*
 * Models one XML processing-instruction line, rendered by toString as <?tag attr ...?> from a tag
 * name and an attribute list that addAttribute appends to in order.
 */
package kr.co.dralato.common.util.xml;

import java.util.ArrayList;
import java.util.List;

public class HeaderElement {

	private String tagName;
	private List<Attribute> attrList;

	public HeaderElement(String tag) {
		this.tagName = tag;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?").append(tagName);

		List<Attribute> aList = getAttrList();
		for (Attribute attr : aList) {
			buf.append(" ").append(attr.toString());
		}
		buf.append("?>");
		return buf.toString();
	}

	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	/**
	 * Creates the list on first use, so toString and addAttribute never see null. The live list is
	 * returned, so changes made by callers show up in the output.
	 */
	public List<Attribute> getAttrList() {
		if (attrList == null) {
			synchronized(this) {
				if (attrList == null) {
					attrList = new ArrayList<Attribute>();
				}
			}
		}
		return attrList;
	}
	public void addAttribute(Attribute attr) {
		getAttrList().add(attr);
	}

}
