/*
 * Turns one page-level PageNode into a control tree two levels deep. The node becomes a
 * ControlGroup page, its direct children become controls added to the page, and their children
 * become controls added to those. Deeper nodes are not walked here.
 */
package com.cn.solvetec.page;

import com.cn.solvetec.UI.ControlListener;
import com.cn.solvetec.UI.ctrls.ViewCtrl;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

public class PageBuilder {
	public ControlListener buildPage(PageNode node) {
		// 创建当前所解析的节点对象
		ControlListener page = null;
		if (node != null) {
			PageNode childNode1 = null;
			PageNode childNode2 = null;

			// Set before building and not reset by this method.
			UiFactory.analysing = true;

			try {
				// 根节点下的一级节点 (Page / Config)
			
				page = UiFactory.createPage(node.getAttributes().get(
						ResourceUtil2.getString2(R.string.uifactory_name_name)),
						node); //根据节点创建新控件

				Logger.info("NOD名字", "" + node.getAttributes().get("name"));

				// A page that cannot be created, whether by returning null or by an exception,
				// aborts the whole build with null.
				if (page == null) {
					return null;
				}

			} catch (Exception e) {
				return null;
			}
			childNode1 = node.getChild(0); // 获取一级子节点

			while (childNode1 != null) { // 一级子节点不为空

				ViewCtrl control = null;
				try {
					// 一级子节点
					control = UiFactory.createControl(childNode1.getAttributes()
						.get(ResourceUtil2.getString2(R.string.uifactory_name_name)), childNode1);
					
					Logger.info("NOD名字", "" + node.getAttributes().get("name"));
					
				} catch (Exception e) {
					// After a failure, control stays null: its children are not visited, and null
					// is still passed to addControl below.
					control = null;

				}
				if (control != null) {
					childNode2 = childNode1.getChild(0); // 获取二级子节点

					while (childNode2 != null) { // 二级子节点不为空
						
						ViewCtrl childControl = null;
						try { // 二级子节点
							
							// 创建二级节点的控件
							childControl = UiFactory.createControl(childNode2
									.getAttributes()
									.get(ResourceUtil2.getString2(R.string.uifactory_name_name)), childNode2);
							Logger.info("NOD名字", "" + node.getAttributes().get("name"));
							
						} catch (Exception e) {
							childControl = null;
						}

						// childControl may be null here when its creation threw.
						control.addChild(childControl); // 一级创建的二级子节点

						childNode2 = childNode2.getNextSibling(); // 下一个二级子节点

					}

				}
				page.addControl(control); // page页面层级下增加

				childNode1 = childNode1.getNextSibling(); // 得到xml中下一个同层级节点

			}

		}

		return page;
	}
}
