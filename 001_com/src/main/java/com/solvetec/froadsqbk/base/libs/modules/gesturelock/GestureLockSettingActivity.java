/*
 * Screen on which the signed-in account sets a gesture pattern, after first entering the existing
 * pattern if one is stored. A step counter drives the flow. Step 0 checks the input against the
 * stored value and allows five wrong attempts. Step 1 takes a new pattern of at least four cells,
 * and step 2 requires the same pattern again. Step 3 saves the pattern and runs the manager's
 * pending setting Runnable before finishing. Forgetting the pattern or using up the attempts logs
 * out through GestureLockManager and opens the login page with a return to gesture setup.
 */
package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.SQApplication;
import com.cn.solvetec.Util.Logger;
import com.solvetec.froadsqbk.base.libs.utils.ToastUtil;
import com.solvetec.froadsqbk.base.libs.views.BaseActivity;
import com.solvetec.froadsqbk.base.libs.widgets.ConfirmDialog;
import com.solvetec.froadsqbk.base.libs.widgets.LockPatternView;

import java.util.List;

public class GestureLockSettingActivity extends BaseActivity implements LockPatternView.OnPatternListener {

    LockPatternView lockPatternView;
    /**
     * Only the forget-pattern dialog is kept here for onDestroy to dismiss; the max-error dialog
     * is a local variable.
     */
    ConfirmDialog dialog;
    private TextView promptText;
    private TextView forgetText;

    // 0: verify the existing pattern, 1: first input, 2: confirm input, 3: saved
    private int step = 1;

    private GestureAccount account;

    /**
     * String form of the step-1 pattern; step 2 compares against it and step 3 persists it.
     */
    private String firstPatternValue;

    /**
     * Loaded once in onCreate for the current account; wrong-attempt counts and the final pattern
     * are written through it and saved at once.
     */
    private GestureLockState lockState;

    private Animation shakeAnimation;

    /**
     * Apart from setting the prompt, step 3 commits the result: it resets the wrong count, stores
     * firstPatternValue, toasts and finishes.
     */
    private void updatePrompt() {
        if (step == 0) {
            forgetText.setVisibility(View.VISIBLE);
            promptText.setText(R.string.sq_base_gesture_validate_prompt);
            promptText.setTextColor(getResources().getColor(R.color.solvetec_black));
        } else if (1 == step) {
            forgetText.setVisibility(View.GONE);
            promptText.setText(R.string.sq_base_gesture_first_set_prompt);
            promptText.setTextColor(getResources().getColor(R.color.solvetec_black));
        } else if (2 == step) {
            forgetText.setVisibility(View.GONE);
            promptText.setText(R.string.sq_base_gesture_second_set_prompt);
            promptText.setTextColor(getResources().getColor(R.color.solvetec_black));
        } else if (3 == step) {
            lockState.setGestureLockWrongTimes(0);
            lockState.setOrignalGestureLockValue(firstPatternValue);
            lockState.save();
            ToastUtil.showMessage(this, getString(R.string.sq_base_gesture_set_success_prompt));
            finishWithPendingAction();
        }
    }

    private void resetPatternView(boolean delayed) {
        // Input is disabled at once so nothing can be drawn while the clear is pending; the 500 ms
        // delay keeps a wrong pattern visible before it is wiped.
        lockPatternView.disableInput();
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                Logger.debug(GestureLockSettingActivity.class.getSimpleName(), "clearPattern");
                lockPatternView.clearPattern();
                lockPatternView.enableInput();
            }
        };
        if (delayed)
            mUIhandler.postDelayed(runnable, 500);
        else
            mUIhandler.post(runnable);
    }

    final void finishWithPendingAction() {
        GestureLockManager mgr = GestureLockManager.getModuleManager();
        // Runs the action stored by gotoSetGestureLock and clears it, so it cannot run a second
        // time.
        mgr.getGestureLockSettingPendingRunnable().run();
        mgr.setGestureLockSettingPendingRunnable(null);
        finish();
    }

    @Override
    protected void initView() {
        lockPatternView = (LockPatternView) findViewById(R.id.sq_base_gesture_lock_view);
        lockPatternView.setOnPatternListener(this);
        promptText = (TextView) findViewById(R.id.sq_base_gesture_prompt_textview);
        forgetText = (TextView) findViewById(R.id.sq_base_gesture_forget_textview);
        forgetText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog = ConfirmDialog.newInstance(getString(R.string.sq_base_gesture_forget_prompt), getString(R.string.sq_base_gesture_forget_cancel), getString(R.string.sq_base_gesture_forget_relogin));
                dialog.setNegativeClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
                dialog.setPositiveClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Confirming "forget" resets the wrong count, clears the gesture and logs
                        // out, then opens the login page that returns to gesture setup. It also
                        // drops the pending setting action, so it does not run for an unfinished
                        // setup.
                        lockState.setGestureLockWrongTimes(0);
                        lockState.save();
                        GestureLockManager moduleManager = GestureLockManager.getModuleManager();
                        moduleManager.logoutAndClearGesture();
                        GestureLockManager.startLoginForGesture(GestureLockSettingActivity.this, mCurrentSocialBank);
                        dialog.dismissAllowingStateLoss();
                        if (moduleManager != null){
                            moduleManager.setGestureLockSettingPendingRunnable(null);
                        }

                        finish();
                    }
                });
                dialog.show(getSupportFragmentManager(), "Dialog");
            }
        });

        TextView title = (TextView) findViewById(R.id.header_title);
        ImageButton backbtn = (ImageButton) findViewById(R.id.nav_left_btn);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
        title.setText(getString(R.string.sq_base_gesture_set_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFromBasic(R.layout.sq_base_gesture_lock_setting_activity);
        // The screen closes immediately when there is no manager or no logged-in account, because
        // every step needs the account's lock state.
        GestureLockManager moduleManager = GestureLockManager.getModuleManager();
        if (moduleManager == null) {
            finish();
            return;
        }
        this.account = moduleManager.getCurrentLoginAccount();
        if (this.account == null) {
            finish();
            return;
        }
        lockState = GestureLockState.load(account.getAccountId());
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_textview_shake);
        // An existing pattern must be re-entered first (step 0); otherwise setup starts at step 1.
        if (lockState.isSetGestureLock()) {
            this.step = 0;
        } else {
            this.step = 1;
        }
        updatePrompt();
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        Logger.debug(GestureLockSettingActivity.class.getSimpleName(), "pattern size: " + pattern.size());
        Logger.debug(GestureLockSettingActivity.class.getSimpleName(), "Step : " + step);
        if (step == 0) {
            // A correct old pattern clears the wrong count and moves to step 1, clearing the board
            // without delay.
            if (LockPatternView.patternToString(pattern).equals(lockState.getOrignalGestureLockValue())) {
                lockState.setGestureLockWrongTimes(0);
                lockState.save();
                step++;
                updatePrompt();
                resetPatternView(false);
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // The wrong count is saved on each miss, so it survives leaving and reopening the
                // screen.
                int times = lockState.getGestureLockWrongTimes();
                times++;
                lockState.setGestureLockWrongTimes(times);
                lockState.save();
                // At five misses the gesture is cleared and the user logged out before the dialog
                // even shows, so dismissing the dialog does not undo it.
                if (times >= 5) {
                    promptText.setText(R.string.sq_base_gesture_max_error_gesture_prompt);
                    promptText.startAnimation(shakeAnimation);
                    final ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.sq_base_gesture_max_error_gesture_prompt), "", getString(R.string.sq_base_btn_ok));
                    final GestureLockManager moduleManager = GestureLockManager.getModuleManager();
                    moduleManager.logoutAndClearGesture();
                    dialog.setPositiveClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismissAllowingStateLoss();
                            GestureLockManager.startLoginForGesture(GestureLockSettingActivity.this, mCurrentSocialBank);
                            moduleManager.setGestureLockSettingPendingRunnable(null);
                            finish();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "Dialog");
                } else {
                    // Shows the attempts left; after the third miss, 5 - 3 = 2.
                    promptText.setText(getString(R.string.sq_base_wrong_gesture_prompt, 5 - times));
                    promptText.setTextColor(Color.RED);
                    promptText.startAnimation(shakeAnimation);
                    resetPatternView(true);
                }
            }
        } else if (1 == step) {
            // Patterns of fewer than four cells are rejected and the flow stays on step 1.
            if (pattern.size() < 4) {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                promptText.setText(R.string.sq_base_gesture_set_lack_point_prompt);
                promptText.setTextColor(Color.RED);
                promptText.startAnimation(shakeAnimation);
                resetPatternView(true);
            } else {
                firstPatternValue = LockPatternView.patternToString(pattern);
                step++;
                updatePrompt();
                resetPatternView(false);
            }
        } else if (2 == step) {
            // A matching second entry moves to step 3, where updatePrompt saves and finishes; the
            // heartbeat service is started afterwards.
            if (LockPatternView.patternToString(pattern).equals(firstPatternValue)) {
                step++;
                updatePrompt();

                // gesture_lock is matched.
                GestureLockManager.getModuleManager().startHeartBeatService(SQApplication.getAppContext());
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                promptText.setText(R.string.sq_base_gesture_set_not_match_prompt);
                promptText.setTextColor(Color.RED);
                promptText.startAnimation(shakeAnimation);
                resetPatternView(true);
                // A mismatch discards the first entry by returning to step 1, so both entries must
                // be drawn again; the red mismatch text stays until the next pattern.
                step = 1;
            }
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dialog!=null) {
            // The dialog is dismissed while allowing state loss, because the activity may already
            // have saved its state; the field is then nulled.
            getSupportFragmentManager().beginTransaction().remove(dialog);
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
}
