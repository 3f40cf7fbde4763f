/*
 * Builds one centered, dark-gray 18sp TextView from an FTextViewAttr, at a fixed 300-pixel width
 * with extra top padding, and hands it out through getView; addChild ignores children.
 */
package com.cn.solvetec.UI.ctrls;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.solvetec.Util.Logger;

public class TextViewCtrl implements ViewCtrl {
	private Context context;
	private FTextViewAttr attr;
	private TextView textView;
	
	private final String widthFlag = "1";
	/**
	 * The width is in pixels, because LayoutParams take raw pixel sizes.
	 */
	private final int width = 300;
	private final int paddingTop = 25;
	private final int paddingLeft = 5;
	private final int paddingRight = 5;
	private final int paddingBottom = 5;
	
	public TextViewCtrl(Context context, FTextViewAttr attr) {
		this.context = context;
		this.attr = attr;
		this.textView = new TextView(this.context);
		this.textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		this.textView.setGravity(Gravity.CENTER);
		
		int h = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.textView.setLayoutParams(new ViewGroup.LayoutParams(width, h));
		
		this.textView.setTextColor(Color.DKGRAY);
		this.textView.setTextSize(18.0f);
		
		// defaultAction, isSingleLine and focusAction are compared with equals, so each must be
		// non-null. The value "1" turns on horizontal scrolling and focus, which a marquee needs
		// in order to run.
		if (this.attr.defaultAction.equals("1")) {
			this.textView.setHorizontallyScrolling(true);
			this.textView.setFocusable(true);
			this.textView.setFocusableInTouchMode(true);
		}
		
		this.textView.setText(this.attr.lable);
		Logger.error("FTextView", "mTextView lable = " + this.attr.lable);
		// Any isSingleLine value other than "1" leaves the text multi-line.
		this.textView.setSingleLine(this.attr.isSingleLine.equals("1") ? true : false);
		
		if (this.attr.focusAction.equals("1")){
			this.textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			// A repeat limit of -1 makes the marquee scroll without end.
			this.textView.setMarqueeRepeatLimit(-1);
		}
		
		this.textView.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	public Object getView() {
		return this.textView;
	}

	@Override
	public void addChild(ViewCtrl child) {
	}
}
