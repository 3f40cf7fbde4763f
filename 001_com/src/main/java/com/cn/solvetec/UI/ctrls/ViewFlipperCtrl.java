/*
 * Owns one ViewFlipper that fills its parent in both directions. getFlipper and getView return
 * that same instance, and PageBuilder adds pages to it directly.
 */
package com.cn.solvetec.UI.ctrls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

public class ViewFlipperCtrl implements ViewCtrl{
	private Context context;
	private ViewFlipper flipper;
	
	public ViewFlipperCtrl(Context context, Placeholder placehhder) {
		this.context = context;
		this.flipper = new ViewFlipper(this.context);
		this.flipper.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	public ViewFlipper getFlipper() {
		return this.flipper;
	}
	
	@Override
	public void addChild(ViewCtrl child) {
		// The cast means the ViewCtrl passed in must also be a View, or a ClassCastException is
		// thrown.
		this.flipper.addView((View) child);
	}

	public Object getView() {
		return this.flipper;
	}
}
