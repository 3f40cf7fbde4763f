/*
 * Popup shown while a payment waits for the password, with links to forget the password or cancel
 * the order. While it is open, the activity's whole view tree is disabled and its window dimmed to
 * half alpha. dismiss, and the confirm button of the cancel-order dialog, undo both. Touching the
 * password field opens no system keyboard; it tells the activity to re-parse the pay code as a
 * non-PBOC trade and to show order details.
 */
package com.solvetec.froadsqbk.base.libs.modules.codeonpay.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.utils.SystemUtil;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;

public class CodeOnPayPwdPopWindow extends PopupWindow implements
		View.OnClickListener {

	CodeOnPayActivity activity;
	private EditText pwdEdit;
	private Button cancelButton;

	@TargetApi(Build.VERSION_CODES.CUPCAKE)
	public CodeOnPayPwdPopWindow(CodeOnPayActivity context) {
		super();
		this.activity = context;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.sq_code_on_pay_pwd_pop, null);
		pwdEdit = (EditText) view.findViewById(R.id.code_on_pay_pwd_edt);
		// TYPE_NULL keeps the system soft keyboard from opening for this field.
		pwdEdit.setInputType(InputType.TYPE_NULL);
		cancelButton = (Button) view.findViewById(R.id.code_on_pay_order_cancel);
		view.findViewById(R.id.code_on_pay_forget_pwd)
				.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		setContentView(view);

		// The width is 14/15 of the screen, so a 1080 px screen gives 1008 px.
		this.setWidth(SystemUtil.getScreenWidth(activity) * 14 / 15);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// Because the popup is neither focusable nor closed by outside taps, it stays up, and key
		// presses such as Back still reach the activity.
		this.setFocusable(false);
		this.setOutsideTouchable(false);
		this.setTouchable(true);
		this.setAnimationStyle(R.style.codeOnPayPopUpAnimation);

		// Everything under the popup is disabled; the popup has its own window, so its buttons
		// stay usable.
		activity.enableDisableView(activity.getWindow().getDecorView()
				.getRootView(), false);
		setWindowAlpha(0.5f);
		this.update();
		pwdEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the EditText still receives the touch after the activity is
				// told to re-parse.
				activity.setmIsPBOCTrade(false);
				activity.setDisplayOrderDetailFlag();
				activity.parsePayCode(false);
				return false;
			}
		});
	}

	private void setWindowAlpha(float value) {
		WindowManager.LayoutParams wlBackground = activity.getWindow().getAttributes();
		wlBackground.alpha = value;
		// An alpha of exactly 1 clears the dim flag, and any other value sets it, so the dim and
		// the alpha change together.
		if (value == 1) {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		activity.getWindow().setAttributes(wlBackground);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		setWindowAlpha(1.0f);
		activity.enableDisableView(activity.getWindow().getDecorView()
				.getRootView(), true);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.code_on_pay_forget_pwd) {
			activity.backOrderForResult("3", activity.getmOrderId());
		} else if (id == R.id.code_on_pay_order_cancel) {
			String tip = activity.getResources().getString(R.string.sq_code_on_pay_cancel_order_tip);
			CommonDialog dialog = new CommonDialog(activity, null, tip,
					activity.getString(R.string.sq_alert_dialog_cancel),
					activity.getString(R.string.sq_alert_dialog_comfirm), true);
			dialog.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The screen is unlocked before the cancel request is sent, since the
							// popup itself is not dismissed here.
							setWindowAlpha(1.0f);
							activity.enableDisableView(activity.getWindow()
									.getDecorView().getRootView(), true);
							activity.requestOrderCancel();
						}
					});
			dialog.show();
		}
	}

	public void showPopWindowCenter() {
		// The popup is centred and then moved up by a fifteenth of the screen height, for example
		// by 128 px on a 1920 px screen.
		showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,
				0, -SystemUtil.getScreenHeight(activity)*1/15);
	}

}
