package com.cn.solvetec.mobileplatform.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.cn.solvetec.UI.Splash;
import com.cn.solvetec.mobileplatform.AppConfig;
import com.cn.solvetec.mobileplatform.R;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Splash's storage request through Dexter (in card mode, as the launcher starts it), which the user turns down. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Dexter's screen, started by the request, asks; the rationale dialog shows first. */
    private DexterActivity ask() {
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.permission_rationale_sd_title), shadowOf(dialog()).getTitle().toString());
        return dexter;
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeniedStoragePermissionOffersTheSettingsOrClosesTheApp() throws Exception {
        Field dexterOfAnEarlierTest = Dexter.class.getDeclaredField("instance");
        dexterOfAnEarlierTest.setAccessible(true);
        dexterOfAnEarlierTest.set(null, null);
        Dexter.initialize(app);
        AppConfig.setConfigLoaded(true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        DexterActivity dexter = ask();
        click(AlertDialog.BUTTON_POSITIVE);
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.sd_permission_denied_dialog_title), shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertFalse(splash.get().isFinishing());

        splash.pause().resume();
        ask();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.sd_permission_denied_dialog_title), shadowOf(dialog()).getTitle().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(splash.get().isFinishing());
    }
}
