package com.solvetec.froadsqbk.base.libs.modules.codeonpay.views;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvetec.froadsqbk.base.libs.R;
import com.solvetec.froadsqbk.base.libs.persistance.PreferenceManager;

/**
 * The pay-code screen's menu under its "more" button: the guide, shown again until the next tap.
 */
public class CodeOnPaySettingPopWindow extends PopupWindow implements View.OnClickListener {

	private final CodeOnPayActivity activity;

	public CodeOnPaySettingPopWindow(CodeOnPayActivity context) {
		super(context);
		this.activity = context;
		TextView guide = new TextView(context);
		guide.setText(R.string.sq_code_on_pay_guide);
		guide.setTextColor(context.getResources().getColor(R.color.form_text));
		guide.setPadding(32, 24, 32, 24);
		guide.setOnClickListener(this);
		setContentView(guide);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable with a background, so a touch outside or the back key closes it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}

	@Override
	public void onClick(View v) {
		PreferenceManager.setPayCodeGuideFlag(false);
		activity.guideImage.setVisibility(View.VISIBLE);
		dismiss();
	}

	public void showPopWindow() {
		showAsDropDown(activity.findViewById(R.id.title_more_img_btn));
	}
}
