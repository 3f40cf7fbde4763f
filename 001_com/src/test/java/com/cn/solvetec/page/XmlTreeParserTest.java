package com.cn.solvetec.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmlTreeParserTest {

	private static PageNode parse(String xml) {
		return new XmlTreeParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void pageXmlBecomesTreeWithSiblingsAttributesAndText() {
		PageNode root = parse("<Bank id=\"main\">\n  <Page title=\"首页\">\n    <Icon type=\"1\"/>\n    <Icon type=\"2\">text</Icon>\n  </Page>\n  <Page title=\"second\"/>\n</Bank>");
		assertEquals("Bank", root.getTagName());
		assertEquals("main", root.getAttribute("id"));
		PageNode page = root.getChild(0);
		assertEquals("首页", page.getAttribute("title"));
		assertEquals("1", page.getChild(0).getAttribute("type"));
		PageNode second = page.getChild(0).getNextSibling();
		assertEquals("2", second.getAttribute("type"));
		assertEquals("text", second.getChild(0).getTagName());
		assertEquals("second", page.getNextSibling().getAttribute("title"));
		assertNull(page.getNextSibling().getChild(0));
	}
}
