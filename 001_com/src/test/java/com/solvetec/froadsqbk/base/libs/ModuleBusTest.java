package com.solvetec.froadsqbk.base.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.solvetec.froadsqbk.base.libs.managers.ISocialBankLoginHandler;
import com.solvetec.froadsqbk.base.libs.managers.Module;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import com.solvetec.froadsqbk.base.libs.managers.SocialBankOperationManager;
import com.solvetec.froadsqbk.base.libs.models.SocialBank;
import com.solvetec.froadsqbk.base.libs.modules.codeonpay.CodeOnPayManager;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureAccount;
import com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockManager;
import com.solvetec.froadsqbk.base.libs.modules.wxshare.ShareModuleManager;
import com.solvetec.froadsqbk.base.libs.modules.xgpush.XgPushModuleManager;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;
import com.solvetec.froadsqbk.base.libs.services.NotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModuleBusTest {

    @Test
    public void startRegistersTheModulesTheSettingsTurnOnAndDeliversEvents() throws Exception {
        BaseLib.start();
        ModulesManager bus = ModulesManager.getInstance();
        assertNotNull(GestureLockManager.getModuleManager());
        assertNotNull(ShareModuleManager.getModuleManager());
        assertNotNull(bus.getModuleManager(XgPushModuleManager.class.getName()));
        assertNotNull(bus.getModuleManager(CodeOnPayManager.class.getName()));
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        BaseLib.login("42");
        assertEquals("42", GestureLockManager.getModuleManager().getCurrentLoginAccount().getAccountId());

        final List<String> calls = new ArrayList<String>();
        SocialBankOperationManager.getInstance().addHandler(2, new ISocialBankLoginHandler() {
            public String getJointLoginData() { return ""; }
            public boolean forceLogin() { return false; }
            public Class<?> getJointLoginActivity() { return null; }
            public void jointLogout() { calls.add("jointLogout"); }
            public boolean onLoginResult() { return false; }
        });
        SQApplication.getApp().logoutAccountNotify();
        assertEquals("[jointLogout]", calls.toString());
        assertNull(GestureAccount.load().getAccountId());
    }

    @Test
    public void flagsOffRegisterNoModuleAndUpgradeHooksRunWhenTheVersionChanges() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        SQApplication.createSQApplication(app, new SQApplication() {
            @Override public SocialBank getSocialBank() {
                return new SocialBank(app) {
                    @Override public boolean isSupportPush() { return false; }
                    @Override public boolean isCanShare() { return false; }
                    @Override public boolean isSupportGestureLock() { return false; }
                };
            }
        });
        final List<String> calls = new ArrayList<String>();
        Module recorder = new Module() {
            public String getModuleKey() { return "recorder"; }
            public void onModuleUpgrade(String oldVersion, String lastVersion) { calls.add(oldVersion + ">" + lastVersion); }
            public void onModuleEvent(ModuleEvent event) { calls.add("event" + event.getEventType()); }
            public void onAppStart() { calls.add("start"); }
        };
        PreferenceManager.saveSocialBankSDKVersion("3.0.0");
        ModulesManager bus = new ModulesManager();
        bus.handleModuleManagerSubscribe(true, recorder);
        bus.initialize();
        bus.handleModuleEvent(new ModuleEvent(5, null));
        assertNull(bus.getModuleManager(GestureLockManager.class.getName()));
        assertNull(bus.getModuleManager(ShareModuleManager.class.getName()));
        assertNull(bus.getModuleManager(XgPushModuleManager.class.getName()));

        ModulesManager again = new ModulesManager();
        again.handleModuleManagerSubscribe(true, recorder);
        again.initialize();
        assertEquals("[3.0.0>3.1.0, start, event5, start]", calls.toString());
    }
}
