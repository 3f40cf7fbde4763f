package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.solvetec.froadsqbk.base.libs.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    private static void notice(Application app, String url, long time) {
        Intent intent = new Intent(NotificationService.NOTIFICATION_MIAO_SHA);
        intent.putExtra(NotificationService.NOTIFICATION_PARAM_JSON,
                "{\"url\":\"" + url + "\",\"time\":" + time + ",\"name\":\"Flash sale\",\"desc\":\"Starts now\"}");
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNoticeSentByBroadcastIsPostedAtItsTime() throws Exception {
        BaseLib.start();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        notice(app, "http://localhost:18080/sq/past.html", System.currentTimeMillis() - 1000);
        notice(app, "http://localhost:18080/sq/sale.html", System.currentTimeMillis() + 500);
        assertEquals(0, notifications.size());
        for (int i = 0; i < 30 && notifications.size() == 0; i++) {
            Thread.sleep(100);
        }
        service.destroy();
        assertEquals(1, notifications.size());
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Flash sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("http://localhost:18080/sq/sale.html",
                shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("callbackUrl"));
    }
}
