/*
 * Lets the user choose between two modes, stored encrypted under the "common" preference key: mode
 * one, or mode two, where exactly three items from UsualDao must be ticked in a list. The list is
 * filled by a CheckBoxAdapter, and its static checkedStates map and checkedCount are read back
 * here when the confirm button is pressed. Confirming always saves the mode, writes each item's
 * show flag to the database only when mode two has three ticks, and then closes the activity. The
 * back key and the title back button either quit the application after a timeout or step back
 * through the inherited web containers and pages.
 */
package com.cn.solvetec.mobileplatform;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.cn.solvetec.UI.ControlGroup;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.page.PageContainer;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.store.UsualDao;

import java.util.HashMap;

// 常用功能
public class CommonUse extends SolvetecGeneralInterFace {
    private Context appContext;
    private Button confirmButton4;
    private RadioButton checkOne;
    private RadioButton checkTwo;
    private ListView radioList;
    /**
     * Filled in onCreate from the title attribute of the page stored under "Bank" in
     * PageContainer; it stays null when no such page exists.
     */
    private String bankTitle;
    private FrameLayout contentLayout;

    /**
     * Redraws the confirm button 500 ms after being called; onResume calls it on every return to
     * the screen.
     */
    public void refreshLater() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                confirmButton4.invalidate();
            }
        }, 500);
    }

    /**
     * Any screen-off event ends this activity, whatever the page type.
     */
    @Override
    public void onScreenOff(int enumPageType) {
        Logger.error("CommonUse", "CommonUse screen off.....");
        finish();
    }

    /**
     * Backward navigation shows the given key as the title. Every other call restores the bank
     * title, which is why onKeyDown passes an empty key with false.
     */
    @Override
    public void openPage(String pageKey, boolean backwards) {
        if (backwards)
            titleText.setText(pageKey);
        else titleText.setText(bankTitle);
    }

    @Override
    public void callByNumber(String number) {
        dialPhoneNumber(number);
    }

    @Override
    public void getContactNumber(String callbackName) {
        pickContactNumber(callbackName);
    }

    @Override
    public void openInBrowser(String url) {
    }

    /**
     * Only request code 12 is handled: the result Intent's data Uri goes to onContactPicked. A
     * null Intent is logged and dropped, and other codes are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 12:
                if (data == null) {
                    Logger.error("onActivityResult", "data == null");
                    return;
                }

                Uri uri = data.getData();
                Logger.error("onActivityResult", "get uri = " + uri);
                onContactPicked(uri);
                break;
            default:
                Logger.error("onActivityResult", "requestCode = " + requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        currentActivity = this;
        super.onCreate(savedInstanceState);
        appContext = this;
        setBackgroundByResolution();
        notePageLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        // With a root given, inflate attaches the layout and returns that root, so layout is
        // inflateParent itself and the lookups below search all of it.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_use, inflateParent);
        contentLayout = (FrameLayout) layout.findViewById(R.id.common_use_layout);
        checkOne = (RadioButton) layout.findViewById(R.id.radio_button_one);
        checkTwo = (RadioButton) layout.findViewById(R.id.radio_button_two);
        confirmButton4 = (Button) layout.findViewById(R.id.user_common_select);
        radioList = (ListView) layout.findViewById(R.id.listview_radio);

        // The stored mode is decrypted and compared with "one". A missing key returns the
        // encrypted default "one", so a first visit starts in mode one with the list hidden.
        if (DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex("common"), DesCipher.encryptToHex("one"))).equals("one")) {
            checkOne.setChecked(true);
            checkTwo.setChecked(false);
            radioList.setVisibility(View.GONE);

        } else {
            checkOne.setChecked(false);
            checkTwo.setChecked(true);
            radioList.setVisibility(View.VISIBLE);
            // Mode two loads the items right away; the DAO is reset straight after the read, and a
            // null result leaves the list with no adapter.
            UsualDao userdb = new UsualDao(this);
            UsualDao.UsualItem[] items = userdb.findUsual();
            userdb.reset();
            if (items != null) {
                CheckBoxAdapter adapter = new CheckBoxAdapter(CommonUse.this, items);
                adapter.notifyDataSetChanged();
                radioList.setAdapter(adapter);
                radioList.setVisibility(View.VISIBLE);
                radioList.setCacheColorHint(0); // 设置拖动时的背景颜色
                radioList.setDividerHeight(0); // 设置分隔线的高度
            }
        }
        if (PageContainer.pages.size() >= 1) {
            ControlGroup cg = (ControlGroup) PageContainer.pages.get("Bank");
            if (cg != null) {
                bankTitle = cg.getData().getAttribute("title");
            }
        }

        // Choosing mode one only hides the list; ticks already made stay in CheckBoxAdapter's
        // static state until an adapter is built again.
        checkOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkTwo.setChecked(false);
                radioList.setVisibility(View.GONE);
            }
        });
        // Each click on mode two rebuilds the adapter from the database. The constructor resets
        // checkedCount and overwrites checkedStates with the stored flags, so unsaved ticks are
        // replaced.
        checkTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                checkOne.setChecked(false);
                UsualDao userdb = new UsualDao(CommonUse.this);
                UsualDao.UsualItem[] items = userdb.findUsual();
                userdb.reset();
                if (items != null) {
                    CheckBoxAdapter adapter = new CheckBoxAdapter(CommonUse.this, items);
                    adapter.notifyDataSetChanged();
                    radioList.setAdapter(adapter);
                    radioList.setVisibility(View.VISIBLE);
                    radioList.setCacheColorHint(0); // 设置拖动时的背景颜色
                    radioList.setDividerHeight(0); // 设置分隔线的高度
                    radioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        }
                    });
                }
            }
        });
        // The radio state is applied again from the same preference after the listeners are set.
        // setChecked does not fire click listeners, so the list is not reloaded here.
        if (DesCipher.decryptFromHex(preferences.getString(DesCipher.encryptToHex("common"), DesCipher.encryptToHex("one"))).equals("one")) {
            checkOne.setChecked(true);
            checkTwo.setChecked(false);
            radioList.setVisibility(View.GONE);

        } else {
            checkOne.setChecked(false);
            checkTwo.setChecked(true);
            radioList.setVisibility(View.VISIBLE);
        }

		// 点击“确定”按钮，保存“常用功能”设置，返回主页
        confirmButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The mode is committed before the tick count is checked, so leaving with fewer
                // than three ticks still stores mode two.
                SharedPreferences.Editor editor = preferences.edit();
                if (checkOne.isChecked())
                    editor.putString(DesCipher.encryptToHex("common"), DesCipher.encryptToHex("one"));
                else
                    editor.putString(DesCipher.encryptToHex("common"), DesCipher.encryptToHex("two"));
                editor.commit();
                // Goes ahead when mode one is chosen or exactly three rows are ticked. E.g. in
                // mode two with checkedCount 2, the else branch shows a toast and closes without
                // touching the database.
                if (CheckBoxAdapter.checkedCount == 3 || !checkTwo.isChecked()) {
                    if (checkTwo.isChecked()) {
                        // 保存常用功能设置到数据库
                        UsualDao userdb = new UsualDao(CommonUse.this);
                        try {

                            // Items are read again so each row is updated under its stored
                            // encrypted name, while checkedStates is keyed by the decrypted name.
                            UsualDao.UsualItem[] usualItems = userdb.findUsual();
                            HashMap<String, Boolean> HMap = CheckBoxAdapter.checkedStates;
                            if (usualItems != null && HMap != null) {
                                for (int j = 0; j < usualItems.length; j++) {
                                    String name = usualItems[j].name;
                                    // A name absent from checkedStates makes this unboxing throw;
                                    // the catch below swallows it, and the remaining rows are left
                                    // as they were.
                                    int i = HMap.get(DesCipher.decryptFromHex(name)) ? 1 : 0;

                                    if (i == 1) {
                                        Logger.error("", "this  update===" + DesCipher.decryptFromHex(usualItems[j].picNomal));
                                    }
                                    Logger.error("", "name===" + name);
                                    Logger.error("", "name===" + HMap.get(DesCipher.decryptFromHex(name)));
                                    Logger.error("", "name===" + i);
                                    // The flag is written as encrypted "1" or "0", the form
                                    // CheckBoxAdapter decrypts and compares with "1".
                                    userdb.updateShow(name, DesCipher.encryptToHex(String.valueOf(i)));
                                }

                            }

                        } catch (Exception e) {
                        }
                        // The DAO is reset whether the update loop finished or threw.
                        userdb.reset();
                    }
                    finish();
                } else {
                    if (checkTwo.isChecked()) {
                        Toast.makeText(CommonUse.this, ResourceUtil2.getString2(R.string.checkboxadapter_mustthree), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }

            }
        });
        // Quits the whole application when the last page key is "timeOut" (case ignored);
        // otherwise returns to the main page.
        findViewById(R.id.solvetec_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("timeOut".equalsIgnoreCase(lastPageKey)) {
                    quitApplication();
                } else {
                    returnToMainPage();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error("CommonUse", "CommonUse onDestroy.....");
    }

    /**
     * Each back press removes at most one layer, in this order: quit after a timeout, hide the
     * loading overlay, step back in the secondary web container, then drop the top view of the
     * primary container. Only when none of these applies does the default back behaviour run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("timeOut".equalsIgnoreCase(lastPageKey)) {
                quitApplication();
                return true;
            }
            String str = "";
            Logger.error("CommonUse", "KeyEvent.KEYCODE_BACK ....");

            Logger.error("CommonUse", "set timeout = false");
            SharedPreferences.Editor editor = preferences.edit();
            if (loadingLayout2.isShown()) {
                loadingLayout2.setVisibility(View.GONE);
                openPage("", false);
                return true;
            }
            if (webContainer2.isShown()) {
                if (webView != null)
                    str = webView.getUrl();
                // A secondary web view with no URL counts as empty: the primary container is shown
                // again and the bank title is restored.
                if (str == null || "".equals(str)) {
                    webContainer.setVisibility(View.VISIBLE);
                    webContainer2.setVisibility(View.GONE);
                    inflateParent.requestFocus();
                    openPage("", false);
                    return true;
                }
                // When pageShown is set, lastPageKey decides the target. An empty key reloads
                // currentUrl, a key containing http or HTTP is loaded as a URL, and anything else
                // is called as a JavaScript function, e.g. "refresh" becomes javascript:refresh().
                if (pageShown) {
                    if ("".equals(lastPageKey))
                        webView.loadUrl(currentUrl);
                    else if (lastPageKey.contains("http") || lastPageKey.contains("HTTP"))
                        webView.loadUrl(lastPageKey);
                    else
                        evaluateJs(webView, "javascript:" + lastPageKey + "()");
                    pageShown = false;
                    return true;
                } else if (str.equals(currentUrl)) {
                    webContainer2.setVisibility(View.GONE);
                    openPage("", false);
                    return true;
                } else if (str != null && !str.equals("")) {
                    // Otherwise the web view's own history is used first; with no history left,
                    // the secondary container is closed.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                    webContainer2.setVisibility(View.GONE);
                    inflateParent.requestFocus();
                    openPage("", false);
                    return true;
                }
            } else if (webContainer.getChildCount() > 1) {
                // Removes the last-added child, so the first child of the primary container is
                // never removed here.
                webContainer.removeViewAt(webContainer.getChildCount() - 1);
                return true;
            }

            editor.commit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLater();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.error("CommonUse", "NoticeShow onstop.....");
    }

}
