/*
 * Static XML helpers built on XmlPullParser and the JAXP transformer. parseEnvConfig and
 * parseEnvTypes walk pull events in the same way. An envtype start tag creates an object, each
 * recognised child tag fills one field from the text that follows it, and the envtype end tag
 * appends the object to the result list. parseXmlToMap flattens a string into tag-to-text pairs,
 * and nodeToString serialises a DOM node with a transformer from createTransformer.
 */
package com.cn.solvetec.mobileplatform.xml;

import android.content.Context;

import com.cn.solvetec.Util.EnvServerConfig;
import com.cn.solvetec.Util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil {
	private static final String TAG = XmlUtil.class.getSimpleName();
	
	//解析环境配置数据
	public static AppConfigResponse parseEnvConfig(XmlPullParser pullParser) throws IOException, XmlPullParserException{
		AppConfigResponse response = null;
		List<AppConfig> configList = null;
		AppConfig config = null;
		
		if(pullParser != null){
			int event = pullParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					response = new AppConfigResponse();
					configList = new ArrayList<AppConfig>();
					break;
				case XmlPullParser.START_TAG:
					// Each branch calls next() to step onto the element's text. An empty element
					// would land on its END_TAG instead, where getText gives null.
					if(pullParser.getName().equals("envtypeconfig")) {
						event = pullParser.next();
						response.setCode(pullParser.getText());
					} else if(pullParser.getName().equals("envtype")) {
						config = new AppConfig();
						// The first attribute of envtype becomes the status that BaseMainActiviy
						// compares with "0", "1" and "5", so envtype needs at least one attribute.
						String key = pullParser.getAttributeName(0);
						Logger.debug(TAG, "key:" + key + ">>>value:" + pullParser.getAttributeValue(0));
						config.setStatus(pullParser.getAttributeValue(0));
					} else if (pullParser.getName().equals("perurl")) {
						event = pullParser.next();
						config.setDownloadUrl(pullParser.getText());
					} else if (pullParser.getName().equals("froadshopnet")) {
						event = pullParser.next();
						config.setWebUrl(pullParser.getText());
					} else if (pullParser.getName().equals("isdebuglog")) {
						event = pullParser.next();
						config.setVersionCode(pullParser.getText());
					} else if (pullParser.getName().equals("capturescreen")) {
						event = pullParser.next();
						config.setUpdateFlag(pullParser.getText());
					} else if (pullParser.getName().equals("initlocalresversion")) {
						event = pullParser.next();
						config.setMinVersion(pullParser.getText());
					} else if (pullParser.getName().equals("isEncData")) {
						event = pullParser.next();
						config.setForceUpdate(pullParser.getText());
					} else if (pullParser.getName().equals("checksignbool")) {
						event = pullParser.next();
						// checksignbool is stored as the channel, which
						// BaseMainActiviy.checkUpdate compares with "0" to choose between the two
						// update calls.
						config.setChannel(pullParser.getText());
					}
					break;
				case XmlPullParser.END_TAG:
					// Resetting config after adding it makes every envtype build a fresh object,
					// so list entries never share one.
					if(pullParser.getName().equals("envtype")) {
						configList.add(config);
						config = null;
					}
					break;
				case XmlPullParser.TEXT:
					break;
				}
				
				// After a branch has already stepped onto the text, this call moves past it to the
				// child's END_TAG. That is harmless, because END_TAG only acts on envtype.
				event = pullParser.next();
			}
			
			response.setItems(configList);
		}
		
		return response;
	}
	
	//将Node对象转化为XML字符串
	public static String nodeToString(Node node) {
		String output = null;
		try {
			Transformer transformer = createTransformer();
			
			if (transformer != null && node != null) {
				// create string from xml tree
				DOMSource source = new DOMSource(node);
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				StreamResult result = new StreamResult(outputStream);
				transformer.transform(source, result);
				output = outputStream.toString();
			}
		} catch (TransformerException e) {
			Logger.error(TAG, "TransformerException");
		}
		
		return output;
	}
	
	//解析环境服务器配置XML
	public static ArrayList<EnvServerConfig> parseEnvTypes(Context context, XmlPullParser pullParser) 
			throws IOException, XmlPullParserException{
		ArrayList<EnvServerConfig> array = null; 
		EnvServerConfig config = null;
		
		if(pullParser != null){
			int event = pullParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					array = new ArrayList<EnvServerConfig>();
					break;
				case XmlPullParser.START_TAG:
					if(pullParser.getName().equals("envtype")) {
						config = new EnvServerConfig();
						String key = pullParser.getAttributeName(0);
						Logger.debug(TAG, "key:" + key + ">>>value:" + pullParser.getAttributeValue(0));
					} else if (pullParser.getName().equals("urlhost")) {
						event = pullParser.next();
						config.setHost(pullParser.getText());
					} else if (pullParser.getName().equals("bksname")) {
						event = pullParser.next();
						String bksFileName = pullParser.getText();
						// The asset stream is opened here and handed to the config without being
						// closed, so whoever uses the config owns it.
						InputStream is = context.getAssets().open(bksFileName);
						config.setStream(is);
					} else if (pullParser.getName().equals("bkspwd")) {
						event = pullParser.next();
						char[] password = pullParser.getText().toCharArray();
						config.setPassword(password);
					} 
					break;
				case XmlPullParser.END_TAG:
					if(pullParser.getName().equals("envtype")) {
						array.add(config);
						config = null;
					} break;
				case XmlPullParser.TEXT:
					break;
				}
				
				event = pullParser.next();
			}
		}
		
		return array;
	}
	
	// 用PULL解析器将XML字符串解析为标签名与文本的键值对
	public static HashMap<String, String> parseXmlToMap(String xmlString) {
		HashMap<String, String> params = new HashMap<String, String>();
		
		// create a StringReader with some xml
		StringReader stringReader;
		stringReader = new StringReader(xmlString);

		// use a factory to create the pull parser
		XmlPullParserFactory parserFactory;
		XmlPullParser parser;
		try {
			parserFactory = XmlPullParserFactory.newInstance();
			// Namespace awareness makes getName return the local name, so prefixed tags are keyed
			// without their prefix.
			parserFactory.setNamespaceAware(true);
			parser = parserFactory.newPullParser();
		
			// give the parser the reader
			parser.setInput(stringReader);
			int eventType = parser.getEventType();
			String tag = null;
			String text = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					text = parser.getText();
					break;
				case XmlPullParser.END_TAG:
					tag = parser.getName();
					params.put(tag, text);
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			Logger.error(TAG, "XmlPullParserException");
		} catch (IOException e) {
			Logger.error(TAG, "IOException");
		}
		
		return params;
	}
	
	//创建transformer对象
	private static Transformer createTransformer() {
		try {
			// create an XML transformer
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			final String ENCODING = "UTF-8";
			transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			return transformer;
		} catch (TransformerConfigurationException e) {
			Logger.error(TAG, "TransformerConfigurationException");
		} catch (IllegalArgumentException e) {
			Logger.error(TAG, "IllegalArgumentException");
		} catch (TransformerFactoryConfigurationError e) {
			Logger.error(TAG, "TransformerFactoryConfigurationError");
		}
		
		return null;
	}
}
