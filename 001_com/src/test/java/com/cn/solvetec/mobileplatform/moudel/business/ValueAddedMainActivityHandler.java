package com.cn.solvetec.mobileplatform.moudel.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * For tests: stands for the page's screen, ValueAddedMainActivity, as the pay-code screen finds it in
 * UIHandlerManger (a handler whose class name holds that screen's), keeping what it is handed.
 */
public class ValueAddedMainActivityHandler extends Handler {

    public final List<Intent> results = new ArrayList<Intent>();

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == Activity.RESULT_OK) {
            results.add((Intent) msg.getData().getParcelable("request_for_activity_switch"));
        }
    }
}
