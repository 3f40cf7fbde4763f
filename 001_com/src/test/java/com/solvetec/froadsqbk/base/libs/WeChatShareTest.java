package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.cn.solvetec.mobileplatform.wxapi.WXEntryActivity;
import com.solvetec.froadsqbk.base.libs.models.IJsCallback;
import com.solvetec.froadsqbk.base.libs.modules.wxshare.ShareModuleManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {

    private final List<String> js = new CopyOnWriteArrayList<String>();
    private final IJsCallback page = new IJsCallback() {
        @Override public void onResponseJs(String callback) { js.add(callback); }
    };

    private Map<String, String> shareRequest() throws Exception {
        File thumb = File.createTempFile("thumb", ".png");
        thumb.deleteOnExit();
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Map<String, String> request = new HashMap<String, String>();
        request.put("type", "0");
        request.put("title", "Offer");
        request.put("description", "A page");
        request.put("thumb", thumb.toURI().toString());
        request.put("media_type", "3");
        request.put("meida_url", "http://localhost:18080/sq/offer.html");
        request.put("functionName", "share.done");
        return request;
    }

    @Test
    public void shareWithoutWeChatReportsNotInstalled() throws Exception {
        BaseLib.start();
        ShareModuleManager.getModuleManager().processShareRequest(shareRequest(), page);
        assertEquals("[javascript:window[\"share\"][\"done\"](\"{\\\"result\\\":\\\"false\\\",\\\"err_msg\\\":\\\"No wechat installed.\\\"}\")]", js.toString());
    }

    @Test
    public void shareAnsweredCancelledReachesThePageThroughWXEntryActivity() throws Exception {
        BaseLib.start();
        WXAPIFactory.setWXAppInstalled(true);
        Application app = RuntimeEnvironment.getApplication();
        ShareModuleManager.getModuleManager().processShareRequest(shareRequest(), page);
        Intent answer = null;
        for (int i = 0; i < 50 && answer == null; i++) {
            Thread.sleep(100);
            answer = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        assertEquals(1, js.size());
        assertTrue(js.get(0), js.get(0).contains("\\\"cancel\\\":\\\"true\\\""));
    }
}
