/*
 * Single-method contract; TextViewCtrl ignores children, while ViewFlipperCtrl adds them as pages.
 */
package com.cn.solvetec.UI.ctrls;

/**
 * 这个接口是提供视图容器的，就是可以动态添加子节点用的。
 */
public interface ViewCtrl {
	public void addChild(ViewCtrl child);
}
