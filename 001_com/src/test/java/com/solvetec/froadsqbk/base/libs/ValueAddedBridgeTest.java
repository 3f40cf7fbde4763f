package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;
import com.cn.solvetec.mobileplatform.wxapi.WXEntryActivity;
import com.karumi.dexter.DexterActivity;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockSettingActivity;
import com.solvetec.froadsqbk.base.libs.services.NotificationService;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The value-added pages' calls, as a page sends them through prompt() to ValueAddedMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ValueAddedBridgeTest {

    private static final String INDEX = "http://localhost:18080/sq/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private ValueAddedMainActivity screen;
    private WebView web;

    @Before
    public void openThePages() throws Exception {
        BaseLib.start();
        screen = open(new Intent());
    }

    private ValueAddedMainActivity open(Intent intent) {
        ValueAddedMainActivity activity = Robolectric.buildActivity(ValueAddedMainActivity.class, intent).setup().get();
        web = (WebView) activity.findViewById(com.cn.solvetec.mobileplatform.R.id.webview);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        BaseLib.idle();
        return activity;
    }

    /** The page calls prompt(json); answers the script that the app ran in the page last. */
    private String page(String json) {
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override public void onJsResultComplete(JsResult r) { }
        });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, INDEX, json, "", result);
        BaseLib.idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private String awaitScript(String prefix) throws InterruptedException {
        for (int i = 0; i < 50 && !shadowOf(web).getLastLoadedUrl().startsWith(prefix); i++) {
            Thread.sleep(100);
            BaseLib.idle();
        }
        return shadowOf(web).getLastLoadedUrl();
    }

    private void network(NetworkInfo info) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void deviceAndNetworkInfoAndTheErrorViewWithoutNetwork() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("javascript:window.dev('{\"devicesToken\":\"a1b2c3\"}')", page("{\"nativeMethodName\":\"FFT_GetDevicesToken_Service\",\"functionName\":\"dev\"}"));
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("javascript:window.net('{\"connected\":\"true\",\"type\":\"wifi\"}')", page("{\"nativeMethodName\":\"FFT_GetNetworkInfo_Service\",\"functionName\":\"net\"}"));

        network(null);
        assertEquals("javascript:window.net('{\"connected\":\"false\",\"type\":\"\"}')", page("{\"nativeMethodName\":\"FFT_GetNetworkInfo_Service\",\"functionName\":\"net\"}"));
        page("{\"nativeMethodName\":\"FFT_GeneratePayCode_Service\",\"functionName\":\"pay\",\"qrCodeCallback\":\"qr\"}");
        assertEquals(View.VISIBLE, screen.findViewById(com.cn.solvetec.mobileplatform.R.id.valueadded_laod_error_layout).getVisibility());
        assertEquals(app.getString(com.cn.solvetec.mobileplatform.R.string.welcome_nonet_message),
                ((TextView) screen.findViewById(com.cn.solvetec.mobileplatform.R.id.load_error_msg)).getText().toString());
    }

    @Test
    public void theKeypadAnswersWhatWasTyped() throws Exception {
        shadowOf(screen).setCurrentFocus(web); // the tap on the page's password field
        page("{\"nativeMethodName\":\"FFT_CipherKeyboard_Service\",\"fft_type\":\"0\",\"fft_Parameter\":\"pay\",\"functionName\":\"pwd\"}");
        View keys = shadowOf(app).getLatestPopupWindow().getContentView();
        for (String key : new String[] { "1", "3", "5", "7", "9", "0", app.getString(com.cn.solvetec.mobileplatform.R.string.docardaction_enter) }) {
            ArrayList<View> found = new ArrayList<View>();
            keys.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
        String answer = awaitScript("javascript:window.pwd(");
        assertTrue(answer, answer.endsWith("\"length\":\"6\",\"fft_Parameter\":\"pay\"}')"));
    }

    /** A photo taken and a picture picked reach the page as the picture's Base64 text, on one line. */
    @Test
    public void aPhotoTakenAndAPicturePickedReachThePageAsBase64() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        page("{\"nativeMethodName\":\"FFT_Take_Photo_Service\",\"functionName\":\"photo\"}");
        Robolectric.buildActivity(DexterActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        BaseLib.idle();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        picture(new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        BaseLib.idle();
        assertPicture("FFT_Take_Photo_Service_CallBack", shadowOf(web).getLastLoadedUrl());

        page("{\"nativeMethodName\":\"FFT_Get_Photo_Service\",\"functionName\":\"pic\"}");
        Intent pick = shadowOf(screen).getNextStartedActivity();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "shop.png");
        Uri chosen = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor file = app.getContentResolver().query(chosen, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        file.moveToFirst();
        new File(file.getString(0)).getParentFile().mkdirs();
        picture(new FileOutputStream(file.getString(0)));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        BaseLib.idle();
        assertPicture("pic", shadowOf(web).getLastLoadedUrl());
    }

    private static void picture(FileOutputStream out) throws Exception {
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static void assertPicture(String callback, String script) {
        Matcher answer = Pattern.compile("javascript:window\\." + callback + "\\('\\{\"name\":\"[^\"]+\",\"img\":\"([A-Za-z0-9+/]+=*)\"\\}'\\)").matcher(script);
        assertTrue(script, answer.matches());
        byte[] png = Base64.decode(answer.group(1), Base64.DEFAULT);
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length) != null);
    }

    @Test
    public void aGestureIsSetFromThePageAndThenReportedSet() {
        page("{\"nativeMethodName\":\"FFT_AccountOperate_Service\",\"optType\":\"1\",\"uniqueAccount\":\"user42\",\"uniqueAccountId\":\"42\"}");
        assertEquals("javascript:window.isSet('{\"state\":\"0\"}')", page("{\"nativeMethodName\":\"FFT_IsSetGesturePwd_Service\",\"functionName\":\"isSet\"}"));
        page("{\"nativeMethodName\":\"FFT_SetGesturePwd_Service\",\"functionName\":\"set\"}");
        Intent setting = shadowOf(screen).getNextStartedActivity();
        GestureLockSettingActivity lock = Robolectric.buildActivity(GestureLockSettingActivity.class, setting).setup().get();
        BaseLib.idle();
        View view = lock.findViewById(R.id.sq_base_gesture_lock_view);
        BaseLib.draw(lock, view, 1, 5, 9, 8);
        BaseLib.draw(lock, view, 1, 5, 9, 8);
        assertEquals("javascript:window.set('{\"state\":\"0\"}')", shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:window.isSet('{\"state\":\"1\"}')", page("{\"nativeMethodName\":\"FFT_IsSetGesturePwd_Service\",\"functionName\":\"isSet\"}"));
    }

    @Test
    public void aShareToQqWithoutQqAndOneCancelledInWeChatComeBackToThePage() throws Exception {
        assertEquals("javascript:window.FFT_Share_Service_CallBack('{\"result\":\"false\",\"err_msg\":\"未安装qq\"}')",
                page("{\"nativeMethodName\":\"FFT_Share_Service\",\"type\":\"2\",\"media_type\":\"1\",\"title\":\"Offer\",\"meida_url\":\"" + INDEX + "\"}"));

        WXAPIFactory.setWXAppInstalled(true);
        File thumb = File.createTempFile("thumb", ".png");
        thumb.deleteOnExit();
        picture(new FileOutputStream(thumb));
        page("{\"nativeMethodName\":\"FFT_Share_Service\",\"type\":\"0\",\"title\":\"Offer\",\"description\":\"A page\",\"thumb\":\""
                + thumb.toURI() + "\",\"media_type\":\"3\",\"meida_url\":\"" + INDEX + "\",\"functionName\":\"shared\"}");
        Intent answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            Thread.sleep(100);
            answer = shadowOf(app).getNextStartedActivity();
        }
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        BaseLib.idle();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:window[\"shared\"](\"{\\\"cancel\\\":\\\"true\\\""));
    }

    @Test
    public void storageAndTheTopBarAndAnUnknownCall() {
        page("{\"nativeMethodName\":\"setStorage\",\"name\":\"city\",\"value\":\"Hefei\"}");
        assertEquals("javascript:window.st('{\"name\":\"city\",\"value\":\"Hefei\"}')", page("{\"nativeMethodName\":\"getStorage\",\"name\":\"city\",\"functionName\":\"st\"}"));
        // quotes in what was stored stay inside the page's string
        page("{\"nativeMethodName\":\"setStorage\",\"name\":\"city\",\"value\":\"it's \\\"Hefei\\\"\"}");
        assertEquals("javascript:window.st('{\"name\":\"city\",\"value\":\"it\\'s \\\\\"Hefei\\\\\"\"}')", page("{\"nativeMethodName\":\"getStorage\",\"name\":\"city\",\"functionName\":\"st\"}"));

        View bar = screen.findViewById(com.cn.solvetec.mobileplatform.R.id.solvetec_title_title);
        page("{\"nativeMethodName\":\"FFT_DisplayTopBar_Service\"}");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("javascript:window.head('{\"flag\":\"yes\"}')", page("{\"nativeMethodName\":\"FFT_IsCanHideHead_Service\",\"functionName\":\"head\"}"));
        assertEquals(View.GONE, bar.getVisibility());

        assertEquals("javascript:window.head('{\"flag\":\"yes\"}')", page("{\"nativeMethodName\":\"FFT_NoSuchCall\",\"functionName\":\"head\"}"));
    }

    /** The pay-code screen hands its scan and order results to the page's host as CodeOnPayActivity names it. */
    @Test
    public void thePayCodeScreensResultsReachThePage() {
        page("{\"nativeMethodName\":\"FFT_GeneratePayCode_Service\",\"functionName\":\"order\",\"qrCodeCallback\":\"javascript:window.qr\",\"requireGestureValidation\":\"false\"}");
        Handler host = UIHandlerManger.getInstance().getSpecifiedHandler(ValueAddedMainActivity.class.getName());
        for (Intent result : new Intent[] { new Intent().putExtra("result", "6222"), new Intent().putExtra("status", "1").putExtra("orderId", "42"),
                new Intent().putExtra("result", "it's \"6222\"") }) {
            Message m = Message.obtain(host, Activity.RESULT_OK);
            m.getData().putParcelable("request_for_activity_switch", result);
            m.sendToTarget();
            BaseLib.idle();
            assertEquals(result.hasExtra("status") ? "javascript:window.order('{\"status\":\"1\",\"orderId\":\"42\"}')"
                    : "6222".equals(result.getStringExtra("result")) ? "javascript:window.qr('{\"crcodeResult\":\"6222\"}')"
                    // quotes in the scanned text stay inside the page's string
                    : "javascript:window.qr('{\"crcodeResult\":\"it\\'s \\\\\"6222\\\\\"\"}')", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void aNoticeIsScheduledAndItsTapOpensItsPage() throws Exception {
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        String url = "http://localhost:18080/sq/sale.html";
        assertEquals("javascript:window.n('{\"success\":\"true\"}')", page("{\"nativeMethodName\":\"FFT_Notice_Service\",\"url\":\"" + url
                + "\",\"time\":" + (System.currentTimeMillis() + 300) + ",\"name\":\"Flash sale\",\"desc\":\"Starts now\",\"functionName\":\"n\"}"));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 30 && notifications.size() == 0; i++) {
            Thread.sleep(100);
        }
        service.destroy();
        open(shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
