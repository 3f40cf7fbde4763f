/*
 * Named holder that pairs a PageNode with a list of ViewCtrl objects. The list is filled only
 * through the ControlListener callback, one control per call, in call order, with duplicates kept.
 */
package com.cn.solvetec.UI;

import com.cn.solvetec.UI.ctrls.ViewCtrl;
import com.cn.solvetec.page.PageNode;

import java.util.ArrayList;

public class ControlGroup implements ControlListener
{
    /**
     * Grows by one entry per addControl call; no code here removes entries or hands the list out.
     */
    private ArrayList<ViewCtrl> controls = new ArrayList<ViewCtrl>();

    private PageNode data;

    private String name;

    public ControlGroup(String name, PageNode data)
    {
        this.name = name;
        this.data = data;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public void addControl(ViewCtrl c)
    {
        controls.add(c);
    }

    public PageNode getData()
    {
        return data;
    }

}
