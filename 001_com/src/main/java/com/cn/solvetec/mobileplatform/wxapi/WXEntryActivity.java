/*
 * Receives WXAPI callbacks: each launching or new intent goes to IWXAPI.handleIntent, which calls
 * onReq or onResp, and both finish the activity. onResp turns the response's error code into a
 * result code and message and reports them to ShareModuleManager.
 */
package com.cn.solvetec.mobileplatform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.modules.wxshare.ShareModuleManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享回调activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is built with the app key from SQApplication's social bank settings, and it must
        // exist before handleIntent runs in either onCreate or onNewIntent.
        wxApi = WXAPIFactory.createWXAPI(this,
                SQApplication.getApp().getSocialBank().getWechatAppKey(), false);
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent that is handled next.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any error code other than ERR_OK or ERR_USER_CANCEL keeps these failure defaults, code
        // "1".
        String code = "1";
        String msg = "发送失败";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                code = "2";
                msg = "发送取消";
                break;
            case BaseResp.ErrCode.ERR_OK:
                code = "0";
                msg = "发送成功";
                break;
            default:
                break;
        }
        //result code  0:发送成功，1:发送失败，2:取消发送
        ShareModuleManager.getModuleManager().shareResponse(code, msg);

        finish();
    }
}
