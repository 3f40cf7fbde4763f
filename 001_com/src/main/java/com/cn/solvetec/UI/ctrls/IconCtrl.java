/*
 * Turns one icon's settings into a clickable view and decides what a click does. The constructor
 * inflates one of two layouts according to style, sets the label and a two-state image, then
 * attaches one listener to the image, label and container. On a click that passes the rapid-click
 * guard, type picks the action: "1" loads a URL in the hosting activity's web view, "2" checks the
 * session on a worker thread before starting a table activity or the login page, "3" shows a
 * module menu page, and any other value starts a table activity at once.
 */
package com.cn.solvetec.UI.ctrls;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.solvetec.UI.LoginPage;
import com.cn.solvetec.UI.StateButtonView;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.CookieHolder.CookieHelper;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.launcher.ActivityTable;
import com.cn.solvetec.mobileplatform.launcher.CmbcUtils;
import com.cn.solvetec.page.PageNode;
import com.cn.solvetec.page.RapidClickGuard;

import java.util.HashMap;
import java.util.Map;

public class IconCtrl implements ViewCtrl {

    private RelativeLayout container;

    private ImageView iconView;

    private TextView labelView;

    private FIconAttr iconAttr;

    private FUiAcitivity activity;

    /**
     * Values of iconAttr.type that select the click branch; any other value, null included, takes
     * the last branch, which reads url as an activity index.
     */
    private final String typeLink = "1";
    private final String typeActivity = "2";
    private final String typeModule = "3";

    /**
     * Values of iconAttr.style; a null or unknown style builds the same grid layout as
     * styleDefault, while styleList uses the list layout.
     */
    private final String styleDefault = "1";
    private final String styleList = "2";

    /**
     * A field rather than a local so the nested runnables can read it; each type-2 click sets it
     * from url, and to -1 when url is not a number.
     */
    private int activityIndex = -1;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps that RapidClickGuard.isRapidClick reports as too quick are dropped before any
            // branch runs.
            if (!RapidClickGuard.isRapidClick()) {
                Logger.debug("FIcon", "onClick>>>mIia.type:" + iconAttr.type);
                if (null != iconAttr.type && iconAttr.type.equals(typeLink)) {
                    {
                        String ComName = activity.getComponentName()
                                .getClassName();
                        Logger.error("FIcon", "ficon ComName = " + ComName);
                        // The hosting activity's class name picks the branch: an exact match with
                        // mainViewComponentName loads the URL with no extra headers, a name
                        // containing mainViewBankComponentName may add a cookie header, and any
                        // other activity loads it as in the first case.
                        if (ComName.equals(CmbcUtils.mainViewComponentName)) {
                            // Each load hides the web container, builds the URL as
                            // AppConfig.getUniformUrl() followed by iconAttr.url, shows the
                            // loading layout and records the same full string with setCurrentUrl;
                            // a base ending in a slash and url "home.html" give the base plus
                            // "home.html".
                            activity.getWebContainer().setVisibility(
                                    RelativeLayout.GONE);
                            activity.getWebView().loadUrl(
                                    AppConfig.getUniformUrl() + iconAttr.url);
                            activity.getLoadingLayout().setVisibility(
                                    View.VISIBLE);
                            activity.setCurrentUrl(AppConfig.getUniformUrl() + iconAttr.url);
                        } else if (ComName
                                .contains(CmbcUtils.mainViewBankComponentName)) {
                            Logger.error("FIcon",
                                    "----------------configUrl.NotSupportNFC---------"
                                            + AppConfig.offlineMode);
                            // In offline mode an icon whose label equals the ficon_phone string
                            // shows an error toast and loads nothing; lable must be non-null here,
                            // since equals is called on it.
                            if (iconAttr.lable.equals(ResourceUtil2
                                    .getString2(R.string.ficon_phone))
                                    && AppConfig.offlineMode) {
                                activity.showErrorToast(ResourceUtil2
                                        .getString2(R.string.ficon_phone_haveno));
                            } else {
                                // The cookie from CookieHelper goes out as a Cookie request header
                                // with the load; the log below masks its value as ***.
                                Map<String, String> Ihttp = new HashMap<String, String>();
                                String Cookie = CookieHelper.getCookie();
                                Ihttp.put("Cookie", Cookie);
                                Logger.error("FIcon",
                                        "mTextView Ihttp.Factory.getCookie() = "
                                                + (Cookie != null ? "***" : null));
                                activity.getWebContainer().setVisibility(
                                        RelativeLayout.GONE);
                                Logger.error("FIcon",
                                        "------------iia.lable="
                                                + "---------------------"
                                                + iconAttr.url);
                                activity.getWebView().loadUrl(
                                        AppConfig.getUniformUrl()
                                                + iconAttr.url, Ihttp);
                                activity.getLoadingLayout().setVisibility(
                                        View.VISIBLE);
                                activity.setCurrentUrl(AppConfig.getUniformUrl() + iconAttr.url);
                            }
                        } else {
                            activity.getWebContainer().setVisibility(
                                    RelativeLayout.GONE);
                            activity.getWebView().loadUrl(
                                    AppConfig.getUniformUrl() + iconAttr.url);
                            activity.getLoadingLayout().setVisibility(
                                    View.VISIBLE);
                            activity.setCurrentUrl(AppConfig.getUniformUrl() + iconAttr.url);
                        }
                    }

                } else if (null != iconAttr.type
                        && iconAttr.type.equals(typeActivity)) {
                    // Reset before parsing so a failed parse leaves -1.
                    activityIndex = -1;

                    try {
                        activityIndex = Integer.parseInt(iconAttr.url);
                    } catch (NumberFormatException e) {
                        Logger.error("FIcon", "NumberFormatException:" + e);
                        activityIndex = -1;
                    }

                    // A url that is not a number, or is the number -1, opens the activity at table
                    // index 0 without checking the session.
                    if (activityIndex == -1) {
                        Intent intent = new Intent(activity,
                                ActivityTable.getActivity(0));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                    } else {

                        // Indexes past the end of ActivityTable.activities, or listed in
                        // activityIndexes, show the ficon_setexception toast and start nothing.
                        // With 5 activities, url "5" is refused and url "4" goes on to the session
                        // check.
                        if (activityIndex > ActivityTable.activities.length - 1
                                || ActivityTable.activityIndexes
                                        .contains(activityIndex)) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity,
                                            ResourceUtil2.getString2(R.string.ficon_setexception),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // checkSession is called on a new thread, off the UI thread, and the
                            // work for each result is posted back to the UI thread with
                            // runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Gives this thread a message queue; without it the new
                                    // Handler() below throws, because a Handler needs the current
                                    // thread's Looper.
                                    Looper.prepare();
                                    switch (activity.checkSession()) {
                                        // Result 0 starts the table activity at activityIndex,
                                        // passing iconAttr.check as the "check" extra.
                                        case 0:
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Intent intent = new Intent(
                                                            activity,
                                                            ActivityTable
                                                                    .getActivity(activityIndex));
                                                    intent.putExtra("check",
                                                            iconAttr.check);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                                    activity.startActivity(intent);
                                                }
                                            });
                                            break;
                                        // Result 7 clears the stored cookie and the activity's
                                        // cookies, opens LoginPage, hides webContainer2 and calls
                                        // openPage with an empty argument; any other result does
                                        // nothing.
                                        case 7:
                                            activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (CookieHelper.getCookie() != null) {
                                                        Logger.error("FIcon",
                                                                "JsObject------------cookie====");
                                                        CookieHelper.clearCookie();
                                                    }
                                                    FUiAcitivity.clearCookies(activity);
                                                    Intent intent = new Intent(
                                                            activity,
                                                            LoginPage.class);
                                                    activity.startActivity(intent);
                                                    activity.webContainer2.setVisibility(RelativeLayout.GONE);
                                                    activity.openPage("", false);
                                                }
                                            });
                                            break;
                                        default:
                                            break;
                                    }
                                    // The quit is queued before loop starts, so loop handles it
                                    // next and returns, letting the thread end; without it loop
                                    // would not return.
                                    new Handler().post(new Runnable() {
                                        public void run() {
                                            Looper.myLooper().quit();
                                        }
                                    });
                                    Looper.loop();
                                }
                            }).start();
                        }
                    }
                } else if (null != iconAttr.type
                        && iconAttr.type.equals(typeModule)) {
                    // Type 3 treats url as a page name; a name with no stored page gives null and
                    // the click does nothing, otherwise the activity adds a menu page for it.
                    PageNode fpage = activity.getPageByName(iconAttr.url);
                    if (fpage != null) {
                        activity.addMenuView(fpage);
                    }
                } else {
                    // Any other type reads url as a table index and starts that activity without
                    // the session check used by type 2; a non-numeric url uses index 0.
                    int index = -1;

                    try {
                        index = Integer.parseInt(iconAttr.url);
                    } catch (NumberFormatException e) {
                        index = -1;
                        e.printStackTrace();
                    }

                    if (index == -1) {
                        Intent intent = new Intent(activity,
                                ActivityTable.getActivity(0));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity,
                                ActivityTable.getActivity(index));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    };

    public IconCtrl(FUiAcitivity activity, FIconAttr iconAttr) {
        this.activity = activity;
        this.iconAttr = iconAttr;
        // A null style uses the grid layout with white size 14 text whatever the screen width.
        if (null == this.iconAttr.style) {
            container = (RelativeLayout) LayoutInflater.from(this.activity)
                    .inflate(R.layout.grid_layout, null);
            iconView = (ImageView) container.findViewById(R.id.ItemImage);
            labelView = (TextView) container.findViewById(R.id.ItemText);
            labelView.setText(iconAttr.lable);
            Logger.error("FIcon", "iia.lable=" + iconAttr.lable);
            labelView.setTextSize(14);
            labelView.setTextColor(Color.WHITE);
            labelView.setBackgroundResource(R.drawable.main_grid_textview_bg);
        } else if (iconAttr.style.equals(styleDefault)) {
            container = (RelativeLayout) LayoutInflater.from(this.activity)
                    .inflate(R.layout.grid_layout, null);
            iconView = (ImageView) container.findViewById(R.id.ItemImage);
            labelView = (TextView) container.findViewById(R.id.ItemText);
            labelView.setText(iconAttr.lable);
            // 320宽的屏幕上使用较小的图标文字
            if (SolvetecGeneralInterFace.screenWidthPx == 320) {
                labelView.setTextSize(12);
            } else {
                labelView.setTextSize(14);
            }
            labelView.setTextColor(Color.WHITE);
            labelView.setBackgroundResource(R.drawable.main_grid_textview_bg);
        } else if (iconAttr.style.equals(styleList)) {
            // The list style inflates a different layout with its own view ids and uses size 18
            // text in the solvetec_form_text colour, with no label background.
            container = (RelativeLayout) LayoutInflater.from(this.activity)
                    .inflate(R.layout.solvetec_list_icon, null);
            iconView = (ImageView) container
                    .findViewById(R.id.solvetec_list_icon_img);
            labelView = (TextView) container
                    .findViewById(R.id.solvetec_list_icon_text);
            labelView.setText(iconAttr.lable);
            labelView.setTextSize(18);
            labelView.setTextColor(this.activity.getResources().getColor(
                    R.color.solvetec_form_text));
        } else {
            // Any style value other than "1" or "2" falls back to the same look as styleDefault.
            container = (RelativeLayout) LayoutInflater.from(this.activity)
                    .inflate(R.layout.grid_layout, null);
            iconView = (ImageView) container.findViewById(R.id.ItemImage);
            labelView = (TextView) container.findViewById(R.id.ItemText);
            labelView.setText(iconAttr.lable);
            if (SolvetecGeneralInterFace.screenWidthPx == 320) {
                labelView.setTextSize(12);
            } else {
                labelView.setTextSize(14);
            }
            labelView.setTextColor(Color.WHITE);
            labelView.setBackgroundResource(R.drawable.main_grid_textview_bg);
        }

        // A file image needs both picNormalPath and picPressPath non-empty; if either is null or
        // empty the default drawable is used. Both paths are appended to AppConfig.pngDirectory,
        // so normal "a.png" and pressed "b.png" load pngDirectory+"a.png" and
        // pngDirectory+"b.png".
        if (!(null != this.iconAttr.picNormalPath && !this.iconAttr.picNormalPath
                .equals(""))) {
            iconView.setImageDrawable(new StateButtonView(this.activity)
                    .createDefaultDrawable());
        } else {
            if (this.iconAttr.picPressPath != null
                    && !this.iconAttr.picPressPath.equals("")) {
                iconView.setImageDrawable(new StateButtonView(this.activity)
                        .createFileDrawableOrDefault(
                                AppConfig.pngDirectory
                                        + this.iconAttr.picNormalPath,
                                AppConfig.pngDirectory
                                        + this.iconAttr.picPressPath));
            } else {
                iconView.setImageDrawable(new StateButtonView(this.activity)
                        .createDefaultDrawable());
            }
        }
        // All three views share clickListener, so a tap on the image, the label or the space
        // around them acts alike.
        iconView.setOnClickListener(clickListener);
        labelView.setOnClickListener(clickListener);
        container.setOnClickListener(clickListener);
    }

    public Object getView() {
        return container;
    }

    @Override
    public void addChild(ViewCtrl c) {
    }
}
