/*
 * Checks a drawn lock pattern against the stored gesture of the logged-in account, and either
 * grants gesture authority or counts a failed attempt. onCreate gets the account from
 * GestureLockManager and loads its GestureLockState; it finishes at once if there is no manager or
 * no account. initView makes this activity the pattern view's listener, so every finished pattern
 * reaches onPatternDetected. A match resets the wrong count, runs and clears the manager's pending
 * task, then finishes. A miss increments and saves the count, and the fifth miss logs out, clears
 * the gesture and offers re-login. Back, from the key or the header button, either finishes this
 * screen or closes all UI, depending on the cancelable flag.
 */
package com.solvetec.froadsqbk.base.libs.modules.gesturelock;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solvetec.froadsqbk.base.libs.R;
import com.cn.solvetec.Util.Logger;
import com.solvetec.froadsqbk.base.libs.views.BaseActivity;
import com.solvetec.froadsqbk.base.libs.views.UIHandlerManger;
import com.solvetec.froadsqbk.base.libs.widgets.ConfirmDialog;
import com.solvetec.froadsqbk.base.libs.widgets.LockPatternView;

import java.util.List;

/**
 * 手势解锁校验页
 */
public class GestureLockValidateActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    /**
     * Intent extra key read in onCreate; when the extra is absent, the screen is not cancelable.
     */
    public static final String             INTENT_PARAM_CANCELABLE = "com.solvetec.froadsqbk.base.libs.modules.gesturelock.GestureLockValidateActivity.cancelable";

    /**
     * Per-account state holding the stored gesture value and the wrong-attempt count. It stays
     * null when onCreate finishes early for lack of a manager or an account.
     */
    private GestureLockState               gestureState;
    LockPatternView                        patternView;
    private TextView                       promptView;
    private Animation                      shakeAnimation;
    /**
     * When true, back finishes only this screen; when false, back closes all UI through
     * UIHandlerManger.
     */
    boolean                                cancelable = false;
    private GestureAccount                 gestureAccount;
    /**
     * The forget-gesture dialog is kept in a field so its own listeners and onDestroy can dismiss
     * it.
     */
    ConfirmDialog        dialog;

    /**
     * Disables input at once, then clears the pattern and re-enables input on the UI handler. With
     * delay true this happens after 500 ms, so a wrong pattern stays visible for a moment;
     * otherwise it happens on the handler's next pass. Input stays off in between, so a new
     * pattern cannot start before the old one is cleared.
     */
    private void clearPatternDelayed(boolean delay) {
        patternView.disableInput();
        Runnable clearTask = new Runnable() {

            @Override
            public void run() {
                Logger.debug("GestureLockValidateActivity", "clearPattern");
                patternView.clearPattern();
                patternView.enableInput();
            }
        };
        if (delay) {
            mUIhandler.postDelayed(clearTask, 500);
        } else {
            mUIhandler.post(clearTask);
        }
    }

    /**
     * Lets subclasses make back close all UI, whatever the intent extra said.
     */
    protected final void disableCancelable() {
        cancelable = false;
    }

    /**
     * Wires the pattern view to this activity's listener methods, the forget link to a re-login
     * dialog, and the header back button to the same path as the back key.
     */
    @Override
    protected void initView() {
        patternView = (LockPatternView) findViewById(R.id.sq_base_gesture_lock_view);

        patternView.setOnPatternListener(this);

        promptView = (TextView) findViewById(R.id.sq_base_gesture_prompt_textview);

        TextView forgetTextView = (TextView) findViewById(R.id.sq_base_gesture_forget_textview);

        forgetTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog's cancel button only dismisses it. Re-login logs out, clears the
                // stored gesture, starts login for the current bank and finishes this screen.
                dialog=ConfirmDialog.newInstance(getString(R.string.sq_base_gesture_forget_prompt),getString(R.string.sq_base_gesture_forget_cancel),
						getString(R.string.sq_base_gesture_forget_relogin));
                dialog.setNegativeClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissAllowingStateLoss();
					}
				});
				dialog.setPositiveClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissAllowingStateLoss();
						GestureLockManager mgrGesture = GestureLockManager.getModuleManager();
						mgrGesture.logoutAndClearGesture();
						GestureLockManager.startLoginForGesture(GestureLockValidateActivity.this, mCurrentSocialBank);
						finish();
					}
				});
				dialog.show(getSupportFragmentManager(), "Dialog");
            }
        });
        TextView textView = (TextView)findViewById(R.id.header_title);
        ImageButton left = (ImageButton)findViewById(R.id.nav_left_btn);
        textView.setText(getString(R.string.sq_base_gesture_validation_title));
        promptView.setTextColor(getResources().getColor(R.color.solvetec_black));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same as the back key: no pattern, no authority.
                onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFromBasic(R.layout.sq_base_gesture_lock_validate_activity);

        GestureLockManager gestureLockManager = GestureLockManager.getModuleManager();
        cancelable = getIntent().getBooleanExtra(INTENT_PARAM_CANCELABLE, false);
        // Without a manager or a logged-in account there is no gesture to compare against, so the
        // screen finishes and gestureState stays null.
        if (gestureLockManager != null) {
            gestureAccount = gestureLockManager.getCurrentLoginAccount();
            if (gestureAccount == null) {
                finish();
            } else {
                // Loads the stored gesture and the saved wrong-attempt count for this account id.
                this.gestureState = GestureLockState.load(gestureAccount.getAccountId());
                shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_textview_shake);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dismissAllowingStateLoss does not throw when the activity's state has already been
        // saved, which can happen during destruction.
        if(dialog!=null) {
        	getSupportFragmentManager().beginTransaction().remove(this.dialog);
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never returns to the screen behind without a pattern unless cancelable is set: the
		// non-cancelable case closes all UI instead. The super call still runs for every key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(cancelable) {
				finish();
			} else {
				UIHandlerManger.getInstance().finishAllUI();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public void onPatternCellAdded(List<com.solvetec.froadsqbk.base.libs.widgets.LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternDetected(List<com.solvetec.froadsqbk.base.libs.widgets.LockPatternView.Cell> pattern) {
        Logger.debug("GestureLockValidateActivity", "onPatternDetected");
        // The pattern is compared in the string form made by patternToString, so the stored value
        // must use the same encoding.
        String gestureValue = LockPatternView.patternToString(pattern);
        // 当前用户的原始手势密码
        String originalGesture = this.gestureState.getOrignalGestureLockValue();

        // Authority is granted before the pending task runs, so that task sees the gesture as
        // validated.
        if (gestureValue.equals(originalGesture)) {
            GestureLockManager mgrGesture = GestureLockManager.getModuleManager();
            // 设置手势操作权限
            mgrGesture.doneGestureAuthority();
            // 将手势清除
            clearPatternDelayed(false);
            // 密码错误次数置空
            gestureState.setGestureLockWrongTimes(0);
            gestureState.save();
            // 执行相关任务
            Runnable task = mgrGesture.getGestureLockPendingRunnable();
            // The pending task is cleared after it runs, so it runs only once.
            if (task != null) {
                task.run();
                mgrGesture.setGestureLockPendingRunnable(null);
            }
            finish();
        } else {
            // 设置图案的错误状态
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            // 密码错误次数加1
            int times = gestureState.getGestureLockWrongTimes() + 1;
            // The count builds on the saved value, so misses add up across visits until a match
            // resets it to 0.
            gestureState.setGestureLockWrongTimes(times);
            // 保存密码错误次数
            gestureState.save();
            // Example: with 4 saved misses, a new miss gives times 5 and lands here. Logout and
            // gesture clearing happen at once, before the user taps OK; the button only starts
            // login and finishes.
            if (times >= 5) {
                promptView.setText(R.string.sq_base_gesture_max_error_gesture_prompt);
                promptView.startAnimation(shakeAnimation);

                // This local dialog shadows the field, so onDestroy does not dismiss it.
                final ConfirmDialog dialog = ConfirmDialog.newInstance(getString(R.string.sq_base_gesture_max_error_gesture_prompt),"",getString(R.string.sq_base_btn_ok));
                GestureLockManager mgrGesture = GestureLockManager.getModuleManager();
                mgrGesture.logoutAndClearGesture();
                dialog.setPositiveClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismissAllowingStateLoss();
						GestureLockManager.startLoginForGesture(GestureLockValidateActivity.this, mCurrentSocialBank);
						finish();
					}
				});
                dialog.show(getSupportFragmentManager(), "Dialog");
                
            } else {
                // The remaining attempts are 5 - times, e.g. 2 after the third miss. The delayed
                // clear lets the Wrong display mode show before the pattern disappears.
                promptView.setText(getString(R.string.sq_base_wrong_gesture_prompt, 5 - times));
                // 开启抖动动画
                promptView.startAnimation(shakeAnimation);
                // 清除手势
                clearPatternDelayed(true);
                // The prompt stays red from the first miss on; initView set it to black.
                promptView.setTextColor(Color.RED);
            }
        }
    }

    @Override
    public void onPatternStart() {
    }
}
