/*
 * Mutable bean for one app configuration entry whose fields are all strings with defaults, so a
 * parser that sets only some of them still leaves values for the rest.
 */
package com.cn.solvetec.mobileplatform.xml;

public class AppConfig {
	private String status = "0";
	private String downloadUrl = "https://download.example/SD/";
	private String webUrl = "https://portal.example/website/touch/index.jhtml";
	private String versionCode = "0";
	private String updateFlag = "0";
	/**
	 * Stored as text like every other field, so numeric comparisons need a parse by the caller.
	 */
	private String minVersion = "14";
	private String forceUpdate = "0";
	private String channel = "0"; // 渠道

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	/**
	 * Reads versionCode, the value set by setVersionCode.
	 */
	public String getDebugFlag() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getMinVersion() {
		return minVersion;
	}

	public void setUpdateFlag(String updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getForceUpdate() {
		return forceUpdate;
	}

	public void setMinVersion(String minVersion) {
		this.minVersion = minVersion;
	}

	public String getChannel() {
		return channel;
	}

	public void setForceUpdate(String forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

}
