/*
 * Creates one PageContainer on the first getContainer call and returns that same object on every
 * later call.
 */
package com.cn.solvetec.page;

public class PageContainerHolder {
	private static PageContainer container = null;

	public PageContainer getContainer() {
		if (PageContainerHolder.container == null)
			PageContainerHolder.container = new PageContainer();
		return PageContainerHolder.container;
	}
}
