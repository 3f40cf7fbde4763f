package com.cn.solvetec.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cn.solvetec.mobileplatform.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** What a person does on the screens: taps a text, types on the secure keypad; and what ends a request thread that meets a blank. */
final class Person {
	private static volatile Throwable crash;

	/** Taps the view showing text on the activity's screen, once it shows (800 ms after the last tap, as page/RapidClickGuard wants). */
	static void tap(Activity activity, String text) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		StartApp.runUntil(() -> find(root, text, TextView.class) != null);
		Thread.sleep(800);
		find(root, text, TextView.class).performClick();
	}

	/** Taps the field (800 ms after the last tap), presses the keys of text on the keypad it opens, then OK. */
	static void type(View field, String text) throws InterruptedException {
		Thread.sleep(800);
		field.performClick();
		if (find(pad(), text.substring(0, 1), Button.class) == null) {
			press("123"); // the card number pad opens on letters
		}
		for (char c : text.toCharArray()) {
			press(String.valueOf(c));
		}
		press("确定");
	}

	/** Presses the key of the open keypad that shows label. */
	static void press(String label) {
		find(pad(), label, Button.class).performClick();
	}

	private static View pad() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The alert dialog showing message, once it shows. */
	static AlertDialog dialog(String message) {
		StartApp.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(message, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static View find(View v, String text, Class<? extends TextView> kind) {
		if (v.isShown() && kind.isInstance(v) && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text, kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Logs in on the login screen (phone-state permission granted): GETSESSION and TOKEN go out, and
	 * the login request stops at the blank padding, leaving the app's no-card keys and the stand-in's session.
	 */
	static void logIn(LoginPage page, String number, String password) throws InterruptedException {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		type(page.findViewById(R.id.card_number), number);
		type(page.findViewById(R.id.password_number), password);
		watchThreads();
		page.findViewById(R.id.main_login_submit).performClick();
		assertStoppedAtBlankPadding();
	}

	/** Catches what ends a request thread from now on. */
	static void watchThreads() {
		crash = null;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash = e);
	}

	/** The blank padding of codec/NoCardAdapter.padToBlock (line 135) ends the request thread at its substring. */
	static void assertStoppedAtBlankPadding() {
		StartApp.runUntil(() -> crash != null);
		assertTrue(String.valueOf(crash), crash instanceof StringIndexOutOfBoundsException);
		assertEquals("padToBlock", Arrays.stream(crash.getStackTrace())
				.filter(f -> f.getClassName().endsWith("NoCardAdapter")).findFirst().get().getMethodName());
	}
}
