/*
 * Shows the native home screen built from the page tree stored under the "Bank" key and lays web
 * content over it. onCreate checks that PageContainer holds that page with style "1", builds its
 * controls through PageBuilder and adds any menu views. It then loads a URL taken from the
 * launching intent, or a stored URL when SolvetecNFCDispatcher.loginFlag is "true". The back key
 * and the title action button step back through web content and the stacked children of
 * webContainer before offering to quit. The static instance field points at the live activity from
 * onCreate until onDestroy.
 */
package com.cn.solvetec.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cn.solvetec.UI.ctrls.FUiAcitivity;
import com.cn.solvetec.UI.ctrls.PageBuilder;
import com.cn.solvetec.UI.ctrls.ViewCtrl;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.launcher.CmbcUtils;
import com.cn.solvetec.page.PageContainer;
import com.cn.solvetec.page.PageNode;

import java.util.HashMap;

public class MainViewBankPage extends FUiAcitivity implements ViewSwitcher.ViewFactory,ControlListener {

	private static final String TAG2 = MainViewBankPage.class.getSimpleName();
	public static MainViewBankPage instance = null; // 当前主页实例

	/**
	 * Holds the GOHOME extra; only the exact value "GOHOME" shows the native layout at start,
	 * while null or any other value shows notePageLayout instead.
	 */
	private String goHomeFlag = "";

	/**
	 * Title attribute of the Bank page node, read in onCreate; openPage restores it whenever it is
	 * called with showBack false.
	 */
	private String pageTitle;

	@Override
	public void addControl(ViewCtrl ctrl) {
	}
	/**
	 * Appends the view as the last child of inflateParent; onCreate uses it for menu views, which
	 * therefore come after the height-60 placeholder.
	 */
	private void addToContainer(View view){
		inflateParent.addView(view);
	}

	// 延迟500毫秒刷新标题
	public void refreshLater() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only forces a redraw of titleText; the text itself is set by openPage.
				titleText.invalidate();

			}
		}, 500);
	}
	@Override
	public void onScreenOff(int type) {

		Logger.error(TAG2, "onScreenOff");
		Logger.error(TAG2, "set timeout = true");
		Logger.error(TAG2,"onScreeenOff set isGetContactNum = false");
		// Type 1 sends the user to LoginPage before this activity closes; any other type just
		// closes it.
		if (1 == type) {
			startActivity(new Intent(this, LoginPage.class));
		}
		finish();
	}
	
	protected void showUserInfo(Intent intent){
		String mUserinfoStr = intent
				.getStringExtra("mUserinfoStr");
		// A null or empty extra leaves the current user info text as it is.
		if(mUserinfoStr!=null && mUserinfoStr.length()>=1){
			userInfoText.setText(mUserinfoStr);
		}
	}
	@Override
	public View makeView() {
		// Factory for titleSwitcher: each view it creates is a TextView, top aligned and
		// horizontally centred, with text size 26.
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		textView.setTextSize(26);
		return textView;
	}

	@Override
	public void openPage(String type, boolean showBack) {
		// With showBack the given string becomes the title; otherwise the Bank page title is
		// restored, which is why the back handlers call openPage("", false).
		if (showBack) {
			titleText.setText(type);
		} else {
			titleText.setText(pageTitle);
		}
	}

	@Override
	public void callByNumber(String number) {
		Logger.error(TAG2, "callByNumber");
		dialPhoneNumber(number);
	}

	@Override
	public void getContactNumber(String callbackName) {
		pickContactNumber(callbackName);
	}

	@Override
	public void openInBrowser(String url) {
		Logger.error(TAG2,"set timeout = false");
		// Hands the URL to whatever external app handles ACTION_VIEW, so this activity stays
		// underneath it.
		Uri uri = Uri.parse(url);
		Intent homeIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(homeIntent);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.error(TAG2, "requestCode = " + requestCode + "|" + "resultCode = " + resultCode );
		super.onActivityResult(requestCode, resultCode, data);
		Logger.error(TAG2,"set timeout = false");
		Logger.error(TAG2,"onActivityResult set exitSystem = false");
		switch (requestCode) {
		// Code 12 is the case whose result is a contact URI passed on to onContactPicked; a null
		// result for it is only logged, and any other code is only logged.
		case 12:
			if (data == null){
				Logger.error("onActivityResult", "data == null");
				return;
			}
			Uri uri = data.getData();
			Logger.error("onActivityResult", "get uri = " + uri );
			onContactPicked(uri);
			break;
		default:
			Logger.error("onActivityResult", "requestCode = " + requestCode );
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// currentActivity is set before super.onCreate, so code run inside the base class's
		// onCreate already sees this activity.
		currentActivity = this;
		super.onCreate(savedInstanceState);

		instance = this;
		dismissed = true;
		Logger.error(TAG2, "MainViewBankPage onCreate....");
		needCookie = true;
		gestureDetector = new GestureDetector(this);
		// inflateParent is expected to exist once the base onCreate has run; without it nothing
		// can be shown, so the activity closes at once.
		if (inflateParent == null) {
			this.finish();
			return;
		}
		loadingLayout2.setVisibility(View.GONE);
		webContainer2.setVisibility(View.GONE);
		Intent tempIntent = getIntent();
		goHomeFlag = tempIntent.getStringExtra("GOHOME");
		if (goHomeFlag != null && goHomeFlag.equals("GOHOME")) {
			notePageLayout.setVisibility(View.GONE);
			inflateParent.setVisibility(View.VISIBLE);
			inflateParent.requestFocus();
		} else {
			notePageLayout.setVisibility(View.VISIBLE);
			inflateParent.setVisibility(View.GONE);
		}
		inflateParent.setLongClickable(true);
		inflateParent.setOnTouchListener(this);
		// User info from the intent is shown only when loginFlag is exactly "false".
		if (SolvetecNFCDispatcher.loginFlag.equals("false")) {
			showUserInfo(getIntent());
		}
		// Both the key and the value go through DesCipher.encryptToHex, so any reader has to
		// encrypt the key the same way to find this entry.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DesCipher.encryptToHex(CmbcUtils.mainBankViewClassify), 
				DesCipher.encryptToHex("MainViewBankPage"));
		editor.commit();
		Logger.error(TAG2,"SolvetecNFCDispatcher.mIsNFC = " + SolvetecNFCDispatcher.loginFlag );
		
		// The title switcher builds its TextViews through makeView and cross-fades between old and
		// new text.
		titleSwitcher = new TextSwitcher(this);
		titleSwitcher.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
        titleSwitcher.setInAnimation(in);
        titleSwitcher.setOutAnimation(out);
		
		
		showProgressDialog(ResourceUtil2.getString2(R.string.mainviewbankpage_getresing));
		Logger.error(TAG2,
				"--------------------------" + getIntent().getAction());

				Logger.debug(TAG2,
						"----------UiContainer.pagelist.size()--"+ PageContainer.pages.size());
				// Three checks end the activity with the same toast: no pages at all, no "Bank"
				// page, or a Bank page whose style attribute is not "1"; the page is built only
				// when all three pass.
				if (PageContainer.pages.size() >= 1) {
					@SuppressWarnings("unchecked")
					ControlGroup newPage = (ControlGroup) (PageContainer.pages.get("Bank"));
					if (newPage != null) {
						PageNode curData = newPage.getData();
						String pageStyle = curData.getAttribute("style");
						Logger.debug(TAG2, "pageStyle:" + pageStyle);
						pageTitle = curData.getAttribute("title");
						if (pageStyle == null || !pageStyle.equals("1")) {
							Toast.makeText(
									MainViewBankPage.this,
									ResourceUtil2
											.getString2(R.string.mainviewbankpage_uinohave),
									Toast.LENGTH_SHORT).show();
							MainViewBankPage.this.finish();
							return;
						}

						// 根据页面数据构建界面
						new PageBuilder(MainViewBankPage.this).initPages(curData);
						// 有菜单控件时先加入一个高60的占位布局
						if (menuViews.size() > 0) {
							LinearLayout menuLayout = new LinearLayout(MainViewBankPage.this);
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 60);
							menuLayout.setLayoutParams(lp);
							inflateParent.addView(menuLayout);
						}
						// 将菜单控件加入容器
						for (View menu:menuViews){
							addToContainer(menu);
						}
						dismissProgressDialog();

						// 从意图中取出要打开的地址
						String url = SolvetecNFCDispatcher.buildNfcPayload(
								getIntent(), this);
						Logger.debug(TAG2, "url:" + url);
						// A URL built from the launching intent wins; the stored URL is tried only
						// when the intent gives none.
						if (url != null) {
							webView.clearView();
							webContainer.setVisibility(View.VISIBLE);
							loadingLayout2.setVisibility(View.VISIBLE);
							webContainer2.setVisibility(View.GONE);
							setCurrentUrl(url);
							webView.loadUrl(url);
						} else {
							if ("true".equals(SolvetecNFCDispatcher.loginFlag)) {

								// The stored URL is read under the encrypted "nfc_url" key and
								// then decrypted; it is loaded only if the result is non-null and
								// non-empty.
								String nfcUrl = DesCipher
										.decryptFromHex(preferences.getString(
												DesCipher
														.encryptToHex("nfc_url"),
												DesCipher.encryptToHex("")));

								if (nfcUrl != null && !"".equals(nfcUrl)) {
									Logger.error(TAG2,
											"---onCreate-----MainViewBankPage");
									webContainer.setVisibility(View.VISIBLE);
									getWebContainer().setVisibility(View.GONE);
									getLoadingLayout().setVisibility(
											View.VISIBLE);
									notePageLayout.setVisibility(View.GONE);
									HashMap<String, String> headers = new HashMap<String, String>();
									// If the cookie can't be read, the header map stays empty and
									// the page still loads, only without a Cookie header.
									try {
										headers.put("Cookie",
												CookieHolder.CookieHelper.getCookie());
									} catch (Exception e) {
										e.printStackTrace();
									}
									getWebView().loadUrl(nfcUrl, headers);
									setCurrentUrl(nfcUrl);
								}

							}
						}
						// The flag is cleared once the Bank page is set up, so a later onCreate
						// doesn't load the stored URL again.
						SolvetecNFCDispatcher.loginFlag = "false";
					} else {
						dismissProgressDialog();
						Toast.makeText(
								MainViewBankPage.this,
								ResourceUtil2
										.getString2(R.string.mainviewbankpage_uinohave),
								Toast.LENGTH_SHORT).show();
						MainViewBankPage.this.finish();
					}
				} else {
					dismissProgressDialog();
					Toast.makeText(
							MainViewBankPage.this,
							ResourceUtil2
									.getString2(R.string.mainviewbankpage_uinohave),
							Toast.LENGTH_SHORT).show();
					MainViewBankPage.this.finish();
				}

		// With lastPageKey "timeOut" the app quits; with exactly one child in webContainer the
		// button acts as the back key; otherwise the title is reset and goHomePage runs.
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.debug(TAG2, "mainFramelayout.getChildCount():"
								+ webContainer.getChildCount());
				if("timeOut".equalsIgnoreCase(lastPageKey)){
					quitApplication();
					return;
				}else if (webContainer.getChildCount() == 1) {
					Logger.debug(TAG2, "onKeyDown");
					onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
							KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

				} else {
					Logger.debug(TAG2, "goHomePage");
					showNativeTitle(0, "", "", "");
					goHomePage();
					
				}
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		
			Logger.error(TAG2,"--MainViewBankPage**********---onDestory-----");
			// Cookies are cleared before super.onDestroy runs.
			clearCookies(this);
		
		
		super.onDestroy();
		
		if (progressDialog2 != null && progressDialog2.isShowing())
			progressDialog2.dismiss();
		
		// Cleared last, so other code that reads instance sees null once this activity is gone.
		instance = null;
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.error(TAG2,"onKeyDown...");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if("timeOut".equalsIgnoreCase(lastPageKey)){
				quitApplication();
				return true;
			}

			// Checks run in order: a visible loading overlay is hidden first, then web content in
			// webContainer2 is stepped back, and only when neither is showing are stacked children
			// popped or the quit dialog offered.
			if (loadingLayout2.isShown()) {
				loadingLayout2.setVisibility(View.GONE);
				openPage("", false);
				return true;
			} else if (webContainer2.isShown()) {
				String url = "";
				if (webView != null) {
					url = webView.getUrl();
				}
				Logger.error(TAG2, "---onKeyDown---url----" + url);
				// A WebView with no URL yet has nothing to go back through, so the web content is
				// hidden and the native page takes focus.
				if (url == null || "".equals(url)) {
					showNativeTitle(0, "", "", "");
					webContainer.setVisibility(View.VISIBLE);
					webContainer2.setVisibility(View.GONE);
					inflateParent.requestFocus();
					openPage("", false);
					return true;

				} else {
					Logger.debug(TAG2, "tempBackEvent:" + pageShown);
					// When pageShown is set, back goes to lastPageKey: an empty key reloads
					// currentUrl, a key containing http or HTTP is loaded as a URL, and any other
					// key is called as a JavaScript function, e.g. "goList" runs
					// javascript:goList().
					if (pageShown) {
						showNativeTitle(0, "", "", "");

						if ("".equals(lastPageKey)) {
							webView.loadUrl(currentUrl);
						} else if (lastPageKey.contains("http")
								|| lastPageKey.contains("HTTP")) {
							webView.loadUrl(lastPageKey);
						} else {
							String methodName = lastPageKey;
							evaluateJs(webView, "javascript:" + methodName
									+ "()");

						}
						pageShown = false;
						return true;
					}

					Logger.debug(TAG2, "main_website:" + currentUrl);
					// Back from currentUrl hides the web content when logged in and goes to the
					// login page otherwise.
					if (url.equals(currentUrl)) {
						if (AppConfig.loggedIn == true) {
							showNativeTitle(0, "", "", "");
							webContainer.setVisibility(View.VISIBLE);
							webContainer2.setVisibility(View.GONE);
							inflateParent.requestFocus();
							openPage("", false);
							return true;
						} else {
							showNativeTitle(0, "", "", "");
							goLoginPage();
							return true;
						}
					} else if (url != null && !url.equals("")) {
						// Inside the WebView's history back steps one page; at its start the web
						// content is hidden instead.
						if (webView.canGoBack()) {
							Logger.debug(TAG2, "mWeb.goBack...");
							webView.goBack();
							return true;
						} else {
							showNativeTitle(0, "", "", "");
							webContainer2.setVisibility(View.GONE);
							inflateParent.requestFocus();
							openPage("", false);
							return true;
						}
					}
				}

			}
			else {
				
				if (webContainer.getChildCount() > 1) {// 子视图多于一个时，依次移除最上层的一个
					showNativeTitle(0, "", "", "");
					webContainer.removeViewAt(webContainer.getChildCount() - 1);
					return true;
				}

				// Cancel only closes the dialog, and the key still counts as handled.
				new AlertDialog.Builder(this)
						.setTitle(R.string.solvetec_is_quit_phonebank)
						.setPositiveButton(
								ResourceUtil2
										.getString2(R.string.froadbusinessbaseactivity_out),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										quitApplication();
									}
								})
						.setNegativeButton(
								ResourceUtil2
										.getString2(R.string.button_cancel),
								null).create().show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Item 1 shows a dialog prefilled with AppConfig.getUniformUrl() and item 3 quits; every
		// item is then also passed to the base class.
		switch (item.getItemId()) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(MainViewBankPage.this);
			LinearLayout mainLayout = new LinearLayout(MainViewBankPage.this);
			mainLayout.setOrientation(LinearLayout.VERTICAL);
			EditText editText = new EditText(MainViewBankPage.this);
			editText.setText(AppConfig.getUniformUrl());
			Button button = new Button(MainViewBankPage.this);
			button.setText(ResourceUtil2
					.getString2(R.string.mainviewbankpage_updateip));
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			mainLayout.addView(editText);
			mainLayout.addView(button);
			builder.setView(mainLayout);
			builder.setPositiveButton(
					ResourceUtil2.getString2(R.string.froadbusinessbaseactivity_out),
					null);
			builder.create().show();
			break;
		case 3:
			quitApplication();
			break;
		default:
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// A new intent that yields a URL replaces the current web page, and that URL becomes
		// currentUrl; user info from its extras is refreshed either way.
		String url = SolvetecNFCDispatcher.buildNfcPayload(intent, this);
		if (url != null) {
			webContainer2.setVisibility(View.GONE);
			webView.loadUrl(url);
			loadingLayout2.setVisibility(View.VISIBLE);
			setCurrentUrl(url);
		}
		Logger.error(TAG2, "--------onNewIntent---------");
		showUserInfo(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.error(TAG2, "------onPause------");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Logger.error(TAG2, "--------onRestart---------");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.error(TAG2, "-----onResume-----登陆状态 = " + AppConfig.loggedIn);

		// If the login page is started, the enabled check and the title refresh are both skipped.
		if (AppConfig.loggedIn == false && AppConfig.secureMode == false) { // 未完成登录时，不允许进入此界面
			startActivity(new Intent(this, LoginPage.class));
		} else {

			// AppConfig.enabled works as a one-shot request: it is cleared before goHomePage, so
			// the next resume does not repeat it.
			if (AppConfig.enabled) {
				AppConfig.enabled = false;
				goHomePage();
			}
			refreshLater();
			needCookie = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.error(TAG2, "--------onStop---------");
		Logger.error(TAG2, "--------onStop->>>>>> mIsNFC = "
				+ SolvetecNFCDispatcher.loginFlag);
		// Leaving the screen resets loginFlag, so the stored-URL path in onCreate runs only for
		// the launch that set it.
		if (!"false".equals(SolvetecNFCDispatcher.loginFlag)) {
			SolvetecNFCDispatcher.loginFlag = "false";
		}
	}


}
