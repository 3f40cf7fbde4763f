package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.solvetec.Util.CookieHolder;
import com.cn.solvetec.keyboard.PswdKeyBoardWin;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.b.HttpManager;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.karumi.dexter.DexterActivity;
import com.solvetec.app.zxing.activity.MipcaActivityCapture;
import com.solvetec.froadsqbk.base.libs.modules.codeonpay.views.CodeOnPayActivity;
import com.solvetec.froadsqbk.base.libs.modules.codeonpay.views.CodeOnPayPwdPopWindow;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;
import com.solvetec.froadsqbk.base.libs.utils.QrCodeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import bankserver.BankServer;

/** The pay-code screen, opened as the page's FFT_GeneratePayCode_Service opens it (event 3), against the bank's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayCodeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BankServer server;
    private WebView web;
    private ActivityController<CodeOnPayActivity> controller;
    private CodeOnPayActivity screen;

    @Before
    public void start() throws Exception {
        server = BankServer.start(18080, null);
        BaseLib.start();
        web = (WebView) Robolectric.buildActivity(ValueAddedMainActivity.class).setup().get()
                .findViewById(com.cn.solvetec.mobileplatform.R.id.webview);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void showsTheIssuedCodeAsTextQrAndBarCodeAndRefreshGetsANewOne() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        open(true);
        final String code = code();
        assertTrue(text(R.id.code_on_pay_bar_code_txt).matches("\\d{4} \\d{4} \\d{4} \\d{4} \\d{6}"));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        Bitmap qr = image(screen.findViewById(R.id.code_on_pay_qrcode_img));
        assertEquals(width * 5 / 8, qr.getWidth());
        assertEquals(code, decode(qr));
        Bitmap bar = image(screen.findViewById(R.id.code_on_pay_barcode_img));
        assertEquals(width / 5, bar.getHeight());
        assertEquals(code, decode(bar));
        assertTrue(PreferenceManager.getCodeInfoSavedFlag("M001"));
        assertEquals(200 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001);

        View guide = screen.findViewById(R.id.code_on_pay_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        screen.findViewById(R.id.title_more_img_btn).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());

        screen.findViewById(R.id.code_on_pay_refresh_layout).performClick();
        await(() -> !code.equals(code()));
        assertFalse(screen.findViewById(R.id.code_on_pay_refresh_layout).isEnabled());
        assertEquals(app.getString(R.string.sq_code_on_pay_refreshed_description), text(R.id.code_on_pay_refresh_txt));

        controller.pause();
        assertEquals(51 / 255f, screen.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void aTappedCodeOpensLargeAndATapClosesIt() throws Exception {
        open(true);
        screen.findViewById(R.id.code_on_pay_qrcode_img).performClick();
        PopupWindow large = shadowOf(app).getLatestPopupWindow();
        Bitmap qr = image(large.getContentView().findViewById(R.id.code_on_pay_code_img));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, qr.getWidth());
        assertEquals(code(), decode(qr));
        large.getContentView().performClick();
        assertFalse(large.isShowing());

        screen.findViewById(R.id.code_on_pay_barcode_img).performClick();
        large = shadowOf(app).getLatestPopupWindow();
        assertEquals(90f, large.getContentView().getRotation(), 0);
        assertEquals(text(R.id.code_on_pay_bar_code_txt),
                ((TextView) large.getContentView().findViewById(R.id.code_on_pay_bar_code_txt)).getText().toString());
        assertEquals(code(), decode(image(large.getContentView().findViewById(R.id.code_on_pay_code_img))));
    }

    @Test
    public void aScannedCodeGoesToThePageAndTheScreenCloses() throws Exception {
        open(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        System.clearProperty("scanner.image");
        scan();
        assertFalse(screen.isFinishing());

        File png = File.createTempFile("scan", ".png");
        png.deleteOnExit();
        BitMatrix qr = new QRCodeWriter().encode("shop-4711", BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 200 * 200; i++) {
            img.setRGB(i % 200, i / 200, qr.get(i % 200, i / 200) ? 0 : 0xFFFFFF);
        }
        ImageIO.write(img, "png", png);
        System.setProperty("scanner.image", png.getPath());
        scan();
        assertEquals("javascript:window.qr('{\"crcodeResult\":\"shop-4711\"}')", shadowOf(web).getLastLoadedUrl());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTillsOrderIsPaidWithThePasswordTheServerChecks() throws Exception {
        open(true);
        String order = server.charge(code(), "12.50");
        await(() -> shadowOf(app).getLatestPopupWindow() instanceof CodeOnPayPwdPopWindow);
        PopupWindow pwd = shadowOf(app).getLatestPopupWindow();
        enterPassword(pwd, "111111");
        await(() -> "支付密码错误".equals(alert()));
        assertFalse(screen.isFinishing());

        enterPassword(pwd, "246802");
        await(() -> screen.isFinishing());
        assertEquals("javascript:window.order('{\"status\":\"1\",\"orderId\":\"" + order + "\"}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anOrderIsCancelledOrLeftToThePageForAForgottenPassword() throws Exception {
        open(true);
        server.charge(code(), "8.00");
        await(() -> shadowOf(app).getLatestPopupWindow() instanceof CodeOnPayPwdPopWindow);
        final PopupWindow pwd = shadowOf(app).getLatestPopupWindow();
        pwd.getContentView().findViewById(R.id.code_on_pay_order_cancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "订单已取消".equals(alert()));
        assertFalse(pwd.isShowing());

        String order = server.charge(code(), "9.00");
        await(() -> shadowOf(app).getLatestPopupWindow() != pwd);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.code_on_pay_forget_pwd).performClick();
        idle();
        assertEquals("javascript:window.order('{\"status\":\"3\",\"orderId\":\"" + order + "\"}')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutALoggedInCustomerTheServerIssuesNoCode() throws Exception {
        open(false);
        await(() -> alert() != null);
        assertEquals("会话超时，请重新登录", alert());
        assertEquals("", text(R.id.code_on_pay_bar_code_txt));
        // a width below the bar code's least one draws it at the least one, each row the same
        Bitmap bar = QrCodeUtil.encodeAsBarBitmap("1234567890123456789012", 20, 10);
        int[] top = new int[bar.getWidth()];
        int[] bottom = new int[bar.getWidth()];
        bar.getPixels(top, 0, bar.getWidth(), 0, 0, bar.getWidth(), 1);
        bar.getPixels(bottom, 0, bar.getWidth(), 0, bar.getHeight() - 1, bar.getWidth(), 1);
        assertArrayEquals(top, bottom);
    }

    @Test
    public void thirdPartyPayAnswersUnpaid() {
        page("{\"nativeMethodName\":\"FFT_ThirdPlatformPay_Service\",\"orderNo\":\"77\",\"pickupUrl\":\"http://localhost:18080/shop/paid\"}");
        assertEquals("http://localhost:18080/shop/paid?payResult=0", shadowOf(web).getLastLoadedUrl());
    }

    /** The page asks for the pay code; with loggedIn, the app's session is the customer's first (behind the login). */
    private void open(boolean loggedIn) throws Exception {
        HttpManager.sendRequest(AppConfig.getUniformUrl(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><TYPE>TOKEN</TYPE></ROOT>");
        if (loggedIn) {
            server.signIn(CookieHolder.CookieHelper.getCookie(), "100000000000000001");
        }
        page("{\"nativeMethodName\":\"FFT_GeneratePayCode_Service\",\"functionName\":\"order\",\"qrCodeCallback\":\"javascript:window.qr\","
                + "\"requireGestureValidation\":\"false\",\"memberCode\":\"M001\"}");
        controller = Robolectric.buildActivity(CodeOnPayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        screen = controller.get();
        if (loggedIn) {
            await(() -> !code().isEmpty());
        }
    }

    /** The scan button, the permission (through Dexter's screen), the scanner and its answer. */
    private void scan() {
        screen.findViewById(R.id.scan_code_pay_btn).performClick();
        Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        Intent scanner = shadowOf(app).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scanner.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(MipcaActivityCapture.class, scanner).setup().get();
        shadowOf(screen).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
    }

    /** A touch on the popup's field opens the keypad; the digits, then OK. */
    private void enterPassword(PopupWindow pwd, String digits) throws Exception {
        View field = pwd.getContentView().findViewById(R.id.code_on_pay_pwd_edt);
        final PopupWindow before = shadowOf(app).getLatestPopupWindow();
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        await(() -> shadowOf(app).getLatestPopupWindow() instanceof PswdKeyBoardWin && shadowOf(app).getLatestPopupWindow() != before);
        View keypad = shadowOf(app).getLatestPopupWindow().getContentView();
        for (char c : digits.toCharArray()) {
            key(keypad, String.valueOf(c)).performClick();
        }
        keypad.findViewWithTag(12).performClick();
    }

    /** The page calls prompt(json). */
    private void page(String json) {
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://localhost:18080/sq/index.html", json, "",
                new JsPromptResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult r) {
                    }
                }));
        idle();
    }

    private static Button key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button b = key(((ViewGroup) view).getChildAt(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String code() {
        return text(R.id.code_on_pay_bar_code_txt).replace(" ", "");
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Bitmap image(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's requests run (the clock moves on, so its polls come too) until done. */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.call());
    }
}
