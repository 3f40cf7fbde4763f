/*
 * Builds the XML that asks the server for no-card session keys, and handles the reply by
 * installing the returned PIN and MAC keys in the NoCardAdapter singleton. Element and field names
 * come from string resources through ResourceUtil2, and XmlUtil does the parsing and serialising.
 */
package com.cn.solvetec.mobileplatform.codec;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.TaskProvider;
import com.cn.solvetec.mobileplatform.xml.XmlUtil;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NoCardSessionRequest implements TaskProvider {

	private static final String TAG = NoCardSessionRequest.class
			.getSimpleName();
	private static Runnable runnable = null;

	@Override
	public Runnable getTask() {
		return runnable;
	}

	/**
	 * Returns true only when the parsed reply has response code "0", both keys are present and
	 * updateSessionKeys accepts them. An empty map, any other code or a missing key gives false.
	 * Reaching the update also creates the adapter singleton, and with it the native init, if that
	 * has not happened yet.
	 */
	public boolean handleSessionResponse(String response) {
		HashMap<String, String> info = XmlUtil.parseXmlToMap(response);
		if (!info.isEmpty()) {
			String resp0 = info.get(ResourceUtil2
					.getString2(R.string.getnocardkey_respcode));
			Logger.info(TAG, "resp:" + resp0);
			if ("0".equals(resp0)) {
				String mackey = info.get(ResourceUtil2
						.getString2(R.string.getnocardkey_mackey));
				String pinkey = info.get(ResourceUtil2
						.getString2(R.string.getnocardkey_pinkey));
				if (pinkey != null && mackey != null) {
					Logger.error(TAG, "session keys received");
					return NoCardAdapter.getInstance().updateSessionKeys(
							new String[] { pinkey, mackey });
				}
			}
		}
		return false;
	}

	public String buildSessionRequestXml() {
		Document doc = null;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_root));

			Element type = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_type));
			Node typeNode = doc.createTextNode(ResourceUtil2
					.getString2(R.string.getnocardkey_getsession));
			type.appendChild(typeNode);
			root.appendChild(type);

			doc.appendChild(root);
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// If building the document fails, doc may be null or lack its root when it is handed to
		// nodeToString.
		return XmlUtil.nodeToString(doc);
	}
}
