package com.cn.solvetec.UI;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import bankserver.BankServer;

/** The bank's main page with the state that the start and the login leave, and what a person and a page do on it. */
public final class BankPages {

	/**
	 * The start without a card (StartApp: Splash fetches the stand-in's web UI package, unpacks it,
	 * parses bank.xml), then what the login leaves (its session logged in at the stand-in,
	 * AppConfig.loggedIn) and the main page opened as LoginPage.loginSuccess opens it.
	 */
	public static MainViewBankPage open(BankServer bank) {
		LoginPage login = StartApp.toLogin();
		bank.signIn(CookieHolder.CookieHelper.getCookie(), "100000000000000001");
		AppConfig.loggedIn = true;
		login.startActivity(new Intent(login, MainViewBankPage.class).putExtra("mUserinfoStr", "欢迎您，张三"));
		login.finish();
		MainViewBankPage page = StartApp.follow(MainViewBankPage.class);
		tap(page.findViewById(R.id.note_enter_mainpage));
		return page;
	}

	/** Taps the menu icon with this label and lets its page load as the WebView does; the page has the focus. */
	public static String showPage(MainViewBankPage page, String label) throws Exception {
		icon(page, label);
		WebView web = page.getWebView();
		String url = shadowOf(web).getLastLoadedUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		shadowOf(page).setCurrentFocus(web);
		idle();
		return url;
	}

	/** A page's prompt(message), as the WebView hands it to the screen; true when the screen handled it. */
	public static boolean prompt(MainViewBankPage page, String message) {
		WebView web = page.getWebView();
		boolean handled = shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), message, "", new JsPromptResult(r -> { }));
		idle();
		return handled;
	}

	/** What the screen last handed back to the page (the javascript: callback). */
	public static String js(MainViewBankPage page) {
		return shadowOf(page.getWebView()).getLastLoadedUrl();
	}

	/** Taps the menu icon with this label (IconCtrl takes no second tap within 800 ms of the last). */
	public static void icon(MainViewBankPage page, String label) throws InterruptedException {
		Thread.sleep(850);
		tap(text(page.getWindow().getDecorView(), label));
	}

	/** Lets the screen's threads and the UI thread run until the answer is there (at most 10 s). */
	public static <T> T await(Callable<T> answer) throws Exception {
		T value = answer.call();
		for (int i = 0; i < 200 && (value == null || Boolean.FALSE.equals(value)); i++) {
			Thread.sleep(50);
			idle();
			value = answer.call();
		}
		return value;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	public static void tap(View view) {
		view.performClick();
		idle();
	}

	/** The shown text view with this text under root, the topmost when several. */
	public static TextView text(View root, String text) {
		TextView found = null;
		if (root.isShown() && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			found = (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView child = text(((ViewGroup) root).getChildAt(i), text);
				found = child != null ? child : found;
			}
		}
		return found;
	}
}
