/*
 * Holds the built pages by name, plus the current and config pages, in static fields. Every
 * instance therefore reads and writes the same shared state.
 */
package com.cn.solvetec.page;

import com.cn.solvetec.UI.ControlListener;
import com.cn.solvetec.Util.Logger;

import java.util.HashMap;

/*
 * 存放初始化页面节点的container
 */
public class PageContainer {
	public static HashMap<String, ControlListener> pages = new HashMap<String, ControlListener>();

	public static ControlListener currentPage = null;
	public static ControlListener lastPage = null; // config页面

	public void setCurrentPage(ControlListener page) {
		PageContainer.currentPage = page;
	}

	public void addPage(String name, ControlListener page) {
		Logger.error("UiContainer ", " add --> name = " + name + " --- page");
		// A duplicate name replaces the page stored earlier.
		PageContainer.pages.put(name, page);
	}

	public void setLastPage(ControlListener page) {
		PageContainer.lastPage = page;
	}
}
