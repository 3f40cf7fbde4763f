/*
 * Parses an XML string into a PageNode tree and registers the pages it describes in the shared
 * PageContainer. analyze converts the string to UTF-8 bytes, runs XmlTreeParser and hands the root
 * to analyzeRoot. analyzeRoot walks the root's direct children: Page nodes are built with
 * PageBuilder and stored by their name attribute, and a config node is built and stored as the
 * last page. The container is reached through the static factory field.
 */
package com.cn.solvetec.page;

import com.cn.solvetec.UI.ControlListener;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/*
 * 解析xml
 */
public class UiAnalyzer {
	public static UiFactory factory = new UiFactory(); // 页面的factory对象

	/**
	 * Only a root whose tag equals the uianalysis_name_solvetec string is handled; any other root
	 * returns false and leaves the container untouched.
	 */
	protected boolean analyzeRoot(PageNode rootNode) {
		boolean retValue = false;
		String rootName = rootNode.getTagName(); // 解析根节点
		Logger.error("UiAnalysis", "doAnalysis root name=" + rootName);
		if (rootName.equals(ResourceUtil2.getString2(R.string.uianalysis_name_solvetec))) {
			// Tags other than Page and config are passed over without effect. The method returns
			// true whenever the root tag matches, even if no page could be built.
			PageNode pageNode = rootNode.getChild(0);
			boolean isFirstPage = true; // 判断是否第一个界面

			while (pageNode != null) {
				String nodeName = pageNode.getTagName();
				if (nodeName.equals(ResourceUtil2.getString2(R.string.uianalysis_name_Page))) {// 判断根节点下面的是否page页面
					PageBuilder pb = new PageBuilder();
					ControlListener page = pb.buildPage(pageNode);// 找页面对象实例

					if (page != null) {							
						String name = pageNode.getAttribute(ResourceUtil2.getString2(R.string.uianalysis_name_name));
						UiAnalyzer.factory.getContainer().addPage(name, page);// 存入容器 , name为page的name
						// The first page that builds successfully becomes current, so a failed
						// first page hands that role to the next one.
						if (isFirstPage) {									// 第一个page设为当前页面
							UiAnalyzer.factory.getContainer().setCurrentPage(page);	// 将设置选定的界面
							isFirstPage = false;
						}
					}
				} else if (nodeName.equals(ResourceUtil2.getString2(R.string.uianalysis_name_config))) {// 配置
					PageBuilder pb = new PageBuilder();
					ControlListener page = pb.buildPage(pageNode);
					if (page != null) {
						// With several config nodes, the last one that builds wins.
						UiAnalyzer.factory.getContainer().setLastPage(page);
					}
				}
				pageNode = pageNode.getNextSibling(); // 根节点下的下一个节点
			}
			retValue = true;
		}
		return retValue;
	}

	/**
	 * 解析xml内容，生成页面控件并存入容器
	 */

	public boolean analyze(String xmlContent)
			throws	IOException {							// 解析代码
		boolean retValue = false;
		
		PageNode rootNode;
		XmlTreeParser xmlp = new XmlTreeParser(); // xml解析 xml对象
		// A null xmlContent throws NullPointerException before parsing.
		rootNode = xmlp.parse(new ByteArrayInputStream(xmlContent
				.getBytes("utf-8"))); // 字节数组的字节输入流,解析XML代码,// 转utf-8
		
		if (rootNode != null) {// 遍历xml节点
			retValue = analyzeRoot(rootNode); // 分析根目录,真正分析解析
		} else { // 未找到根节点
			// Only a null root reaches this, for instance from a parser error on the first event.
			// A root with a different tag returns false instead.
			throw new IOException(
					ResourceUtil2.getString2(R.string.uianalysis_exception));
		}
		return retValue;
	}
}
