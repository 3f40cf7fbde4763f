/*
 * A LinearLayout that keeps the state of a digit password entry, with exit and submit buttons and
 * a title. Each setter acts on its view only when that view field is set, and attaching either
 * button listener also clears inputLocked. getPass returns the current password text, which starts
 * as an empty string.
 */
package com.cn.solvetec.mobileplatform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class passwordInput extends LinearLayout {

	private Button exitButton;
	private Button submitButton;
	private TextView titleView;

	/**
	 * Ten single-digit strings, "0" through "9", in order.
	 */
	private String digits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	private String password = "";
	private boolean inputLocked = false;
	
	public passwordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getPass()
	{
		return password;
	}

	public void setExitListener(View.OnClickListener listener)
	{
		if (exitButton!=null)
		{
			exitButton.setOnClickListener(listener);
		}
		inputLocked = false;
	}
	
	public void setSubmitListener(View.OnClickListener listener)
	{
		if (submitButton!=null)
		{
			submitButton.setOnClickListener(listener);
		}
		inputLocked = false;
	}
	
	public void setTitleTextView(String s)
	{
		if (titleView!=null)
		{
			titleView.setText(s);
		}
	}
	
}
