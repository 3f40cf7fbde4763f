package com.solvetec.froadsqbk.base.libs;

import android.app.Application;
import android.content.Context;

import com.solvetec.froadsqbk.base.libs.managers.ISocialBankHandler;
import com.solvetec.froadsqbk.base.libs.managers.ISocialBankLoginHandler;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import com.solvetec.froadsqbk.base.libs.managers.SocialBankOperationManager;
import com.solvetec.froadsqbk.base.libs.models.SocialBank;
import com.solvetec.froadsqbk.base.libs.services.NotificationService;
import com.solvetec.froadsqbk.base.libs.utils.SystemUtil;

/**
 * The base library's side of the application. The host Application creates it with
 * createSQApplication in its onCreate and then calls startAppService.
 */
public class SQApplication {

    private static SQApplication mApp;

    private Application mApplication;
    private SocialBank mSocialBank;

    public static void createSQApplication(Application application, SQApplication app) {
        app.mApplication = application;
        app.mSocialBank = new SocialBank(application);
        mApp = app;
    }

    public static SQApplication getApp() {
        return mApp;
    }

    public static Context getAppContext() {
        return mApp.mApplication;
    }

    public Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }

    public SocialBank getSocialBank() {
        return mSocialBank;
    }

    /**
     * Starts the module bus and the notification service.
     */
    public void startAppService() {
        ModulesManager.getInstance().initialize();
        NotificationService.startService();
    }

    /**
     * The account logs out: the host's login handler and every module are told.
     */
    public void logoutAccountNotify() {
        ISocialBankHandler handler = SocialBankOperationManager.getInstance().getOperationHandler(2);
        if (handler != null) {
            ((ISocialBankLoginHandler) handler).jointLogout();
        }
        ModulesManager.getInstance().handleModuleEvent(new ModuleEvent(7, null));
    }

    public boolean isAppOnForeground() {
        return !SystemUtil.isAppBackground(mApplication);
    }
}
