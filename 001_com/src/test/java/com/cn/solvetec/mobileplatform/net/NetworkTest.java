package com.cn.solvetec.mobileplatform.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void network(NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theValueAddedPageIsToldWhenTheNetworkChanges() {
        ValueAddedMainActivity screen = Robolectric.buildActivity(ValueAddedMainActivity.class).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        network(null);
        assertEquals("javascript:window.FFT_GetNetworkInfo_Service_CallBack('{\"connected\":\"false\",\"type\":\"\"}')", shadowOf(page).getLastLoadedUrl());
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("javascript:window.FFT_GetNetworkInfo_Service_CallBack('{\"connected\":\"true\",\"type\":\"wifi\"}')", shadowOf(page).getLastLoadedUrl());
    }

    /** BaseMainActiviy checks the network before its update check; its no-network dialog tells no network from a WAP one. */
    @Test
    public void withoutAUsableNetworkTheDialogSaysWhy() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        network(null);
        assertFalse(NetworkChecker.checkNetwork(screen));
        assertEquals(app.getString(R.string.welcome_nonet_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(wap).setExtraInfo("cmwap");
        network(wap);
        assertFalse(NetworkChecker.checkNetwork(screen));
        assertEquals(app.getString(R.string.welcome_net_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
