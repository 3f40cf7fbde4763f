/*
 * Carries the fields of a change-password request and serialises them to XML. The ten values are
 * set once through the constructor and read through getters. toXml reads them from the instance
 * passed in rather than from this, builds one child element per field under a root, and hands the
 * document to XmlUtil.nodeToString. Every element name is looked up from string resources through
 * ResourceUtil2, so the names on the wire live in those resources, not here.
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

public class ChangePwdRequest implements TaskProvider {

	private String type = null;
	private String csn = null;
	private String userId = null;
	private String pwdType = null;
	private String sign = null;
	private String rand = null;
	private String counter = null;
	private String version = null;
	private String oldPin = null;
	private String newPin = null;

	public ChangePwdRequest() {

	}

	/**
	 * The parameter order differs from the XML order: here sign, rand, counter and version come
	 * before the PINs, while toXml writes counter last.
	 */
	public ChangePwdRequest(String type, String csn, String userId,
			String pwdType, String sign, String rand, String counter,
			String version, String oldPin, String newPin) {
		super();
		this.type = type;
		this.csn = csn;
		this.userId = userId;
		this.pwdType = pwdType;
		this.sign = sign;
		this.rand = rand;
		this.counter = counter;
		this.version = version;
		this.oldPin = oldPin;
		this.newPin = newPin;
	}

	/**
	 * No background task is attached, so this always returns null.
	 */
	@Override
	public Runnable getTask() {
		return null;
	}

	/**
	 * The receiver's own fields are never read, so a blank instance made with the no-argument
	 * constructor can serialise a filled one.
	 */
	public String toXml(ChangePwdRequest cpRequest) {
		Document doc = null;
		try {

			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element root = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_root));

			Element type = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_type));
			Node typeNode = doc.createTextNode(cpRequest.getType());
			type.appendChild(typeNode);

			Element csn = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_csn));
			Node csnNode = doc.createTextNode(cpRequest.getCsn());
			csn.appendChild(csnNode);

			Element userId = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_userId));
			Node userIdNode = doc.createTextNode(cpRequest.getUserId());
			userId.appendChild(userIdNode);

			Element pwdType = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_pwdtype));
			Node pwdTypeNode = doc.createTextNode(cpRequest.getPwdType());
			pwdType.appendChild(pwdTypeNode);

			Element sign = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_sign));
			Node signNode = doc.createTextNode(cpRequest.getSign());
			sign.appendChild(signNode);

			Element rand = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_rand));
			Node randNode = doc.createTextNode(cpRequest.getRand());
			rand.appendChild(randNode);

			Element oldPin = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_oldpin));
			Node oldPinNode = doc.createTextNode(cpRequest.getOldPin());
			oldPin.appendChild(oldPinNode);

			Element newPin = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_newpin));
			Node newPinNode = doc.createTextNode(cpRequest.getNewPin());
			newPin.appendChild(newPinNode);

			Element version = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_version));
			Node versionNode = doc.createTextNode(cpRequest.getVersion());
			version.appendChild(versionNode);

			Element counter = doc.createElement(ResourceUtil2
					.getString2(R.string.changepwdreq_counter));
			Node counterNode = doc.createTextNode(cpRequest.getCounter());
			counter.appendChild(counterNode);

			// Children are appended in this order, which fixes their order in the output: type,
			// csn, userId, pwdType, sign, rand, oldPin, newPin, version, counter.
			root.appendChild(type);
			root.appendChild(csn);
			root.appendChild(userId);
			root.appendChild(pwdType);
			root.appendChild(sign);
			root.appendChild(rand);
			root.appendChild(oldPin);
			root.appendChild(newPin);
			root.appendChild(version);
			root.appendChild(counter);

			// The root joins the document only after all its children are attached, giving a
			// single top-level element.
			doc.appendChild(root);
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// If a DOMException or ParserConfigurationException is caught, only a stack trace is
		// printed, and doc, possibly null or without a root, is still serialised.
		return XmlUtil.nodeToString(doc);

	}

	public String getType() {
		return type;
	}

	public String getCsn() {
		return csn;
	}

	public String getUserId() {
		return userId;
	}

	public String getPwdType() {
		return pwdType;
	}

	public String getSign() {
		return sign;
	}

	public String getRand() {
		return rand;
	}

	public String getCounter() {
		return counter;
	}

	public String getVersion() {
		return version;
	}

	public String getOldPin() {
		return oldPin;
	}

	public String getNewPin() {
		return newPin;
	}

}
