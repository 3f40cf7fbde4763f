/*
 * Carries the fields of a login request, device identifiers included, and serialises them to XML.
 * The fifteen values are fixed by the constructor and read through getters. toXml takes the values
 * from the instance passed to it, creates one text-bearing element per field under a root, and
 * returns XmlUtil.nodeToString of the document. The root and type element names come from the same
 * loginreq_root and loginreq_type resources that NoCardSessionRequest uses for its session-key
 * request, so both messages share that outer shape.
 */
package com.cn.solvetec.mobileplatform.request;

import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.TaskProvider;
import com.cn.solvetec.mobileplatform.xml.XmlUtil;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class LoginRequest implements TaskProvider {

	/**
	 * Text of the loginreq_type element; NoCardSessionRequest fills the same element with
	 * getnocardkey_getsession.
	 */
	private String type = null;
	private String csn = null;
	/**
	 * Written to the loginreq_loginpin element as given, since no encryption happens in this
	 * class.
	 */
	private String loginPin = null;
	private String sign = null;
	private String rand = null;

	private String version = null;
	private String counter = null;
	private String clientVersion = null;
	private String imei = null;
	private String mac = null;
	private String ip = null;
	private String sysMessage = null;
	private String androidId = null;
	private String phoneNum = null;
	private String serial = null;

	/**
	 * Leaves every field null, which suits an instance used only as the receiver for toXml.
	 */
	public LoginRequest() {

	}

	/**
	 * Arguments are stored as they are, with no checks, so a null value is passed on to
	 * createTextNode. The constructor takes type, csn, loginPin, sign, rand in that order, while
	 * the XML puts sign, rand and loginPin before csn.
	 */
	public LoginRequest(String type, String csn, String loginPin, String sign,
			String rand, String version, String counter,
			String clientVersion, String imei, String mac, String ip,
			String sysMessage, String androidId, String phoneNum, String serial) {
		super();
		this.type = type;
		this.csn = csn;
		this.loginPin = loginPin;
		this.sign = sign;
		this.rand = rand;
		this.version = version;
		this.counter = counter;
		this.clientVersion = clientVersion;
		this.imei = imei;
		this.mac = mac;
		this.ip = ip;
		this.sysMessage = sysMessage;
		this.androidId = androidId;
		this.phoneNum = phoneNum;
		this.serial = serial;
	}

	/**
	 * Returns null, so no task is attached to a login request.
	 */
	@Override
	public Runnable getTask() {
		return null;
	}

	/**
	 * Reads every value from the argument, not from this, so the receiver can be a blank instance.
	 */
	public String toXml(LoginRequest loginRequest) {
		Document doc = null;
		try {

			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_root));

			Element type = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_type));
			Node typeNode = doc.createTextNode(loginRequest.getType());
			type.appendChild(typeNode);

			Element sign = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_sign));
			Node signNode = doc.createTextNode(loginRequest.getSign());
			sign.appendChild(signNode);

			Element rand = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_rand));
			Node randNode = doc.createTextNode(loginRequest.getRand());
			rand.appendChild(randNode);

			Element loginPinElement = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_loginpin));
			Node loginPinNode = doc.createTextNode(loginRequest.getLoginPin());
			loginPinElement.appendChild(loginPinNode);

			Element csn = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_csn));
			Node csnNode = doc.createTextNode(loginRequest.getCsn());
			csn.appendChild(csnNode);

			Element version = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_version));
			Node versionNode = doc.createTextNode(loginRequest.getVersion());
			version.appendChild(versionNode);

			Element counter = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_counter));
			Node counterNode = doc.createTextNode(loginRequest.getCounter());
			counter.appendChild(counterNode);

			Element clientVersion = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_clientversion));
			Node clientVersionNode = doc.createTextNode(loginRequest
					.getClientVersion());
			clientVersion.appendChild(clientVersionNode);

			Element imei = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_imei));
			Node imeiNode = doc.createTextNode(loginRequest.getImei());
			imei.appendChild(imeiNode);

			Element mac = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_mac));
			Node macNode = doc.createTextNode(loginRequest.getMac());
			mac.appendChild(macNode);

			Element ip = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_ip));
			Node ipNode = doc.createTextNode(loginRequest.getIp());
			ip.appendChild(ipNode);

			Element sysMessage = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_sysmessage));
			Node sysMessageNode = doc
					.createTextNode(loginRequest.getSysMessage());
			sysMessage.appendChild(sysMessageNode);

			Element androidId = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_androidid));
			Node androidIdNode = doc.createTextNode(loginRequest.getAndroidId());
			androidId.appendChild(androidIdNode);

			Element phoneNum = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_phonenum));
			Node phoneNumNode = doc.createTextNode(loginRequest.getPhoneNum());
			phoneNum.appendChild(phoneNumNode);

			Element serial = doc.createElement(ResourceUtil2
					.getString2(R.string.loginreq_serial));
			Node serialNode = doc.createTextNode(loginRequest.getSerial());
			serial.appendChild(serialNode);

			// The append order sets the element order in the output: type, sign, rand, loginPin,
			// csn, version, counter, clientVersion, imei, mac, ip, sysMessage, androidId,
			// phoneNum, serial.
			root.appendChild(type);
			root.appendChild(sign);
			root.appendChild(rand);
			root.appendChild(loginPinElement);
			root.appendChild(csn);
			root.appendChild(version);
			root.appendChild(counter);
			root.appendChild(clientVersion);
			root.appendChild(imei);
			root.appendChild(mac);
			root.appendChild(ip);
			root.appendChild(sysMessage);
			root.appendChild(androidId);
			root.appendChild(phoneNum);
			root.appendChild(serial);

			// Attaching the root last makes it the document's only top-level element.
			doc.appendChild(root);
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// On a caught DOMException or ParserConfigurationException only a stack trace is printed,
		// and doc, null or partly built, is still passed to nodeToString.
		return XmlUtil.nodeToString(doc);

	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getType() {
		return type;
	}

	public String getCsn() {
		return csn;
	}

	public String getLoginPin() {
		return loginPin;
	}

	public String getSign() {
		return sign;
	}

	public String getRand() {
		return rand;
	}

	public String getVersion() {
		return version;
	}

	public String getCounter() {
		return counter;
	}

	public String getImei() {
		return imei;
	}

	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}

	public String getSysMessage() {
		return sysMessage;
	}

	public String getAndroidId() {
		return androidId;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getSerial() {
		return serial;
	}

}
