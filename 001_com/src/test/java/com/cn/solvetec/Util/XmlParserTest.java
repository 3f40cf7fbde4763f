package com.cn.solvetec.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	@Test
	public void serverRepliesBecomeMapsAndRows() {
		HashMap<String, String> reply = XmlParser.parse(new InputSource(new StringReader(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><RESPCODE>0</RESPCODE><RESPMSG>成功</RESPMSG>"
						+ "<LIST><INFO_TITLE>t1</INFO_TITLE><INFO_DATE>d1</INFO_DATE></LIST><LIST><INFO_TITLE>t2</INFO_TITLE></LIST></ROOT>")));
		assertEquals("0", reply.get("RESPCODE"));
		assertEquals("成功", reply.get("RESPMSG"));
		assertEquals(2, XmlParser.listItems.size());
		assertEquals("d1", XmlParser.listItems.get(0).get("INFO_DATE"));
		assertEquals("t2", XmlParser.listItems.get(1).get("INFO_TITLE"));
		// the next reply has no message: none is left over from this one
		assertNull(XmlParser.parse(new InputSource(new StringReader("<ROOT><RESPCODE>5</RESPCODE></ROOT>"))).get("RESPMSG"));

		// The usual-items file of the web UI package: its VERSION and one row per LIST.
		String version = XmlParser.parseVersion(new InputSource(new StringReader(
				"<ROOT><VERSION>3</VERSION><LIST><NUMBER>1</NUMBER><NAME>转账</NAME></LIST></ROOT>")));
		assertEquals("3", version);
		assertEquals(1, XmlParser.usualItems.size());
		assertEquals("转账", XmlParser.usualItems.get(0).get("NAME"));
	}
}
