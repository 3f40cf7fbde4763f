/*
 * Builds a GridView of icons from grid settings and a list of icon settings. The constructor fixes
 * spacing, padding and a transparent selector, derives the column count from colum, lets AppConfig
 * drop hidden icons and hands the list to an IconAdapter; getView returns the grid and addChild
 * ignores children.
 */
package com.cn.solvetec.UI.ctrls;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.launcher.IconAdapter;

import java.util.ArrayList;

public class GridViewCtrl implements ViewCtrl {

    private GridView gridView;

    private FGridAttr gridAttr;

    private FUiAcitivity activity;

    private static final String logTag = GridViewCtrl.class.getSimpleName();


    /**
     * Spacing and padding are in pixels, the unit these GridView setters take.
     */
    private final int horizontalSpacing = 25;
    private final int verticalSpacing = 25;
    private final int paddingStart = 6;
    private final int paddingTop = 6;
    private final int paddingEnd = 6;
    private final int paddingBottom = 6;
    
    public GridViewCtrl(FUiAcitivity activity, FGridAttr gridAttr, ArrayList<FIconAttr> iconAttrList) {
        this.activity = activity;
        this.gridAttr = gridAttr;
        this.gridView = new GridView(this.activity);
        ViewGroup.LayoutParams gridViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        gridView.setLayoutParams(gridViewLayoutParams);
        // 图片间距
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        // 图片列数
        int icolum;
        // colum is parsed as an integer; null, empty or non-numeric text gives -1, which falls
        // back to 3 columns. For example "4" gives 4 columns, while "four" and the text "-1" both
        // give 3.
        if (null != gridAttr.colum && !gridAttr.colum.equals("")) {
            try {
                icolum = Integer.parseInt(gridAttr.colum);
            } catch (NumberFormatException e) {
                icolum = -1;
                e.printStackTrace();
            }
        } else {
            icolum = -1;
        }
        if (icolum == -1) {
            gridView.setNumColumns(3);
        } else {
            gridView.setNumColumns(icolum);
        }
        gridView.setPadding(paddingStart, paddingTop, paddingEnd,
                paddingBottom);
        // A transparent selector keeps the grid from drawing its own highlight over a pressed
        // cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // Runs before IconAdapter is built, so the adapter and the logged count see the list as
        // removeHiddenIcons leaves it; the same list object the caller passed is used.
        AppConfig.removeHiddenIcons(AppConfig.loginHideItems, iconAttrList);
        IconAdapter adapter = new IconAdapter(this.activity, iconAttrList);
        Logger.error(logTag, "adapter is ready and adapter.getCount() ="
                + adapter.getCount());
        gridView.setAdapter(adapter);
    }

    public Object getView() {
        return gridView;
    }

    @Override
    public void addChild(ViewCtrl child) {
    }

}
