/*
 * Holds a menu entry's title and page node and collects child controls passed to addChild in the
 * order they arrive; nothing in this class reads them back.
 */
package com.cn.solvetec.UI.ctrls;

import com.cn.solvetec.page.PageNode;

import java.util.ArrayList;

public class MenuNodeCtrl  implements ViewCtrl{

    //页面标题
    private String title;

    //节点引用
    private PageNode page;

    private ArrayList<ViewCtrl> children = new ArrayList<ViewCtrl>();

    public MenuNodeCtrl(String title, PageNode page) {
        this.title = title;
        this.page = page;
    }

    @Override
    public void addChild(ViewCtrl c) {
        children.add(c);
    }
}
