/*
 * Tracks whether the signed-in account has a gesture lock and whether the user has passed it in
 * this session, and routes the app to the validation or setting screens. State lives in
 * currentAccount, authorityDone and validationPending. onAppStart and the login event (type 6)
 * fill currentAccount and start HeartbeatService when a lock is set; the logout event (type 7)
 * clears every field and stops the service. Other module events reset authority or hold a Runnable
 * back until validation. markValidationPending, followed by the resume event (type 5), opens
 * GestureLockValidateActivity on the next resumed screen.
 */
package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.solvetec.froadsqbk.base.libs.managers.HeartBeatMonitor;
import com.solvetec.froadsqbk.base.libs.managers.ModuleEvent;
import com.solvetec.froadsqbk.base.libs.managers.Module;
import com.solvetec.froadsqbk.base.libs.managers.ModulesManager;
import com.solvetec.froadsqbk.base.libs.models.SocialBank;
import com.cn.solvetec.Util.Logger;
import android.text.TextUtils;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;

import java.util.Map;

public class GestureLockManager implements Module {

    /**
     * True once the user has passed validation, or has just logged in with a lock set; reset by
     * events 1, 4 and 7, by requireGestureAuthority and by onAppStart.
     */
    private boolean authorityDone = false;

    /**
     * Runnable deferred by event 4 until validation succeeds; exposed to the package through
     * getGestureLockPendingRunnable.
     */
    private Runnable gestureLockPendingRunnable;

    /**
     * Runnable owned by the setting flow: GestureLockSettingActivity runs and clears it on
     * success, and the forget and logout paths drop it.
     */
    private Runnable settingPendingRunnable;

    private GestureAccount currentAccount;
    /**
     * One-shot flag set by markValidationPending and consumed by the next resume event; starting,
     * stopping or passing validation clears it.
     */
    private boolean validationPending = false;

    protected static void startLoginForGesture(Context context, SocialBank socialBank) {
        String url = socialBank.getLoginUrl() + "?returnUrl=setGesturePwd";
        if (!TextUtils.isEmpty(url)) {
            // The target is named by a string and started with NEW_TASK so a non-Activity context
            // can launch it; CLEAR_TOP drops screens above an existing instance.
            Intent i = new Intent().setClassName(context, "com.cn.solvetec.mobileplatform.moudel.business.ValueAddedMainActivity");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("com.solvetec.froadsqbk.base.libs.views.ValueAddedStandardMainActivity.INTENT_WEBVIEW_LOAD_DEFAULT_URL", url);
            context.startActivity(i);
        }
    }

    public synchronized static GestureLockManager getModuleManager() {
        // Looks up the instance registered under the same key that getModuleKey returns, so both
        // strings must stay equal.
        GestureLockManager mgr = (GestureLockManager) ModulesManager.getInstance().getModuleManager("com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockManager");
        return mgr;
    }

    public GestureAccount getCurrentLoginAccount() {
        GestureAccount res = GestureAccount.load();
        // A stored account with an empty id counts as nobody logged in, and callers get null.
        if (TextUtils.isEmpty(res.getAccountId())) {
            return null;
        }
        return res;
    }

    public Runnable getGestureLockSettingPendingRunnable() {
        return settingPendingRunnable;
    }

    @Override
    public String getModuleKey() {
        return "com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockManager";
    }

    public void gotoSetGestureLock(Context context, Runnable pendingRunnable) {
        settingPendingRunnable = pendingRunnable;
        // With an account present, the setting screen runs the Runnable when it finishes; without
        // one, it runs at once and is cleared.
        if (currentAccount != null) {
            context.startActivity(new Intent(context, GestureLockSettingActivity.class));
            return;
        }
        settingPendingRunnable.run();
        settingPendingRunnable = null;
    }

    public boolean hasSetGestureLock() {
        if (currentAccount == null) {
            return false;
        }
        return GestureLockState.load(currentAccount.getAccountId()).isSetGestureLock();
    }

    public boolean isGestureAuthorityDone() {
        return authorityDone;
    }

    public boolean isGestureLockValidationRequired() {
        if (currentAccount == null) {
            return false;
        }
        GestureLockState state = GestureLockState.load(currentAccount.getAccountId());
        // Validation is required only when the account has a stored pattern and the session has
        // not yet been authorised.
        if (!authorityDone && state.isSetGestureLock()) {
            return true;
        }
        return false;
    }

    @Override
    public void onAppStart() {
        GestureAccount account = getCurrentLoginAccount();
        if (account == null) return;
        currentAccount = account;
        GestureLockState state = GestureLockState.load(currentAccount.getAccountId());
        // With a lock set, authority starts false so the first gated action asks for the pattern.
        if (state.isSetGestureLock()) {
            authorityDone = false;
            validationPending = false;
            HeartBeatMonitor.getInstance().performHeartBeat();
            startHeartBeatService(SQApplication.getAppContext());
        }
    }

    @Override
    public void onModuleEvent(ModuleEvent event) {
        if (event == null)
            return;
        // Event 1 revokes authority and forgets any deferred action.
        if (event.getEventType() == 1) {
            authorityDone = false;
            gestureLockPendingRunnable = null;
        } else if (event.getEventType() == 2) {
            if (!authorityDone) {
                prepareGestureLockWithAuthorityExpired((Context) event.getPayload(), false);
            }
        } else if (event.getEventType() == 4) {
            // Event 4 carries a Runnable: it is stored and authority is reset. If a non-validation
            // screen is showing and a lock is set, the screen asks for the pattern (cancelable);
            // otherwise the Runnable runs immediately.
            if (currentAccount != null) {
                gestureLockPendingRunnable = (Runnable) event.getPayload();
                authorityDone = false;
                Activity uiActivity = UIHandlerManger.getInstance().getCurrentUI();
                if (uiActivity != null && !(uiActivity instanceof GestureLockValidateActivity) && isGestureLockValidationRequired()) {
                    prepareGestureLockWithAuthorityExpired(UIHandlerManger.getInstance().getCurrentUI(), true);
                } else {
                    ((Runnable) event.getPayload()).run();
                }
            } else {
                ((Runnable) event.getPayload()).run();
            }
        } else if (event.getEventType() == 5) {
            Logger.debug("GestureLockManager", "receive MODULE_EVENT_TYPE_SOCIAL_BANK_UI_RESUME.");
            if (currentAccount == null) return;
            if (!hasSetGestureLock()) return;
            // The pending flag is consumed here, so one markValidationPending opens at most one
            // validation screen.
            if (validationPending){
                validationPending = false;
                Activity activity = (Activity) event.getPayload();
                if (activity instanceof GestureLockValidateActivity) return;
                activity.startActivity(new Intent(activity, GestureLockValidateActivity.class));
            }else{
                validationPending = false;
            }

        } else if (event.getEventType() == 6) {
            // Event 6 carries a login map; the account is persisted before its lock state is read.
            Map<String, String> map = (Map<String, String>) event.getPayload();
            GestureAccount account = new GestureAccount(map.get("uniqueAccount"), map.get("uniqueAccountId"));
            account.save();
            currentAccount = account;
            GestureLockState state = GestureLockState.load(currentAccount.getAccountId());
            if (state.isSetGestureLock()) {
                // A user who has just logged in is treated as authorised, so the lock is not asked
                // for again right away.
                authorityDone = true;
                gestureLockPendingRunnable = null;
                HeartBeatMonitor.getInstance().performHeartBeat();
                startHeartBeatService(SQApplication.getAppContext());
            }
        } else if (event.getEventType() == 7) {
            // Event 7 overwrites the stored account with a no-argument GestureAccount and clears
            // all in-memory state.
            GestureAccount ea = new GestureAccount();
            ea.save();
            currentAccount = null;
            authorityDone = false;
            validationPending = false;
            gestureLockPendingRunnable = null;
            stopHeartBeatService(SQApplication.getAppContext());
        }
    }


    @Override
    public void onModuleUpgrade(String lastVersion, String currentVersion) {
    }

    public void prepareGestureLockWithAuthorityExpired(Context context, boolean cancelable) {
        if (context == null) return;
        if (context instanceof GestureLockValidateActivity) return;
        // The guard order skips a null context, an already-showing validation screen, and the case
        // where validation is not needed.
        if (!isGestureLockValidationRequired()) return;
        Intent intent = new Intent(context, GestureLockValidateActivity.class);
        intent.putExtra("com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockValidateActivity.cancelable", cancelable);
        context.startActivity(intent);
    }

    public void requireGestureAuthority() {
        authorityDone = false;
    }

    public void setGestureLockPendingRunnable(Runnable runnable) {
        gestureLockPendingRunnable = runnable;
    }

    public void setGestureLockSettingPendingRunnable(Runnable settingPendingRunnable) {
        this.settingPendingRunnable = settingPendingRunnable;
    }

    public void startHeartBeatService(Context context) {
        Logger.debug("GestureLockManager", "Start heart beat service");
        context.startService(new Intent(context, HeartbeatService.class));
        // Starting or stopping the service also clears validationPending, so a stale flag cannot
        // fire later.
        validationPending = false;
    }

    public void stopHeartBeatService(Context context) {
        Logger.debug("GestureLockManager", "Stop heart beat service");
        context.stopService(new Intent(context, HeartbeatService.class));
        validationPending = false;
    }

    protected final synchronized void showGestureValidation(Context appContext) {
        if (appContext == null) return;

        // Synchronized, and a no-op while there is no current screen or one is being switched, so
        // a duplicate validation screen cannot be stacked.
        Activity uiActivity = UIHandlerManger.getInstance().getCurrentUI();
        if (uiActivity == null){
            Logger.debug("GestureLockManager","Current ui is null");
            return;
        }

        Logger.debug("GestureLockManager","Current ui is switching: " + UIHandlerManger.getInstance().isSwitchingUI());
        if (UIHandlerManger.getInstance().isSwitchingUI()) return;

        if (!(uiActivity instanceof GestureLockValidateActivity)) {
            uiActivity.startActivity(new Intent(appContext, GestureLockValidateActivity.class));
        } else {
            ((GestureLockValidateActivity) uiActivity).disableCancelable();
        }
    }

    protected final void logoutAndClearGesture() {
        if (currentAccount != null){
            // Saves a freshly constructed GestureLockState for the account over the stored one,
            // then notifies the app of logout.
            GestureLockState state = new GestureLockState(currentAccount.getAccountId());
            state.save();
        }
        SQApplication.getApp().logoutAccountNotify();
    }

    protected final Runnable getGestureLockPendingRunnable() {
        return gestureLockPendingRunnable;
    }

    protected final void markValidationPending(){
        this.validationPending = true;
    }

    public void doneGestureAuthority(){
        this.authorityDone = true;
        this.validationPending = false;
    }

}
