/*
 * Shows a web page in a WebView for a URL taken from the launching intent, sending the stored
 * cookie as a request header, and answers requests the page makes through JavaScript prompt
 * dialogs. The chrome client's onJsPrompt passes each prompt message to handleJsPrompt, which
 * parses it and dispatches on nativeMethodName: it injects jQuery or a CSS asset into the page, or
 * closes the screen. Injected text is read from assets once, kept in the shared config.assetCache
 * map, URL-encoded, and handed back by loading a javascript: URL that calls a function named by
 * the page. A progress bar shows while a page loads.
 */
package com.cn.solvetec.UI;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.Util.config;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.moudel.select.SolvetecSelectBaseActivity;
import com.cn.solvetec.mobileplatform.xml.UrlParamParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NoticeWeb extends SolvetecSelectBaseActivity {

	private static String logTag = NoticeWeb.class.getSimpleName();
	private WebView webView;
	private Button backButton;
	private ProgressBar progressBar;

	// Returns the asset's text, or "error" when it cannot be read or is empty
	private String readAssetText(String filePath) {
		try {
			AssetManager am = this.getResources().getAssets();
			InputStream is = am.open(filePath);
			// The whole asset is read with one read call into a buffer sized from available().
			byte[] buf = new byte[is.available()];
			is.read(buf);
			is.close();
			String str = new String(buf, "UTF-8");
			Logger.error(logTag, str);
			if (str != null && !str.equals("")) {
				return str;
			}
		} catch (IOException e) {
		}
		return "error";
	}

	/**
	 * WebView calls must run on the UI thread, so the load is posted with runOnUiThread, which
	 * lets this method be called from any thread.
	 */
	public void loadUrlOnUiThread(final WebView view, final String url) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Logger.error(logTag, "load js = " + url);
				view.loadUrl(url);
			}
		});
	}

	public void callJsFunction(WebView view, String funStr, String json) {
		Logger.error(logTag, "load js = content.length = " + json.length());
		Logger.error(logTag, "load js = content = " + json);
		// Builds a javascript: URL that calls funStr with json as one double-quoted string
		// argument; for example, funStr "cb" and json "a%3Bb" give javascript:cb("a%3Bb");. The
		// argument is not escaped here, so callers pass URL-encoded text, which holds no double
		// quotes.
		String jsContent = "javascript:" + funStr + "(\"" + json + "\");";
		loadUrlOnUiThread(view, jsContent);
	}

	public void injectJquery(String funName) {
		Logger.error(logTag,
				"getJquery>>>jquery--->" + config.assetCache.get(config.jqueryFile));
		// The asset is read only on the first request; later calls reuse the cached text,
		// including a cached "error" if the read failed.
		if (!config.assetCache.containsKey(config.jqueryFile)) {
			config.assetCache.put(config.jqueryFile, readAssetText(config.jqueryFile));
		}
		// Each space becomes the literal word URLEncoder, then the text is URL-encoded as UTF-8 so
		// it fits inside the quoted JavaScript argument; the page function receives this encoded
		// form.
		String jquery = config.assetCache.get(config.jqueryFile).replaceAll(" ", "URLEncoder");
		String encode_jquery = "";
		try {
			encode_jquery = URLEncoder.encode(jquery, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		callJsFunction(webView, funName, encode_jquery);
	}

	public void injectCss(String cssName, String funName) {
		Logger.error(logTag, "getCSS>>>css--->" + config.assetCache.get(cssName));
		// Keyed by the cssName from the prompt message, so each stylesheet gets its own cache
		// entry.
		if (!config.assetCache.containsKey(cssName)) {
			config.assetCache.put(cssName, readAssetText(cssName));
		}
		String css = config.assetCache.get(cssName).replaceAll(" ", "URLEncoder");
		String encode_css = "";
		try {
			encode_css = URLEncoder.encode(css, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		callJsFunction(webView, funName, encode_css);
	}

	/**
	 * 处理js output流
	 */
	public boolean handleJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		Logger.debug(logTag, "js信息====" + message);
		// 初始化
		boolean flag = false;
		// The message is parsed into key/value parameters; without nativeMethodName the prompt is
		// left unhandled and false lets the default prompt handling apply.
		Map<String, String> data = UrlParamParser.parse(message);
		if (data.get("nativeMethodName") == null) {
			return flag;
		}
		// getJquery uses funName, getCSS uses cssName and funName, and back2Note closes the
		// activity; any other name returns false.
		if (data.get("nativeMethodName").equals("getJquery")) {
			injectJquery(data.get("funName"));
			flag = true;
		} else if (data.get("nativeMethodName").equals("getCSS")) {
			injectCss(data.get("cssName"), data.get("funName"));
			flag = true;
		} else if (data.get("nativeMethodName").equals("back2Note")) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, for
		// the custom title layout to apply.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.login_notice);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.solvetec_title);
		Intent mIntent = this.getIntent();
		String mUrl = mIntent.getStringExtra("url");

		// 初始化页面标题
		backButton = ((Button) this.findViewById(R.id.solvetec_title_back));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NoticeWeb.this.finish();
			}

		});
		// 加载进度条
		progressBar = (ProgressBar) this.findViewById(R.id.webview_progress);
		webView = (WebView) this.findViewById(R.id.notice_web);
		webView.setVisibility(View.VISIBLE);
		// A fully transparent background lets the layout behind the page show through.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 缓存
		Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("Cookie",
				CookieHolder.CookieHelper.getCookie());
		// The cookie header is attached to this initial request; the clients below are set after
		// the load call.
		webView.loadUrl(mUrl, extraHeaders);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				Logger.error(logTag, "js信息====" + message);
				boolean flag = false;
				boolean temp = handleJsPrompt(view, url, message, defaultValue,
						result);
				// A handled prompt is confirmed so the page's prompt() call returns without
				// showing a dialog; otherwise WebChromeClient's default handling decides.
				if (temp) {
					result.confirm();
					flag = true;
				} else {
					flag = super.onJsPrompt(view, url, message, defaultValue,
							result);
				}
				return flag;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		// 添加客户端支持
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Together with onPageStarted, this keeps the progress bar visible only between a
				// page's start and finish.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Key code 4 is KeyEvent.KEYCODE_BACK; the activity finishes and the event is still passed
		// on to the superclass.
		if (paramInt == 4) {
			finish();
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

}
