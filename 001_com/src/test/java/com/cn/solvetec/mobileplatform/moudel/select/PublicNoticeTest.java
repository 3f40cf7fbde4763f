package com.cn.solvetec.mobileplatform.moudel.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cn.solvetec.UI.NoticeWeb;
import com.cn.solvetec.mobileplatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class PublicNoticeTest {

    /** The list's request leaves its head blank in the code (UpdateUtil.queryInfos), so the bank answers it with its error reply. */
    @Test
    public void theNoticeListEndsInTheDataErrorTheBlankRequestGets() throws Exception {
        BankServer bank = BankServer.start(18080, null);
        try {
            Robolectric.buildActivity(PublicNoticeActivity.class).setup();
            AlertDialog dialog = null;
            for (int i = 0; i < 50 && (dialog == null || dialog instanceof ProgressDialog); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            }
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.basemainactivity_dataexception),
                    shadowOf(dialog).getMessage().toString());
        } finally {
            bank.stop();
        }
    }

    /** The user leaves the list before the bank's reply comes: the closed screen shows no error dialog. */
    @Test
    public void aReplyAfterTheListIsLeftOpensNoDialog() throws Exception {
        BankServer bank = BankServer.start(18080, null);
        try {
            // left at once, before the main thread takes the reply
            Robolectric.buildActivity(PublicNoticeActivity.class).create().get().finish();
            for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        } finally {
            bank.stop();
        }
    }

    @Test
    public void aNoticePageGetsItsStyleAndGoesBack() {
        String url = "http://localhost:18080/?notice=1";
        NoticeWeb page = Robolectric.buildActivity(NoticeWeb.class, new Intent().putExtra("url", url)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.notice_web);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override public void onJsResultComplete(JsResult r) { }
        });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "nativeMethodName=getCSS&cssName=notice.css&funName=setStyle", "", result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:setStyle(\"error\");", shadowOf(web).getLastLoadedUrl()); // the app ships no notice.css
        // the page's own prompt, no call of the app's: left to the WebView
        assertFalse(shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "请输入手机号", "", result));
        assertFalse(page.isFinishing());
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "nativeMethodName=back2Note", "", result);
        assertTrue(page.isFinishing());
    }
}
