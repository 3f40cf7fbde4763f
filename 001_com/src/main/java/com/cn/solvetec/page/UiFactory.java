/*
 * Creates the page and control objects for PageBuilder and gives access to the shared
 * PageContainer. The name argument is passed to the constructors but does not choose the class:
 * pages are always ControlGroup and controls always MenuNodeCtrl.
 */
package com.cn.solvetec.page;

import com.cn.solvetec.UI.ControlGroup;
import com.cn.solvetec.UI.ControlListener;
import com.cn.solvetec.UI.ctrls.MenuNodeCtrl;
import com.cn.solvetec.UI.ctrls.ViewCtrl;

/*
 * 页面的factory对象
 */
public class UiFactory {
	/*
	 * 控件页面名 创建pageNode控件
	 */
	
	public static ControlListener createPage(String name, PageNode node) {
		return new ControlGroup(name, node);
	}
	public static boolean analysing = false;
	// analysing 在 PageBuilder 中置为 true
	
	/*
	 * 创建page上的子控件
	 */
	
	public static ViewCtrl createControl(String name, PageNode node) {
		ViewCtrl menuNodeCtrl = null;
		menuNodeCtrl = new MenuNodeCtrl(name, node);
 		return menuNodeCtrl;
	}
	
	private int count = 0;

	protected UiAnalyzer analyzer = new UiAnalyzer();

	
	/*
	 * 得到container
	 */
	public PageContainer getContainer() {
		// A new holder each call still returns the single container, because the holder keeps it
		// in a static field.
		return new PageContainerHolder().getContainer();
	}
}
