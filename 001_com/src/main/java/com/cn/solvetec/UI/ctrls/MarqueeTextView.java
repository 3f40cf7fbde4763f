/*
 * Makes a TextView that always reports itself focused and skips TextView's own focus-change
 * handling, so text using marquee ellipsizing can scroll without holding real focus.
 */
package com.cn.solvetec.UI.ctrls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * super is not called, so focus changes get none of TextView's usual handling.
     */
    @Override
    protected void onFocusChanged(boolean f, int i, Rect rect) {
        // do nothing
    }

    @Override
    public boolean isFocused() {
        return true;
    }

}
