/*
 * Response holder for a code, defaulting to "0", and a list of AppConfig entries that stays null
 * until setItems.
 */
package com.cn.solvetec.mobileplatform.xml;

import java.util.List;

public class AppConfigResponse {
	private String code = "0";
	private List<AppConfig> items = null;

	public List<AppConfig> getItems() {
		return items;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setItems(List<AppConfig> items) {
		this.items = items;
	}


}
