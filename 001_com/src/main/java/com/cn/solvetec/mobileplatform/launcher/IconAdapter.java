/*
 * Adapts a list of FIconAttr entries to an AdapterView, with one icon view for each entry. The
 * list passed to the constructor is kept by reference, so later changes to it are seen by getCount
 * and getView. Each getView call builds a fresh IconCtrl for the entry at that position and
 * returns the control's view.
 */
package com.cn.solvetec.mobileplatform.launcher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cn.solvetec.UI.ctrls.FIconAttr;
import com.cn.solvetec.UI.ctrls.FUiAcitivity;
import com.cn.solvetec.UI.ctrls.IconCtrl;
import com.cn.solvetec.Util.Logger;

import java.util.ArrayList;

public class IconAdapter extends BaseAdapter {

    /**
     * 日志tag
     */
    private static final String logTag = IconAdapter.class.getSimpleName();
    
    /**
     * icon数据Model列表
     */
    private ArrayList<FIconAttr> icons = new ArrayList<FIconAttr>();
    
    /**
     * IconRender对象
     */
    private IconCtrl iconRenderer = null;
    
    /**
     * 空白layout
     */
    private LinearLayout emptyLayout = null;
    
    private FUiAcitivity activity;

    /**
     * 构造函数
     * 
     * @param activity
     * @param icons
     */
    public IconAdapter(FUiAcitivity activity, ArrayList<FIconAttr> icons) {

        this.activity = activity;
        this.icons = icons;
        // Calls size() on the list, so passing a null list throws here.
        Logger.debug(logTag, "mList.size()" + this.icons.size());

    }

    @Override
    public int getCount() {

        return icons.size();
    }

    @Override
    public Object getItem(int position) {

        return this.icons.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position also serves as the id, so an item's id changes whenever the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RelativeLayout iconLayout = null;
        View obj = null;
        
        FIconAttr tmpInfo = icons.get(position);
        // convertView is ignored, so every call creates a new control instead of reusing a
        // recycled view; the control's view must be a RelativeLayout, or the cast below throws
        // ClassCastException.
        obj = (View) new IconCtrl(activity, tmpInfo).getView();
        iconLayout = (RelativeLayout) obj;
        return iconLayout;
    }

}
