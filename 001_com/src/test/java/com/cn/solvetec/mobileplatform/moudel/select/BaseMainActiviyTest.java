package com.cn.solvetec.mobileplatform.moudel.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cn.solvetec.UI.Splash;
import com.cn.solvetec.mobileplatform.R;
import com.cn.solvetec.mobileplatform.application.SolvetecAnhuiApplication;
import com.cn.solvetec.mobileplatform.channel.Channel;
import com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import bankserver.BankServer;

/** The app's signature check stays in force and ends this screen at its start; the screen's other jobs run behind it. */
@RunWith(RobolectricTestRunner.class)
public class BaseMainActiviyTest {

    private BankServer bank;

    @Before
    public void startTheBank() throws Exception {
        bank = BankServer.start(18080, null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void stopTheBank() {
        bank.stop();
    }

    @Test
    public void theCheckEndsTheScreenAndBehindItTheTagGoesToSplashTheUpdateCheckOpensTheMenuAndTheLogDialogSetsTheChannel() throws Exception {
        Intent tag = new Intent().putExtra("Type:", "text/plain").putExtra("Data:", "6222000000000001");
        BaseMainActiviy screen = Robolectric.buildActivity(BaseMainActiviy.class, tag).setup().get();
        assertTrue(screen.isFinishing());
        Intent splash = shadowOf(screen).getNextStartedActivity();
        assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
        assertEquals("6222000000000001", splash.getStringExtra("Data:"));

        for (int i = 0; i < 50 && !SolvetecSelectBaseActivity.isCanClick; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View menu = screen.findViewById(R.id.basemain_circle_layout);
        menu.findViewWithTag("1").performClick();
        assertEquals(PublicNoticeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        menu.findViewWithTag("4").performClick();
        Intent special = shadowOf(screen).getNextStartedActivity();
        assertEquals(ValueAddedMainActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("http://localhost:18080/", special.getStringExtra("com.solvetec.froadsqbk.base.libs.views.ValueAddedStandardMainActivity.INTENT_WEBVIEW_LOAD_DEFAULT_URL"));

        shadowOf(screen).clickMenuItem(0);
        AlertDialog log = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) log.findViewById(R.id.phonenumber)).setText("13800000000");
        log.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Field channel = Channel.class.getDeclaredField("channelId");
        channel.setAccessible(true);
        assertEquals("13800000000", channel.get(null));
    }

    @Test
    public void envTypeFiveAsksForTheServerUrlBeforeStarting() {
        SolvetecAnhuiApplication.envConfig.setStatus("5");
        BaseMainActiviy screen = Robolectric.buildActivity(BaseMainActiviy.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText url = (EditText) dialog.findViewById(R.id.url_edit);
        assertEquals("http://localhost:18080/", url.getText().toString());
        url.setText("http://localhost:18081/");
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:18081/", SolvetecAnhuiApplication.envConfig.getDownloadUrl());
        assertTrue(screen.isFinishing());
    }
}
