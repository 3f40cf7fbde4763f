package com.solvetec.froadsqbk.base.libs.utils;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a line of text under it, added over a screen's content while it waits.
 */
public class SqProgressBar extends LinearLayout {

    private final TextView tip;

    public SqProgressBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(new ProgressBar(context));
        tip = new TextView(context);
        addView(tip);
    }

    public void setTextTipMsg(String msg) {
        tip.setText(msg);
    }
}
