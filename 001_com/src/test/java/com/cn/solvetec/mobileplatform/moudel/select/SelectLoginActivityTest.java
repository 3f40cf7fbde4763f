package com.cn.solvetec.mobileplatform.moudel.select;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cn.solvetec.UI.Splash;
import com.cn.solvetec.anhui.util.hce.HceTestActivity;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLoginActivityTest {

    private Intent press(int button) {
        SelectLoginActivity screen = Robolectric.buildActivity(SelectLoginActivity.class,
                new Intent().putExtra("fromActivity", "ValueAddedMainActivity")).setup().get();
        screen.findViewById(button).performClick();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertEquals("ValueAddedMainActivity", next.getStringExtra("fromActivity"));
        return next;
    }

    @Test
    public void theButtonsOpenSplashWithoutOrWithTheCardAndALongPressOffersTheHceTest() {
        press(R.id.select_login);
        assertFalse(AppConfig.isConfigLoaded());
        press(R.id.select_login_vip);
        assertTrue(AppConfig.isConfigLoaded());

        SelectLoginActivity screen = Robolectric.buildActivity(SelectLoginActivity.class).setup().get();
        screen.findViewById(R.id.select_login_vip).performLongClick();
        shadowOf(screen).clickMenuItem(0);
        assertEquals(HceTestActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
