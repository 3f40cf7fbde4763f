/*
 * A node of the tree built from XML, with a tag name, an event type, an attribute map, and links
 * to parent, first child and neighbouring siblings. Children are reached by walking from
 * firstChild along nextSibling.
 */
package com.cn.solvetec.page;

import com.cn.solvetec.Util.Logger;

import java.util.HashMap;

public class PageNode {
	String tagName;

	int tagType;
	PageNode parent;
	PageNode firstChild;

	PageNode nextSibling;

	PageNode prevSibling;

	HashMap<String, String> attributes;

	public PageNode(String tagName, int type) {
		this.tagName = tagName;
		this.tagType = type;
		this.parent = null;
		this.firstChild = null;
		this.nextSibling = null;
		this.prevSibling = null;
		this.attributes = new HashMap<String, String>();
	}

	/**
	 * Walks the sibling chain, so cost grows with index. Returns null for a negative index or one
	 * past the last child. For children A, B, C, getChild(2) steps past A and B and returns C.
	 */
	public PageNode getChild(int index) {
		PageNode node = firstChild;
		int i = 0;
		while (node != null) {
			if (index == i) {
				return node;
			}
			node = node.getNextSibling();
			i++;
		}
		return null;
	}

	public String getAttribute(String key) {
		return this.attributes.get(key);
	}

	public PageNode getNextSibling() {
		return this.nextSibling;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Only the first child gets its parent link here. Later siblings are attached through
	 * setNextSibling, which sets prevSibling but not parent.
	 */
	public void setFirstChild(PageNode first) {
		this.firstChild = first;
		if (first != null) {
			first.setParent(this);
		}
	}

	public HashMap<String, String> getAttributes() {
		return this.attributes;
	}

	public void setPrevSibling(PageNode prev) {
		this.prevSibling = prev;
	}

	/**
	 * Also sets the back link, so prevSibling matches nextSibling when links are made through this
	 * method.
	 */
	public void setNextSibling(PageNode next) {
		this.nextSibling = next;
		if (next != null) {
			next.setPrevSibling(this);
		}
	}

	public void setParent(PageNode parent) {
		this.parent = parent;
	}

	public String getTagName() {
		return this.tagName;
	}

	public int getTagType() {
		// Logs on every call, including each step of the parser's child loop.
		Logger.error("TagNode", "tagType=" + this.tagType);
		return this.tagType;
	}
}
