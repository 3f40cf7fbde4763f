/*
 * Shares a web page to WeChat chat or timeline for JavaScript callers and reports results as a
 * javascript: URL that calls a named window function. onAppStart creates and registers the WeChat
 * API when the social bank has an app key. processShareRequest checks the request map, stores the
 * callback name and executor in fields, and downloads the thumbnail on a new thread before
 * sending. Failures found before sending are answered at once, while later results come through
 * shareResponse from the same fields. Each answer clears the executor, so a later shareResponse
 * does nothing until the next request stores a new one.
 */
package com.solvetec.froadsqbk.base.libs.modules.wxshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.Module;
import com.solvetec.froadsqbk.base.libs.models.IJsCallback;
import com.solvetec.froadsqbk.base.libs.models.SocialBank;
import com.solvetec.froadsqbk.base.libs.utils.ResourceUtil;
import com.cn.solvetec.Util.Logger;
import android.text.TextUtils;
import com.solvetec.froadsqbk.base.libs.utils.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareModuleManager implements Module {

    private SocialBank mSocialBank;
    private static final String LOG_TAG = "ShareModuleManager";

    // 分享到微信
    private static final String SHARE_TYPE_WECHAT                 = "0";

    // 分享到朋友圈
    private static final String SHARE_TYPE_TIMELINE               = "1";

    // 分享链接
    private static final String SHARE_DATA_TYPE_URL               = "3";

    /**
     * Result codes given to shareResponse; getShareCallbackData maps them to result or cancel
     * keys.
     */
    public static final String  SHARE_RESULT_SUCCESS              = "0";
    public static final String  SHARE_RESULT_FAIL                 = "1";
    public static final String  SHARE_RESULT_CANCEL               = "2";

    /**
     * Null until onAppStart finds a non-empty WeChat app key; processShareRequest treats null as
     * WeChat not installed.
     */
    IWXAPI wxApi;

    /**
     * Dotted path of the JavaScript function for the current request, taken from the
     * "functionName" entry.
     */
    String mCallback;

    IJsCallback mCallbackExecutor;

    public ShareModuleManager() {
        mSocialBank = SQApplication.getApp().getSocialBank();
    }

    /**
     * Adds key=value as a query parameter. Examples: "a" becomes "a?k=v", "a?x=1" becomes
     * "a?x=1&k=v", and "a?x=1#f" becomes "a?x=1&k=v#f", with the parameter placed before the
     * fragment.
     */
    final String appendQueryStringForURI(String baseconfigURI, String appendQueryKey, String appendQueryValue) {
        int start = baseconfigURI.indexOf("?");
        int end = baseconfigURI.indexOf("#");

        String data = null;
        if (start == -1) {
            data = baseconfigURI + "?" + appendQueryKey + "=" + appendQueryValue;
        } else if (end == -1) {
            data = baseconfigURI + "&" + appendQueryKey + "=" + appendQueryValue;
        } else {
            data = baseconfigURI.substring(0, end) + "&" + appendQueryKey + "=" + appendQueryValue + baseconfigURI.substring(end);
        }
        return data;
    }

    /**
     * Compresses to JPEG at quality 100 and returns the bytes. When needRecycle is true the bitmap
     * is recycled after compressing, so the caller must not use it again; both share branches pass
     * true.
     */
    final byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Looks up the instance that ModulesManager holds under this class's name, the same key
     * getModuleKey returns; the cast relies on that registration.
     */
    public static synchronized ShareModuleManager getModuleManager() {
        return (ShareModuleManager) ModulesManager.getInstance().getModuleManager(ShareModuleManager.class.getName());
    }

    @Override
    public String getModuleKey() {
        return ShareModuleManager.class.getName();
    }

    /**
     * Builds the JSON by code: success sets result "true", cancel sets cancel "true", fail sets
     * result "false", each with err_msg; an unknown code leaves "{}". Example: functionName
     * "app.share" gives javascript:window["app"]["share"](...), with the JSON passed as a quoted
     * string.
     */
    public String getShareCallbackData(String functionName, String code, String result) {
        JSONObject jsonObj = new JSONObject();
        try {
            if (SHARE_RESULT_SUCCESS.equals(code)) {
                jsonObj.put("result", "true");
                jsonObj.put("err_msg", result);
            } else if (SHARE_RESULT_CANCEL.equals(code)) {
                jsonObj.put("cancel", "true");
                jsonObj.put("err_msg", result);
            } else if (SHARE_RESULT_FAIL.equals(code)) {
                jsonObj.put("result", "false");
                jsonObj.put("err_msg", result);
            }
        } catch (JSONException e) {
            Logger.debug(LOG_TAG, "Exception " + e.getMessage());
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("javascript:window");
        // The split uses the regex "\\.", so each dot-separated segment becomes its own quoted
        // bracket key.
        for (String part : functionName.split("\\.")) {
            buffer.append('[');
            buffer.append(JSONObject.quote(part));
            buffer.append(']');
        }
        buffer.append('(');
        // The JSON text is quoted again, so the JavaScript function receives a string that it has
        // to parse.
        buffer.append(JSONObject.quote(jsonObj.toString()));
        buffer.append(')');
        return buffer.toString();
    }

    @Override
    public void onAppStart() {
    	// Without a key, wxApi stays null and every later share fails as not installed.
    	String newAppKey = mSocialBank.getWechatAppKey();
    	if (!TextUtils.isEmpty(newAppKey)) {
	    	wxApi = WXAPIFactory.createWXAPI(SQApplication.getAppContext().getApplicationContext(), newAppKey, true);
            wxApi.registerApp(newAppKey);
    	}
    }

    @Override
    public void onModuleEvent(ModuleEvent event) {
    }

    @Override
    public void onModuleUpgrade(String oldVersion, String newVersion) {
    }

    /**
     * Requires non-empty type, media_type, title, thumb and meida_url; description may be missing.
     * Without functionName the method does nothing and sends no response. A missing required field
     * is answered as a failure at once.
     */
    public void processShareRequest(Map<String, String> dataMap, IJsCallback callback) {
        mCallbackExecutor = callback;
        
        final String shareType = dataMap.get("type");
        final String title = dataMap.get("title");
        final String descriptioni = dataMap.get("description");
        final String thumb = dataMap.get("thumb");
        String content = dataMap.get("media_type");
        final String mediaUrl = dataMap.get("meida_url");
        mCallback = dataMap.get("functionName");

        if (!TextUtils.isEmpty(mCallback)) {
            if (!TextUtils.isEmpty(shareType) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(thumb)
                    && !TextUtils.isEmpty(mediaUrl)) {
                // Answered synchronously, and the executor is cleared before the toast shows.
                if (wxApi == null || !wxApi.isWXAppInstalled()) {
                    String json = getShareCallbackData(mCallback, SHARE_RESULT_FAIL, "No wechat installed.");
                    mCallbackExecutor.onResponseJs(json);
                    mCallbackExecutor = null;
                    Context appCtx = SQApplication.getAppContext();
                    ToastUtil.showMessage(appCtx, appCtx.getString(ResourceUtil.getIdByName(appCtx, "string", "sq_str_wechat_not_install")));
                    return;
                }
                // The thumbnail download and the send run on a new thread because URL.openStream
                // blocks, and Android forbids network access on the main thread.
                Runnable r = new Runnable() {
                    public void run() {
                        // 处理缩略图
                        URL url;
                        Bitmap bitmap;
                        try {
                            url = new URL(thumb);
                            InputStream in = url.openStream();
                            try {
                                bitmap = BitmapFactory.decodeStream(in);
                            } finally {
                                in.close();
                            }
                            
                            // decodeStream returns null when the data is not an image; that case
                            // is answered directly, without shareResponse.
                            if(bitmap == null){
                                String json = getShareCallbackData(mCallback, SHARE_RESULT_FAIL, "Thumb is null.");
                                mCallbackExecutor.onResponseJs(json);
                                mCallbackExecutor = null;
                                return;
                            }
                        } catch (MalformedURLException e) {
                            // URL and IO errors are reported through shareResponse, which answers
                            // only while an executor is still stored.
                            e.printStackTrace();
                            shareResponse(SHARE_RESULT_FAIL, "Thumb url is invalid.");
                            return;
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            shareResponse(SHARE_RESULT_FAIL, "Thumb load failed.");
                            return;
                        }

                        // Type "0" sends a web page with mediaUrl as its address to a chat
                        // session.
                        if (SHARE_TYPE_WECHAT.equals(shareType)) {
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            WXWebpageObject webpage = new WXWebpageObject();
                            if (SHARE_DATA_TYPE_URL.equals(SHARE_DATA_TYPE_URL)) {
                                webpage.webpageUrl = mediaUrl;
                            }

                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = title;
                            msg.description = descriptioni;

                            msg.thumbData = bmpToByteArray(bitmap, true);
                            // The current time in milliseconds, as a string, serves as the
                            // transaction id of the request.
                            req.transaction = String.valueOf(new Date().getTime());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                            Logger.debug(LOG_TAG, "send req to wx with a wx session.");
                            wxApi.sendReq(req);
                        } else if (SHARE_TYPE_TIMELINE.equals(shareType)) {
                            // Type "1" sends mediaUrl as a text object to the timeline. Any other
                            // type sends nothing and gets no response.
                            WXMediaMessage.IMediaObject mediaObj = null;

                            if (mediaObj == null) {
                                // Check whether the wx version support to
                                // timeline or not.
                                int wxSdkVersion = wxApi.getWXAppSupportAPI();
                                // Below this minimum supported API value only a toast shows, and
                                // the JavaScript callback is not answered.
                                if (wxSdkVersion < 0x21020001) {
                                    // WX version is too low to support to WX
                                    // TimeLine.
                                    Context appCtx = SQApplication.getAppContext();
                                    ToastUtil.showMessage(appCtx, appCtx.getString(ResourceUtil.getIdByName(appCtx, "string", "sq_base_wechat_too_low_to_support")));
                                    return;
                                }
                                WXTextObject textObj = new WXTextObject();
                                textObj.text = mediaUrl;
                                mediaObj = textObj;
                            }

                            // Send the content to wx timeline.
                            WXMediaMessage msg = new WXMediaMessage();
                            // This bitmap is recycled by bmpToByteArray below, after which it is
                            // no longer used.
                            msg.mediaObject = mediaObj;
                            msg.title = title;
                            msg.description = descriptioni;
                            msg.thumbData = bmpToByteArray(bitmap, true);

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = String.valueOf(new Date().getTime());
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                            Logger.debug(LOG_TAG, "send req to wx with a wx session.");
                            wxApi.sendReq(req);
                        }
                    }
                };
                // processShareRequest returns before the send completes; the result arrives later
                // through shareResponse.
                Thread t = new Thread(r);
                t.start();
            } else {
                String json = getShareCallbackData(mCallback, SHARE_RESULT_FAIL, "Some required data is null.");
                mCallbackExecutor.onResponseJs(json);
                mCallbackExecutor = null;
            }
        }
    }

    /**
     * Answers only when an executor is stored and a callback name is set. It clears the executor
     * afterwards, so repeated responses for the same request are ignored.
     */
    public void shareResponse(String code, String result) {
        if (mCallbackExecutor != null) {
            if (!TextUtils.isEmpty(mCallback)) {
                String json = getShareCallbackData(mCallback, code, result);
                mCallbackExecutor.onResponseJs(json);
                mCallbackExecutor = null;
            }
        }
    }
}
