/*
 * Builds a PageNode tree from an XML stream by recursive descent over a pull parser. parse sets up
 * the parser and reads the first node. parseNode consumes one event; for a start tag it keeps
 * calling itself to collect children, linking them as siblings, until it gets an end-tag marker
 * node or null. End-tag and end-document events come back as marker nodes that stop the caller's
 * loop and are never put in the tree. Non-blank text becomes a TEXT node named by its trimmed
 * text. The parser field is shared state, so one instance parses one stream at a time.
 */
package com.cn.solvetec.page;

import com.cn.solvetec.Util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 
 * @description: 设置xml--> tag Node tree
 */

public class XmlTreeParser {
	private XmlPullParser parser = null;

	/*
	 * 返回值为一个标签节点
	 */
	private PageNode parseNode() {
		PageNode node = null;

		try {
			int eventType = this.parser.next();

			// 跳过只含空白的文本
			if (XmlPullParser.TEXT == eventType) {

				String temp = this.parser.getText().trim(); // trim去掉前后空格

				// trim去掉文本前后空格
				if (temp == null || temp.length() == 0) {
					eventType = this.parser.next(); // 拿起下一个
				}
			}

			switch (eventType) {

			// 0
			case XmlPullParser.START_DOCUMENT:
				Logger.error("XmlParser2", "Start Document");
				break;

			// 1
			case XmlPullParser.END_DOCUMENT:
				node = new PageNode("END DOCUMENT",
						XmlPullParser.END_DOCUMENT);
				break;


			// 2  访问到起始标签,解析
			case XmlPullParser.START_TAG: {

				// 直接解析展示tag的name
				Logger.error("XmlParser2", "tag name=" + this.parser.getName());
				
				// 读起始节点
				node = readTagNode();
				
				// 往下递归子节点
				PageNode childNode = parseNode();
				
				// 孩子
				PageNode firstChild = null;

				// 上一个node
				PageNode tmp1Node = null;

				// Example <a><b/>x</a>: after reading a, the recursion returns b (which consumed
				// its own end tag), then the TEXT node x, then the end marker for a. So a's first
				// child is b and b's next sibling is x. A null child, from an error deeper down,
				// also ends the list.
				while (childNode != null && childNode.getTagType() != XmlPullParser.END_TAG) {
					Logger.error("XmlParser2", "t name=" + childNode.getTagName());

					// 有孩子节点
					if (firstChild == null) {
						
						Logger.error("XmlParser2", "<" + childNode.getTagName() + "> is <" + node.getTagName() + ">" + "fisrt child");
						
						// 前一节点 =孩子节点
						tmp1Node = childNode;
						
						firstChild = childNode;
					} else {
						
						// 前一节点具体下一节点
						Logger.error("XmlParser2", "<" + tmp1Node.getTagName() + ">'s brother is " + childNode.getTagName());
						
						tmp1Node.setNextSibling(childNode);
						
						tmp1Node = childNode;
					}
					
					childNode = parseNode();
				
				}//end while

				// A tag with no children gets a null first child.
				node.setFirstChild(firstChild);
				if (firstChild != null) {
					Logger.error("XmlParser2", "<" + node.getTagName() + ">'s child is " + firstChild.getTagName());
				} else {
					Logger.error("XmlParser2", "<" + node.getTagName() + ">'s child is null");
				}

				break;
			}//end case

			//3
			case XmlPullParser.END_TAG: {
				String tmp = this.parser.getName();
				Logger.error("XmlParser2", "TAG_END=" + tmp);
				// The marker only signals the caller to stop; it is dropped and never linked into
				// the tree.
				node = new PageNode(tmp, XmlPullParser.END_TAG);
				break;
			}

			//4
			case XmlPullParser.TEXT: {
				String tmp = this.parser.getText().trim();
				Logger.error("XmlParser2", "tag text=" + tmp);

				// trim去掉文本前后空格
				if (tmp != null && tmp.length() > 0) {
					node = new PageNode(tmp, XmlPullParser.TEXT);
				}

				break;
			}
			default: {

			}
			}

		} catch (XmlPullParserException e) {
			Logger.error("XmlParser2", "-------替换了e.printStackTrace();-------");
		} catch (IOException e) {
			Logger.error("XmlParser2", "-------替换了e.printStackTrace();-------");
		}

		return node;
	}

	private PageNode readTagNode() {

		String name = this.parser.getName();	// 获取子节点的name
		PageNode node = new PageNode(name, XmlPullParser.START_TAG);
		
		// Copies every attribute into a fresh map that replaces the node's default empty one.
		int count = this.parser.getAttributeCount();
			HashMap<String, String> attributes = new HashMap<String, String>();

			for (int i = 0; i < count; i++) {
				attributes.put(this.parser.getAttributeName(i),
						this.parser.getAttributeValue(i));
			}
			node.setAttributes(attributes);

		return node;
	}

	public PageNode parse(InputStream input) {

		try {
			this.parser = XmlPullParserFactory.newInstance().newPullParser();

			parser.setInput(input, "utf-8"); // 设置字节输入流解析

		} catch (XmlPullParserException e) {
			Logger.error("XmlParser2", "-------替换了e.printStackTrace();-------");
		}

		PageNode rootNode = parseNode();

		return rootNode;
	}
}
