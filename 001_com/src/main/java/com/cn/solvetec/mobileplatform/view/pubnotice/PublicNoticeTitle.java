/*
 * TextView that always reports itself focused, so focus-dependent behaviour such as marquee
 * scrolling runs even without real focus.
 */
package com.cn.solvetec.mobileplatform.view.pubnotice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PublicNoticeTitle extends TextView {

	public PublicNoticeTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean isFocused() {
		return true;
	}
}
