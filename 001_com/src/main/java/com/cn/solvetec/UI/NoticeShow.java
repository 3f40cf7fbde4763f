/*
 * Shows the page named by the "url" extra in a WebView inflated from login_notice, with
 * JavaScript, DOM storage and database storage on and caching off. The first load sends the stored
 * cookie as a header. While needCookie holds, each page start and finish also copies that cookie
 * into CookieManager for the current URL, except on the offline asset page. JavaScript prompts go
 * first to handleJsPrompt, and every link opens inside the same WebView. The title back button
 * runs the back-key logic and then always finishes the activity.
 */
package com.cn.solvetec.UI;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.anhui.util.ResourceUtil2;
import com.cn.solvetec.mobileplatform.SolvetecGeneralInterFace;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.WebJsBridge;
import com.cn.solvetec.mobileplatform.codec.DesCipher;

import java.util.HashMap;

public class NoticeShow extends SolvetecGeneralInterFace {
	/**
	 * Set once in onCreate from the "url" extra and used as the first page to load.
	 */
	String url = null;
	String title = null;
	HashMap<String, String> headers = new HashMap<String, String>();
	protected ProgressBar progressBar;

	// 延迟500毫秒刷新标题栏图标
	public void refreshLater() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only forces a redraw of the title bar icon navIcon1.
				navIcon1.invalidate();

			}
		}, 500);

	}

	@Override
	public void onScreenOff(int type) {

		Logger.error("NoticeShow", "NoticeShow Screen Off");

		Logger.error("NoticeShow", "set timeout = true");
		// The screen-off type is ignored; this activity only closes.
		finish();
	}
	
	@Override
	public void restoreCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		// Without a current URL there is nothing to attach the cookie to, so nothing is changed.
		String url = webView2.getUrl();
		if(url != null){
		    Logger.error("NoticeShow", "---=-=-=-getCookie===" + (cookieManager.getCookie(url) != null));
		    String cookieStr ;
			// If the stored cookie can't be read, a toast reports it and the WebView's cookies
			// stay as they are.
			try {
				cookieStr = CookieHolder.CookieHelper.getCookie();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, ResourceUtil2.getString2(R.string.froadgeneralinterface_readerror), Toast.LENGTH_SHORT).show();
				return;

			}
			CookieHolder.CookieHelper.startCookie();
		    Logger.error("NoticeShow", "---=-=-=-setCookie===" + (cookieStr != null));
		    cookieManager.setCookie(url, cookieStr);
		    // sync pushes the new cookie from memory to storage through CookieSyncManager.
		    CookieSyncManager.getInstance().sync();
		    Logger.error("NoticeShow", "---=-=-=-after setcookie===" + (cookieManager.getCookie(url) != null));
		}
	}

	@Override
	public void openPage(String type, boolean showBack) {

	}

	@Override
	public void callByNumber(String number) {
		dialPhoneNumber(number);
	}



	@Override
	public void openInBrowser(String url) {

	}
	
	protected WebView webView2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		currentActivity = this;
		super.onCreate(savedInstanceState);
		url = (String) this.getIntent().getStringExtra("url");
		Logger.error("url", "url=" + url);

		// Given a parent, inflate attaches the layout to inflateParent and returns inflateParent
		// itself, which the cast treats as a LinearLayout; notice_web is then looked up inside it.
		LinearLayout main = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.login_notice, inflateParent);
		notePageLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);

		webView2 = (WebView) main.findViewById(R.id.notice_web);
		webView2.setVisibility(View.VISIBLE);

		// Alpha 0 makes the WebView background fully transparent, so the layout behind it shows
		// through.
		webView2.setBackgroundColor(Color.argb(0, 0, 0, 0));
		progressBar = (ProgressBar) findViewById(R.id.webview_progress);
		webView2.getSettings().setJavaScriptEnabled(true);
		webView2.getSettings().setSupportZoom(true);
		webView2.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView2.getSettings().setDatabaseEnabled(true);
		webView2.getSettings().setDomStorageEnabled(true);
		webView2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		jsBridge = new WebJsBridge(this);
		webView2.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				Logger.error("NoticeShow", "js信息====" + message);
				// A prompt that handleJsPrompt handles is confirmed, and returning true stops the
				// WebView from showing its own dialog; any other prompt gets the default
				// behaviour.
				if (handleJsPrompt(view, url, message, defaultValue, result))
					result.confirm();
				else
					return super.onJsPrompt(view, url, message, defaultValue,
							result);

				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
			}

		});
		webView2.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
				Logger.error("NoticeShow", "---------onPageFinished---------------");
				// After each load, passes the page's html element markup, wrapped in a head tag,
				// to showHTML on the window.SolvetecShopPay object.
				webView2.loadUrl("javascript:window.SolvetecShopPay.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");	
				// The offline asset page gets no cookie, since it is a local file.
				if(needCookie && !url.equals("file:///android_asset/noconnect.html")){
					restoreCookies(NoticeShow.this);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				Logger.error("NoticeShow", "---------onPageStarted---------------");
				if(needCookie && !url.equals("file:///android_asset/noconnect.html")){
					restoreCookies(NoticeShow.this);
				}
				super.onPageStarted(view, url, favicon);
			}
			
			@Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				// Loading every link here and returning true keeps navigation inside webView2
				// instead of handing it to another app.
				view.loadUrl(url);  
                return true;  
	        }  
		});
		HashMap<String, String> headersA = new HashMap<String, String>();
		headersA.put("Cookie", CookieHolder.CookieHelper.getCookie());
		webView2.loadUrl(url, headersA);
		
		View.OnClickListener backClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the same back logic as the hardware key, then closes the activity whatever
				// that logic did.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				finish();

			}
		};
		View backButton = findViewById(R.id.solvetec_title_back);
		backButton.setOnClickListener(backClickListener);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.error("NoticeShow", "NoticeShow onDestroy.....");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.error("NoticeShow", "set timeout = true");
			
			
			// The editor is committed only in the lastPageKey JavaScript branch or when the key
			// falls through to the base class.
			SharedPreferences.Editor editor = preferences.edit();
			if (loadingLayout2.isShown()) {
				loadingLayout2.setVisibility(View.GONE);

				openPage("", false);
				return true;
			} else if (webContainer2.isShown()) {
				
				String url="";
				if(webView != null)
				{
					url=webView.getUrl();
				}
				
				if(url == null || "".equals(url))
				{
					webContainer.setVisibility(View.VISIBLE);
					webContainer2.setVisibility(View.GONE);
					
					inflateParent.requestFocus();

					openPage("", false);
					return true;
					
				}
					
				if(pageShown)
				{
					if ("".equals(lastPageKey))
					{
						webView.loadUrl(currentUrl);
					}
					else if(lastPageKey.contains("http")
							|| lastPageKey.contains("HTTP"))
					{
						webView.loadUrl(lastPageKey);
					}
					else
					{
						String methodName=lastPageKey;
						
						// After the JavaScript call, the encrypted "intent action" key is set to
						// the encrypted "home intent" value.
						evaluateJs(webView,"javascript:"+methodName+"()");
						editor.putString(DesCipher.encryptToHex("intent action"),
								DesCipher.encryptToHex("home intent"));
						editor.commit();
					}
					
					pageShown = false;
					return true;
				}
				
				
				// At currentUrl, back only hides the web content; nothing about the login state is
				// checked here.
				if (url.equals(currentUrl)) {
					
					webContainer2.setVisibility(View.GONE);
					openPage("", false);
					return true;
				} 
				else if (url != null && !url.equals("")) {

					if (webView.canGoBack()) {
						webView.goBack();
						return true;
					} else {
						webContainer2.setVisibility(View.GONE);
						inflateParent.requestFocus();
						openPage("", false);
						return true;
					}
				}
			}
			else
			{
				// Stacked children are popped one at a time, top first; with one child or none,
				// the key goes on to the base class.
				if(webContainer.getChildCount() > 1)
				{
					webContainer.removeViewAt(webContainer.getChildCount()
							- 1);
					return true;
				}
			}
			
			editor.commit();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		refreshLater();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.error("NoticeShow", "NoticeShow onstop.....");
	}

	@Override
	public void getContactNumber(String callbackName) {
		pickContactNumber(callbackName);

	}

}
