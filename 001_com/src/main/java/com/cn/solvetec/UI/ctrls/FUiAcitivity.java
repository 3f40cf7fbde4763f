/*
 * Serves as an abstract activity base that pages through views in a ViewFlipper and keeps a strip
 * of TextView tabs in step with it. Touches given to onTouch go to gestureDetector, and a long,
 * fast horizontal fling calls showNextPage or showPreviousPage, which move the pager, restyle the
 * old and new tabs and store the new tab in selectedIndex. addMenuView builds a menu page from the
 * static menuViews, read right after PageBuilder.initPages runs, and getPageByName fetches page
 * data from PageContainer.
 */
package com.cn.solvetec.UI.ctrls;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cn.solvetec.UI.ControlGroup;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.page.PageContainer;
import com.cn.solvetec.page.PageNode;

import java.util.ArrayList;

/**
 * 页面Acitivity类 <BR>
 */
public abstract class FUiAcitivity extends SolvetecGeneralInterFace implements
        GestureDetector.OnGestureListener, View.OnTouchListener {
    // tab标签条
    protected LinearLayout tabStrip;

    // 标签页面
    protected ViewFlipper pager;

    // 标题切换器
    protected TextSwitcher titleSwitcher;

    /**
     * Static, so one list serves every instance; addMenuView reads it straight after
     * PageBuilder.initPages and adds each view to the new page.
     */
    protected static ArrayList<View> menuViews = new ArrayList<View>();

    /**
     * Indexed like the pager's children: when showTitleHtml is on, each page switch reads the
     * entry at getDisplayedChild, so it needs an entry for every page.
     */
    protected static ArrayList<String> menuTitles = new ArrayList<String>();

    protected static int defaultIndex = 0;

    /**
     * Static index of the tab styled as selected; each page switch resets the tab at this index
     * before styling the new one, so it must stay below the tab strip's child count.
     */
    protected static int selectedIndex = 0;

    protected final String activeColor = "#930000";

    protected final String highlightColor = "#005AB5";

    protected boolean showTitleHtml = false;

    /**
     * Tab text sizes in scaled pixels, the unit of TextView.setTextSize(float): unselected tabs
     * use this with the default face, the selected tab largeTextSize in bold.
     */
    protected final int smallTextSize = 18;

    protected final int largeTextSize = 26;

    protected PageNode rootPage = null;

    /**
     * onTouch passes each event straight to it, so it must be assigned before this activity
     * receives touches.
     */
    protected GestureDetector gestureDetector;

    private static String logTag = "FUiAcitivity";

    /**
     * 滑动切换前一个页面
     */
    private void showPreviousPage() {
        // Nothing happens until pager is set; tabStrip then needs a TextView child for every pager
        // page, since both indexes are looked up in it.
        if (pager != null) {
            // Mirror of the showNextPage animations, set before showPrevious so this switch uses
            // them. ViewFlipper wraps, so with 3 pages showing index 0 this shows index 2.
            pager.setOutAnimation(this, R.anim.push_right_out);
            pager.setInAnimation(this, R.anim.push_left_in);
            pager.showPrevious();

            // 获取前一个选项索引
            int index = pager.getDisplayedChild();

            // 获取前一个选项
            TextView item = (TextView) tabStrip.getChildAt(index);

            // 获取原选中选项
            TextView crtItem = (TextView) tabStrip.getChildAt(selectedIndex);

            // 修改原选中选项为非选中状态
            crtItem.setTextColor(Color.GRAY);
            crtItem.setTextSize(smallTextSize);
            crtItem.setTypeface(Typeface.DEFAULT);

            // 修改前一个选项为选中状态
            item.setTextColor(getResources().getColor(R.color.vf_title));
            // The new tab is styled after the old one is reset, so when the displayed index equals
            // selectedIndex that tab still ends up selected.
            item.setTextSize(largeTextSize);
            item.setTypeface(Typeface.DEFAULT_BOLD);

            // 修改索引
            selectedIndex = index;

            if (showTitleHtml) {
                // 更新标题
                titleSwitcher.setText(Html
                        .fromHtml("<font color='" + highlightColor + "'>"
                                + menuTitles.get(pager.getDisplayedChild())
                                + "</font>"));
            }
        }
    }

    /**
     * 滑动切换后一个页面
     */
    private void showNextPage() {
        // Same steps as showPreviousPage in the other direction; with 3 pages showing index 2,
        // showNext wraps to index 0 and tab 0 becomes selected.
        if (pager != null) {
            pager.setOutAnimation(this, R.anim.push_left_out);
            pager.setInAnimation(this, R.anim.push_right_in);
            pager.showNext();

            // 获取后一个选项索引
            int index = pager.getDisplayedChild();

            // 获取后一个选项
            TextView item = (TextView) tabStrip.getChildAt(index);

            // 获取原选中选项
            TextView crtItem = (TextView) tabStrip.getChildAt(selectedIndex);

            // 修改原选中选项为非选中状态
            crtItem.setTextColor(Color.GRAY);
            crtItem.setTextSize(smallTextSize);
            crtItem.setTypeface(Typeface.DEFAULT);

            // 修改后一个选项为选中状态
            item.setTextColor(getResources().getColor(R.color.vf_title));
            item.setTextSize(largeTextSize);
            item.setTypeface(Typeface.DEFAULT_BOLD);

            // 修改索引
            selectedIndex = index;

            if (showTitleHtml) {
                // 更新标题
                titleSwitcher.setText(Html
                        .fromHtml("<font color='" + highlightColor + "'>"
                                + menuTitles.get(pager.getDisplayedChild())
                                + "</font>"));
            }
        }
    }

    /**
     * 添加多级菜单视图
     * 
     * @param node
     */
    public void addMenuView(PageNode node) {
        // Builds one vertical page, fills it with the shared menuViews and appends it to
        // webContainer.
        Logger.debug(logTag, "addMultiLevelMenuView");

        LinearLayout fpage = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        fpage.setLayoutParams(layoutParams);
        fpage.setOrientation(LinearLayout.VERTICAL);
        fpage.setGravity(Gravity.CENTER_HORIZONTAL);
        fpage.setBackgroundResource(R.mipmap.solvetec_background_ahnx_high);

        fpage.setPadding(10, 20, 10, 20);
        // 消费触摸事件，菜单空白处不再响应滑动
        fpage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }

        });

        // 初始化页面
        new PageBuilder(this).initPages(node);

        // 如果有菜单的话
        if (menuViews != null && menuViews.size() > 0) {
            // The 54-pixel spacer and the views are added only when the list has entries; a null
            // or empty list leaves a page with just its background and padding.
            LinearLayout space = new LinearLayout(this);
            space.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 54));
            fpage.addView(space);

            // A view that already has a parent makes addView throw IllegalStateException, so each
            // view in the list must be unattached when this runs.
            for (View view : menuViews) {
                fpage.addView(view);
            }
        }

        webContainer.addView(fpage);
    }

    @Override
    public void getContactNumber(String callbackName) {

    }

    /**
     * Returns null when nothing is stored under name; a stored value is cast to ControlGroup and
     * its getData result returned.
     */
    public PageNode getPageByName(String name) {
        PageNode node = null;
        ControlGroup fpage = (ControlGroup) PageContainer.pages.get(name);
        if (fpage != null) {
            Logger.error(logTag, "getTagNodeByName>>>fpage name = "
                    + fpage.getName());
            node = fpage.getData();
        }
        return node;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }
    
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // Either event may be null. No page change happens while AppConfig.flipperPageCount is 1.
        if ((e1 == null) || (e2 == null) || (AppConfig.flipperPageCount == 1)) {
            return false;
        }

        // Needs over 50 pixels of horizontal travel and over 150 pixels per second of horizontal
        // speed: e1 at x=300 and e2 at x=200 is a 100-pixel leftward swipe and shows the next
        // page, the reverse shows the previous one, and shorter or slower flings change nothing.
        if (((e1.getX() - e2.getX()) > 50) && Math.abs(velocityX) > 150) {
            showNextPage();
        } else if (((e2.getX() - e1.getX()) > 50) && Math.abs(velocityX) > 150) {
            if (AppConfig.flipperPageCount == 1)
                return false;
            showPreviousPage();
        }
        // Returns false in every case, so the fling is never reported as consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);

    }

    @Override
    public void openInBrowser(String url) {

    }

    @Override
    public void callByNumber(String number) {

    }

    @Override
    public void openPage(String args, boolean bool) {

    }

    protected ViewFlipperCtrl hostBridge = null;

}
