/*
 * Parses XML into a DOM and flattens a ROOT element, whose children are LIST elements or single
 * values, into static collections. parse fills valueMap and listItems; parseVersion fills
 * usualItems and returns the VERSION text. Each method clears its own collections first, so every
 * call overwrites the last results, and all callers and threads share them. Both return null if
 * parsing fails or the root element isn't named ROOT.
 */
package com.cn.solvetec.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {
	public static HashMap<String, String> parsedMap = null;
	public static HashMap<String, HashMap> nestedMaps = null;
	/**
	 * parse returns this same map object, so a caller holding it sees it change on the next parse.
	 */
	public static HashMap<String, String> valueMap = new HashMap<String, String>();
	/**
	 * Holds one map per LIST child, in document order.
	 */
	public static ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> usualItems = new ArrayList<HashMap<String, String>>();
	public static HashMap<String, HashMap<String, String>> sectionMap = null;
	public static HashMap<String, String> nameMap = new HashMap<String, String>();
	public static HashMap<String, String> textMap = new HashMap<String, String>();

	/**
	 * Returns null instead of throwing when the builder can't be made or the input can't be read
	 * or parsed.
	 */
	public static Document parseDocument(InputSource isource) {
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		Document document = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// Keep external entities out where the parser supports it
			try {
				// A parser that rejects either feature throws ParserConfigurationException, which
				// is ignored, so parsing goes on.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			builder = factory.newDocumentBuilder();
			document = builder.parse(isource);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return document;
	}

	/*
	 * Collects the values under ROOT into valueMap; each LIST child goes to
	 * listItems as its own map.
	 */
	public static HashMap<String, String> parse(InputSource isource) {
		Document document = XmlParser.parseDocument(isource);
		if (document == null)
			return null;
		Element e = document.getDocumentElement();

		// Clearing comes after the null-document return but before the ROOT check. A parse error
		// keeps the previous results, while a document whose root isn't ROOT empties them.
		if (listItems.size() > 0)
			listItems.clear();
		if (valueMap.size() > 0)
			valueMap.clear();

		if (e.getNodeName().equals("ROOT")) {
			NodeList listNodes = e.getChildNodes();
			for (int i = 0; i < listNodes.getLength(); i++) {
				Node cn = listNodes.item(i);
				String name;
				String value;
				Logger.error("XmlHelper", "------cn.hasChildNodes()--" + cn.hasChildNodes());
				Logger.error("XmlHelper", "------cn.getNodeName()--" + cn.getNodeName());
				// A LIST with no children, and any whitespace text node, go to the else branch.
				// Text nodes are all named "#text", so each one overwrites the last.
				if (cn.hasChildNodes() && cn.getNodeName().equalsIgnoreCase("LIST")) {
					NodeList listNodes1 = cn.getChildNodes();

					HashMap<String, String> listMap = new HashMap<String, String>();
					for (int j = 0; j < listNodes1.getLength(); j++) {
						Node cn2 = listNodes1.item(j);
						String name2;
						String value2;
						name2 = cn2.getNodeName();
						// getTextContent joins all descendant text, so nested elements collapse
						// into one string; a repeated child name keeps its last value.
						value2 = cn2.getTextContent();
						Logger.error("XmlHelper", "name2=" + name2 + "    &value2=" + value2);
						listMap.put(name2, value2);
					}
					listItems.add(listMap);
				} else {
					name = cn.getNodeName();
					value = cn.getTextContent();
					Logger.error("XmlHelper", "name=" + name + "    &value=" + value);
					valueMap.put(name, value);
				}
			}
			return valueMap;
		} else
			return null;
	}

	/*
	 * Returns the VERSION value under ROOT; each LIST child goes to
	 * usualItems as its own map.
	 */
	public static String parseVersion(InputSource isource) {
		Document document = XmlParser.parseDocument(isource);
		if (document == null)
			return null;
		Element e = document.getDocumentElement();
		// Stays empty when ROOT has no VERSION child; a later VERSION child overwrites an earlier
		// one.
		String ret = "";
		
		if (usualItems.size() > 0)
			usualItems.clear();

		if (e.getNodeName().equals("ROOT")) {
			NodeList listNodes = e.getChildNodes();
			for (int i = 0; i < listNodes.getLength(); i++) {
				Node cn = listNodes.item(i);
				String name;
				String value;
				Logger.error("XmlHelper", "------cn.hasChildNodes()--" + cn.hasChildNodes());
				Logger.error("XmlHelper", "------cn.getNodeName()--" + cn.getNodeName());
				if (cn.hasChildNodes() && cn.getNodeName().equalsIgnoreCase("LIST")) {
					NodeList listNodes1 = cn.getChildNodes();

					HashMap<String, String> listMap = new HashMap<String, String>();
					for (int j = 0; j < listNodes1.getLength(); j++) {
						Node cn2 = listNodes1.item(j);
						String name2;
						String value2;
						name2 = cn2.getNodeName();
						value2 = cn2.getTextContent();
						Logger.error("XmlHelper", "name2=" + name2 + "    &value2=" + value2);
						listMap.put(name2, value2);
					}
					usualItems.add(listMap);
				} else if(cn.getNodeName().equalsIgnoreCase("VERSION")){
					name = cn.getNodeName();
					value = cn.getTextContent();
					Logger.error("XmlHelper", "name=" + name + "    &value=" + value);
					ret = value;
				}
			}
			return ret;
		} else
			return null;
	}
}
