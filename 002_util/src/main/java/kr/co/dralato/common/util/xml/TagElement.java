/*
 * Builds an element tree in memory and renders it as indented XML text. addTagElement attaches a
 * child and sets its parent link. getDepth walks those links upward, and toString uses the depth
 * to indent each element while recursing into its children. An element with neither a value nor
 * children is written as a self-closing tag. Otherwise the value comes first, then the children
 * one per line, then the closing tag.
 */
package kr.co.dralato.common.util.xml;

import java.util.ArrayList;
import java.util.List;

import kr.co.dralato.common.util.StringUtil;

public class TagElement {

	/**
	 * Passed together with the value to StringUtil.encodingTag whenever an element's text is
	 * written.
	 */
	private static final String[] ESCAPE_SKIP_TAG_LIST = {
			"br", "b"
	};

	private TagElement parent;
	private String tagName;
	private List<Attribute> attrList;
	private String value;
	private List<TagElement> subTagList;

	public TagElement(String tagName) {
		this.tagName = tagName;
	}
	public TagElement(String tagName, String value) {
		this.tagName = tagName;
		this.value = value;
	}
	public TagElement(String tagName, TagElement subTag) {
		this(tagName);
		addTagElement(subTag);
	}

	@Override
	public String toString() {
		return toString("  ");
	}

	public String toString(String indentation) {
		StringBuffer buf = new StringBuffer();

		int depth = getDepth();
		for (int i = 0; i < depth; i++) {
			buf.append(indentation);
		}

		buf.append("<").append(tagName);

		List<Attribute> aList = getAttrList();
		for (Attribute attribute : aList) {
			buf.append(" ").append(attribute.toString());
		}

		List<TagElement> tList = getSubTagList();
		// Example: new TagElement("a") at depth 0 renders as <a />, while new TagElement("a", "x")
		// renders as <a>, then the encoded x, then </a>.
		if (tList.size() == 0 && value == null) {
			buf.append(" />");
		} else {
			buf.append(">");

			if (value != null) {
				buf.append(StringUtil.encodingTag(value, ESCAPE_SKIP_TAG_LIST));
			}

			if (tList.size() > 0) {
				for (TagElement tagElement : tList) {
					buf.append("\n").append(tagElement.toString(indentation));
				}
				// The closing tag goes on its own line and is indented to this element's depth, so
				// it lines up with the opening tag.
				buf.append("\n");
				for (int i = 0; i < depth; i++) {
					buf.append(indentation);
				}
			}

			buf.append("</").append(tagName).append(">");
		}

		return buf.toString();
	}

	public TagElement getParent() {
		return parent;
	}
	public void setParent(TagElement parent) {
		this.parent = parent;
	}

	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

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

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

	public List<TagElement> getSubTagList() {
		if (subTagList == null) {
			synchronized(this) {
				if (subTagList == null) {
					subTagList = new ArrayList<TagElement>();
				}
			}
		}
		return subTagList;
	}
	public void addTagElement(TagElement tagElement) {
		tagElement.setParent(this);
		getSubTagList().add(tagElement);
	}

	/**
	 * Counts ancestors: a root returns 0 and a child of a root returns 1, so each level adds one
	 * indentation unit.
	 */
	public int getDepth() {
		if (this.parent == null) return 0;
		int depth = 0;
		TagElement parent = this;
		while ((parent = parent.getParent()) != null) {
			depth++;
		}
		return depth;
	}

}
