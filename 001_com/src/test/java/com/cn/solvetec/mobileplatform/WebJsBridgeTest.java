package com.cn.solvetec.mobileplatform;

import static com.cn.solvetec.UI.BankPages.await;
import static com.cn.solvetec.UI.BankPages.idle;
import static com.cn.solvetec.UI.BankPages.js;
import static com.cn.solvetec.UI.BankPages.prompt;
import static com.cn.solvetec.UI.BankPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cn.solvetec.UI.BankPages;
import com.cn.solvetec.UI.MainViewBankPage;
import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.mobileplatform.codec.DesCipher;
import com.cn.solvetec.mobileplatform.store.UsualDao;
import com.karumi.dexter.DexterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankserver.BankServer;

/** The native calls that the bank's pages make through prompt(), as SolvetecGeneralInterFace.handleJsPrompt dispatches them. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {

	private BankServer bank;
	private MainViewBankPage page;
	private String url;

	@Before
	public void showAccountPage() throws Exception {
		bank = BankServer.start(18080, null);
		page = BankPages.open(bank);
		url = BankPages.showPage(page, "账户查询");
	}

	@After
	public void stop() {
		bank.stop();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Dexter's screen, started by a permission request, finds the permission granted. */
	private void grantThroughDexter(String permission) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
		Robolectric.buildActivity(DexterActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		idle();
	}

	@Test
	public void dialogsAndNavigation() throws Exception {
		assertTrue(prompt(page, "nativeMethodName=showMessageOne&title=%E6%8F%90%E7%A4%BA&message=%E5%B7%B2%E6%8F%90%E4%BA%A4"));
		assertEquals("提示", shadowOf(dialog()).getTitle().toString());
		assertEquals("已提交", shadowOf(dialog()).getMessage().toString());
		prompt(page, "nativeMethodName=showMessageTwo&title=t&message=m&funName=confirmed");
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("javascript:window.confirmed('(true)')", js(page));
		prompt(page, "nativeMethodName=showMessageThree&title=t&message=m&funName=answered");
		dialog().cancel();
		idle();
		assertEquals("javascript:window.answered('(false)')", js(page));

		prompt(page, "nativeMethodName=setWebTitle&title=%E6%88%91%E7%9A%84%E8%B4%A6%E6%88%B7");
		assertEquals("我的账户", ((TextView) page.findViewById(R.id.solvetec_title_text)).getText().toString());
		prompt(page, "nativeMethodName=showNativeTitle&titleType=2&title=T&btnName=%E6%98%8E%E7%BB%86&fName=details");
		TextView left = page.findViewById(R.id.solvetec_title_text_left);
		assertEquals("明细", left.getText().toString());
		tap(left);
		assertEquals("javascript:details()", js(page));
		prompt(page, "nativeMethodName=setTempBackEvent&backUrl=backToList");
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals("javascript:backToList()", js(page));

		prompt(page, "nativeMethodName=toBankHome&URL=http%3A%2F%2Fbank.example%2F");
		assertEquals(Uri.parse("http://bank.example/"), shadowOf(page).getNextStartedActivity().getData());
		prompt(page, "nativeMethodName=contactUs&tel=95555");
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		grantThroughDexter(Manifest.permission.CALL_PHONE);
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:95555", dial.getDataString());
		prompt(page, "nativeMethodName=goToMainView");
		assertFalse(page.getWebContainer().isShown());
		assertTrue(page.findViewById(R.id.main_body).isShown());
		prompt(page, "nativeMethodName=SessionTimeOut");
		assertEquals("com.cn.solvetec.UI.LoginPage", await(() -> shadowOf(page).getNextStartedActivity()).getComponent().getClassName());
		assertFalse(AppConfig.loggedIn);
		prompt(page, "nativeMethodName=contactUs&tel=95555"); // a call, asked for with no one logged in, logs no one in
		tap(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertFalse(AppConfig.loggedIn);
		prompt(page, "nativeMethodName=quitWebview");
		assertTrue(page.isFinishing());
	}

	@Test
	public void resourcesAndProgress() throws Exception {
		prompt(page, "nativeMethodName=getCSS&cssName=bank.css&funName=css");
		String sent = js(page).replaceFirst("^javascript:window\\.css\\('(.*)'\\)$", "$1");
		File css = new File(AppConfig.webResDirectory, "bank.css");
		assertEquals(new String(Files.readAllBytes(css.toPath()), StandardCharsets.UTF_8),
				URLDecoder.decode(sent.replace("<SOLVETEC>", "%"), "UTF-8").replace("URLEncoder", " "));
		prompt(page, "nativeMethodName=getJquery&funName=jq");
		String jquery = js(page).replaceFirst("^javascript:window\\.jq\\('(.*)'\\)$", "$1");
		assertTrue(URLDecoder.decode(jquery.replace("<SOLVETEC>", "%"), "UTF-8").replace("URLEncoder", " ").startsWith("/*! jQuery v3"));

		prompt(page, "nativeMethodName=progressDlgStart&message=%E5%8A%A0%E8%BD%BD%E4%B8%AD");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		prompt(page, "nativeMethodName=progressDlgClose");
		assertFalse(progress.isShowing());
		prompt(page, "nativeMethodName=showToastMessage&message=%E6%88%90%E5%8A%9F&time=1");
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		prompt(page, "nativeMethodName=loadApp&packageName=com.example.absent&funName=app");
		assertEquals("javascript:window.app('false')", js(page));
		prompt(page, "nativeMethodName=getAPPVersion&funName=v");
		assertEquals("javascript:window.v('1.0.0')", js(page));
		prompt(page, "nativeMethodName=getMobilePixel&funName=px");
		assertEquals("javascript:window.px('" + page.getScreenSizeInfo() + "')", js(page));

		Thread.sleep(1000); // a later second than the start's import of usual.xml
		prompt(page, "nativeMethodName=UpdateObjTime&number=3");
		UsualDao usual = new UsualDao(page);
		assertEquals("3", DesCipher.decryptFromHex(usual.listActive().get(0).number));
		usual.reset();

		HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
		get.setRequestProperty("Cookie", CookieHolder.CookieHelper.getCookie());
		Matcher pdf = Pattern.compile("href=\"([^\"]*statement\\.pdf[^\"]*)\"").matcher(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		assertTrue(pdf.find());
		prompt(page, "nativeMethodName=showPDF&fName=statement&urlStr=" + Uri.encode(pdf.group(1)));
		Intent viewer = await(() -> shadowOf(page).getNextStartedActivity());
		assertEquals("com.artifex.mupdfdemo.MuPDFActivity", viewer.getComponent().getClassName());
		assertTrue(new String(Files.readAllBytes(new File(viewer.getData().getPath()).toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	@Test
	public void cardAndDeviceInfo() throws Exception {
		prompt(page, "nativeMethodName=cardinfo&funName=card");
		assertEquals("javascript:window.card('|version:01')", js(page));
		prompt(page, "nativeMethodName=getBankNo&funName=bank");
		assertEquals("javascript:window.bank('')", js(page));
		prompt(page, "nativeMethodName=sendPayeeInfo&payee=b&payeeName=n&money=1&url=u&para=&funName=payee");
		assertEquals("javascript:window.payee('1')", js(page));
		prompt(page, "nativeMethodName=updateKey&trnKey=k1&macKey=k2&version=02&sign=s&rand=r&funName=keys");
		assertEquals("javascript:window.keys('false')", await(() -> js(page).contains("keys") ? js(page) : null));
		prompt(page, "nativeMethodName=inNFC");
		assertTrue(page.isInNfc);

		prompt(page, "nativeMethodName=getLocalCityName&waitFlag=true&funName=city"); // no known location here: no city
		assertEquals("javascript:window.city('')", await(() -> js(page).contains("city") ? js(page) : null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
				c.addRow(new Object[] {"李四", "+86 139-0000-0002"});
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		prompt(page, "nativeMethodName=getContactNumber&funName=picked");
		grantThroughDexter(Manifest.permission.READ_CONTACTS);
		ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(12, chooser.requestCode);
		shadowOf(page).receiveResult(chooser.intent, -1, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		idle();
		assertEquals("javascript:picked(\"李四,13900000002\")", js(page));
	}

	@Test
	public void unknownNativeMethodIsLeftToTheWebView() {
		String before = js(page);
		assertFalse(prompt(page, "nativeMethodName=getUserCustomSetting&funName=f"));
		assertEquals(before, js(page));
	}
}
