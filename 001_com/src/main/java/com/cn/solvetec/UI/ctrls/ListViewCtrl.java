/*
 * Builds a vertical panel with a title TextView above a ListView of icons. The constructor shows
 * the list settings' name as the title, fills the list through an IconAdapter over the given icons
 * and adds title then list to the root, which getView returns; addChild ignores children.
 */
package com.cn.solvetec.UI.ctrls;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.launcher.IconAdapter;

import java.util.ArrayList;

public class ListViewCtrl implements ViewCtrl {

    private LinearLayout root;

    private TextView titleView;

    private ListView listView;

    private FListViewAttr listAttr;

    private FUiAcitivity activity;

    /**
     * Used both as the title's margins and as the list's padding, in pixels.
     */
    private final int marginLeft = 10;
    private final int marginTop = 10;
    private final int marginRight = 10;
    private final int marginBottom = 10;

    /**
     * Title text size in scaled pixels, the unit of TextView.setTextSize(float).
     */
    private final int titleSize = 28;

    public ListViewCtrl(FUiAcitivity activity, FListViewAttr listAttr,
            ArrayList<FIconAttr> iconAttrList) {

        this.activity = activity;
        this.listAttr = listAttr;
        root = new LinearLayout(this.activity);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = new TextView(this.activity);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        childParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);

        titleView.setTextSize(titleSize);
        // name is shown as given; settings built from a map without a name key leave it null.
        titleView.setText(listAttr.name);
        titleView.setLayoutParams(childParams);

        // 列表控件
        listView = new ListView(this.activity);
        // 列表布局
        ViewGroup.LayoutParams listViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(listViewLayoutParams);
        // 设置数据
        IconAdapter adapter = new IconAdapter(this.activity, iconAttrList);
        Logger.error("FListView", "adapter is ready and adapter.getCount() ="
                + adapter.getCount());
        listView.setAdapter(adapter);
        // setDivider(null) also sets the divider height to 0, so the 10-pixel height must come
        // after it; the result is a 10-pixel empty gap between rows.
        listView.setDivider(null);
        listView.setDividerHeight(10);
        // A transparent cache colour hint lets the list's background show through while it scrolls
        // instead of a solid fill.
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setPadding(marginLeft, marginTop, marginRight, marginBottom);

        // The title is added first, so it sits above the list in the vertical root.
        root.addView(titleView);
        root.addView(listView);
    }

    public Object getView() {
        return root;
    }

    @Override
    public void addChild(ViewCtrl c) {

    }
}
